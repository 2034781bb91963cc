/*
 * Adds horizontal padding to grid items by column, giving view type 0 items no offset; the offset
 * used is the value stored in padding.
 */
package ru.taltavia.faktura.jur.ui.inner;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpanPaddingItemDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int padding;

    public SpanPaddingItemDecoration(int spanCount, int padding, int contentPadding) {
        this.spanCount = spanCount;
        this.padding = contentPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        if (position != -1) {
            if (parent.getAdapter().getItemViewType(position) == 0) {
                outRect.setEmpty();
                return;
            }

            // With spanCount 2, position 3 gives column 1 and gets left padding, while position 4
            // gives column 0 and gets right padding. Any other column gets none.
            int currentSpanId = position % spanCount;
            outRect.set(
                    currentSpanId == 1 ? padding : 0,
                    0,
                    currentSpanId == 0 ? padding : 0,
                    0);
        }
    }
}
