/*
 * Holds a commission amount with an optional currency, formats it for display, and parcels the
 * amount as a string. Listener is the callback that receives a finished CommissionInfo.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.utils.NumberUtils;

public class CommissionInfo implements Parcelable {
    private BigDecimal amount;
    private Currency currency;

    public CommissionInfo(Parcel in) {
        String amount = in.readString();
        // Rebuilds the BigDecimal from its exact string form; a null string leaves amount null.
        this.amount = amount == null ? null : new BigDecimal(amount);
        currency = in.readParcelable(Currency.class.getClassLoader());
    }

    public String getDisplayValue(String defaultCurrency) {
        String c = currency != null ? currency.getCode() : null;
        // Uses the commission's own currency code when that code is non-empty, and the caller's
        // default otherwise. A null currency, or one whose code is null or empty, passes
        // defaultCurrency to formatSumCur.
        return NumberUtils.formatSumCur(amount, !TextUtils.isEmpty(c) ? c : defaultCurrency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount == null ? null : amount.toString());
        dest.writeParcelable(currency, flags);
    }

    public static final Creator<CommissionInfo> CREATOR =
            new Creator<CommissionInfo>() {
                @Override
                public CommissionInfo createFromParcel(Parcel in) {
                    return new CommissionInfo(in);
                }

                @Override
                public CommissionInfo[] newArray(int size) {
                    return new CommissionInfo[size];
                }
            };

    public interface Listener {
        void onCommissionReceived(CommissionInfo commissionInfo);
    }
}
