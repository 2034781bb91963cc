package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;

/**
 * Text field shown through a mask such as "+7 (###) ###-##-##": each '#' is a slot for one typed
 * character, the rest is shown as written. rawText holds the slots in order, charRepresentation in
 * the empty ones; typing fills the slots from the first empty one and deleting shifts the rest
 * left. While an editing flag is up, that step of the text watcher leaves the slots alone.
 */
public class MaskedEditText extends AppCompatEditText implements TextWatcher {
    private static final char SLOT = '#';

    public char[] rawText = new char[0];
    public char charRepresentation = SLOT;
    public boolean editingBefore;
    public boolean editingOnChanged;
    public boolean editingAfter;
    /** Where the cursor goes after the next change. */
    public int selection;
    private String mask = "";

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setCharRepresentation(char charRepresentation) {
        this.charRepresentation = charRepresentation;
    }

    public void setMask(String mask) {
        this.mask = mask != null ? mask : "";
        int slots = 0;
        for (int i = 0; i < this.mask.length(); i++) {
            if (this.mask.charAt(i) == SLOT) slots++;
        }
        rawText = new char[slots];
        Arrays.fill(rawText, charRepresentation);
    }

    /** The typed characters without the mask. */
    public String getRawText() {
        return new String(rawText, 0, rawLength());
    }

    private int rawLength() {
        int n = 0;
        while (n < rawText.length && rawText[n] != charRepresentation) n++;
        return n;
    }

    /** The mask with the slots filled in, empty slots showing charRepresentation. */
    public String makeMaskedText() {
        StringBuilder text = new StringBuilder(mask.length());
        int slot = 0;
        for (int i = 0; i < mask.length(); i++) {
            text.append(mask.charAt(i) == SLOT ? rawText[slot++] : mask.charAt(i));
        }
        return text.toString();
    }

    /** Position in the masked text of the first empty slot, or its end when all are filled. */
    public int findFirstEmptyMaskPosition() {
        return slotPosition(rawLength());
    }

    private int slotPosition(int slot) {
        for (int i = 0, n = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == SLOT && n++ == slot) return i;
        }
        return mask.length();
    }

    /** How many slots lie before this position of the masked text. */
    private int slotsBefore(int position) {
        int n = 0;
        for (int i = 0; i < Math.min(position, mask.length()); i++) {
            if (mask.charAt(i) == SLOT) n++;
        }
        return n;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) setSelection(Math.min(selection, length()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (editingBefore) return;
        editingBefore = true;
        int from = slotsBefore(start);
        int to = slotsBefore(start + count);
        // deleting only a mask character takes the slot before it
        if (count > 0 && after == 0 && from == to && from > 0) from--;
        int length = rawLength();
        to = Math.min(to, length);
        if (from < to) {
            System.arraycopy(rawText, to, rawText, from, rawText.length - to);
            Arrays.fill(rawText, rawText.length - (to - from), rawText.length, charRepresentation);
        }
        selection = slotPosition(Math.min(from, rawLength()));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editingOnChanged) return;
        editingOnChanged = true;
        if (count == 0) return;
        int at = Math.min(slotsBefore(start), rawLength());
        StringBuilder typed = new StringBuilder();
        for (int i = start; i < start + count; i++) {
            if (s.charAt(i) != charRepresentation) typed.append(s.charAt(i));
        }
        String rest = new String(rawText, at, rawLength() - at);
        String joined = typed + rest;
        Arrays.fill(rawText, at, rawText.length, charRepresentation);
        int n = Math.min(joined.length(), rawText.length - at);
        joined.getChars(0, n, rawText, at);
        selection = slotPosition(Math.min(at + typed.length(), rawText.length));
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editingAfter) return;
        editingAfter = true;
        setText(makeMaskedText());
        setSelection(Math.min(selection, length()));
        editingBefore = false;
        editingOnChanged = false;
        editingAfter = false;
    }
}
