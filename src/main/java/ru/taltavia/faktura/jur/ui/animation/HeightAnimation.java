/*
 * Animation that moves a view's layout height linearly by a fixed delta to finish a toggle from
 * AnimUtils. On the last frame, and only while the view's tag is still set, it snaps the height to
 * the exact target and clears the tag. It then flips the expanded and animation flags of the
 * callback, which it casts to ExpandableLayout.
 */
package ru.taltavia.faktura.jur.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;

public class HeightAnimation extends Animation {
    private final int fromHeight;
    private final int toHeight;
    private final int diff;
    private final View view;
    private final AnimUtils.Callback callback;

    public HeightAnimation(View view, int fromHeight, int diff, int toHeight, AnimUtils.Callback callback) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.diff = diff;
        this.toHeight = toHeight;
        this.callback = callback;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // The delta times the interpolated time is truncated to an int, so the snap to toHeight on
        // the last frame removes any rounding left over.
        view.getLayoutParams().height = fromHeight + (int) (diff * interpolatedTime);
        view.requestLayout();

        if (interpolatedTime == 1 && view.getTag() != null) {
            view.getLayoutParams().height = toHeight;
            view.setTag(null);
            if (callback != null) {
                ExpandableLayout layout = (ExpandableLayout) callback;
                layout.isExpanded = !layout.isExpanded;
                layout.isAnimation = false;
            }
        }
    }

    /**
     * Returning true tells the framework that this animation changes the view's bounds.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
