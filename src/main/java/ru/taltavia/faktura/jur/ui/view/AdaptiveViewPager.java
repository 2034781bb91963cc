/*
 * Sizes the pager's height to its pages, blending between the current page's height and the next
 * one's as the user swipes. Each scroll event stores position and offset and requests a layout,
 * and onMeasure reads both values.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class AdaptiveViewPager extends ViewPager {

    public int currentPage;
    public float pageOffset;

    public AdaptiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        pageOffset = offset;
        currentPage = position;
        requestLayout();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // An out-of-range page keeps the size from super.onMeasure.
        if (currentPage >= 0 && currentPage < getChildCount()) {
            int firstHeight = getChildAt(currentPage).getMeasuredHeight();
            int nextPage = Math.min(currentPage + 1, getChildCount() - 1);
            int lastHeight = getChildAt(nextPage).getMeasuredHeight();
            // Linear interpolation: heights 200 and 400 at offset 0.25 give 200 + 50 = 250. On the
            // last child nextPage equals currentPage, so the height stays fixed.
            int height = firstHeight + (int) ((lastHeight - firstHeight) * pageOffset);

            int width = getMeasuredWidth();
            setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
        }
    }
}
