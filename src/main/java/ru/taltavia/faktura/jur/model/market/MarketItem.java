/*
 * Holds one market catalog entry (image, name, descriptions, and where it leads through a source
 * reference, type and URL) and carries it between components as a Parcelable. The Parcel
 * constructor and writeToParcel must keep the same field order, because fields are read back by
 * position. Items sort by sortIndex.
 */
package ru.taltavia.faktura.jur.model.market;

import android.os.Parcel;
import android.os.Parcelable;

public class MarketItem implements Parcelable, Comparable {
    public static final Parcelable.Creator<MarketItem> CREATOR = new Parcelable.Creator() {
        public MarketItem createFromParcel(Parcel in) {
            return new MarketItem(in);
        }

        public MarketItem[] newArray(int size) {
            return new MarketItem[size];
        }
    };

    private long id;

    private String imageUri;

    private String name;

    private String shortDescription;

    private String description;

    private String sourceRef;

    private MarketSourceType sourceType;

    private String sourceUrl;

    private int sortIndex;

    public MarketItem(Parcel in) {
        this.id = in.readLong();
        this.imageUri = in.readString();
        this.name = in.readString();
        this.shortDescription = in.readString();
        this.description = in.readString();
        this.sourceRef = in.readString();
        // The source type travels as its enum name; matching ignores case, and a null or unknown
        // name leaves sourceType null.
        String tmpSourceType = in.readString();
        for (MarketSourceType t : MarketSourceType.values()) {
            if (t.name().equalsIgnoreCase(tmpSourceType)) {
                this.sourceType = t;
                break;
            }
        }
        this.sourceUrl = in.readString();
        this.sortIndex = in.readInt();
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

    public String getDescription() {
        return description;
    }

    public String getSourceRef() {
        return sourceRef;
    }

    public MarketSourceType getSourceType() {
        return sourceType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * Whitespace-only text counts as empty, so "   " returns true.
     */
    public boolean isEmptyDescription() {
        return description == null || description.trim().isEmpty();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.imageUri);
        dest.writeString(this.name);
        dest.writeString(this.shortDescription);
        dest.writeString(this.description);
        dest.writeString(this.sourceRef);
        // A null type is written as a null string, which the constructor reads back as a null
        // sourceType.
        dest.writeString(this.sourceType != null ? this.sourceType.name() : null);
        dest.writeString(this.sourceUrl);
        dest.writeInt(this.sortIndex);
    }

    @Override
    public int compareTo(Object o) {
        // Sorts ascending by sortIndex; Integer.compare avoids the overflow a subtraction could
        // hit. Passing anything but a MarketItem throws ClassCastException.
        MarketItem r = (MarketItem) o;
        return Integer.compare(this.sortIndex, r.sortIndex);
    }
}
