/*
 * Builds a log string and maps action names to the codes 1 to 3 that stand for
 * LocationDbHelper.Actions. The two static methods share no state.
 */
package ru.taltavia.faktura.jur.api.db;

import com.google.gson.stream.JsonReader;

import java.util.Objects;

public final class LocationDbHelper$Actions$EnumUnboxingLocalUtility {
    /**
     * The two versions are added as ints before anything is appended, so 3 and 4 append "7". The
     * caller's builder is changed as well as read.
     */
    public static String buildLogLine(int startVersion, int endVersion, StringBuilder appendTo, String msg, JsonReader reader) {
        appendTo = appendTo.append(startVersion + endVersion);
        appendTo = appendTo.append(msg);
        appendTo = appendTo.append(reader.getColumnNumber());
        return appendTo.toString();
    }

    // Maps an action name to its numeric code
    public static int valueOf(String name) {
        Objects.requireNonNull(name, "Name is null");
        if (name.equals("CREATED")) {
            return 1;
        }
        if (name.equals("UPDATED")) {
            return 2;
        }
        // Any name other than these three, including one in a different case, ends here.
        if (!name.equals("DELETED")) {
            throw new IllegalArgumentException("No enum constant ru.taltavia.faktura.jur.api.db.LocationDbHelper.Actions."
                    .concat(name));
        }
        return 3;
    }
}
