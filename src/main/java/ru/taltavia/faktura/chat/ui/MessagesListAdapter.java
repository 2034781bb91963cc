/*
 * Backs the chat RecyclerView with a list of Wrapper rows, each holding either a Message or a Date
 * used as a day header, with the newest row at index 0. addToStart puts new messages, and a header
 * when the day changes, at the top. For a message already listed it copies in the server id and
 * date and repairs the header that follows it. getItemViewType and onCreateViewHolder choose
 * header, text or image holders, with a negative type for outgoing messages. onBindViewHolder
 * picks bubble shape and tint from the neighboring messages and the selection flag. A long click
 * starts selection mode, held in a static flag, and each later click toggles one row and reports
 * to the owning ChatFragment.
 */
package ru.taltavia.faktura.chat.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.models.MessageContentType;
import ru.taltavia.faktura.chat.utils.ChatDateFormatter;
import ru.taltavia.faktura.chat.utils.ImageLoader;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.ChatFragment;

public class MessagesListAdapter<MESSAGE extends Message>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements RecyclerScrollMoreListener.OnLoadMoreListener,
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Static, so every adapter instance shares it, and each constructor resets it to false.
     */
    public static boolean isSelectionModeEnabled;
    public MessagesListStyle messagesListStyle;
    public ImageLoader imageLoader;
    /**
     * Index 0 is the newest row; a day's header sits just after the oldest message of that day.
     */
    public List<Wrapper> items;

    public int selectedItemsCount;
    public MessagesListAdapter.SelectionListener selectionListener;
    public MessagesListAdapter.OnLoadMoreListener loadMoreListener;
    public RecyclerScrollMoreListener scrollMoreListener;
    public LinearLayoutManager layoutManager;

    /**
     * Milliseconds by which local time runs ahead of server time; it is passed wherever a message
     * date is read or parsed.
     */
    public long timeDifference = 0;

    public MessagesListAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        items = new ArrayList<>();
        isSelectionModeEnabled = false;
    }

    public void addToStart(MESSAGE message, boolean scroll) {
        // With scroll true the message is always inserted; otherwise it is inserted only if no
        // equal message is listed yet, and a listed one goes to the reconciling branch below.
        if (scroll || !messageAlreadyInHistory(message)) {
            // A header is needed when row 0 is not a message from the same day, and also when the
            // list is empty; e.g. an empty list gets two rows, the message and then its header.
            boolean mayAddNewDate =
                    !isPreviousSameDate(0, message.getCreatedAt(timeDifference));

            if (mayAddNewDate) {
                // The scroll listener's item total is raised for every inserted row, so it stays
                // in step with items.
                scrollMoreListener.incrementTotalItemCount();
                items.add(0, new Wrapper<>(message.getCreatedAt(timeDifference)));
            }

            scrollMoreListener.incrementTotalItemCount();
            // Adding the message at 0 after the header pushes the header to index 1, behind its
            // day's messages.
            items.add(0, new Wrapper<>(message));
            int viewLayout = mayAddNewDate ? 2 : 1;
            notifyItemRangeInserted(0, viewLayout);
            if (layoutManager != null && scroll) layoutManager.scrollToPosition(0);
            if (isNextSameAuthor(message, 1)) {
                notifyItemChanged(1);
            }
        } else if (message.locMsgId != null && message.id != null) {
            int index = getLocMsgIdIndex(message.locMsgId, message.id, message.date);
            if (index >= 0) {
                notifyItemChanged(index);
                // Nothing more is done when the message is the last row.
                if (items.size() > index + 1) {
                    Wrapper newWrapper = items.get(index + 1);
                    Date date = ChatDateFormatter.parseDateFromServer(message.date, timeDifference);
                    // A header already follows the message: it is removed if the row after it is a
                    // message from the same day, otherwise it takes the new date; e.g. with the
                    // message at 3, the header at 4 and a same-day message at 5, the header goes
                    // and that message moves up to 4.
                    if (newWrapper.item instanceof Date) {
                        if (isPreviousSameDate(index + 2, date)) {
                            // The counter is lowered directly because one row is removed.
                            scrollMoreListener.previousTotalItemCount--;
                            items.remove(index + 1);
                            notifyItemRemoved(index + 1);
                        } else {
                            newWrapper.item = date;
                        }
                        // After a removal this rebinds the message that moved into index + 1;
                        // otherwise it rebinds the updated header.
                        notifyItemChanged(index + 1);
                    } else {
                        // No header follows: one is inserted when the next message is from another
                        // day, and that message, now at index + 2, is rebound.
                        if (!isPreviousSameDate(index + 1, date)) {
                            scrollMoreListener.incrementTotalItemCount();
                            items.add(index + 1, new Wrapper<>(date));
                            notifyItemRangeInserted(index + 1, 1);
                            notifyItemChanged(index + 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan; the first entry with a matching local id gets the server id and date written
     * into it in place, and its index is returned, or -1 if no entry matches.
     */
    private int getLocMsgIdIndex(long locMsgId, long id, String date) {
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i).item;
            if (object instanceof Message) {
                Message message = (Message) object;
                if (message.locMsgId != null && message.locMsgId == locMsgId) {
                    ((Message) object).id = id;
                    ((Message) object).date = date;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The selection count and mode are both set here, and the mode is on exactly when the count is
     * above zero; the listener is cast to ChatFragment.
     */
    public final void changeSelectedItemsCount(int count) {
        selectedItemsCount = count;
        isSelectionModeEnabled = 0 < selectedItemsCount;
        if (selectionListener != null) {
            ((ChatFragment) selectionListener).onSelectionChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 130 is a date header, 131 a text message and 132 a message implementing
        // MessageContentType.Image with a non-null image URL, negated for outgoing messages; e.g.
        // an outgoing image gives -132.
        int viewType;
        Object item = items.get(position).item;
        boolean isOutgoing = false;

        if (item instanceof Message) {
            Message message = (Message) item;
            isOutgoing = message.isOutgoing();

            if (message instanceof MessageContentType.Image
                    && ((MessageContentType.Image) message).getImageUrl() != null) {
                viewType = 131 + 1;
            } else {
                viewType = 131;
            }

        } else {
            viewType = 130;
        }

        return (isOutgoing) ? viewType *= -1 : viewType;
    }

    public final boolean isNextSameAuthor(Message message, int position) {
        // The neighbor at position - 1 is the newer one; a header there, or position 0, passes
        // null to isSameAuthor.
        Message nextMessage = position - 1 >= 0
                ? (items.get(position - 1).item instanceof Message
                ? (Message) items.get(position - 1).item
                : null)
                : null;
        return message.isSameAuthor(nextMessage);
    }

    public final boolean isPreviousSameDate(int position, Date date) {
        // False when the position is out of range or holds a header; true only when the message
        // there was created on the same day as date.
        if (items.size() <= position) return false;

        if (items.get(position).item instanceof Message) {
            final Date previousDate =
                    ((Message) items.get(position).item).getCreatedAt(timeDifference);
            return ChatDateFormatter.isSameDay(date, previousDate);
        }
        return false;
    }

    public final boolean messageAlreadyInHistory(MESSAGE message) {
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i).item;
            // The comparison uses Message.equals, and the scan checks every row, so its cost grows
            // with the list.
            if (object instanceof Message && ((Message) object).equals(message))
                return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Wrapper wrapper = items.get(position);
        // Message rows get bubble, time and content binding; header rows only get their day text.
        if (holder instanceof MessageHolders.BaseMessageViewHolder) {
            Message message = (Message) wrapper.item;
            MessageHolders.BaseMessageViewHolder messageHolder =
                    (MessageHolders.BaseMessageViewHolder) holder;
            boolean isNextSameAuthor = isNextSameAuthor(message, position);
            // The older neighbor is at position + 1; a header there or the end of the list counts
            // as no message.
            boolean isPreviousSameAuthor = message.isSameAuthor(
                    position + 1 < items.size() && items.get(position + 1).item instanceof Message
                            ? (Message) items.get(position + 1).item
                            : null);
            if (messageHolder.bubble != null) {
                // The selected state drives the tint list below, switching the bubble between the
                // selected color and the default color.
                messageHolder.bubble.setSelected(wrapper.isSelected);
                int defaultColor;
                int selectedColor;
                int backgroundRes;
                if (message.isOutgoing()) {
                    defaultColor = messagesListStyle.outcomingDefaultBubbleColor;
                    // The alpha is forced to 255 so the selected color is fully opaque.
                    selectedColor = ColorUtils.setAlphaComponent(messagesListStyle.selectedBubbleColor, 255);
                    // The rounded-border shape is used when the newer neighbor is not by the same
                    // author, that is, for the newest bubble in a run.
                    backgroundRes = !isNextSameAuthor ? R.drawable.rounded_outcomnig_border : R.drawable.bg_outcoming;
                } else {
                    defaultColor = messagesListStyle.incomingDefaultBubbleColor;
                    selectedColor = ColorUtils.setAlphaComponent(messagesListStyle.selectedBubbleColor, 255);
                    backgroundRes = !isNextSameAuthor ? R.drawable.rounded_incoming_border : R.drawable.bg_incoming;
                }
                // mutate gives this bubble its own drawable state, so tinting it leaves other
                // users of the resource unchanged.
                Drawable drawable = DrawableCompat.wrap(
                        ContextCompat.getDrawable(messagesListStyle.context, backgroundRes)).mutate();
                drawable.setTintList(new ColorStateList(
                        new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}},
                        new int[]{selectedColor, defaultColor}));
                messageHolder.bubble.setBackground(drawable);
            }
            if (messageHolder.time != null) {
                Date date = ChatDateFormatter.parseDateFromServer(message.date, timeDifference);
                // The time is blank when parseDateFromServer gives null.
                messageHolder.time.setText(date != null ? ChatDateFormatter.TIME_FORMAT.format(date) : "");
                messageHolder.onBind(message, isPreviousSameAuthor);
            }
            // The tag lets onClick find the Wrapper behind the clicked view.
            holder.itemView.setTag(R.id.wrapper_data, wrapper);
        } else if (holder instanceof MessageHolders.DateHeaderViewHolder) {
            MessageHolders.DateHeaderViewHolder dateHolder =
                    (MessageHolders.DateHeaderViewHolder) holder;
            Date date = (Date) wrapper.item;
            dateHolder.text.setText(date != null ? ChatDateFormatter.DAY_FORMAT.format(date) : "");
        }
    }

    @Override
    public void onClick(View v) {
        // Outside selection mode a click does nothing here; inside it, each click flips one row
        // and moves the count by one, and a count of zero ends the mode.
        if (selectionListener != null && isSelectionModeEnabled) {
            Wrapper wrapper = (Wrapper) v.getTag(R.id.wrapper_data);
            boolean inverseSelection = !wrapper.isSelected;
            wrapper.isSelected = inverseSelection;
            if (inverseSelection) selectedItemsCount++;
            else selectedItemsCount--;
            changeSelectedItemsCount(selectedItemsCount);
            notifyItemChanged(((RecyclerView.LayoutParams) v.getLayoutParams()).getBindingAdapterPosition());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 130:
                holder =
                        new MessageHolders.DateHeaderViewHolder(inflater.inflate(R.layout.chatui_item_date_header, parent, false));
                break;

            case 131: // INCOMING TXT
            // Any type not listed in this switch falls back to the incoming text holder.
            default:
                holder =
                        new MessageHolders.IncomingTextMessageViewHolder(inflater.inflate(R.layout.chatui_item_incoming_text_message, parent, false),
                                messagesListStyle, imageLoader, this, this);
                break;

            case 132: // INCOMING IMAGE
                holder =
                        new MessageHolders.ImageMessageViewHolder(inflater.inflate(R.layout.chatui_item_incoming_image_message, parent, false),
                                imageLoader, this, this);
                break;
            case -131: // OUTCOMING TXT
                holder =
                        new MessageHolders.TextMessageViewHolder(inflater.inflate(R.layout.chatui_item_outcoming_text_message, parent, false),
                                messagesListStyle, true, imageLoader, this, this);
                break;
            case -132: // OUTCOMING IMAGE
                holder =
                        new MessageHolders.ImageMessageViewHolder(inflater.inflate(R.layout.chatui_item_outcoming_image_message, parent, false),
                                imageLoader, this, this);
                break;

        }

        return holder;
    }

    @Override
    public boolean onLongClick(View v) {
        // Selection mode is turned on first, so the click that follows selects this row.
        if (selectionListener != null) {
            isSelectionModeEnabled = true;
            v.callOnClick();
        }
        return true;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(page, totalItemsCount);
        }
    }

    /**
     * The texts of the selected messages, oldest first, one a line.
     */
    public String getSelectedListText() {
        StringBuilder builder = new StringBuilder();
        // Headers are skipped, and a newline goes only between entries, so a single selected
        // message gives just its text.
        for (int i = items.size() - 1; i >= 0; i--) {
            Wrapper wrapper = items.get(i);
            if (wrapper.isSelected && wrapper.item instanceof Message) {
                if (builder.length() > 0) builder.append('\n');
                builder.append(((Message) wrapper.item).msg);
            }
        }
        return builder.toString();
    }

    public void unselectAllItems() {
        for (int i = 0; i < items.size(); i++) {
            Wrapper wrapper = items.get(i);
            if (wrapper.isSelected) {
                wrapper.isSelected = false;
                notifyItemChanged(i);
            }
        }
        // Runs even when nothing was selected, which turns selection mode off and notifies the
        // listener.
        changeSelectedItemsCount(0);
    }

    // API

    public interface SelectionListener {

    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    /**
     * One row: a Message or a header Date plus its selection flag; when a header's date changes,
     * item is replaced in place.
     */
    public static class Wrapper<DATA> {
        public DATA item;
        public boolean isSelected;

        public Wrapper(DATA item) {
            this.item = item;
        }
    }
}
