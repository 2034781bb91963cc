/*
 * Switches a vertical layout between its full height and the height of its first collapsedCount
 * children. The first measure after construction or addView records both heights. Later measures
 * force the height the state selects, except during toggle's animation, when the size given by the
 * parent is used. isExpanded is kept across configuration changes in a Bundle.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.taltavia.faktura.jur.ui.animation.AnimUtils;

public class ExpandableLayout extends LinearLayout implements AnimUtils.Callback {

    public int expandedHeight;
    public int collapsedHeight;
    public int collapsedCount;

    public boolean isExpanded;
    public boolean isAnimation;
    public boolean isMeasured;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ru.taltavia.faktura.jur.rostfinance.R.styleable.ExpandableLayout, 0, 0);
        // collapsedCount comes from index 0 of the styleable array; 0 collapses to padding only.
        collapsedCount = typedArray.getInt(0, 0);
        typedArray.recycle();

        isMeasured = false;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Clearing the flag makes the next onMeasure record both heights again, including the new
        // child.
        isMeasured = false;
        super.addView(child, index, params);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isMeasured) {
            int defaultHeight = MeasureSpec.getSize(heightMeasureSpec);
            int height = isAnimation ? defaultHeight :
                    isExpanded ? expandedHeight : collapsedHeight;
            int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightSpec);
        } else {
            // Measuring with an unspecified height lets the children take their full height, which
            // is recorded as expandedHeight.
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED
            );
            super.onMeasure(widthMeasureSpec, heightMeasureSpec2);

            expandedHeight = getMeasuredHeight();

            collapsedHeight = 0;

            for (int i = 0; i < collapsedCount; i++) {
                View view = getChildAt(i);
                int height = view != null ? view.getMeasuredHeight() : 0;
                collapsedHeight += height;
            }

            // Children 40, 60 and 80 tall, with collapsedCount 2 and padding of 8 top and bottom,
            // give 40 + 60 + 16 = 116. Missing children add 0.
            collapsedHeight = collapsedHeight + getPaddingTop() + getPaddingBottom();

            if (!isExpanded) {
                ViewGroup.LayoutParams params = getLayoutParams();
                // Writes the collapsed height into the layout params as well as reporting it for
                // this pass.
                params.height = collapsedHeight;
                setMeasuredDimension(getMeasuredWidth(), params.height);
            }

            isMeasured = true;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            isExpanded = bundle.getBoolean("isExpanded");
            Parcelable baseState = bundle.getParcelable("baseState");
            super.onRestoreInstanceState(baseState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("baseState", super.onSaveInstanceState());
        bundle.putBoolean("isExpanded", isExpanded);
        return bundle;
    }

    public void setExpanded(boolean expand) {
        if (isExpanded != expand) {
            if (isMeasured) {
                // Before the first measure only the flag changes, and onMeasure applies it later.
                getLayoutParams().height = expand ? expandedHeight : collapsedHeight;
            }
            isExpanded = expand;
        }
    }

    public void toggle() {
        // isExpanded is not changed here; it only selects the target height.
        int targetHeight = isExpanded ? collapsedHeight : expandedHeight;
        AnimUtils.toggle(this, targetHeight, this);
        isAnimation = true;
    }
}
