/*
 * When an animator ends, resets the view's layout height to WRAP_CONTENT so that it sizes to its
 * content again instead of keeping the last animated pixel value.
 */
package ru.taltavia.faktura.jur.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class WrapHeightOnEndListener extends AnimatorListenerAdapter {
    private final View view;

    public WrapHeightOnEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
