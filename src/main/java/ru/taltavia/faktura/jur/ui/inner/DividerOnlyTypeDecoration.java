/*
 * Reserves divider space only between two neighbouring items that both have onlyViewType. No
 * divider offset follows the last item of a run or any item of another type.
 */
package ru.taltavia.faktura.jur.ui.inner;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class DividerOnlyTypeDecoration extends DividerItemDecoration {

    public int onlyViewType;

    public DividerOnlyTypeDecoration(Context context, int orientation, int onlyViewType) {
        super(context, orientation);
        this.onlyViewType = onlyViewType;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();

        if (position != -1 && adapter != null) {

            int currentType = adapter.getItemViewType(position);
            // Stays -1 for the last position, which then gets no offset unless onlyViewType is
            // itself -1.
            int nextType = -1;

            if (position + 1 < adapter.getItemCount()) {
                nextType = adapter.getItemViewType(position + 1);
            }

            // For types [2, 2, 2, 3] with onlyViewType 2, positions 0 and 1 get the offset;
            // positions 2 and 3 get none.
            if (currentType == onlyViewType && nextType == onlyViewType) {
                super.getItemOffsets(outRect, view, parent, state);
                return;
            }
        }

        outRect.setEmpty();
    }
}
