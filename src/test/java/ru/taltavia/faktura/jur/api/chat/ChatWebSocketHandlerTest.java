/*
 * Checks how ChatWebSocketHandler turns a raw server frame into a request type, an error flag and
 * a list of Message objects, and how ChatRequest turns a type and an optional body into the frame
 * it sends. The first test feeds JSON text straight to the handler's constructor and reads type,
 * hasError and getMessages. The second compares each request's text with the expected JSON and
 * round-trips one server date through ChatDateFormatter.
 */
package ru.taltavia.faktura.jur.api.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.utils.ChatDateFormatter;

@RunWith(RobolectricTestRunner.class)
public class ChatWebSocketHandlerTest {

    @Test
    public void framesBecomeTypesAndMessages() {
        // A CHAT frame with result 0 but no messages array parses without error, and its
        // getMessages gives null rather than an empty list.
        ChatWebSocketHandler chat = new ChatWebSocketHandler(
                "{\"result\":0,\"info\":{\"type\":\"CHAT\"},\"chatId\":\"c1\",\"date\":\"17.12.2026 10:00:00\"}");
        assertEquals(ChatRequestType.CHAT, chat.type);
        assertFalse(chat.hasError());
        assertNull(chat.getMessages(false, 0));

        // The two messages differ on purpose: only the first has a locMsgId and a date, and the
        // second has an empty date.
        ChatWebSocketHandler history = new ChatWebSocketHandler("{\"result\":0,\"info\":{\"type\":\"INCOMING\"},\"messages\":["
                + "{\"id\":7,\"locMsgId\":1700,\"date\":\"17.12.2026 10:01:02\",\"msg\":\"Hello\",\"senderType\":\"FROM_USER\"},"
                + "{\"id\":8,\"date\":\"\",\"msg\":\"Hi, how can we help?\",\"senderType\":\"FROM_BANK\"}]}");
        assertEquals(ChatRequestType.INCOMING, history.type);
        long before = System.currentTimeMillis();
        List<Message> messages = history.getMessages(true, 60_000);
        assertEquals(2, messages.size());
        Message mine = messages.get(0);
        assertEquals("Hello", mine.msg);
        assertTrue(mine.isOutgoing());
        // The senders are FROM_USER and FROM_BANK, so the two messages are not by the same author.
        assertFalse(mine.isSameAuthor(messages.get(1)));
        // the server's copy of a message sent from here is the same message (same locMsgId)
        assertEquals(new Message(null, 1700L, "17.12.2026 10:01:00", "Hello", Message.SenderType.FROM_USER, null), mine);
        // an empty date is filled with server time: now less the clock difference
        Date filled = messages.get(1).getCreatedAt(0);
        // Worked case: if before is T ms, the filled date should be about T − 60 000; the 2 000 ms
        // margin covers the time between reading the clock and parsing the frame.
        assertTrue(Math.abs(before - 60_000 - filled.getTime()) < 2_000);

        // A frame with no result field counts as an error.
        assertTrue(new ChatWebSocketHandler("{\"info\":{\"type\":\"HISTORY\"}}").hasError());
        // An unknown type name and a frame that is a JSON array rather than an object both leave
        // type at 0.
        assertEquals(0, new ChatWebSocketHandler("{\"result\":0,\"info\":{\"type\":\"NEW\"}}").type);
        assertEquals(0, new ChatWebSocketHandler("[]").type);
    }

    @Test
    public void requestsBecomeFramesTypedLast() {
        assertEquals("{\"type\":\"SEND_MESSAGE\"}", new ChatRequest(ChatRequestType.SEND_MESSAGE, null, null).toString());
        Map<String, Object> body = new LinkedHashMap<>();
        // The body's own type entry does not survive: the expected text carries GET_HISTORY first,
        // then chatId and count in the map's insertion order.
        body.put("type", "ignored");
        body.put("chatId", "c1");
        body.put("count", 20);
        assertEquals("{\"type\":\"GET_HISTORY\",\"chatId\":\"c1\",\"count\":20}",
                new ChatRequest(ChatRequestType.GET_HISTORY, body, Map.class).toString());
        // Parsing with a zero clock difference and formatting with SERVER_FORMAT gives back the
        // same text.
        assertEquals("17.12.2026 10:01:02", ChatDateFormatter.SERVER_FORMAT.format(
                ChatDateFormatter.parseDateFromServer("17.12.2026 10:01:02", 0)));
    }
}
