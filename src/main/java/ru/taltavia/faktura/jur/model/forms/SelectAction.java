/*
 * Parcelable rule naming a request key, a request group key and whether that field should be
 * visible. RadiobuttonControl hands each one to the form layout when its item is checked. The
 * parcel holds requestKey, requestGroupKey, then visible as one byte where nonzero means true, and
 * the constructor must read in exactly the order writeToParcel writes.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectAction implements Parcelable {
    public String requestKey;
    public String requestGroupKey;
    public boolean visible;

    public SelectAction(Parcel in) {
        requestKey = in.readString();
        requestGroupKey = in.readString();
        visible = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestKey);
        dest.writeString(requestGroupKey);
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectAction> CREATOR = new Creator<SelectAction>() {
        @Override
        public SelectAction createFromParcel(Parcel in) {
            return new SelectAction(in);
        }

        @Override
        public SelectAction[] newArray(int size) {
            return new SelectAction[size];
        }
    };
}
