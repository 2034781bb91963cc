/*
 * Holds one service package (tariff) as it travels between Android components through a Parcel,
 * together with its list of prices. getMonthlyPrice picks the one-month entry from that list, and
 * getNameWithPrice turns it into display text through NumberUtils and a string resource. Two
 * packages are equal when their ids match, and hashCode hashes only the id to stay consistent with
 * that. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class ServicePackage implements Parcelable {
    private Currency currency;
    private long id;
    private String code;
    private String name;
    private String productDescription;
    private String imageUri;
    private ArrayList<ServicePackagePrice> prices;

    /**
     * Read order is id, code, productDescription, name, imageUri, currency, prices, the same order
     * writeToParcel uses. Changing one side without the other shifts every later field.
     */
    public ServicePackage(Parcel in) {
        id = in.readLong();
        code = in.readString();
        productDescription = in.readString();
        name = in.readString();
        imageUri = in.readString();
        currency = in.readParcelable(Currency.class.getClassLoader());
        prices = in.createTypedArrayList(ServicePackagePrice.CREATOR);
    }

    public static final Creator<ServicePackage> CREATOR = new Creator<ServicePackage>() {
        @Override
        public ServicePackage createFromParcel(Parcel in) {
            return new ServicePackage(in);
        }

        @Override
        public ServicePackage[] newArray(int size) {
            return new ServicePackage[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Accepts a subclass or superclass of ServicePackage on either side, then compares only
        // the id, so packages with different names but the same id are equal.
        if (ServicePackage.class.isAssignableFrom(obj.getClass())
            || obj.getClass().isAssignableFrom(ServicePackage.class)) {
            ServicePackage sp = (ServicePackage) obj;
            return id == sp.id;
        }

        return false;
    }

    public String getCode() {
        return code;
    }

    public Currency getCurrency() {
        // A package with no currency is reported as RUB.
        return currency == null ? Currency.RUB : currency;
    }

    public String getHtmlDescription() {
        return productDescription;
    }

    public long getId() {
        return id;
    }

    public String getImageUri() {
        return imageUri;
    }

    /**
     * Takes the first price whose period is MONTH with a count of exactly 1. For entries (YEAR,1),
     * (MONTH,3), (MONTH,1) it returns the third one's price. It returns null when prices is null
     * or nothing matches.
     */
    public BigDecimal getMonthlyPrice() {
        BigDecimal res = null;
        if (prices != null) {
            ServicePackagePrice.PeriodType needPeriod = ServicePackagePrice.PeriodType.MONTH;
            for (ServicePackagePrice p : prices) {
                if (p.getPeriod() == needPeriod && p.getNumberOfPeriod() == 1) {
                    res = p.getPrice();
                    break;
                }
            }
        }
        return res;
    }

    public String getName() {
        return name;
    }

    public String getNameWithPrice(Context context) {
        // Uses the currency field directly, so a null currency passes a null code here rather than
        // the RUB default from getCurrency. When no formatted price comes back, only the name is
        // returned.
        String price = NumberUtils.formatSumCur(getMonthlyPrice(),
                currency != null ? currency.getCode() : null);

        return price != null ? context.getString(R.string.service_package_name_with_price, name, price) : name;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isSameCode(String code) {
        // Case-insensitive match; always false when this package has no code.
        return this.code != null && this.code.equalsIgnoreCase(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(code);
        dest.writeString(productDescription);
        dest.writeString(name);
        dest.writeString(imageUri);
        dest.writeParcelable(currency, flags);
        dest.writeTypedList(prices);
    }
}
