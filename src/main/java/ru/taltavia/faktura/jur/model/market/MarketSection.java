/*
 * Groups market items under a named section with an image and short description, and passes the
 * section and its child items between components as a Parcelable. Sections sort by sortIndex, as
 * items do.
 */
package ru.taltavia.faktura.jur.model.market;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MarketSection implements Parcelable, Comparable {
    public static final Parcelable.Creator<MarketSection> CREATOR = new Parcelable.Creator() {
        public MarketSection createFromParcel(Parcel in) {
            return new MarketSection(in);
        }

        public MarketSection[] newArray(int size) {
            return new MarketSection[size];
        }
    };

    private long id;

    private String imageUri;

    private String name;

    private String shortDescription;

    private int sortIndex;

    private ArrayList<MarketItem> elementList;

    public MarketSection(Parcel in) {
        this.id = in.readLong();
        this.imageUri = in.readString();
        this.name = in.readString();
        this.shortDescription = in.readString();
        this.sortIndex = in.readInt();
        // Reads the nested items with MarketItem.CREATOR to match writeTypedList; a list written
        // as null comes back null.
        this.elementList = in.createTypedArrayList(MarketItem.CREATOR);
    }

    public ArrayList<MarketItem> getElementList() {
        return elementList;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.imageUri);
        dest.writeString(this.name);
        dest.writeString(this.shortDescription);
        dest.writeInt(this.sortIndex);
        // Must stay last to match the constructor's read order.
        dest.writeTypedList(this.elementList);
    }

    @Override
    public int compareTo(Object o) {
        // Sorts ascending by sortIndex; any other type throws ClassCastException.
        MarketSection s = (MarketSection) o;
        return Integer.compare(this.sortIndex, s.sortIndex);
    }
}
