/*
 * Spinner whose drop-down width follows its parent and whose collapsed field always shows the
 * current selection. Each measure pass reads the parent's measured width and sets the drop-down
 * width from it. Any adapter handed to setAdapter is wrapped, so the spinner itself only ever
 * holds a WrapperSpinnerAdapter. The wrapper passes every call straight to the original adapter,
 * except getView. For getView it asks the spinner for its selected position.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import ru.taltavia.faktura.jur.utils.Metrics;

/**
 * Спиннер, у которого выпадающий список растягивается по ширине родителя, а в поле всегда показывается выбранный элемент
 */

public class SelectedWidthSpinner extends AppCompatSpinner {
    public SelectedWidthSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width is taken after super.onMeasure, so the parent's latest measured width is used.
        // Layout preview and non-View parents are skipped.
        final ViewParent parent = getParent();
        if (!(parent instanceof View) || isInEditMode()) return;

        final int parentWidth = ((View) parent).getMeasuredWidth();
        final int dropDownWidth;
        // A parent not yet measured reports 0, and subtracting margins from that would give a
        // negative width. For example, a 400 px parent with a 16 px margin would give 400 − 32 =
        // 368.
        if (parentWidth == 0) {
            dropDownWidth = LayoutParams.WRAP_CONTENT;
        } else {
            dropDownWidth = parentWidth - Metrics.EDGE_MARGIN * 2;
        }
        setDropDownWidth(dropDownWidth);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        SpinnerAdapter wrappedAdapter;
        // Null is passed through unwrapped, so clearing the adapter still works.
        if (adapter == null) {
            wrappedAdapter = null;
        } else {
            wrappedAdapter = new WrapperSpinnerAdapter(adapter);
        }
        super.setAdapter(wrappedAdapter);
    }

    /**
     * An inner (non-static) class, so getView can reach the enclosing spinner's
     * getSelectedItemPosition.
     */
    public final class WrapperSpinnerAdapter implements SpinnerAdapter {
        public SpinnerAdapter wrappedAdapter;

        public WrapperSpinnerAdapter(SpinnerAdapter adapter) {
            this.wrappedAdapter = adapter;
        }

        @Override
        public int getCount() {
            return wrappedAdapter.getCount();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return wrappedAdapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public Object getItem(int position) {
            return wrappedAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrappedAdapter.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return wrappedAdapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The collapsed view always shows the selected item
            return wrappedAdapter.getView(getSelectedItemPosition(), convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return wrappedAdapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return wrappedAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return wrappedAdapter.isEmpty();
        }

        /**
         * Observers go to the wrapped adapter, so changes in the caller's adapter still reach the
         * spinner.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrappedAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrappedAdapter.unregisterDataSetObserver(observer);
        }
    }
}
