/*
 * Placeholder view that animates its own background. When attached to a window, an
 * AnimationDrawable background gets 700 ms cross-fades between frames and is started. Visibility
 * changes are forwarded to the background, so the animation is stopped when hidden and restarted
 * when shown.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ShimmerView extends View {
    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable drawable = this.getBackground();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.setEnterFadeDuration(700);
            animation.setExitFadeDuration(700);
            animation.start();
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Passing restart as true makes an AnimationDrawable begin again from its first frame when
        // it becomes visible.
        if (this.getBackground() != null) this.getBackground().setVisible(isVisible, true);
    }
}
