/*
 * Carries the rules for collecting employee email addresses: whether rejection is allowed and its
 * text, a mode string, and organization ids. isNeedGather and isSkipAllowed derive decisions from
 * the mode and the list.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EmailSettings implements Parcelable {
    private boolean rejectAllowed;
    private String rejectText;
    private String gatherEmployeeEmail;
    private ArrayList<Long> organizations;

    public EmailSettings(Parcel in) {
        rejectAllowed = in.readByte() != 0;
        rejectText = in.readString();
        gatherEmployeeEmail = in.readString();
        // The list is preceded by its size. With size 0 nothing more is read and organizations
        // stays null, so an empty list comes back as null.
        final int listSize = in.readInt();
        if (listSize > 0) {
            organizations = new ArrayList<>(listSize);
            in.readList(organizations, Long.class.getClassLoader());
        }
    }

    public ArrayList<Long> getOrganizations() {
        return organizations;
    }

    public String getRejectText() {
        return rejectText;
    }

    public boolean isNeedGather() {
        // Requires a non-empty list and any mode other than "SOFT". For example, ids [5] with a
        // null mode give true, while mode "SOFT" gives false whatever the ids.
        return organizations != null && !organizations.isEmpty() && !"SOFT".equals(gatherEmployeeEmail);
    }

    public boolean isRejectAllowed() {
        return rejectAllowed;
    }

    public boolean isSkipAllowed() {
        // Only the mode "BRUTAL" forbids skipping; a null mode or any other value allows it.
        return !"BRUTAL".equals(gatherEmployeeEmail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (rejectAllowed ? 1 : 0));
        parcel.writeString(rejectText);
        parcel.writeString(gatherEmployeeEmail);
        // A null list is written as size 0, matching the constructor, which then reads no list.
        final int listSize = organizations == null ? 0 : organizations.size();
        parcel.writeInt(listSize);
        if (listSize > 0) {
            parcel.writeList(organizations);
        }
    }

    public static final Creator<EmailSettings> CREATOR = new Creator<EmailSettings>() {
        @Override
        public EmailSettings createFromParcel(Parcel in) {
            return new EmailSettings(in);
        }

        @Override
        public EmailSettings[] newArray(int size) {
            return new EmailSettings[size];
        }
    };
}
