/*
 * Wraps the list of CurrencyRate items and records whether they are central bank rates.
 * checkParsing stores that flag, strips null entries and passes the flag down to each rate. Each
 * rate then either drops its values or builds their hints.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CurrencyRates implements Parcelable {
    private List<CurrencyRate> rates;
    private boolean isCb;

    public void checkParsing(boolean cb) {
        isCb = cb;
        if (rates != null && !rates.isEmpty()) {
            while (rates.remove(null)) ;
            for (CurrencyRate rate : rates) {
                rate.checkParsing(cb);
            }
        }
    }

    public List<CurrencyRate> getRates() {
        return rates;
    }

    public CurrencyRates(final Parcel in) {
        isCb = in.readByte() == 1;
        rates = in.createTypedArrayList(CurrencyRate.CREATOR);
    }

    public static final Creator<CurrencyRates> CREATOR =
            new Creator<CurrencyRates>() {
                @Override
                public CurrencyRates createFromParcel(final Parcel in) {
                    return new CurrencyRates(in);
                }

                @Override
                public CurrencyRates[] newArray(final int size) {
                    return new CurrencyRates[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByte(isCb ? (byte) 1 : (byte) 0);
        dest.writeTypedList(rates);
    }
}
