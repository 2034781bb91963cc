/*
 * Converts dp and sp to pixels using the system display metrics, and reads dimension resources
 * through the app context; EDGE_MARGIN is computed once, when the class loads.
 */
package ru.taltavia.faktura.jur.utils;

import android.content.res.Resources;
import android.util.TypedValue;

import androidx.annotation.DimenRes;

import ru.taltavia.faktura.utils.CoreApp;

/**
 * Pixel sizes from the display metrics.
 */
public final class Metrics {

    /** Horizontal margin of screen content from the screen edges. */
    public static final int EDGE_MARGIN = dpToPx(16);

    private Metrics() {
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2.625, 16 dp gives 16 × 2.625 = 42 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static int spToPx(int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics()));
    }

    public static int getDimensionPixelSize(@DimenRes int dimen) {
        return CoreApp.getAppContext().getResources().getDimensionPixelSize(dimen);
    }
}
