/*
 * Builds a bottom navigation bar from a menu resource, adding one inflated item view per menu
 * entry and setting each view's id to its entry's id. Selection is tracked by that id. Clicks and
 * setSelectedItemId both go through setSelected, which moves the activated state and notifies the
 * Listener. The selected id and isHidden survive configuration changes through SavedState, and
 * restoring reactivates the view without notifying the listener.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import ru.taltavia.faktura.jur.rostfinance.R;

public class BottomNavigationLayout extends LinearLayout implements View.OnClickListener {


    public Listener listener;

    public int selectedItemId;

    public boolean isHidden;

    public BottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        int resource;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ru.taltavia.faktura.jur.rostfinance.R.styleable.BottomNavigationLayout, 0, 0);
        // Index 0 of the styleable array is read as the menu resource id, or 0 if absent.
        resource = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        // The PopupMenu serves only as a Menu to inflate into; it is never shown.
        PopupMenu popupMenu = new PopupMenu(context, this);
        Menu menu = popupMenu.getMenu();
        MenuInflater menuInflater = new MenuInflater(getContext());
        menuInflater.inflate(resource, menu);

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            inflater.inflate(R.layout.bottom_nav_item, this, true);
            // Inflating with attachToRoot true returns the parent, so the new item is taken as the
            // last child.
            View view = getChildAt(getChildCount() - 1);
            view.setId(item.getItemId());
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
            ((TextView) view.findViewById(R.id.text)).setText(item.getTitle());
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the view is disabled or before a listener is set.
        if (isEnabled() && listener != null) {
            setSelected(view);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.selectedId = this.selectedItemId;
        savedState.isHidden = this.isHidden;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState built by onSaveInstanceState; any other Parcelable fails the
        // cast.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        selectedItemId = savedState.selectedId;
        isHidden = savedState.isHidden;
        View view = findViewById(selectedItemId);
        if (view != null) {
            view.setActivated(true);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSelectedItemId(int id) {
        setSelected(findViewById(id));
    }

    /**
     * A null view, as from an unknown id, leaves nothing activated, stores 0 and still calls the
     * listener with 0.
     */
    private void setSelected(View selected) {
        int id = 0;
        if (selected != null) {
            id = selected.getId();
        }

        // Clears the previous item before activating the new one, so reselecting the same item
        // leaves it activated.
        View oldSelected = findViewById(selectedItemId);
        if (oldSelected != null) {
            oldSelected.setActivated(false);
        }

        if (selected != null) {
            selected.setActivated(true);
        }

        selectedItemId = id;
        if (listener != null) {
            listener.onNavigationItemSelected(id);
        }
    }

    public static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public int selectedId;
        public boolean isHidden;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the order writeToParcel writes them: the int id, then the flag as one
         * byte.
         */
        private SavedState(Parcel in) {
            super(in);
            this.selectedId = in.readInt();
            this.isHidden = in.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.selectedId);
            dest.writeByte(isHidden ? (byte) 1 : (byte) 0);
        }
    }

    public interface Listener {
        void onNavigationItemSelected(int id);
    }
}
