/*
 * Update listener for an int-valued ValueAnimator that copies each animated value into the view's
 * layout height and requests a new layout, as the inline listener in AnimUtils.animateHeight does.
 */
package ru.taltavia.faktura.jur.ui.animation;

import android.animation.ValueAnimator;
import android.view.View;

public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;

    public HeightUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        View vView = view;
        vView.getLayoutParams().height = ((Integer) animation.getAnimatedValue()).intValue();
        vView.requestLayout();
    }
}
