/*
 * Creates and opens the SQLite file locations.db with a banks table and an objects table, and
 * hands out one shared helper through getInstance. Callers take the connection with openDatabase
 * and must pair each call with closeDatabase. A counter keeps the connection open until the last
 * user closes it. Upgrades change nothing, so existing tables and rows stay as they are.
 */
package ru.taltavia.faktura.jur.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.taltavia.faktura.utils.CoreApp;

/**
 * This class helps open, create, and upgrade the database file.
 */
public class LocationDbHelper extends SQLiteOpenHelper {

    /**
     * Evaluated when the class loads, so the application context from CoreApp must already exist
     * by then.
     */
    public static final String DB_PATH = CoreApp.getAppContext().getDatabasePath("locations.db").getAbsolutePath();
    public static final String LOG_TAG = LocationDbHelper.class.getName();

    /**
     * openDatabase reads this field rather than the current object, so getInstance has to run
     * before the first openDatabase.
     */
    public static LocationDbHelper mInstance = null;
    public static int requestId = 0;

    public static final String CREATE_BANKS_STRING = "create table banks " +
            "(bank_bic char[10] primary key " +
            ",bank_name char[150]" +
            ", is_main smallint);";
    /**
     * Column list for the objects table, without head_bic and bank_bic.
     */
    public static final String SELECT_OBJECT_STRING = "_id, type, services, currencies, name, latitude, longitude, address, work_time";
    /**
     * SQLite does not enforce the char[n] lengths; the CHAR in each type only gives the column
     * text affinity.
     */
    public static final String CREATE_OBJECT_STRING = "create table objects " +
            "(_id char[20] primary key" +
            ", head_bic char[10]" +
            ", bank_bic char[10]" +
            ", type char[2]" +
            ", services char[8]" +
            ", currencies char[16]" +
            ", name char[150]" +
            ", latitude double" +
            ", longitude double" +
            ", address char[150]" +
            ", work_time char[2000]" +
            ");";

    public static synchronized LocationDbHelper getInstance() {
        if (mInstance == null) {
            mInstance = new LocationDbHelper();
        }
        return mInstance;
    }

    // Number of openDatabase calls not yet matched by closeDatabase
    public int mOpenCounter;
    public SQLiteDatabase mDatabase;

    public LocationDbHelper() {
        super(CoreApp.getAppContext(), "locations.db", null, 20);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_BANKS_STRING);
        db.execSQL(CREATE_OBJECT_STRING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //do nothing
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst needs no check. The result is true
     * when no row has this BIC, and a null bik is sent as the text "null".
     */
    public static boolean notContainsBank(SQLiteDatabase db, String bik) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM banks where bank_bic = ? LIMIT 1",
                new String[]{String.valueOf(bik)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count <= 0;
    }

    /**
     * Only the first of overlapping opens fetches the writable database and turns on write-ahead
     * logging; later opens return the same object.
     */
    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1) {
            // Opening new database
            mDatabase = mInstance.getWritableDatabase();
            mDatabase.enableWriteAheadLogging();
        }
        return mDatabase;
    }

    /**
     * The connection closes only when the count returns to zero, so each close must follow a
     * matching open.
     */
    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            // Closing database
            mDatabase.close();
        }
    }

    /**
     * What an objectsLocationUpdate entry does with its point: the names are the values of its
     * "action" field.
     */
    public enum Actions {
        CREATED,
        UPDATED,
        DELETED
    }
}
