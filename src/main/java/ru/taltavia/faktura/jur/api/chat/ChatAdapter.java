/*
 * Turns WebSocket events into changes on the chat screen. Each network callback logs the event and
 * then posts its handling to the delegate fragment's view, so the UI work runs on that view's
 * thread; the delegate must be a ChatFragment with a view. Once connected, the adapter sends a
 * CREATE_CHAT request. A CHAT reply stores the chat id and the clock offset and calls the
 * fragment's onLoadMore, HISTORY replies append older messages with day headers, and INCOMING
 * messages are put at the start. Error replies close the socket, and any failure or disconnect
 * shows the no-network empty state and clears the fragment's socket.
 */
package ru.taltavia.faktura.jur.api.chat;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.ui.MessagesListAdapter;
import ru.taltavia.faktura.chat.utils.ChatDateFormatter;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.User;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.ChatFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.utils.FakturaLog;

public class ChatAdapter extends WebSocketAdapter {

    /**
     * Every handler casts this to Fragment or ChatFragment; the Delegate interface declares
     * nothing, so those casts are the real requirement on it.
     */
    public Delegate delegate;

    public ChatAdapter(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) {
        FakturaLog.d("WebSocket", new StringBuilder("onStateChanged: ").append(exception == null ? "" : exception.getMessage()).toString());
        ((Fragment) delegate).getView().post(() -> onFailed());
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
        FakturaLog.d("WebSocket", "onConnected");
        ((Fragment) delegate).getView().post(() -> onConnected(websocket));
    }

