/*
 * Static helpers that animate a view's height, alpha and rotation, using the platform's short
 * animation time and one shared decelerate interpolator. toggle and fade both keep their
 * in-progress state in the view's tag. toggle stores the target height there, and HeightAnimation
 * clears it on the last frame. fade stores a direction mark so that a repeated call in the same
 * direction is ignored. animateHeight and rotate use property animators and keep no state of their
 * own.
 */
package ru.taltavia.faktura.jur.ui.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import ru.taltavia.faktura.jur.utils.FakturaApp;

public class AnimUtils {

    public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Both durations are read once, when the class is first loaded, so FakturaApp's context must
     * already be available by then.
     */
    public static final long SHORT_DURATION = FakturaApp.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    public static final long LONG_DURATION = FakturaApp.getContext().getResources().getInteger(android.R.integer.config_longAnimTime);

    /**
     * Told through HeightAnimation when a toggle ends; ExpandableLayout is the one implementation.
     */
    public interface Callback {
    }

    /**
     * Animates the view's height from its current height to targetHeight. The view's tag marks the
     * running animation, which clears it on the last frame and then updates the callback.
     */
    public static void toggle(View view, int targetHeight, Callback callback) {
        int from = view.getHeight();
        // The change is passed as a delta: going from a height of 0 to a target of 300 gives a
        // diff of 300, and going from 300 to 0 gives -300.
        HeightAnimation animation = new HeightAnimation(view, from, targetHeight - from, targetHeight, callback);
        animation.setDuration(SHORT_DURATION);
        animation.setInterpolator(DECELERATE_INTERPOLATOR);
        // The tag must be set before the animation starts, because HeightAnimation only snaps to
        // the target and updates the callback on its last frame while the tag is non-null.
        view.setTag(targetHeight);
        view.startAnimation(animation);
    }

    /**
     * Unlike toggle, this starts from the given height rather than the view's current one, and it
     * touches neither the tag nor any callback; each frame's integer goes straight into the layout
     * params.
     */
    public static void animateHeight(final View view, final int from, final int to) {
        final ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim
                .setDuration(SHORT_DURATION);

        anim.setInterpolator(DECELERATE_INTERPOLATOR);

        anim.addUpdateListener(animation -> {
            view.getLayoutParams().height = (int) anim.getAnimatedValue();
            view.requestLayout();
        });

        anim.start();
    }

    /**
     * Fades alpha from its current value to 0 when reverse is set, otherwise to 1; a fade-in from
     * alpha 0.4 at half time gives 0.4 + 0.6 * 0.5 = 0.7.
     */
    public static void fade(View view, boolean reverse, boolean setVisibility, long duration) {
        // the tag marks a fade already running in this direction
        final int mark = reverse ? 200 : 100;
        // A call in the opposite direction does not match the mark, so it starts a new animation
        // over the running one.
        if (view.getTag() != null && view.getTag().equals(mark)) {
            return;
        }
        final float from = view.getAlpha();
        final float to = reverse ? 0 : 1;
        Animation mAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime,
                                            Transformation t) {
                final float nextPos = from + (to - from) * interpolatedTime;
                view.setAlpha(nextPos);
                // On the last frame the mark is cleared so a later fade in the same direction can
                // run, and with setVisibility a fade-out ends by hiding the view with GONE.
                if (interpolatedTime == 1) {
                    view.setTag(null);
                    if (setVisibility) {
                        view.setVisibility(reverse ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
        mAnimation.setDuration(duration);
        // The view is made visible before starting so that a fade-in from GONE or INVISIBLE can be
        // seen at all.
        if (setVisibility) {
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(mAnimation);
        view.setTag(mark);
    }

    /**
     * With reverse the view turns from 0 to 180 degrees, otherwise from 180 back to 0; nothing
     * checks for a rotation already running.
     */
    public static void rotate(View view, boolean reverse, long duration) {
        ObjectAnimator.ofFloat(view, "rotation", reverse ? 0 : 180, reverse ? 180 : 0)
                .setDuration(duration)
                .start();
    }
}
