/*
 * Holds a short name and a full name, and parcels them in that order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlAuthority implements Parcelable {
    private String shortName;
    private String fullName;

    /**
     * Reads shortName before fullName, which matches writeToParcel. Only fullName has a getter,
     * but shortName must still be read and written to keep the parcel layout intact.
     */
    public ControlAuthority(Parcel in) {
        this.shortName = in.readString();
        this.fullName = in.readString();
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shortName);
        dest.writeString(fullName);
    }

    public static final Creator<ControlAuthority> CREATOR = new Creator<ControlAuthority>() {
        @Override
        public ControlAuthority createFromParcel(Parcel in) {
            return new ControlAuthority(in);
        }

        @Override
        public ControlAuthority[] newArray(int size) {
            return new ControlAuthority[size];
        }
    };
}
