/*
 * Describes a saved payment template: id, name, and payment type. The type is stored in the Parcel
 * as its enum name and restored through PaymentType.getByName.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Template implements Parcelable {
    private long id;
    private String name;
    private PaymentType paymentType;

    public Template(Parcel in) {
        id = in.readLong();
        name = in.readString();
        // The type is read last, matching writeToParcel.
        paymentType = PaymentType.getByName(in.readString());
    }

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        // A null type is written as a null string.
        dest.writeString(paymentType == null ? null : paymentType.name());
    }
}
