/*
 * Keeps when an account's statement was last updated, as a string, and whether it has expired, and
 * passes both between Android components as a Parcelable, string first and flag second.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * When an account's statement was last brought up to date, and whether it is out of date.
 */
public class AccountStatementState implements Parcelable {
    private String lastStatementUpdate;
    private boolean statementExpired;

    protected AccountStatementState(Parcel in) {
        lastStatementUpdate = in.readString();
        // The flag is a single byte; 1 means expired and anything else reads as not expired.
        statementExpired = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the constructor; reversing it would make both fields read wrong.
        dest.writeString(lastStatementUpdate);
        dest.writeByte((byte) (statementExpired ? 1 : 0));
    }

    public String getLastStatementUpdate() {
        return lastStatementUpdate;
    }

    public boolean isStatementExpired() {
        return statementExpired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AccountStatementState> CREATOR = new Parcelable.Creator<AccountStatementState>() {
        @Override
        public AccountStatementState createFromParcel(Parcel in) {
            return new AccountStatementState(in);
        }

        @Override
        public AccountStatementState[] newArray(int size) {
            return new AccountStatementState[size];
        }
    };
}
