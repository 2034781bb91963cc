/*
 * Describes a currency by its code, optional full and short names, and the number of decimals to
 * round to, with shared constants for RUB, USD and EUR. equals and hashCode treat the RUB and RUR
 * codes as one currency and compare other codes without regard to case, so the two agree when used
 * as hash keys. Instances are Parcelable, and Host lets a receiver be handed a chosen currency.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

import ru.taltavia.faktura.utils.CoreApp;

public class Currency implements Parcelable {

    public static final Currency RUB = new Currency("RUB", 2, "р.");
    public static final Currency USD = new Currency("USD", 2);
    public static final Currency EUR = new Currency("EUR", 2);

    private String code;
    private String name;
    private String shortName;
    private int roundDecimals;

    public Currency(String code, int roundDecimals) {
        this.code = code;
        this.roundDecimals = roundDecimals;
    }

    public Currency(String code, int roundDecimals, String shortName) {
        this.code = code;
        this.roundDecimals = roundDecimals;
        this.shortName = shortName;
    }

    public Currency(Parcel in) {
        shortName = in.readString();
        code = in.readString();
        name = in.readString();
        roundDecimals = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor: short name, code, name,
        // decimals.
        dest.writeString(shortName);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeInt(roundDecimals);
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel in) {
            return new Currency(in);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A null code is never equal to another instance, even one that also has a null code.
        // "rub" equals "RUB", and "RUR" equals "RUB" through isRu.
        if (!(o instanceof Currency))
            return false;
        if (code == null)
            return false;
        Currency currency = (Currency) o;
        return code.equalsIgnoreCase(currency.code) ||
                isRu(code) && isRu(currency.code);
    }

    @Override
    public int hashCode() {
        // Both ruble codes share one fixed hash because equals treats them as the same currency.
        // Other codes are hashed upper-cased, so codes that are equal ignoring case hash alike.
        if (isRu(code))
            return 81503;

        return code != null ? code.toUpperCase(Locale.ROOT).hashCode() : super.hashCode();
    }

    public int getRoundDecimals() {
        // The sign is dropped, so a stored -2 reports 2.
        return Math.abs(roundDecimals);
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        if (CoreApp.isRu && isRu(code))
            return "руб.";
        return code;
    }

    @Override
    public String toString() {
        if (!TextUtils.isEmpty(code))
            return !TextUtils.isEmpty(name) ? name + " (" + code + ")" : code;
        return "";
    }

    public static boolean isRu(String code) {
        return "RUB".equalsIgnoreCase(code) || "RUR".equalsIgnoreCase(code);
    }

    public interface Host {
        void setCurrency(Currency currency);
    }
}
