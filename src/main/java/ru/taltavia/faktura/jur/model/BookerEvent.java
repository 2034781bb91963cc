package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel order is control organization, date, description, payer. The constructor and
 * writeToParcel must agree, because the strings carry no names and a swap silently exchanges
 * values.
 */
public class BookerEvent implements AdapterElementWithDate {
    private ControlAuthority controlOrganization;
    private String date;
    private String description;
    private String payer;

    public BookerEvent(Parcel in) {
        // A null control organization written by writeParcelable reads back as null.
        controlOrganization = in.readParcelable(ControlAuthority.class.getClassLoader());
        date = in.readString();
        description = in.readString();
        payer = in.readString();
    }

    public ControlAuthority getControlOrganization() {
        return controlOrganization;
    }

    /**
     * Returns the date string exactly as read, with no parsing or validation.
     */
    @Override
    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getPayer() {
        return payer;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(controlOrganization, flags);
        dest.writeString(date);
        dest.writeString(description);
        dest.writeString(payer);
    }

    /**
     * Parcelable requires a static field named CREATOR to rebuild instances. It delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<BookerEvent> CREATOR = new Parcelable.Creator<BookerEvent>() {
        @Override
        public BookerEvent createFromParcel(Parcel in) {
            return new BookerEvent(in);
        }

        @Override
        public BookerEvent[] newArray(int size) {
            return new BookerEvent[size];
        }
    };
}
