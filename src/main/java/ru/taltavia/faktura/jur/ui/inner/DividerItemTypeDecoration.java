/*
 * Reserves divider space for RecyclerView items, except items of one view type and, when
 * skipLastItem is set, the last item; those get empty offsets.
 */
package ru.taltavia.faktura.jur.ui.inner;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemTypeDecoration extends DividerItemDecoration {

    public int skipViewType;
    public boolean skipLastItem;

    public DividerItemTypeDecoration(Context context, int orientation, int skipViewType) {
        super(context, orientation);
        this.skipViewType = skipViewType;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();

        // NO_POSITION (-1) or a missing adapter falls through to empty offsets. For types [0, 1,
        // 1] with skipViewType 0 and skipLastItem true, only position 1 gets the divider offset.
        if (position != -1 && adapter != null) {
            int currentType = adapter.getItemViewType(position);
            boolean isLastItem = position == adapter.getItemCount() - 1;

            if (currentType != skipViewType && !(skipLastItem && isLastItem)) {
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }
        }

        outRect.setEmpty();
    }
}
