/*
 * Image view that plays a fingerprint scan animation over a circular background. The constructor
 * loads the animated drawables, sets the scan animation as the image and starts it shortly
 * afterwards, while setCircleColor animates the background colour.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class FingerprintView extends AppCompatImageView {

    public int backgroundColor;

    public AnimatedVectorDrawable scanFingerprint;

    public FingerprintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Context appContext = getContext();

        this.backgroundColor = ContextCompat.getColor(appContext, R.color.circle_default);

        AnimatedVectorDrawable showIcon = (AnimatedVectorDrawable) ContextCompat
                .getDrawable(appContext, R.drawable.show_fingerprint);
        this.scanFingerprint = (AnimatedVectorDrawable) ContextCompat
                .getDrawable(appContext, R.drawable.scan_fingerprint);
        AnimatedVectorDrawable iconToTick = (AnimatedVectorDrawable) ContextCompat
                .getDrawable(appContext, R.drawable.fingerprint_to_tick);
        AnimatedVectorDrawable iconToCross = (AnimatedVectorDrawable) ContextCompat
                .getDrawable(appContext, R.drawable.fingerprint_to_cross);


        setImageDrawable(scanFingerprint);
        setCircleColor(UiUtils.getColor(R.color.circle_default));

        // Starts the scan animation 50 ms later through the view's message queue, not inside the
        // constructor.
        postDelayed(() -> scanFingerprint.start(), 50L);
    }

    /**
     * Animates from the stored colour to the new one through a property named color, so the
     * background needs a setColor(int) method. With no background nothing happens and
     * backgroundColor stays unchanged.
     */
    private void setCircleColor(@ColorInt int color) {
        Drawable background = getBackground();
        if (background != null) {
            int old = backgroundColor;

            ObjectAnimator animator = ObjectAnimator.ofArgb(background, "color", old, color);
            animator.start();

            // Stored so the next call animates from this colour.
            backgroundColor = color;
        }
    }
}
