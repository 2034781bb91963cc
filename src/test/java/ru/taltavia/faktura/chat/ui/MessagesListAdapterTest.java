package ru.taltavia.faktura.chat.ui;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.taltavia.faktura.chat.models.Message;

/** M6's rules: the server's echo of a sent message updates the local copy, a message already shown is not added twice. */
@RunWith(RobolectricTestRunner.class)
public class MessagesListAdapterTest {

    private static String day(Object header) {
        return new SimpleDateFormat("dd.MM", Locale.US).format((Date) header);
    }

    @Test
    public void echoReplacesTheLocalCopyAndDuplicatesAreSkipped() {
        MessagesListAdapter<Message> adapter = new MessagesListAdapter<>(null);
        new MessagesListView(RuntimeEnvironment.getApplication(), null).setAdapter(adapter);

        // sent just before midnight by the phone's guess of the server clock
        adapter.addToStart(new Message(null, 7L, "15.12.2026 23:59:30", "Hello", Message.SenderType.FROM_USER, null), true);
        // the server stored it after midnight: the copy takes its id and date, the header its day
        adapter.addToStart(new Message(24L, 7L, "16.12.2026 00:00:05", "Hello", Message.SenderType.FROM_USER, null), false);
        assertEquals(2, adapter.items.size());
        Message shown = (Message) adapter.items.get(0).item;
        assertEquals(Long.valueOf(24), shown.id);
        assertEquals("16.12.2026 00:00:05", shown.date);
        assertEquals("16.12", day(adapter.items.get(1).item));

        // the same message again (by its id) is not added
        adapter.addToStart(new Message(24L, null, "16.12.2026 00:00:05", "Hello", Message.SenderType.FROM_USER, null), false);
        assertEquals(2, adapter.items.size());

        // the bank's answer on the same day goes on top, under the same header
        adapter.addToStart(new Message(25L, null, "16.12.2026 00:01:00", "Hi", Message.SenderType.FROM_BANK, null), false);
        assertEquals(3, adapter.items.size());
        assertEquals("Hi", ((Message) adapter.items.get(0).item).msg);
    }
}
