/*
 * Plain header of a document with public fields for date, number, name and whether the document is
 * incoming, plus Parcelable support.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeDocInfoHeader implements Parcelable {

    public String date;
    public String number;
    public String name;
    public boolean isIncome;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.number);
        dest.writeString(this.name);
        // The boolean travels as one byte, 1 for true and 0 for false. On reading, any nonzero
        // byte counts as true.
        dest.writeByte(this.isIncome ? (byte) 1 : (byte) 0);
    }

    public FreeDocInfoHeader(Parcel in) {
        // Reads follow the write order: date, number, name, then the flag.
        this.date = in.readString();
        this.number = in.readString();
        this.name = in.readString();
        this.isIncome = in.readByte() != 0;
    }

    public static final Creator<FreeDocInfoHeader> CREATOR = new Creator<FreeDocInfoHeader>() {
        @Override
        public FreeDocInfoHeader createFromParcel(Parcel source) {
            return new FreeDocInfoHeader(source);
        }

        @Override
        public FreeDocInfoHeader[] newArray(int size) {
            return new FreeDocInfoHeader[size];
        }
    };
}
