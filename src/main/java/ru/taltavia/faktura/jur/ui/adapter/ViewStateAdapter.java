/*
 * Extends the endless list adapter with an optional header row and a single state row shown when
 * the data is empty. Positions are shifted by the header before the parent adapter handles them.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.view.View;

public abstract class ViewStateAdapter<T> extends EndlessAdapter<T> {

    public int headerOffset;

    public ViewStateAdapter(Context context, boolean hasHeader) {
        super(context);
        headerOffset = hasHeader ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        if (isEmptyDataList()) {
            // An empty list still shows one state row, plus the header if there is one.
            return headerOffset + 1;
        }
        return super.getItemCount() + headerOffset;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerOffset == 1) {
            // Type 40 is the header and type 41 is the empty-state row. Any other type comes from
            // the parent with the position shifted back by the header.
            return 40;
        }
        if (isEmptyDataList() && position == headerOffset) {
            return 41;
        }
        return super.getItemViewType(position - headerOffset);
    }

    public abstract View getViewStateView();

}
