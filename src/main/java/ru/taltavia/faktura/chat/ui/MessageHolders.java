/*
 * Builds the chat list's rows from Message objects: the adapter creates one holder per row type
 * and calls onBind with the message and whether the message before it has the same sender. Every
 * message holder first runs BaseMessageViewHolder.onBind, which sets the row's top gap, then fills
 * its own views: link colour and text for text rows, and the picture through the shared
 * ImageLoader for image rows. Click listeners are attached once, when the holder is built, and
 * serve every message the recycled holder later shows.
 */
package ru.taltavia.faktura.chat.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.models.MessageContentType;
import ru.taltavia.faktura.chat.utils.ImageLoader;
import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * View holders of the chat list: day headers, text messages and image messages. Clicks and long
 * clicks go to the row (itemView), which MessagesListAdapter tags with its item.
 */
public class MessageHolders {

    public static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            // Day headers reuse the message_text id for their label.
            text = itemView.findViewById(R.id.message_text);
        }
    }

    public abstract static class BaseMessageViewHolder extends RecyclerView.ViewHolder {
        public View bubble;
        public TextView time;
        public ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, ImageLoader imageLoader,
                                     View.OnClickListener onClickListener,
                                     View.OnLongClickListener onLongClickListener) {
            super(itemView);
            this.imageLoader = imageLoader;
            bubble = itemView.findViewById(R.id.bubble);
            time = itemView.findViewById(R.id.message_time);
            // These are set at construction, not in onBind, so a listener must find the current
            // item from the view it receives, not from a message it captured.
            itemView.setOnClickListener(onClickListener);
            itemView.setOnLongClickListener(onLongClickListener);
        }

        /**
         * A message right after an older one of the same author sits closer to it.
         */
        public void onBind(Message message, boolean isPreviousSameAuthor) {
            // The top padding is set on every bind because holders are recycled: a row first bound
            // with the small same-author gap would otherwise keep it for a message from the other
            // side. Only the top changes; the other three paddings are read back and kept.
            int top = itemView.getResources().getDimensionPixelSize(isPreviousSameAuthor
                    ? R.dimen.chatui_message_same_author_gap : R.dimen.chatui_message_gap);
            itemView.setPadding(itemView.getPaddingLeft(), top, itemView.getPaddingRight(), itemView.getPaddingBottom());
        }
    }

    public static class TextMessageViewHolder extends BaseMessageViewHolder {
        public TextView text;
        public MessagesListStyle style;
        public boolean outgoing;

        public TextMessageViewHolder(View itemView, MessagesListStyle style, boolean outgoing, ImageLoader imageLoader,
                                     View.OnClickListener onClickListener,
                                     View.OnLongClickListener onLongClickListener) {
            super(itemView, imageLoader, onClickListener, onLongClickListener);
            this.style = style;
            this.outgoing = outgoing;
            text = itemView.findViewById(R.id.message_text);
        }

        @Override
        public void onBind(Message message, boolean isPreviousSameAuthor) {
            super.onBind(message, isPreviousSameAuthor);
            // The colour comes from the outgoing flag fixed when the holder was built, not from
            // message.isOutgoing(), so the link colour follows the holder's side.
            text.setLinkTextColor(outgoing ? style.outcomingTextLinkColor : style.incomingTextLinkColor);
            text.setText(message.msg);
        }
    }

    public static class IncomingTextMessageViewHolder extends TextMessageViewHolder {

        public IncomingTextMessageViewHolder(View itemView, MessagesListStyle style, ImageLoader imageLoader,
                                             View.OnClickListener onClickListener,
                                             View.OnLongClickListener onLongClickListener) {
            // Always built with outgoing false, so its links take the incoming colour.
            super(itemView, style, false, imageLoader, onClickListener, onLongClickListener);
        }
    }

    public static class ImageMessageViewHolder extends BaseMessageViewHolder {
        public ImageView image;

        public ImageMessageViewHolder(View itemView, ImageLoader imageLoader,
                                      View.OnClickListener onClickListener,
                                      View.OnLongClickListener onLongClickListener) {
            super(itemView, imageLoader, onClickListener, onLongClickListener);
            image = itemView.findViewById(R.id.image);
        }

        @Override
        public void onBind(Message message, boolean isPreviousSameAuthor) {
            super.onBind(message, isPreviousSameAuthor);
            if (imageLoader != null) {
                // The cast holds for every Message, since Message implements
                // MessageContentType.Image. Without a loader no load is made, and the recycled
                // ImageView is left as it was.
                imageLoader.loadImage(image, ((MessageContentType.Image) message).getImageUrl());
            }
        }
    }
}
