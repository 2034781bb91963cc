/*
 * Holds a reason as an id and its text. It is created only from a Parcel and written back in the
 * same id-then-text order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CorpCardReason implements Parcelable {

    private final String id;
    private final String reason;

    /**
     * Reads id and then reason, the same order writeToParcel uses; changing one side alone mixes
     * up the two strings.
     */
    public CorpCardReason(Parcel in) {
        id = in.readString();
        reason = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

    public static final Creator<CorpCardReason> CREATOR = new Creator<CorpCardReason>() {
        @Override
        public CorpCardReason createFromParcel(Parcel in) {
            return new CorpCardReason(in);
        }

        @Override
        public CorpCardReason[] newArray(int size) {
            return new CorpCardReason[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(reason);
    }
}
