/*
 * Holds one exchange rate entry with buy and sale prices, an optional amount range and a cash or
 * cashless flag. generateHint turns the flag and the range into a display string stored in hint,
 * and getHint returns it afterwards. It must run before the hint is read, and the result is
 * parceled along with the other fields.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class CourseValue implements Parcelable {
    private String name;
    private String currency;
    private Double buy;
    private Double sale;
    private String hint;
    private Double loBoundValue;
    private Double hiBoundValue;
    private boolean cashless;

    /**
     * Builds the hint from string resources through the application context. For example, cashless
     * with loBoundValue 1000, no hiBoundValue and currency USD yields the non_cash string, a
     * space, the over string, a space, 1000 as formatted by NumberUtils.formatSum, a space and
     * USD.
     */
    public void generateHint() {
        StringBuilder hint = new StringBuilder();
        Context c = FakturaApp.getContext();
        hint.append(cashless ? c.getString(R.string.non_cash)
                : c.getString(R.string.cash));
        // A bound is shown only when it is present and positive, so null or 0 leaves that part
        // out.
        if (loBoundValue != null && loBoundValue > 0) {
            hint.append(" ");
            hint.append(c.getString(R.string.over));
            hint.append(" ");
            hint.append(NumberUtils.formatSum(loBoundValue));
            hint.append(" ");
            hint.append(currency);
        }
        if (hiBoundValue != null && hiBoundValue > 0) {
            hint.append(" ");
            hint.append(c.getString(R.string.up_to));
            hint.append(" ");
            hint.append(NumberUtils.formatSum(hiBoundValue));
            hint.append(" ");
            hint.append(currency);
        }

        this.hint = hint.toString();
    }

    public Double getBuy() {
        return buy;
    }

    public Double getSale() {
        return sale;
    }

    public String getHint() {
        return hint;
    }

    /**
     * Reads fields in writeToParcel order. The Double fields go through readValue, so null prices
     * and bounds survive the round trip.
     */
    public CourseValue(final Parcel in) {
        name = in.readString();
        currency = in.readString();
        hint = in.readString();
        buy = (Double) in.readValue(Double.class.getClassLoader());
        sale = (Double) in.readValue(Double.class.getClassLoader());
        loBoundValue = (Double) in.readValue(Double.class.getClassLoader());
        hiBoundValue = (Double) in.readValue(Double.class.getClassLoader());
        cashless = in.readByte() == 1;
    }

    public static final Creator<CourseValue> CREATOR =
            new Creator<CourseValue>() {
                @Override
                public CourseValue createFromParcel(final Parcel in) {
                    return new CourseValue(in);
                }

                @Override
                public CourseValue[] newArray(final int size) {
                    return new CourseValue[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(currency);
        dest.writeString(hint);
        dest.writeValue(buy);
        dest.writeValue(sale);
        dest.writeValue(loBoundValue);
        dest.writeValue(hiBoundValue);
        dest.writeByte(cashless ? (byte) 1 : (byte) 0);
    }
}
