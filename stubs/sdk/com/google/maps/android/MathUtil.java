// Stand-in for the one maps-utils MathUtil member the app calls (com.google.maps.android:android-maps-utils,
// which needs the real maps SDK): a colour with its alpha scaled by a factor (1 keeps it as it is).
package com.google.maps.android;

import android.graphics.Color;

public final class MathUtil {

    private MathUtil() {
    }

    public static int transparent(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }
}
