/*
 * Carries one corporate card limit (name, period type and value) that can only be built from a
 * Parcel and written back into one in the same field order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CorpCardLimit implements Parcelable {

    private final String name;
    private final PeriodType periodType;
    private final String value;

    public CorpCardLimit(Parcel in) {
        name = in.readString();
        // The period type is stored as its ordinal, so reordering PeriodType constants changes how
        // parcelled limits decode, and an index outside values() throws
        // ArrayIndexOutOfBoundsException.
        periodType = PeriodType.values()[in.readInt()];
        value = in.readString();
    }

    public String getName() {
        return name;
    }

    public PeriodType getPeriodType() {
        return periodType;
    }

    public String getValue() {
        return value;
    }

    public static final Creator<CorpCardLimit> CREATOR = new Creator<CorpCardLimit>() {
        @Override
        public CorpCardLimit createFromParcel(Parcel in) {
            return new CorpCardLimit(in);
        }

        @Override
        public CorpCardLimit[] newArray(int size) {
            return new CorpCardLimit[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Must stay in step with the ordinal lookup in the Parcel constructor.
        dest.writeInt(periodType.ordinal());
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
