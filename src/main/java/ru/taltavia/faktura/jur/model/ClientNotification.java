/*
 * Holds a list of notification channels with three numeric ids, and parcels them as three longs
 * followed by a typed list.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClientNotification implements Parcelable {
    private long id;
    private long bankId;
    private long organizationId;
    private ArrayList<NotificationChannel> notificationChannelList;

    public ClientNotification(Parcel in) {
        id = in.readLong();
        bankId = in.readLong();
        organizationId = in.readLong();
        // Rebuilds each element with NotificationChannel.CREATOR. A list written as null by
        // writeTypedList comes back as null, not as an empty list.
        notificationChannelList = in.createTypedArrayList(NotificationChannel.CREATOR);
    }

    /**
     * Returns the internal list itself, so changes a caller makes show up in this object and in
     * the next parcel written.
     */
    public ArrayList<NotificationChannel> getChannels() {
        return notificationChannelList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(bankId);
        dest.writeLong(organizationId);
        dest.writeTypedList(notificationChannelList);
    }

    public static final Creator<ClientNotification> CREATOR = new Creator<ClientNotification>() {
        @Override
        public ClientNotification createFromParcel(Parcel in) {
            return new ClientNotification(in);
        }

        @Override
        public ClientNotification[] newArray(int size) {
            return new ClientNotification[size];
        }
    };
}
