/*
 * Holds debit and credit totals for one date, with their currency. The amounts are parcelled as
 * decimal strings, and the debit is returned negated.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class TurnoverTotal implements Parcelable {
    private String date;
    private Currency currency;
    private BigDecimal debit;
    private BigDecimal credit;

    public TurnoverTotal(Parcel in) {
        date = in.readString();
        // The currency is a nested Parcelable read with Currency's class loader, in the same slot
        // writeToParcel uses.
        currency = in.readParcelable(Currency.class.getClassLoader());
        String debit = in.readString();
        this.debit = debit == null ? null : new BigDecimal(debit);
        String credit = in.readString();
        this.credit = credit == null ? null : new BigDecimal(credit);
    }

    public static final Creator<TurnoverTotal> CREATOR = new Creator<TurnoverTotal>() {
        @Override
        public TurnoverTotal createFromParcel(Parcel in) {
            return new TurnoverTotal(in);
        }

        @Override
        public TurnoverTotal[] newArray(int size) {
            return new TurnoverTotal[size];
        }
    };

    public BigDecimal getCredit() {
        return credit;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getDate() {
        return date;
    }

    public BigDecimal getDebit() {
        // A stored debit of 20.5 reads as -20.5; null stays null.
        return debit == null ? null : debit.negate();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeParcelable(currency, flags);
        // The stored, unnegated value is written, so a round trip keeps the sign.
        dest.writeString(debit == null ? null : debit.toString());
        dest.writeString(credit == null ? null : credit.toString());
    }
}
