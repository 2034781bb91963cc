/*
 * Holds the rates for one currency: a central bank rate in cb and a list of CourseValue entries
 * reached by index. checkParsing tidies the parsed list and must run before the values are shown,
 * because the hints are produced there; CurrencyRates calls it for each non-null rate.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CurrencyRate implements Parcelable {
    private Currency currency;
    private Double cb;
    private String code;
    private String bic;
    private List<CourseValue> values;

    /**
     * With cb true, the per-entry values are dropped and only the central bank rate is left.
     * Otherwise null entries are removed one per remove call until none is left, and each
     * remaining entry builds its hint.
     */
    public void checkParsing(boolean cb) {
        if (cb) {
            values = null;
        } else if (values != null && !values.isEmpty()) {
            while (values.remove(null)) ;
            for (CourseValue value : values) {
                value.generateHint();
            }
        }
    }

    public String getCode() {
        return code;
    }

    public String getBic() {
        return bic;
    }

    public Double getCb() {
        return cb;
    }

    public boolean isCbCurrency() {
        // The match is case-sensitive, so only the exact codes USD and EUR count.
        return "USD".equals(code) || "EUR".equals(code);
    }

    public CurrencyRate(final Parcel in) {
        currency = in.readParcelable(Currency.class.getClassLoader());
        cb = (Double) in.readValue(Double.class.getClassLoader());
        code = in.readString();
        bic = in.readString();
        values = in.createTypedArrayList(CourseValue.CREATOR);
    }

    public static final Creator<CurrencyRate> CREATOR =
            new Creator<CurrencyRate>() {
                @Override
                public CurrencyRate createFromParcel(final Parcel in) {
                    return new CurrencyRate(in);
                }

                @Override
                public CurrencyRate[] newArray(final int size) {
                    return new CurrencyRate[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(currency, flags);
        dest.writeValue(cb);
        dest.writeString(code);
        dest.writeString(bic);
        dest.writeTypedList(values);
    }

    public int getValuesSize() {
        return values == null ? 0 : values.size();
    }

    public CourseValue getValue(int valueType) {
        // Returns null instead of throwing when the list is missing or the index is out of range;
        // with two values, for example, index 2 or -1 gives null.
        return values != null && !values.isEmpty()
                && valueType >= 0 && valueType < values.size() ? values.get(valueType) : null;
    }
}
