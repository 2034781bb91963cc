package ru.taltavia.faktura.jur.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.text.DecimalFormat;

/**
 * String helpers for account numbers, lists of names and distances.
 */
public final class StringUtilsKt {

    private StringUtilsKt() {
    }

    /**
     * Joins the parts that are neither null nor empty, e.g. ("A", "", "B") -> "A, B"; no parts
     * give "".
     */
    public static String joinToString(String separator, @Nullable String... parts) {
        StringBuilder result = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (TextUtils.isEmpty(part)) continue;
                if (result.length() > 0) result.append(separator);
                result.append(part);
            }
        }
        return result.toString();
    }

    /**
     * Puts the characters of value into the places of '#' in mask, e.g. "40702810" with "#####\u00a0###"
     * gives "40702\u00a0810"; characters left over are appended when appendRest is true.
     */
    @Nullable
    public static String mask(@Nullable String value, String mask, boolean appendRest) {
        if (TextUtils.isEmpty(value)) return value;
        StringBuilder result = new StringBuilder();
        int i = 0;
        for (int m = 0; m < mask.length() && i < value.length(); m++) {
            char c = mask.charAt(m);
            result.append(c == '#' ? value.charAt(i++) : c);
        }
        if (appendRest && i < value.length()) result.append(value, i, value.length());
        return result.toString();
    }

    /**
     * distance in metres: below a kilometre as whole metres with meter, else kilometres with one
     * decimal and kilometer.
     */
    public static String formatDistance(double distance, @Nullable String meter, @Nullable String kilometer) {
        if (distance < 1000) {
            return ((long) distance + " " + (meter == null ? "" : meter)).trim();
        }
        return (new DecimalFormat("0.#").format(distance / 1000) + " " + (kilometer == null ? "" : kilometer)).trim();
    }
}
