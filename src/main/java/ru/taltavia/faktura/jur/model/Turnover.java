/*
 * Holds debit and credit amounts for one account. The amounts are stored in the Parcel as decimal
 * strings to keep exact values. The debit getter returns the stored value negated, so debits read
 * as negative numbers.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Turnover implements Parcelable {
    private long accountId;
    private BigDecimal debitAmount;
    private BigDecimal creditAmount;

    public Turnover(Parcel in) {
        accountId = in.readLong();
        String debit = in.readString();
        debitAmount = debit == null ? null : new BigDecimal(debit);
        String credit = in.readString();
        creditAmount = credit == null ? null : new BigDecimal(credit);
    }

    public static final Creator<Turnover> CREATOR = new Creator<Turnover>() {
        @Override
        public Turnover createFromParcel(Parcel in) {
            return new Turnover(in);
        }

        @Override
        public Turnover[] newArray(int size) {
            return new Turnover[size];
        }
    };

    public long getAccountId() {
        return accountId;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public BigDecimal getDebitAmount() {
        // A stored debit of 150.00 is returned as -150.00; null stays null.
        return debitAmount == null ? null : debitAmount.negate();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        // The stored, unnegated value is written, so a round trip does not flip the sign.
        dest.writeString(debitAmount == null ? null : debitAmount.toString());
        dest.writeString(creditAmount == null ? null : creditAmount.toString());
    }
}
