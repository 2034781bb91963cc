/*
 * Holds one name and value pair of an account and carries it between Android components as a
 * Parcelable; the parcel constructor and writeToParcel both handle name first and value second,
 * and that order has to stay the same in both.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named line of extra information about an account (Account.accountInfoList).
 */
public class AccountInfo implements Parcelable {
    private String name;
    private String value;

    /**
     * The only constructor, so the fields come from a parcel and are never changed afterwards; a
     * string written as null reads back as null.
     */
    protected AccountInfo(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
