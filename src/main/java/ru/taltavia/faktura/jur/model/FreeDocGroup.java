/*
 * Holds one group of document types, with its id, name, list of types and two counters, and moves
 * it between Android components as a Parcelable. The counters are filled after construction
 * through setCounters. isUrgentCount then reports whether any urgent items were counted.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FreeDocGroup implements Parcelable {

    private long id;
    private String name;
    private ArrayList<FreeDocType> types;
    private int count;
    private int countUrgent;

    public int getCount() {
        return count;
    }

    public void setCounters(int count, int countUrgent) {
        this.count = count;
        this.countUrgent = countUrgent;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unused")
    public ArrayList<FreeDocType> getTypes() {
        return types;
    }

    @SuppressWarnings("unused")
    public boolean isEmptyTypes() {
        // True for both a null list and an empty one, so callers need not null-check getTypes
        // first.
        return types == null || types.isEmpty();
    }

    @SuppressWarnings("unused")
    public boolean isUrgentCount() {
        return countUrgent > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.types);
        dest.writeInt(this.count);
        dest.writeInt(this.countUrgent);
    }

    @SuppressWarnings("unused" /* Используется при десериализации */)
    public FreeDocGroup(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.types = in.createTypedArrayList(FreeDocType.CREATOR);
        this.count = in.readInt();
        this.countUrgent = in.readInt();
    }

    @SuppressWarnings("unused" /* Используется при десериализации */)
    public static final Parcelable.Creator<FreeDocGroup> CREATOR = new Parcelable.Creator<FreeDocGroup>() {
        @Override
        public FreeDocGroup createFromParcel(Parcel source) {
            return new FreeDocGroup(source);
        }

        @Override
        public FreeDocGroup[] newArray(int size) {
            return new FreeDocGroup[size];
        }
    };
}
