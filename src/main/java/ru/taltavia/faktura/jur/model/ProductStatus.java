/*
 * Parcelable pair of a status code and a name, built only from a Parcel; it has no getters, and
 * its fields are only written back out to a Parcel.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductStatus implements Parcelable {
    private String code;
    private String name;

    /**
     * Reads code and then name, the order in which writeToParcel writes them.
     */
    public ProductStatus(Parcel parcel) {
        code = parcel.readString();
        name = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }

    public static final Creator<ProductStatus> CREATOR = new Creator<ProductStatus>() {
        @Override
        public ProductStatus createFromParcel(Parcel source) {
            return new ProductStatus(source);
        }

        @Override
        public ProductStatus[] newArray(int size) {
            return new ProductStatus[size];
        }
    };
}
