package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The four dots of a PIN: each entered digit activates the next dot; pin holds the digits.
 */
public class PinCodeBlock extends LinearLayout {
    public static final int LENGTH = 4;

    public final StringBuilder pin = new StringBuilder(LENGTH);
    /** How many digits are entered, which is also the index of the next dot. */
    public int next;

    public PinCodeBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the digit while fewer than four are entered. */
    public boolean enterDigit(CharSequence digit) {
        if (next >= LENGTH) return false;
        pin.append(digit);
        setDot(next++, true);
        return true;
    }

    public void clearDigit() {
        if (next == 0) return;
        pin.deleteCharAt(--next);
        setDot(next, false);
    }

    public void clearAllDigits() {
        while (next > 0) clearDigit();
    }

    /**
     * Turns the dots over once, the answer to a finished entry, and empties them for the next one
     * (the repeat of a new PIN, or another try after an error).
     */
    public void flip() {
        animate().rotationXBy(360f).setDuration(300);
        clearAllDigits();
    }

    public void setTransparent() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void setDot(int index, boolean entered) {
        View dot = getChildAt(index);
        if (dot != null) dot.setActivated(entered);
    }
}
