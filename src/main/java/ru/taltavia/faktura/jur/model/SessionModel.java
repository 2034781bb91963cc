/*
 * Carries session identifiers and a timeout between components through a Parcel. Fields are
 * written and read in the fixed order sessionId, instanceId, timeout.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionModel implements Parcelable {

    public String sessionId;
    public String instanceId;
    public int timeout;

    /**
     * Must read in the same order writeToParcel writes.
     */
    public SessionModel(Parcel in) {
        sessionId = in.readString();
        instanceId = in.readString();
        timeout = in.readInt();
    }

    public static final Creator<SessionModel> CREATOR = new Creator<SessionModel>() {
        @Override
        public SessionModel createFromParcel(Parcel in) {
            return new SessionModel(in);
        }

        @Override
        public SessionModel[] newArray(int size) {
            return new SessionModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(instanceId);
        dest.writeInt(timeout);
    }
}
