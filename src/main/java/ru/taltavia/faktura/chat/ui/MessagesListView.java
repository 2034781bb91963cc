/*
 * RecyclerView for chat messages that reads the MessagesListView attributes into a
 * MessagesListStyle and accepts only a MessagesListAdapter. The typed setAdapter builds a reversed
 * vertical LinearLayoutManager and a RecyclerScrollMoreListener. It hands them and the style to
 * the adapter before attaching it, so they are in place before the adapter is bound.
 */
package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.jur.rostfinance.R;

public class MessagesListView extends RecyclerView {

    public MessagesListStyle messagesListStyle;

    public MessagesListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        MessagesListStyle messagesListStyle = new MessagesListStyle(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessagesListView);

        messagesListStyle.incomingDefaultBubbleColor = a.getColor(0, messagesListStyle.getSystemAccentColor());

        messagesListStyle.outcomingDefaultBubbleColor = a.getColor(2,
                ContextCompat.getColor(context, R.color.chatui_outcoming_bubble));

        messagesListStyle.selectedBubbleColor = a.getColor(4,
                ContextCompat.getColor(context, R.color.chatui_selected_color));

        // Both link colors fall back to the outgoing bubble color, so that color must be read
        // first.
        messagesListStyle.incomingTextLinkColor = a.getColor(1, messagesListStyle.outcomingDefaultBubbleColor);
        messagesListStyle.outcomingTextLinkColor = a.getColor(3, messagesListStyle.outcomingDefaultBubbleColor);
        a.recycle();

        this.messagesListStyle = messagesListStyle;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Rejects any other adapter; the typed overload below bypasses this by calling super
        // directly.
        throw new IllegalArgumentException("You can't set adapter to MessagesList. Use #setAdapter(MessagesListAdapter) instead.");
    }

    public <MESSAGE extends Message> void setAdapter(final MessagesListAdapter<MESSAGE> adapter) {
        SimpleItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged rebinds a row in place without a
        // cross-fade.
        animator.setSupportsChangeAnimations(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, true);
        RecyclerScrollMoreListener scrollMoreListener =
                new RecyclerScrollMoreListener(layoutManager, adapter);
        setItemAnimator(animator);
        setLayoutManager(layoutManager);
        adapter.messagesListStyle = messagesListStyle;
        adapter.layoutManager = layoutManager;
        adapter.scrollMoreListener = scrollMoreListener;
        addOnScrollListener(scrollMoreListener);
        super.setAdapter(adapter);
    }
}
