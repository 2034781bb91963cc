/*
 * Holds one debt entry's money breakdown, a scheduled-date string and a nullable Double rate, and
 * carries it across Android Parcels. writeToParcel writes eleven values in a fixed order, and the
 * Parcel constructor reads them back in exactly that order. Adding, removing or reordering a field
 * therefore means changing both methods together, or every later field is read from the wrong
 * slot. CREATOR is the hook the framework calls to rebuild instances and typed arrays.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class Debt implements Parcelable {
    private BigDecimal amount;
    private String scheduledDate;
    private BigDecimal amountWithAllCharges;
    private BigDecimal principalAmount;
    private BigDecimal amountOfInterest;
    private BigDecimal overduePrincipalAmount;
    private BigDecimal amountOfOverdueInterest;
    private Double interestForCurrent;
    private BigDecimal penaltyForFulfilment;
    private BigDecimal amountOfPenalty;
    private BigDecimal otherCharges;

    /**
     * Reads fields in the sequence writeToParcel writes them. Each BigDecimal arrives as a string,
     * and a null string becomes a null field instead of reaching new BigDecimal, which would throw
     * on null.
     */
    public Debt(Parcel in) {
        String tmp = in.readString();
        // Parsing the text form keeps both value and scale. For example, "1234.50" from toString
        // comes back as 1234.50 with scale 2, and a value printed as "1E+3" parses back to the
        // same number.
        this.amount = tmp == null ? null : new BigDecimal(tmp);
        this.scheduledDate = in.readString();
        tmp = in.readString();
        this.amountWithAllCharges = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.principalAmount = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.amountOfInterest = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.overduePrincipalAmount = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.amountOfOverdueInterest = tmp == null ? null : new BigDecimal(tmp);
        // readValue pairs with writeValue, which stores a type tag with the value, so an absent
        // Double comes back as null rather than as a primitive default.
        this.interestForCurrent = (Double) in.readValue(Double.class.getClassLoader());
        tmp = in.readString();
        this.penaltyForFulfilment = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.amountOfPenalty = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.otherCharges = tmp == null ? null : new BigDecimal(tmp);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getAmountOfInterest() {
        return amountOfInterest;
    }

    public BigDecimal getAmountOfOverdueInterest() {
        return amountOfOverdueInterest;
    }

    public BigDecimal getAmountOfPenalty() {
        return amountOfPenalty;
    }

    public BigDecimal getAmountWithAllCharges() {
        return amountWithAllCharges;
    }

    public Double getInterestForCurrent() {
        return interestForCurrent;
    }

    public BigDecimal getOtherCharges() {
        return otherCharges;
    }

    public BigDecimal getOverduePrincipalAmount() {
        return overduePrincipalAmount;
    }

    public BigDecimal getPenaltyForFulfilment() {
        return penaltyForFulfilment;
    }

    public BigDecimal getPrincipalAmount() {
        return principalAmount;
    }

    public String getShceduledDate() {
        return scheduledDate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Each amount goes out as its toString text, or as a null string when the field is null,
        // matching the null check in the constructor.
        out.writeString(this.amount == null ? null : this.amount.toString());
        out.writeString(this.scheduledDate);
        out.writeString(this.amountWithAllCharges == null ? null : this.amountWithAllCharges.toString());
        out.writeString(this.principalAmount == null ? null : this.principalAmount.toString());
        out.writeString(this.amountOfInterest == null ? null : this.amountOfInterest.toString());
        out.writeString(this.overduePrincipalAmount == null ? null : this.overduePrincipalAmount.toString());
        out.writeString(this.amountOfOverdueInterest == null ? null : this.amountOfOverdueInterest.toString());
        // Sits between the seventh and eighth strings; the constructor must read it at the same
        // position.
        out.writeValue(this.interestForCurrent);
        out.writeString(this.penaltyForFulfilment == null ? null : this.penaltyForFulfilment.toString());
        out.writeString(this.amountOfPenalty == null ? null : this.amountOfPenalty.toString());
        out.writeString(this.otherCharges == null ? null : this.otherCharges.toString());
    }

    /**
     * Rebuilds a Debt through the Parcel constructor and allocates arrays of the requested size.
     */
    public static final Parcelable.Creator<Debt> CREATOR = new Parcelable.Creator<Debt>() {
        public Debt createFromParcel(Parcel in) {
            return new Debt(in);
        }

        public Debt[] newArray(int size) {
            return new Debt[size];
        }
    };
}
