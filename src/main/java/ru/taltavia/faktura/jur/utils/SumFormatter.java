package ru.taltavia.faktura.jur.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes sums in form fields as "1 234 567.50": the integer part grouped by threes with spaces,
 * '.' as the decimal separator (a typed ',' becomes '.'), at most {@code decimals} fraction digits.
 */
public final class SumFormatter {
    /** Shown: every sum carries exactly {@code decimals} fraction digits. */
    public static final int DISPLAY = 1;
    /** Being edited: a zero fraction is dropped so typing goes on after the integer part. */
    public static final int EDIT = 2;

    private SumFormatter() {
    }

    public static void change(EditText editText, int mode, int decimals) {
        String raw = clean(editText.getText().toString(), decimals);
        if (TextUtils.isEmpty(raw) || ".".equals(raw)) {
            return;
        }
        BigDecimal sum = NumberUtils.parseBigDecimal(raw, null);
        if (sum == null) {
            return;
        }
        String text;
        if (mode == DISPLAY) {
            text = sum.setScale(Math.max(decimals, 0), RoundingMode.DOWN).toPlainString();
        } else {
            text = sum.signum() == 0 ? "0" : sum.stripTrailingZeros().toPlainString();
        }
        editText.setText(group(text));
        editText.setSelection(editText.getText().length());
    }

    /**
     * Regroups the text after a keystroke and keeps the caret after the same digit:
     * {@code spacesBefore} is the count of spaces in the integer part before the keystroke.
     */
    public static void edit(EditText editText, int decimals, int spacesBefore) {
        Editable editable = editText.getText();
        int selection = editText.getSelectionEnd();
        String text = group(clean(editable.toString(), decimals));
        if (text.equals(editable.toString())) {
            return;
        }
        int spacesAfter = 0;
        for (int i = 0; i < text.length() && text.charAt(i) != '.'; i++) {
            if (text.charAt(i) == ' ') {
                spacesAfter++;
            }
        }
        editText.setText(text);
        int position = selection + spacesAfter - spacesBefore;
        editText.setSelection(Math.max(0, Math.min(text.length(), position)));
    }

    /** Digits and one '.', with the fraction cut to {@code decimals} digits. */
    private static String clean(String text, int decimals) {
        StringBuilder sb = new StringBuilder();
        int dot = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                if (dot < 0 || sb.length() - dot <= decimals) {
                    sb.append(c);
                }
            } else if ((c == '.' || c == ',') && dot < 0 && decimals > 0) {
                dot = sb.length();
                sb.append('.');
            }
        }
        return sb.toString();
    }

    private static String group(String text) {
        int dot = text.indexOf('.');
        String integer = dot < 0 ? text : text.substring(0, dot);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < integer.length(); i++) {
            if (i > 0 && (integer.length() - i) % 3 == 0) {
                sb.append(' ');
            }
            sb.append(integer.charAt(i));
        }
        if (dot >= 0) {
            sb.append(text.substring(dot));
        }
        return sb.toString();
    }
}
