/*
 * Builds the chat's message input bar, made of a text field, a send button and an attachment
 * button, with each button styled from XML attributes or from generated color selectors. The
 * constructor inflates the layout and registers this view as click and text listener. It then
 * reads the MessageInputView styleable, and for each button it uses either the drawable given
 * there or one built by getSelector. Typing enables or disables the send button. A send click
 * reaches the ChatFragment's web socket and message adapter through the input listener, shows the
 * message locally, sends it as a ChatRequest and clears the field only when it was sent, so
 * nothing is sent until setInputListener has been called.
 */
package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.Date;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.utils.ChatDateFormatter;
import ru.taltavia.faktura.jur.api.chat.ChatRequest;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.ChatFragment;
import ru.taltavia.faktura.jur.utils.Analytics;

public class MessageInputView extends RelativeLayout
        implements View.OnClickListener, TextWatcher {

    /**
     * Must be a ChatFragment, since onClick casts it to reach the socket, adapter, bankId and
     * chatId.
     */
    public InputListener inputListener;
    /**
     * While this is null, attachment clicks do nothing, and setAttachmentsListener(null) also
     * hides the button.
     */
    public AttachmentsListener attachmentsListener;
    public EditText messageInput;
    public ImageButton messageSendButton;
    public ImageButton attachmentButton;

    public MessageInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.chatui_view_message_input, this);

        messageInput = findViewById(R.id.message_input);
        messageSendButton = findViewById(R.id.message_send_button);
        attachmentButton = findViewById(R.id.attachment_button);

        messageSendButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        messageInput.addTextChangedListener(this);

        // The style object only collects values here; each value is read by styleable index, with
        // a library color or the system accent color as fallback.
        MessageInputStyle inputStyle = new MessageInputStyle(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MessageInputView);

        // -1 means no custom drawable was given, which later selects a generated selector instead.
        inputStyle.attachmentButtonBackground = arr.getResourceId(0, -1);
        inputStyle.attachmentButtonDefaultBgColor = arr.getColor(1,
                ContextCompat.getColor(context, R.color.chatui_attachment_bg_default));

        inputStyle.attachmentButtonDefaultBgPressedColor = arr.getColor(3,
                ContextCompat.getColor(context, R.color.chatui_attachment_bg_pressed));
        inputStyle.attachmentButtonDefaultBgDisabledColor = arr.getColor(2,
                ContextCompat.getColor(context, R.color.chatui_attachment_bg_default));

        inputStyle.attachmentButtonIcon = arr.getResourceId(7, -1);
        inputStyle.attachmentButtonDefaultIconColor = arr.getColor(4,
                inputStyle.getSystemAccentColor());
        inputStyle.attachmentButtonDefaultIconPressedColor = arr.getColor(6,
                inputStyle.getSystemAccentColor());
        inputStyle.attachmentButtonDefaultIconDisabledColor = arr.getColor(5,
                ContextCompat.getColor(context, R.color.chatui_attachment_bg_pressed));

        inputStyle.inputButtonBackground = arr.getResourceId(8, -1);
        inputStyle.inputButtonDefaultBgColor = arr.getColor(9,
                inputStyle.getSystemAccentColor());

        inputStyle.inputButtonDefaultBgPressedColor = arr.getColor(11,
                inputStyle.getSystemAccentColor());
        inputStyle.inputButtonDefaultBgDisabledColor = arr.getColor(10,
                ContextCompat.getColor(context, R.color.chatui_attachment_bg_default));

        // Recycled before the drawables are built, because every needed value has already been
        // copied into inputStyle.
        arr.recycle();

        // With no custom icon, the icon comes from getSelector with the default, pressed and
        // disabled icon colors and ic_add_attachment; otherwise the given drawable is used as it
        // is.
        attachmentButton.setImageDrawable(inputStyle.attachmentButtonIcon == -1
                ? inputStyle.getSelector(inputStyle.attachmentButtonDefaultIconColor,
                inputStyle.attachmentButtonDefaultIconPressedColor,
                inputStyle.attachmentButtonDefaultIconDisabledColor,
                R.drawable.ic_add_attachment)
                : ContextCompat.getDrawable(inputStyle.context, inputStyle.attachmentButtonIcon));

        // Same choice for the attachment background, with the three background colors and the mask
        // drawable as the fallback.
        attachmentButton.setBackground(inputStyle.attachmentButtonBackground == -1
                ? inputStyle.getSelector(inputStyle.attachmentButtonDefaultBgColor,
                inputStyle.attachmentButtonDefaultBgPressedColor,
                inputStyle.attachmentButtonDefaultBgDisabledColor,
                R.drawable.mask)
                : ContextCompat.getDrawable(inputStyle.context, inputStyle.attachmentButtonBackground));

        messageSendButton.setBackground(inputStyle.inputButtonBackground == -1
                ? inputStyle.getSelector(inputStyle.inputButtonDefaultBgColor,
                inputStyle.inputButtonDefaultBgPressedColor,
                inputStyle.inputButtonDefaultBgDisabledColor,
                R.drawable.mask)
                : ContextCompat.getDrawable(inputStyle.context, inputStyle.inputButtonBackground));

        // Setting the text fires onTextChanged with length 0, so the send button starts out
        // disabled.
        messageInput.setText(null);

        // Default padding applies only when no side has any padding; a single nonzero side keeps
        // the padding from XML.
        if (getPaddingLeft() == 0
                && getPaddingRight() == 0
                && getPaddingTop() == 0
                && getPaddingBottom() == 0) {
            final Resources res = context.getResources();
            setPadding(
                    res.getDimensionPixelSize(R.dimen.chatui_input_padding_left),
                    res.getDimensionPixelSize(R.dimen.chatui_input_padding_top),
                    res.getDimensionPixelSize(R.dimen.chatui_input_padding_right),
                    res.getDimensionPixelSize(R.dimen.chatui_input_padding_bottom));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_send_button:
                boolean isHandled = false;
                // With no listener, or with a null or closed socket, nothing is sent and the typed
                // text stays in the field.
                if (inputListener != null) {
                    CharSequence message = messageInput.getText();
                    ChatFragment chatFragment = (ChatFragment) inputListener;
                    if (chatFragment.webSocket != null && chatFragment.webSocket.isOpen()) {
                        String text = message.toString();
                        // Offset by which local time runs ahead of server time, so local now minus
                        // it gives server time; e.g. local 12:00:05 with a difference of 5000 ms
                        // is dated 12:00:00.
                        long timeDifference = chatFragment.messagesAdapter.timeDifference;
                        // The send time in milliseconds doubles as the local message id, which
                        // lets addToStart later find this entry by locMsgId and store the server's
                        // id and date in it.
                        Long localId = System.currentTimeMillis();
                        // the message date is shown in server time
                        String date = ChatDateFormatter.SERVER_FORMAT.format(
                                new Date(System.currentTimeMillis() - timeDifference));
                        Message chatMessage = new Message(null, localId, date, text,
                                Message.SenderType.FROM_USER, null);
                        // Passing scroll true inserts the message without the duplicate check and
                        // scrolls the list to the newest row.
                        chatFragment.messagesAdapter.addToStart(chatMessage, true);
                        ChatRequest request = new ChatRequest(5, null, null);
                        // Without a bankId the request gets none of the four properties and an
                        // exception is recorded in Analytics, but the request is still sent and
                        // the field cleared.
                        if (chatFragment.bankId != null) {
                            request.requestObject.addProperty("bankId", chatFragment.bankId);
                            request.requestObject.addProperty("chatId", chatFragment.chatId);
                            request.requestObject.addProperty("locMsgId", chatMessage.locMsgId);
                            request.requestObject.addProperty("msg", chatMessage.msg);
                        } else {
                            Analytics.recordException(new RuntimeException("chat sendMessage bankId is null"));
                        }
                        chatFragment.webSocket.sendText(request.toString());
                        isHandled = true;
                    }
                }
                // Clearing the field also disables the send button through onTextChanged.
                if (isHandled) messageInput.setText(null);
                break;

            case R.id.attachment_button:
                if (attachmentsListener != null) {
                    attachmentsListener.onAddAttachments();
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty field disables sending; text made only of spaces still enables it.
        messageSendButton.setEnabled(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}

    // API

    public void setAttachmentsListener(AttachmentsListener listener) {
        this.attachmentsListener = listener;
        // The button is shown only while a listener exists.
        attachmentButton.setVisibility(attachmentsListener != null ? View.VISIBLE : View.GONE);
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    /**
     * Declares no methods; onClick casts the instance to ChatFragment to use it.
     */
    public interface InputListener {
    }

    public interface AttachmentsListener {
        public void onAddAttachments();
    }
}
