package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Backgrounds, icon and colours of the input bar's buttons, filled in by MessageInputView from
 * its XML attributes. A resource of -1 means none was given.
 */
public class MessageInputStyle extends Style {

    public int attachmentButtonBackground;
    public int attachmentButtonDefaultBgColor;
    public int attachmentButtonDefaultBgPressedColor;
    public int attachmentButtonDefaultBgDisabledColor;

    public int attachmentButtonIcon;
    public int attachmentButtonDefaultIconColor;
    public int attachmentButtonDefaultIconPressedColor;
    public int attachmentButtonDefaultIconDisabledColor;

    public int inputButtonBackground;
    public int inputButtonDefaultBgColor;
    public int inputButtonDefaultBgPressedColor;
    public int inputButtonDefaultBgDisabledColor;

    public MessageInputStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
