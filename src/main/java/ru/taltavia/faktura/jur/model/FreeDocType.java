/*
 * Id and name of one document type, passed between Android components as a Parcelable and held in
 * the type lists of FreeDocGroup and FreeDocInfo.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeDocType implements Parcelable {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the name, and the Parcel constructor reads them in that order.
        // Changing the order on only one side would misread the stream.
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }

    @SuppressWarnings("unused" /* Используется при десереализации данных */)
    public FreeDocType(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    @SuppressWarnings("unused" /* Используется при десереализации данных */)
    public static final Parcelable.Creator<FreeDocType> CREATOR = new Parcelable.Creator<FreeDocType>() {
        @Override
        public FreeDocType createFromParcel(Parcel source) {
            return new FreeDocType(source);
        }

        @Override
        public FreeDocType[] newArray(int size) {
            return new FreeDocType[size];
        }
    };
}