    /**
     * Fires for closes by either side, including the disconnect() calls made below on error
     * replies, so those also end in onFailed.
     */
    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        FakturaLog.d("WebSocket", "onDisconnected: closedByServer " + closedByServer);
        ((Fragment) delegate).getView().post(() -> onFailed());
    }

    @Override
    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) {
        FakturaLog.d("WebSocket", new StringBuilder("onSendingFrame: ").append(frame == null ? null : frame.getPayloadText()).toString());
    }

    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState newState) {
        FakturaLog.d("WebSocket", new StringBuilder("onStateChanged: ").append(newState == null ? "" : newState.name()).toString());
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) {
        FakturaLog.d("WebSocket", "onTextMessage: " + text);
        ((Fragment) delegate).getView().post(() -> onMessage(websocket, text));
    }

    private void onFailed() {
        ChatFragment fragment = (ChatFragment) delegate;
        ViewState viewState = fragment.viewState;
        TextView emptyText = viewState.emptyText;
        if (emptyText != null) {
            emptyText.setText(R.string.error_no_network);
        }
        viewState.setEmptyShowWithoutText(0, 8);
        fragment.webSocket = null;
    }

    private void onConnected(WebSocket websocket) {
        ChatFragment fragment = (ChatFragment) delegate;
        Long bankId = fragment.bankId;
        String employerInn = fragment.employerInn;
        String employerName = fragment.employerName;
        // The request starts with only its type field. Bank fields are added only when bankId is
        // known; without a bankId the request is still sent and the exception is only recorded.
        ChatRequest request = new ChatRequest(ChatRequestType.CREATE_CHAT, null, null);
        if (bankId != null) {
            request.requestObject.addProperty("bankId", bankId);
            request.requestObject.addProperty("employerInn", employerInn);
            request.requestObject.addProperty("employerName", employerName);
        } else {
            Analytics.recordException(new RuntimeException("chat newChat bankId is null"));
        }
        User user = BanksHelper.instance.user;
        // siebelId is included only when a user exists and its ABS client id is non-empty.
        if (user != null && !TextUtils.isEmpty(user.getAbsClientId())) {
            request.requestObject.addProperty("siebelId", BanksHelper.instance.user.getAbsClientId());
        }
        websocket.sendText(request.toString());
        // The session timeout is refreshed here and again on every received message, so chat
        // traffic keeps the session alive.
        AbstractSession.updateSessionTimeout();
    }

    private void onMessage(WebSocket websocket, String text) {
        AbstractSession.updateSessionTimeout();
        ChatFragment fragment = (ChatFragment) delegate;
        // The handler yields type 0 when info.type is missing or unknown; 0 matches none of the
        // branches below, so such a message is ignored.
        ChatWebSocketHandler handler = new ChatWebSocketHandler(text);
        int type = handler.type;
        if (type == ChatRequestType.CHAT) {
            // Closing the socket on an error reply triggers onDisconnected, which shows the error
            // state.
            if (handler.hasError()) {
                websocket.disconnect();
            } else {
                JsonElement chatIdElement = handler.object.get("chatId");
                // The chat id is kept only when it is a JSON primitive; otherwise it is reset to
                // null.
                fragment.chatId = chatIdElement instanceof JsonPrimitive ? chatIdElement.getAsString() : null;
                MessagesListAdapter messagesAdapter = fragment.messagesAdapter;
                JsonElement dateElement = handler.object.get("date");
                String serverDate = dateElement instanceof JsonPrimitive ? dateElement.getAsString() : null;
                Date date = ChatDateFormatter.parseDateFromServer(serverDate, 0L);
                if (date != null) {
                    // Offset between local clock and server clock
                    messagesAdapter.timeDifference = System.currentTimeMillis() - date.getTime();
                }
                // Once the chat is known, history loading continues through the fragment.
                fragment.onLoadMore(0, 0);
            }
        } else if (type == ChatRequestType.HISTORY) {
            if (handler.hasError()) {
                websocket.disconnect();
            } else {
                MessagesListAdapter messagesAdapter = fragment.messagesAdapter;
                // History messages get no filled-in date, unlike incoming ones below.
                List<Message> messages = handler.getMessages(false, 0L);
                if (messages != null && !messages.isEmpty()) {
                    // If every message in the page is already shown, nothing is added, but the
                    // content view is still shown.
                    boolean allInHistory = true;
                    for (Message message : messages) {
                        if (!messagesAdapter.messageAlreadyInHistory(message)) {
                            allInHistory = false;
                            break;
                        }
                    }
                    if (!allInHistory) {
                        // After reversing, index 0 is the message placed right after the current
                        // last item, and later indices continue along the list.
                        Collections.reverse(messages);
                        if (!messagesAdapter.items.isEmpty()) {
                            // Drop the trailing date header if the first loaded message belongs to the same day
                            int lastIndex = messagesAdapter.items.size() - 1;
                            Object lastItem = ((MessagesListAdapter.Wrapper) messagesAdapter.items.get(lastIndex)).item;
                            // The last item is a day header only when it wraps a Date; if it wraps
                            // a message, lastDate is null, isSameDay returns false and nothing is
                            // removed.
                            Date lastDate = lastItem instanceof Date ? (Date) lastItem : null;
                            if (ChatDateFormatter.isSameDay(messages.get(0).getCreatedAt(messagesAdapter.timeDifference), lastDate)) {
                                // The loop below puts a header after the last message of each day,
                                // so keeping this header would show the same day twice.
                                messagesAdapter.items.remove(lastIndex);
                                messagesAdapter.notifyItemRemoved(lastIndex);
                            }
                        }
                        int oldSize = messagesAdapter.items.size();
                        // A day header follows a message whose next message falls on another day,
                        // and one always follows the final message. For example, A and B on day 1
                        // and C on day 2 give A, B, header 1, C, header 2. Messages already shown
                        // are skipped and get no header.
                        for (int i = 0; i < messages.size(); i++) {
                            Message message = messages.get(i);
                            if (message != null && !messagesAdapter.messageAlreadyInHistory(message)) {
                                messagesAdapter.items.add(new MessagesListAdapter.Wrapper(message));
                                if (messages.size() > i + 1) {
                                    Message nextMessage = messages.get(i + 1);
                                    if (!ChatDateFormatter.isSameDay(message.getCreatedAt(messagesAdapter.timeDifference),
                                            nextMessage.getCreatedAt(messagesAdapter.timeDifference))) {
                                        messagesAdapter.items.add(new MessagesListAdapter.Wrapper(message.getCreatedAt(messagesAdapter.timeDifference)));
                                    }
                                } else {
                                    messagesAdapter.items.add(new MessagesListAdapter.Wrapper(message.getCreatedAt(messagesAdapter.timeDifference)));
                                }
                            }
                        }
                        // oldSize is taken after the possible header removal, so only the appended
                        // tail is reported as inserted.
                        messagesAdapter.notifyItemRangeInserted(oldSize, messagesAdapter.items.size() - oldSize);
                    }
                }
                fragment.viewState.setContentShow();
            }
        } else if (type == ChatRequestType.INCOMING && !handler.hasError()) {
            MessagesListAdapter messagesAdapter = fragment.messagesAdapter;
            // Passing true fills any empty message date with the local time minus timeDifference,
            // written in the server format.
            List<Message> messages = handler.getMessages(true, messagesAdapter.timeDifference);
            if (messages != null && !messages.isEmpty()) {
                LinearLayoutManager layoutManager = messagesAdapter.layoutManager;
                // Whether the list sits at position 0 is checked before inserting, and the view is
                // scrolled back to 0 only in that case, so a user reading older messages keeps
                // their place.
                boolean scrollToStart = layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0;
                for (Message message : messages) {
                    messagesAdapter.addToStart(message, false);
                }
                if (scrollToStart) {
                    messagesAdapter.layoutManager.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Declares no methods; implementers must also be a ChatFragment for the casts above to
     * succeed.
     */
    public interface Delegate {
    }
}
