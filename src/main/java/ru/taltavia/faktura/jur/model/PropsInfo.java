/*
 * Pairs a string resource id for a title with an info string and passes them between components as
 * a Parcelable; instances can be built directly or rebuilt from a Parcel.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PropsInfo implements Parcelable {
    private int titleId;
    private String info;


    public PropsInfo(int titleId, String info) {
        this.titleId = titleId;
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public int getTitleId() {
        return titleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleId);
        dest.writeString(info);
    }

    /**
     * Reads titleId as an int and then info, mirroring the write order in writeToParcel so that
     * both values land in the right fields.
     */
    public PropsInfo(Parcel in) {
        this.titleId = in.readInt();
        this.info = in.readString();
    }

    public static final Creator<PropsInfo> CREATOR = new Creator<PropsInfo>() {
        @Override
        public PropsInfo createFromParcel(Parcel in) {
            return new PropsInfo(in);
        }

        @Override
        public PropsInfo[] newArray(int size) {
            return new PropsInfo[size];
        }
    };
}
