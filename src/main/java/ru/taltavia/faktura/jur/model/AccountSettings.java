/*
 * Holds five permission flags of an account and carries them between Android components as a
 * Parcelable. Each flag is one byte, read and written in the same fixed order: forwarding,
 * signing, statement request, commission request, then responsible for account.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the user may do with an account: send or sign its payments, ask for a statement or a
 * commission, and whether the client answers for the account.
 */
public class AccountSettings implements Parcelable {
    private boolean forwardingAllowed;
    private boolean signingAllowed;
    private boolean statementRequestAllow;
    private boolean commissionRequestAllow;
    private boolean responsibleForAccount;

    protected AccountSettings(Parcel in) {
        // Only a byte of 1 reads as true, so a flag written by writeToParcel comes back exactly;
        // swapping any two reads or writes would silently swap the permissions they grant, with no
        // error.
        forwardingAllowed = in.readByte() == 1;
        signingAllowed = in.readByte() == 1;
        statementRequestAllow = in.readByte() == 1;
        commissionRequestAllow = in.readByte() == 1;
        responsibleForAccount = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the constructor above byte for byte.
        dest.writeByte((byte) (forwardingAllowed ? 1 : 0));
        dest.writeByte((byte) (signingAllowed ? 1 : 0));
        dest.writeByte((byte) (statementRequestAllow ? 1 : 0));
        dest.writeByte((byte) (commissionRequestAllow ? 1 : 0));
        dest.writeByte((byte) (responsibleForAccount ? 1 : 0));
    }

    public boolean isForwardingAllowed() {
        return forwardingAllowed;
    }

    public boolean isSigningAllowed() {
        return signingAllowed;
    }

    public boolean isStatementRequestAllow() {
        return statementRequestAllow;
    }

    public boolean isCommissionRequestAllow() {
        return commissionRequestAllow;
    }

    public boolean isResponsibleForAccount() {
        return responsibleForAccount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AccountSettings> CREATOR = new Parcelable.Creator<AccountSettings>() {
        @Override
        public AccountSettings createFromParcel(Parcel in) {
            return new AccountSettings(in);
        }

        @Override
        public AccountSettings[] newArray(int size) {
            return new AccountSettings[size];
        }
    };
}
