/*
 * Carries one restriction record of an account between Android components as a Parcelable. The
 * parcel constructor reads seventeen fields in exactly the order writeToParcel writes them.
 * Adding, removing or reordering a field therefore means changing both methods together, or every
 * later field reads the wrong bytes. With no setters, the getters only expose what was read. Dates
 * stay strings and the amount stays a BigDecimal.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * A restriction put on an account (arrest, suspension of operations …), as json/getAccountRestrictions
 * gives it.
 */
public class AccountRestriction implements Parcelable {
    private long accountId;
    private String type;
    private String docNumber;
    private String docDate;
    private String dateFrom;
    private String dateTo;
    private String information;
    private String maxQueue;
    private String restrictionSourceName;
    private String reason;
    private String recommendation;
    /**
     * Kept as BigDecimal so the sum keeps its exact digits and scale; it goes through the parcel
     * as a Serializable, which also carries null.
     */
    private BigDecimal amount;
    private String currencyCode;
    private boolean openAccountProhibited;
    private String closeReason;
    private String salaryDay;
    private String bankruptcyStage;

    protected AccountRestriction(Parcel in) {
        accountId = in.readLong();
        type = in.readString();
        docNumber = in.readString();
        docDate = in.readString();
        dateFrom = in.readString();
        dateTo = in.readString();
        information = in.readString();
        maxQueue = in.readString();
        restrictionSourceName = in.readString();
        reason = in.readString();
        recommendation = in.readString();
        // The cast matches writeSerializable of the same field below; an amount written as null
        // reads back as null, so callers of getAmount must allow for it.
        amount = (BigDecimal) in.readSerializable();
        currencyCode = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false; any other byte reads as false.
        openAccountProhibited = in.readByte() == 1;
        closeReason = in.readString();
        salaryDay = in.readString();
        bankruptcyStage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeString(type);
        dest.writeString(docNumber);
        dest.writeString(docDate);
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
        dest.writeString(information);
        dest.writeString(maxQueue);
        dest.writeString(restrictionSourceName);
        dest.writeString(reason);
        dest.writeString(recommendation);
        // Serializable writing is heavier than the string writes around it, but it keeps
        // BigDecimal's unscaled value and scale, so 1500.00 comes back as 1500.00 and not 1500.0.
        dest.writeSerializable(amount);
        dest.writeString(currencyCode);
        dest.writeByte((byte) (openAccountProhibited ? 1 : 0));
        dest.writeString(closeReason);
        dest.writeString(salaryDay);
        dest.writeString(bankruptcyStage);
    }

    public long getAccountId() {
        return accountId;
    }

    public String getType() {
        return type;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public String getDocDate() {
        return docDate;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public String getInformation() {
        return information;
    }

    public String getMaxQueue() {
        return maxQueue;
    }

    public String getRestrictionSourceName() {
        return restrictionSourceName;
    }

    public String getReason() {
        return reason;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public boolean isOpenAccountProhibited() {
        return openAccountProhibited;
    }

    public String getCloseReason() {
        return closeReason;
    }

    public String getSalaryDay() {
        return salaryDay;
    }

    public String getBankruptcyStage() {
        return bankruptcyStage;
    }

    /**
     * None of the fields is a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel looks this public static field up by reflection to rebuild the object, so it must
     * keep this name.
     */
    public static final Parcelable.Creator<AccountRestriction> CREATOR = new Parcelable.Creator<AccountRestriction>() {
        @Override
        public AccountRestriction createFromParcel(Parcel in) {
            return new AccountRestriction(in);
        }

        @Override
        public AccountRestriction[] newArray(int size) {
            return new AccountRestriction[size];
        }
    };
}
