/*
 * Runs the signed-in app against its local server, opens the chat from the dashboard toolbar or
 * from the contacts screen, and checks paging, sending, receiving, copying and reconnection. The
 * helpers read the chat adapter's wrapped items: Message items are the messages and Date items are
 * the day headers. The server's JSON data is read back to confirm what was stored, and an operator
 * message is posted over plain HTTP to the server's operator endpoint. Loading and socket traffic
 * finish asynchronously, so each step waits through app.waitFor.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.ui.MessagesListAdapter;
import ru.taltavia.faktura.jur.launch.SignedInApp;
import ru.taltavia.faktura.jur.rostfinance.R;

/** M6: the chat with the bank from the dashboard: history in pages, send, a message from the bank, copy, no network. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    /**
     * Set by each test and closed after it; the null check covers a test that fails before
     * assigning it.
     */
    private SignedInApp app;

    @After
    public void close() {
        // Closing the app also releases its server, so the next test starts clean.
        if (app != null) app.close();
    }

    /**
     * Keeps only the Message items, in adapter order, so index 0 is the newest message.
     */
    private static List<Message> messages(ChatFragment chat) {
        List<Message> messages = new ArrayList<>();
        for (MessagesListAdapter.Wrapper<?> w : chat.messagesAdapter.items) {
            if (w.item instanceof Message) messages.add((Message) w.item);
        }
        return messages;
    }

    /**
     * Counts the Date items, one per day header.
     */
    private static long headers(ChatFragment chat) {
        return chat.messagesAdapter.items.stream().filter(w -> w.item instanceof Date).count();
    }

    /**
     * The "messages" array of the first chat in the server's data; it grows by one for each
     * message the app sends.
     */
    private JsonArray serverMessages() {
        return app.server.data.getAsJsonArray("chat").get(0).getAsJsonObject().getAsJsonArray("messages");
    }

    /** The bank's operator writes to organisation 101 through the server's API. */
    private void operatorWrites(String text) throws Exception {
        // Sends a form body to the operator endpoint for client 101 and bank 1. Only spaces are
        // encoded, as '+'; other characters go unescaped, so the text must not contain '&' or '='.
        // The response code must be 200, and the input stream is then closed to finish the
        // exchange.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + app.server.port()
                + "/v1/json/operator/chatMessage").openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("clientId=101&bankId=1&msg=" + text.replace(' ', '+')).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void chatShowsHistorySendsAndReceives() throws Exception {
        app = SignedInApp.signedIn();
        Toolbar toolbar = app.top().requireView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.chat_item).isVisible());
        // Opens the chat the way a tap on the toolbar's chat item would.
        toolbar.getMenu().performIdentifierAction(R.id.chat_item, 0);
        ChatFragment chat = app.waitForFragment(ChatFragment.class);

        // the first page: the newest 20 of 23, newest first, a header per day
        app.waitFor("the history", () -> messages(chat).size() == 20);
        // Index 0 is the newest message of the first page.
        assertEquals("Have a nice day!", messages(chat).get(0).msg);
        assertEquals(2, headers(chat));
        // scrolled up to the oldest: the next page
        RecyclerView list = app.view(R.id.messages_list);
        // The list is ordered newest first, so its last position holds the oldest item. Scrolling
        // there loads the older page, 20 + 3 = 23 messages, and the oldest ends up at index 22.
        // The header count stays 2 because both days were already shown.
        list.scrollToPosition(chat.messagesAdapter.getItemCount() - 1);
        app.waitFor("the older page", () -> messages(chat).size() == 23);
        assertEquals("Good morning! How can we help?", messages(chat).get(22).msg);
        assertEquals(2, headers(chat));

        // send: enabled only with text; the server's echo gives the local copy its id
        View send = app.view(R.id.message_send_button);
        // The send button stays disabled while the input is empty.
        assertFalse(send.isEnabled());
        app.type(R.id.message_input, "Is the statement signed?");
        assertTrue(send.isEnabled());
        app.click(R.id.message_send_button);
        // The server assigns the next id, 24, to the stored copy. The echo carries that id back to
        // the newest local message.
        app.waitFor("the echo", () -> Long.valueOf(24).equals(messages(chat).get(0).id));
        assertEquals(24, serverMessages().size());
        // The new message is last in the server's history, at index 23, and keeps the locMsgId the
        // app generated for its local copy.
        JsonObject stored = serverMessages().get(23).getAsJsonObject();
        assertEquals("Is the statement signed?", stored.get("msg").getAsString());
        assertEquals(messages(chat).get(0).locMsgId.longValue(), stored.get("locMsgId").getAsLong());
        // The echo replaces the local copy rather than adding a second one, so the count is 24,
        // not 25.
        assertEquals(24, messages(chat).size());

        // the bank answers
        operatorWrites("Yes, it is signed");
        app.waitFor("the bank's message", () -> app.shows("Yes, it is signed"));
        // The operator's message arrives over the open connection and is shown as incoming.
        assertFalse(messages(chat).get(0).isOutgoing());

        // copy a selected message
        View message = app.viewWithText("Yes, it is signed");
        while (!message.isLongClickable()) message = (View) message.getParent();
        // The loop above climbs from the text view to its nearest long-clickable ancestor, the
        // message row; a long click there selects the message.
        assertTrue(message.performLongClick());
        // The copy action lives on the chat fragment's own toolbar, not the dashboard's, so the
        // toolbar is read again.
        toolbar = chat.toolbar;
        assertTrue(toolbar.getMenu().findItem(R.id.action_copy).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_copy, 0);
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The primary clip holds the selected message's text.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Yes, it is signed"));

        // the connection drops: the no-network view; repeat reconnects once the server is back
        int port = app.server.port();
        // The port is kept so the server can restart where the app still expects it.
        app.server.stop();
        app.waitFor("the no-network view", () -> app.shows(app.activity.getString(R.string.error_no_network)));
        app.server.start(port);
        app.click(R.id.repeat_button);
        // Reconnection is proven by the old message still showing and a new socket being open.
        app.waitFor("the chat again", () -> app.shows("Yes, it is signed") && chat.webSocket != null && chat.webSocket.isOpen());
    }

    @Test
    public void contactsChatRowOpensTheChat() throws Exception {
        app = SignedInApp.signedIn();
        app.click(R.id.menu_other);
        app.click(R.id.menu_contacts);
        // The contacts screen lists a row for the chat with the bank; tapping it opens the same
        // ChatFragment.
        app.waitFor("the chat row", () -> app.shows(app.activity.getString(R.string.chat_to_the_bank)));
        app.clickText(app.activity.getString(R.string.chat_to_the_bank));
        ChatFragment chat = app.waitForFragment(ChatFragment.class);
        app.waitFor("the history", () -> messages(chat).size() == 20);
    }
}
