/*
 * Checks that starting MainActivity fills the objects table with the map's points from a local
 * BankServer, and that a later update adds and deletes only the points that changed. Each test
 * starts the server and points the app at it through the selectedUrl preference. Because started
 * services do not run by themselves, HostPart runs them, and the main looper is idled so their
 * results are handled. points() reads the stored ids back in _id order, and the test compares them
 * and the MAX_DB_VERSION_OF_LOCATION_DB preference after each load.
 */
package ru.taltavia.faktura.jur.api.network;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ru.taltavia.faktura.jur.api.db.LocationDbHelper;
import ru.taltavia.faktura.jur.api.network.request.ObjectsLocationUpdate;
import ru.taltavia.faktura.jur.launch.HostPart;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.standin.BankServer;

/** C16: the app's start brings the offices and ATMs of the map up to date from the server. */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdateTest {
    private BankServer server;

    @Before
    public void startServer() throws Exception {
        // The server starts on port 0, and the URL below is built from server.port() rather than
        // from a fixed number.
        server = new BankServer().start(0);
        FakturaApp.getPrefs().edit().putString("selectedUrl", "http://127.0.0.1:" + server.port() + "/").apply();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> points() {
        // The open is paired with the close in finally, so the helper's open count goes back to
        // where it was even if the query throws.
        SQLiteDatabase db = LocationDbHelper.getInstance().openDatabase();
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("select _id from objects order by _id", null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        } finally {
            LocationDbHelper.getInstance().closeDatabase();
        }
        return ids;
    }

    @Test
    public void startLoadsThePointsThenOnlyTheChanges() throws Exception {
        // setup() takes the activity through create, start and resume. The services it starts only
        // run on the next line, and idling the looper lets their results reach the main thread.
        Robolectric.buildActivity(MainActivity.class).setup();
        HostPart.runStartedServices(RuntimeEnvironment.getApplication());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The ids are ordered as text by _id, so "north-…" sorts between "atm-p1" and "office-1".
        assertEquals(List.of("atm-1", "atm-2", "atm-p1", "north-atm-1", "north-office-1", "north-term-1", "office-1",
                "office-2", "term-1"), points());
        // After the first load, the highest version stored is 3.
        assertEquals(3L, FakturaApp.getPrefs().getLong("MAX_DB_VERSION_OF_LOCATION_DB", 0));

        // the bank removes a point, opens two and closes its head office: the next update (a day
        // later) adds the two new ones and deletes only the two closed ones
        JsonArray objects = server.data.getAsJsonObject("locations").getAsJsonArray("banks").get(0).getAsJsonObject()
                .getAsJsonArray("objects");
        JsonObject atm = objects.get(2).getAsJsonObject();
        atm.addProperty("deleted", true);
        atm.addProperty("version", 4);
        objects.add(JsonParser.parseString("{\"uiid\": \"atm-3\", \"name\": \"ATM at the park\", \"type\": \"A\", \"version\": 5}"));
        objects.add(JsonParser.parseString("{\"uiid\": \"office-3\", \"name\": \"New branch\", \"type\": \"D\", \"version\": 6}"));
        JsonObject office = objects.get(0).getAsJsonObject();
        office.addProperty("deleted", true);
        office.addProperty("version", 7);
        // With the last-update date removed, checkNeedRequest sees no earlier update and queues
        // the request again, as if a day had passed.
        FakturaApp.getPrefs().edit().remove("LAST_UPDATE_DATE_OF_LOCATION_DB").apply();
        ObjectsLocationUpdate.checkNeedRequest(FakturaApp.getPrefs(), RequestManager.getInstance());
        // This runs the request service that checkNeedRequest has just started.
        HostPart.runStartedServices(RuntimeEnvironment.getApplication());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // atm-2 and office-1 are gone and atm-3 and office-3 are new, while the other seven ids
        // are unchanged.
        assertEquals(List.of("atm-1", "atm-3", "atm-p1", "north-atm-1", "north-office-1", "north-term-1", "office-2",
                "office-3", "term-1"), points());
        // The version rises to 7, the highest one sent: office-1's deletion, after atm-2's 4 and
        // the new points' 5 and 6.
        assertEquals(7L, FakturaApp.getPrefs().getLong("MAX_DB_VERSION_OF_LOCATION_DB", 0));
    }
}
