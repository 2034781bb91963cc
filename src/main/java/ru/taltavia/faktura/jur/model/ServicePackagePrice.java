/*
 * Holds one price entry: a period type, how many periods it covers, and the amount. In the Parcel,
 * the period is written as its enum name and the amount as a decimal string, so the BigDecimal
 * keeps its exact value and scale.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.rostfinance.R;

public class ServicePackagePrice implements Parcelable {
    /** Период, к которому относится цена */
    private PeriodType period;
    /** Количество периодов */
    private int numberOfPeriod;
    /** Цена */
    private BigDecimal price;

    public ServicePackagePrice(Parcel in) {
        // The period arrives as an enum name. A null or unrecognised name falls back to NO, so a
        // null period that was written out comes back as NO, not null.
        String valueOf = in.readString();
        PeriodType[] values = PeriodType.values();
        PeriodType result = PeriodType.NO;
        for (PeriodType p : values) {
            if (p.name().equals(valueOf)) {
                result = p;
                break;
            }
        }
        period = result;
        numberOfPeriod = in.readInt();
        String priceDouble = in.readString();
        // A null string means no price was set.
        price = priceDouble == null ? null : new BigDecimal(priceDouble);
    }

    public static final Creator<ServicePackagePrice> CREATOR = new Creator<ServicePackagePrice>() {
        @Override
        public ServicePackagePrice createFromParcel(Parcel in) {
            return new ServicePackagePrice(in);
        }

        @Override
        public ServicePackagePrice[] newArray(int size) {
            return new ServicePackagePrice[size];
        }
    };

    /** Тип периода; name — строковый ресурс с названием периода */
    public static enum PeriodType {
        NO(R.string.period_none),
        MONTH(R.string.period_month),
        YEAR(R.string.period_year);

        /**
         * This int is a string resource id for the period label. It is not the enum's name()
         * method, which the parcel code uses.
         */
        public int name;

        PeriodType(int value) {
            name = value;
        }
    }

    public int getNumberOfPeriod() {
        return numberOfPeriod;
    }

    public PeriodType getPeriod() {
        return period;
    }

    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(period != null ? period.name() : null);
        dest.writeInt(numberOfPeriod);
        dest.writeString(price != null ? price.toString() : null);
    }
}
