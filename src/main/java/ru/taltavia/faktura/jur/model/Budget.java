/*
 * Carries a payment's budget details as ten strings and passes them through Android Parcels.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Budget implements Parcelable {
    private String payerType;
    private String budgetCode;
    private String regionCode;
    private String paymentReason;
    private String taxPeriod;
    private String docNumber;
    private String docDate;
    private String paymentType;
    private String UIN;
    private String code;

    /**
     * Reads the ten strings in the same order that writeToParcel writes them, so the two lists
     * must change together. Swapping any pair would silently put one value into another field. A
     * null written with writeString comes back as null.
     */
    public Budget(Parcel in) {
        payerType = in.readString();
        budgetCode = in.readString();
        regionCode = in.readString();
        paymentReason = in.readString();
        taxPeriod = in.readString();
        docNumber = in.readString();
        docDate = in.readString();
        paymentType = in.readString();
        UIN = in.readString();
        code = in.readString();
    }

    public String getBudgetCode() {
        return budgetCode;
    }

    /**
     * code is its own field, separate from budgetCode, and it sits last in the parcel.
     */
    public String getCode() {
        return code;
    }

    public String getDocDate() {
        return docDate;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public String getPayerType() {
        return payerType;
    }

    public String getPaymentReason() {
        return paymentReason;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getTaxPeriod() {
        return taxPeriod;
    }

    /**
     * Returns the UIN as stored, with no formatting or checks.
     */
    public String getUIN() {
        return UIN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout, with payerType first and code last.
        dest.writeString(payerType);
        dest.writeString(budgetCode);
        dest.writeString(regionCode);
        dest.writeString(paymentReason);
        dest.writeString(taxPeriod);
        dest.writeString(docNumber);
        dest.writeString(docDate);
        dest.writeString(paymentType);
        dest.writeString(UIN);
        dest.writeString(code);
    }

    public static final Creator<Budget> CREATOR = new Creator<Budget>() {
        @Override
        public Budget createFromParcel(Parcel in) {
            return new Budget(in);
        }

        @Override
        public Budget[] newArray(int size) {
            return new Budget[size];
        }
    };
}
