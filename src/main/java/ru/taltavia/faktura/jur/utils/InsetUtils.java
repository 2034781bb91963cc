package ru.taltavia.faktura.jur.utils;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Edge-to-edge: pads views by the system bars (and, where asked, the keyboard) on top of the
 * padding they were laid out with.
 */
public final class InsetUtils {

    private InsetUtils() {
    }

    public static void applyTopInset(View view) {
        applyInsets(view, true, false, false);
    }

    public static void applyBottomInset(View view) {
        applyInsets(view, false, true, false);
    }

    /** withKeyboard: the bottom padding also makes room for the on-screen keyboard. */
    public static void applyBottomInset(View view, boolean withKeyboard) {
        applyInsets(view, false, true, withKeyboard);
    }

    public static void applyTopAndBottomInset(View view) {
        applyInsets(view, true, true, false);
    }

    public static void applyInsets(View view, boolean top, boolean bottom, boolean withKeyboard) {
        if (view == null) return;
        final int left = view.getPaddingLeft(), initialTop = view.getPaddingTop(),
                right = view.getPaddingRight(), initialBottom = view.getPaddingBottom();
        final int types = WindowInsetsCompat.Type.systemBars()
                | (withKeyboard ? WindowInsetsCompat.Type.ime() : 0);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(types);
            v.setPadding(left, initialTop + (top ? insets.top : 0), right,
                    initialBottom + (bottom ? insets.bottom : 0));
            return windowInsets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}
