/*
 * Tracks which list rows are checked, keyed by adapter position, while a support action mode is
 * open. Checking a row through setPositionChecked opens the mode through MultiChoiceModeWrapper,
 * which forwards every callback to the screen's MultipleChoiceListener. Each change reports the
 * checked count and rebinds rows. Ending the mode clears the checks unless the listener asks to
 * keep them. multipleChoiceListener and its wrapped field must be set before the first check, or
 * no mode opens. SavedState carries the checked positions through a Parcel.
 */
package ru.taltavia.faktura.jur.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.jur.model.GroupSignStatus;

/**
 * Multiple choice of list rows (by adapter position) under an action mode, for group signing.
 */
public class MultipleChoiceHelper {

    private final AppCompatActivity activity;
    private final RecyclerView.Adapter<?> adapter;

    /**
     * Only checked positions are stored; unchecking deletes the key, so size() is the checked
     * count.
     */
    public SparseBooleanArray checkedArray = new SparseBooleanArray();
    /**
     * Non-null while the mode is shown; onDestroyActionMode sets it back to null.
     */
    public ActionMode actionMode;
    public MultiChoiceModeWrapper multipleChoiceListener;
    public GroupSignStatus groupSignStatus = GroupSignStatus.EMPTY;

    public MultipleChoiceHelper(AppCompatActivity activity, RecyclerView.Adapter<?> adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public int getCheckedCount() {
        return checkedArray.size();
    }

    public void startActionMode() {
        if (actionMode == null && multipleChoiceListener != null) {
            // If the wrapper's onCreateActionMode returns false, which includes a null wrapped, no
            // mode starts and this stays null.
            actionMode = activity.startSupportActionMode(multipleChoiceListener);
        }
        if (actionMode != null && multipleChoiceListener != null && multipleChoiceListener.wrapped != null) {
            multipleChoiceListener.wrapped.onCheckedCountChanged(actionMode, getCheckedCount());
        }
        // Full rebind so every row can show or hide its checkbox state.
        adapter.notifyDataSetChanged();
    }

    public void setPositionChecked(int position, boolean checked) {
        if (checked) {
            checkedArray.put(position, true);
        } else {
            checkedArray.delete(position);
        }
        adapter.notifyItemChanged(position);
        // The first check opens the mode, which also reports the count; later changes only report
        // the new count. Unchecking while no mode is open just updates the row.
        if (actionMode == null) {
            if (checked) startActionMode();
        } else if (multipleChoiceListener != null && multipleChoiceListener.wrapped != null) {
            multipleChoiceListener.wrapped.onCheckedCountChanged(actionMode, getCheckedCount());
        }
    }

    public void clearChoices() {
        checkedArray.clear();
        // finish() ends in onDestroyActionMode, which nulls actionMode; the checks are already
        // empty, so stayInActionMode changes nothing here.
        if (actionMode != null) actionMode.finish();
        adapter.notifyDataSetChanged();
    }

    /** The screen's side of the choice: the action mode callbacks plus the count of checked rows. */
    public interface MultipleChoiceListener extends ActionMode.Callback {
        void onCheckedCountChanged(ActionMode mode, int checkedCount);

        /** true keeps the choice when the action mode ends. */
        boolean stayInActionMode();
    }

    /** Passes the action mode callbacks to wrapped and ends the choice with the mode. */
    public class MultiChoiceModeWrapper implements ActionMode.Callback {
        public MultipleChoiceListener wrapped;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return wrapped != null && wrapped.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return wrapped != null && wrapped.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return wrapped != null && wrapped.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (wrapped != null) wrapped.onDestroyActionMode(mode);
            // Wrapped is told first, then the helper forgets the mode; checks survive only when
            // wrapped answers true to stayInActionMode.
            actionMode = null;
            if (wrapped == null || !wrapped.stayInActionMode()) {
                checkedArray.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /** Checked positions kept across recreation. */
    public static class SavedState implements Parcelable {
        /**
         * size is the entry count, and keys and values are parallel arrays of positions and their
         * checked flags.
         */
        public int size;
        public int[] keys;
        public boolean[] values;

        public SavedState() {
        }

        /**
         * Reads in the same order writeToParcel writes: size, keys, values.
         */
        protected SavedState(Parcel in) {
            size = in.readInt();
            keys = in.createIntArray();
            values = in.createBooleanArray();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(size);
            dest.writeIntArray(keys);
            dest.writeBooleanArray(values);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
