/*
 * Holds the bubble and link colors that MessagesListView reads from XML and that
 * MessagesListAdapter uses when binding bubbles.
 */
package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.util.AttributeSet;

public class MessagesListStyle extends Style {

    public int incomingDefaultBubbleColor;
    public int outcomingDefaultBubbleColor;
    public int selectedBubbleColor;
    public int outcomingTextLinkColor;
    public int incomingTextLinkColor;


    public MessagesListStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
