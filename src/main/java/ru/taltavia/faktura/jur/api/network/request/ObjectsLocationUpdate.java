/*
 * Keeps a local SQLite database of banks and their located objects current from
 * "json/objectsLocationUpdate". checkNeedRequest sends the request when the last recorded update
 * is more than a day old, passing the stored maximum database version. parseIs then streams the
 * reply with JsonReader and hands each non-null "object" value to readInnerObject. readInnerObject
 * may rebuild both tables and passes the "mainUpdates" and "generalUpdates" arrays to
 * processBanksArray, which inserts, updates or deletes rows. Once reading finishes,
 * saveTransactionSuccessful records the time and version in preferences and broadcasts
 * "ON_DB_UPDATED".
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taltavia.faktura.jur.api.db.LocationDbHelper;
import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.platform_services.maps.WorkSchedule;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.FakturaLog;

public class ObjectsLocationUpdate extends Request {

    /**
     * Being private, this constructor is reached only through CREATOR when the request is rebuilt
     * from a Parcel.
     */
    private ObjectsLocationUpdate(Parcel source) {
        super(source);
    }

    public ObjectsLocationUpdate(long dbVersion) {
        super("json/objectsLocationUpdate", NetworkConnection.Method.POST);
        MapBankInfo bank = BanksHelper.getBankForMap();
        // "bankId" is sent only when a map bank exists and has a non-empty BIC; otherwise the
        // server receives just the version fields.
        String bic = bank == null ? null : bank.getBic();
        if (!TextUtils.isEmpty(bic)) {
            appendParameter("bankId", bic);
        }
        // The version is sent as decimal text; 0 means no version has been stored yet.
        appendParameter("versionOfBD", String.valueOf(dbVersion));
        appendParameter("sure", String.valueOf(true));

        // keep the low flag bits and mark the request with flag 0x1000000
        properties = properties & 0b0001000100010001 | 0x1000000;
    }

    public static final Parcelable.Creator<ObjectsLocationUpdate> CREATOR = new Parcelable.Creator<ObjectsLocationUpdate>() {
        @Override
        public ObjectsLocationUpdate createFromParcel(Parcel source) {
            return new ObjectsLocationUpdate(source);
        }

        @Override
        public ObjectsLocationUpdate[] newArray(int size) {
            return new ObjectsLocationUpdate[size];
        }
    };

    /**
     * Runs after every fully read response, including one with no "object" key, so the timestamp
     * moves forward even when no rows changed. apply writes asynchronously, and the broadcast
     * tells listeners the database has been refreshed.
     */
    public static void saveTransactionSuccessful(long lastMaxVersion) {

        SharedPreferences.Editor prefsEditor = FakturaApp.getPrefs().edit();
        prefsEditor.putLong("LAST_UPDATE_DATE_OF_LOCATION_DB", System.currentTimeMillis());

        // A zero version leaves the stored maximum unchanged, so the next request sends the
        // previous version again.
        if (lastMaxVersion != 0) {
            prefsEditor.putLong("MAX_DB_VERSION_OF_LOCATION_DB", lastMaxVersion);
        }
        prefsEditor.apply();
        LocalBroadcastManager.getInstance(FakturaApp.getContext()).sendBroadcast(new Intent("ON_DB_UPDATED"));
    }

    public static void checkNeedRequest(SharedPreferences prefs, RequestManager networkService) {
        // the location database is refreshed at most once a day
        SharedPreferences appPrefs = FakturaApp.getPrefs();
        // Example: with the last update stored at 1,000,000 ms and the clock at 90,000,000 ms, the
        // cutoff is 90,000,000 − 86,400,000 = 3,600,000, which is later than the stored time, so a
        // request is sent. A missing key always triggers a request.
        boolean isLongTimeUpdate = !appPrefs.contains("LAST_UPDATE_DATE_OF_LOCATION_DB")
                || appPrefs.getLong("LAST_UPDATE_DATE_OF_LOCATION_DB", 0L) < System.currentTimeMillis() - 86400000L;
        if (isLongTimeUpdate) {
            // The version comes from the prefs argument, while the timestamp above comes from the
            // application preferences that saveTransactionSuccessful writes to.
            long maxDBVersion = prefs.getLong("MAX_DB_VERSION_OF_LOCATION_DB", 0);
            networkService.execute(new ObjectsLocationUpdate(maxDBVersion));
        }
    }

    @Override
    public boolean parseIs(InputStream is, Bundle data) {
        SQLiteDatabase db = null;
        try {
            // Opening and closing through the helper are paired: the finally block closes only
            // when this open succeeded.
            db = LocationDbHelper.getInstance().openDatabase();
            boolean hasResult = false;
            JsonReader reader = new JsonReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            long lastMaxVersion = 0;
            reader.beginObject();
            while (reader.hasNext()) {
                String item = reader.nextName();

                // Top-level keys other than "object" are skipped, and so is an "object" whose
                // value is null; the name check ignores case.
                if (!"object".equalsIgnoreCase(item) || reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                // When several "object" keys occur, each is applied in its own transaction, and
                // only the last one decides the returned flag and the version that gets saved.
                lastMaxVersion = readInnerObject(reader, db);
                // -1 marks an inner object that could not be applied
                hasResult = lastMaxVersion != -1;
            }
            reader.endObject();

            // This point is reached only after the whole body has been read. An IOException
            // returns false before it, leaving the timestamp unchanged so the next check sends the
            // request again.
            saveTransactionSuccessful(lastMaxVersion);
            return hasResult;
        } catch (IOException e) {
            return false;
        } finally {
            if (db != null) {
                LocationDbHelper.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Applies one inner object inside a single transaction and returns its "maxBDVersion", or 0
     * when that key is absent. fullUpdate starts as true and turns false as soon as a non-null
     * "fullUpdate" key is read, whatever its value. A true value first drops and recreates both
     * tables. If an update array arrives before that key, the rest of the object is skipped and -1
     * is returned without marking the transaction successful. endTransaction then rolls back
     * everything done so far, exactly as it does when an exception escapes.
     */
    public static long readInnerObject(JsonReader reader, SQLiteDatabase db) throws IOException {
        boolean fullUpdate = true;
        long bdVersion = 0;
        db.beginTransactionNonExclusive();
        try {
        reader.beginObject();
        ContentValues bankCV = new ContentValues();
        ContentValues data = new ContentValues();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("fullUpdate") && reader.peek() != JsonToken.NULL) {
                fullUpdate = false;
                if (reader.nextBoolean()) {
                    db.execSQL("DROP TABLE IF EXISTS banks");
                    db.execSQL("DROP TABLE IF EXISTS objects");
                    db.execSQL(LocationDbHelper.CREATE_BANKS_STRING);
                    db.execSQL(LocationDbHelper.CREATE_OBJECT_STRING);
                }
            } else if (name.equals("maxBDVersion") && reader.peek() != JsonToken.NULL) {
                bdVersion = reader.nextLong();
            } else if (name.equals("mainUpdates") && reader.peek() != JsonToken.NULL) {
                if (fullUpdate) {
                    // skipRestOfObject leaves the reader past this object's closing brace, so
                    // parseIs can continue with the next top-level key.
                    skipRestOfObject(reader);
                    return -1;
                }
                processBanksArray(db, reader, bankCV, data);
            } else if (name.equals("generalUpdates") && reader.peek() != JsonToken.NULL) {
                if (fullUpdate) {
                    skipRestOfObject(reader);
                    return -1;
                }
                // Both update arrays share one shape and go through the same processing.
                processBanksArray(db, reader, bankCV, data);
            } else {
                reader.skipValue();
            }

        }
        reader.endObject();
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return bdVersion;
    }

    /**
     * Expects the reader to sit at the value of the current name. It skips that value, then every
     * remaining name and value pair, and finally consumes the closing brace.
     */
    private static void skipRestOfObject(JsonReader reader) throws IOException {
        reader.skipValue();
        while (reader.hasNext()) {
            reader.nextName();
            reader.skipValue();
        }
        reader.endObject();
    }

    /**
     * Reads an array of bank objects. Each bank's entries are written to "objects" as soon as they
     * are read, using the bank and head BICs seen up to that point, so "bankBic" and "headBic"
     * must come before "objects" or those rows get empty BICs. After each bank object closes, the
     * bank, and its head bank when that differs, are added to "banks" if not already stored.
     * bankCV and data are reused scratch maps and are cleared after each write.
     */
    public static void processBanksArray(SQLiteDatabase db, JsonReader reader, ContentValues bankCV,
                                          ContentValues data) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            String headBic = "";
            String headName = "";
            String bankBic = "";
            String bankName = "";
            while (reader.hasNext()) {
                String bankPropertyName = reader.nextName();
                // Bank property names match ignoring case, whereas the object field names below
                // must match exactly; a null value keeps the empty default.
                if (bankPropertyName.equalsIgnoreCase("bankBic") && reader.peek() != JsonToken.NULL) {
                    bankBic = reader.nextString();
                } else if (bankPropertyName.equalsIgnoreCase("bankName") && reader.peek() != JsonToken.NULL) {
                    bankName = reader.nextString();
                } else if (bankPropertyName.equalsIgnoreCase("headBic") && reader.peek() != JsonToken.NULL) {
                    headBic = reader.nextString();
                } else if (bankPropertyName.equalsIgnoreCase("headName") && reader.peek() != JsonToken.NULL) {
                    headName = reader.nextString();
                } else if (bankPropertyName.equalsIgnoreCase("objects") && reader.peek() != JsonToken.NULL) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        String uiid = "";
                        String name = "";
                        String address = "";
                        String type = "";
                        String services = "";
                        String currencies = "";
                        String action = "";
                        String workTime = "";
                        // Missing coordinates are stored as 0.
                        double latitude = 0;
                        double longitude = 0;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String dataName = reader.nextName();
                            if (dataName.equals("uiid") && reader.peek() != JsonToken.NULL) {
                                uiid = reader.nextString();
                            } else if (dataName.equals("name") && reader.peek() != JsonToken.NULL) {
                                name = reader.nextString();
                            } else if (dataName.equals("address") && reader.peek() != JsonToken.NULL) {
                                address = reader.nextString();
                            } else if (dataName.equals("latitude") && reader.peek() != JsonToken.NULL) {
                                latitude = reader.nextDouble();
                            } else if (dataName.equals("longitude") && reader.peek() != JsonToken.NULL) {
                                longitude = reader.nextDouble();
                            } else if (dataName.equals("type") && reader.peek() != JsonToken.NULL) {
                                type = reader.nextString();
                            } else if (dataName.equals("services") && reader.peek() != JsonToken.NULL) {
                                services = reader.nextString();
                            } else if (dataName.equals("currencies") && reader.peek() != JsonToken.NULL) {
                                currencies = reader.nextString();
                            } else if (dataName.equals("action") && reader.peek() != JsonToken.NULL) {
                                action = reader.nextString();
                            } else if (dataName.equals("workTime") && reader.peek() != JsonToken.NULL) {
                                workTime = reader.nextString();
                            } else {
                                reader.skipValue();
                            }
                        }
                        data.put("bank_bic", bankBic);
                        data.put("head_bic", headBic);
                        data.put("_id", uiid);
                        data.put("name", name);
                        data.put("address", address);
                        data.put("type", type);
                        data.put("services", services);
                        data.put("currencies", currencies);
                        data.put("latitude", latitude);
                        data.put("longitude", longitude);

                        WorkSchedule schedule = null;
                        // workTime is itself JSON text. Its "week_schedule" object is read into
                        // seven day entries, from Monday at index 0 to Sunday at index 6, and
                        // "GMT_offset" becomes the offset string, or null when absent.
                        if (!TextUtils.isEmpty(workTime)) {
                            try {
                                JSONObject workTimeJson = new JSONObject(workTime);
                                schedule = new WorkSchedule();
                                JSONObject weekSchedule = workTimeJson.optJSONObject("week_schedule");
                                schedule.daySchedule = new int[7][];
                                if (weekSchedule != null) {
                                    schedule.daySchedule[0] = WorkSchedule.dayFromServerFormat(weekSchedule.optJSONObject("monday"));
                                    schedule.daySchedule[1] = WorkSchedule.dayFromServerFormat(weekSchedule.optJSONObject("tuesday"));
                                    schedule.daySchedule[2] = WorkSchedule.dayFromServerFormat(weekSchedule.optJSONObject("wednesday"));
                                    schedule.daySchedule[3] = WorkSchedule.dayFromServerFormat(weekSchedule.optJSONObject("thursday"));
                                    schedule.daySchedule[4] = WorkSchedule.dayFromServerFormat(weekSchedule.optJSONObject("friday"));
                                    schedule.daySchedule[5] = WorkSchedule.dayFromServerFormat(weekSchedule.optJSONObject("saturday"));
                                    schedule.daySchedule[6] = WorkSchedule.dayFromServerFormat(weekSchedule.optJSONObject("sunday"));
                                    schedule.offsetGMT = workTimeJson.optString("GMT_offset", null);
                                    schedule.initTimeZone();
                                } else {
                                    // Without "week_schedule" the schedule is treated as unknown,
                                    // the same as after a parse error, and is stored below as an
                                    // empty string.
                                    schedule = null;
                                }
                            } catch (JSONException e) {
                                FakturaLog.w("WorkSchedule", e.getMessage());
                                schedule = null;
                            }
                        }

                        // compact form stored in the database: "s" - day schedules, "g" - GMT offset
                        String storedWorkTime;
                        if (schedule != null) {
                            // Example: a schedule without GMT_offset is stored as {"s":[seven day
                            // arrays]} with no "g" key, because JSONObject.put removes a key whose
                            // value is null.
                            JSONObject scheduleJson = new JSONObject();
                            try {
                                JSONArray days = new JSONArray();
                                for (int[] day : schedule.daySchedule) {
                                    JSONArray dayArray = new JSONArray();
                                    for (int value : day) {
                                        dayArray.put(value);
                                    }
                                    days.put(dayArray);
                                }
                                scheduleJson.put("s", days);
                                scheduleJson.put("g", schedule.offsetGMT);
                                storedWorkTime = scheduleJson.toString();
                            } catch (JSONException e) {
                                FakturaLog.w("WorkSchedule", e.getMessage());
                                // A failure at this step stores null, unlike the empty string
                                // stored for a missing schedule.
                                storedWorkTime = null;
                            }
                        } else {
                            storedWorkTime = "";
                        }
                        data.put("work_time", storedWorkTime);
                        reader.endObject();

                        // an unknown action falls back to inserting the object
                        LocationDbHelper.Actions actionType = LocationDbHelper.Actions.CREATED;
                        try {
                            // The action must match an enum constant name exactly. An empty action
                            // also becomes CREATED.
                            actionType = LocationDbHelper.Actions.valueOf(action);
                        } catch (IllegalArgumentException e) {
                        }
                        // UPDATED and DELETED find the row by "_id", which holds the object's
                        // uiid; when no row has that id, nothing changes.
                        switch (actionType) {
                            case CREATED:
                                db.insert("objects", null, data);
                                break;

                            case UPDATED:
                                db.update("objects", data,
                                        "_id" + " = ?", new String[]{String.valueOf(data.get("_id"))});
                                break;

                            case DELETED:
                                db.delete("objects",
                                        "_id" + " = ?", new String[]{String.valueOf(data.get("_id"))});
                                break;
                        }
                        // The same map is reused for every object, so it is emptied after each
                        // row.
                        data.clear();

                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            // Example: bankBic "ABC" with headBic "abc" gives 1, because the comparison ignores
            // case, and only one bank row is added.
            int isMain = (bankBic.equalsIgnoreCase(headBic) ? 1 : 0);

            if (LocationDbHelper.notContainsBank(db, bankBic)) {
                bankCV.put("bank_bic", bankBic);
                bankCV.put("bank_name", bankName);
                bankCV.put("is_main", isMain);
                db.insert("banks", null, bankCV);
                bankCV.clear();
            }

            // Example: bankBic "A" with headBic "B" stores "A" with is_main 0, then stores "B"
            // under headName with is_main 1 if it is not already present.
            if (isMain == 0 && LocationDbHelper.notContainsBank(db, headBic)) {
                bankCV.put("bank_bic", headBic);
                bankCV.put("bank_name", headName);
                bankCV.put("is_main", 1);
                db.insert("banks", null, bankCV);
                bankCV.clear();
            }
        }

        reader.endArray();
    }
}
