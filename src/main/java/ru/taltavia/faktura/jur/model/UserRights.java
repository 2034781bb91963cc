/*
 * Parcelable pair of an organization id and an admin flag. The Parcel constructor reads the fields
 * in the order writeToParcel writes them: the id as a long, then the flag as one byte.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRights implements Parcelable{

    private Long orgId;

    private boolean admin;

    public UserRights(Parcel parcel) {
        orgId = parcel.readLong();
        // Any non-zero byte reads as true; writeToParcel writes 1 or 0.
        admin = parcel.readByte() != 0;
    }

    public Long getOrgId() {
        return orgId;
    }

    public boolean isAdmin() {
        return admin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(orgId);
        out.writeByte((byte) (admin ? 1 : 0));
    }

    /**
     * @see Parcelable.Creator
     */
    public static final Parcelable.Creator<UserRights> CREATOR = new Parcelable.Creator<UserRights>() {
        @Override
        public UserRights createFromParcel(Parcel in) {
            return new UserRights(in);
        }

        @Override
        public UserRights[] newArray(int size) {
            return new UserRights[size];
        }
    };
}
