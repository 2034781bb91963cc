package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * An entry of a list the user picks from (form combobox values, lookups, filters): an id sent to
 * the server and a name shown. Items are told apart by id, since selections come back from parcels.
 */
public class SelectItem implements Parcelable {

    public String id;
    public String name;

    public SelectItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public SelectItem(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getDisplayName(Context context) {
        return name;
    }

    public String getDisplayedValue(Context context) {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SelectItem)) return false;
        return Objects.equals(id, ((SelectItem) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SelectItem> CREATOR = new Parcelable.Creator<SelectItem>() {
        @Override
        public SelectItem createFromParcel(Parcel in) {
            return new SelectItem(in);
        }

        @Override
        public SelectItem[] newArray(int size) {
            return new SelectItem[size];
        }
    };
}
