/*
 * Describes a deposit contract: product names, number, dates, period values, type, closed flag and
 * a list of DepositAccount entries, plus text for list rows. The inherited Persistent part of the
 * parcel is handled first by super(in), and its id feeds getProductId. writeToParcel writes fields
 * in the order the Parcel constructor reads them. Nested accounts travel through
 * DepositAccount.CREATOR, and the type travels as its enum name.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.taltavia.faktura.jur.rostfinance.R;

public class Deposit extends Persistent {
    private String productName;
    private String clientProductName;
    private String number;
    private String openDate;
    private String closeDate;
    private String expiryDate;
    private List<DepositAccount> depositAccountsList;
    private String capitalizationPeriod;
    private String creditEnabledPeriodStart;
    private String creditEnabledPeriodEnd;
    private long contractPeriod;
    private int prolongations;
    private String lastProlongationDate;
    private String lastInterestPayDate;
    private String conversionMode;
    private DepositType depositType;
    private boolean closed;
    private String nextInterestPayDate;

    /**
     * super(in) must run before any field read so the inherited part of the parcel is consumed
     * first. writeToParcel puts id ahead of this class's own fields for the same reason.
     */
    public Deposit(Parcel in) {
        super(in);
        this.productName = in.readString();
        this.clientProductName = in.readString();
        this.number = in.readString();
        this.openDate = in.readString();
        this.closeDate = in.readString();
        this.expiryDate = in.readString();
        // Rebuilds the list written by writeTypedList, creating each element through
        // DepositAccount.CREATOR.
        this.depositAccountsList = in.createTypedArrayList(DepositAccount.CREATOR);
        this.capitalizationPeriod = in.readString();
        this.creditEnabledPeriodStart = in.readString();
        this.creditEnabledPeriodEnd = in.readString();
        this.contractPeriod = in.readLong();
        this.prolongations = in.readInt();
        this.lastProlongationDate = in.readString();
        this.lastInterestPayDate = in.readString();
        this.conversionMode = in.readString();
        // The type travels as its constant name and matching ignores case. So "TIME" and "time"
        // both yield TIME, while a null or unknown string leaves depositType null.
        String depositTypeString = in.readString();
        depositType = null;
        // The loop variable shadows the field, which is why the assignment needs this.depositType.
        // break keeps the first match.
        for (DepositType depositType : DepositType.values()) {
            if (depositType.name().equalsIgnoreCase(depositTypeString)) {
                this.depositType = depositType;
                break;
            }
        }
        // Stored as a single byte, 1 for true and 0 for false, as writeToParcel emits it.
        this.closed = in.readByte() == 1;
        this.nextInterestPayDate = in.readString();
    }

    public String getCapitalizationPeriod() {
        return capitalizationPeriod;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public long getContractPeriod() {
        return contractPeriod;
    }

    public String getConversionMode() {
        return conversionMode;
    }

    public String getCreditEnabledPeriodEnd() {
        return creditEnabledPeriodEnd;
    }

    public String getCreditEnabledPeriodStart() {
        return creditEnabledPeriodStart;
    }

    public List<DepositAccount> getDepositAccountsList() {
        return depositAccountsList;
    }

    /**
     * Falls back to productName when clientProductName is null or empty, so a client-chosen name
     * wins whenever one is set.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(clientProductName) ? productName : clientProductName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getLastInterestPayDate() {
        return lastInterestPayDate;
    }

    public String getLastProlongationDate() {
        return lastProlongationDate;
    }

    @Override
    public String getListInfo(Context context) {
        // Deposit rows show no extra info line, so this returns null.
        return null;
    }

    @Override
    public String getListSubtitle(Context context) {
        // Fills the deposit_contract_number resource with number and openDate as its two format
        // arguments, in that order.
        return context.getString(R.string.deposit_contract_number, number, openDate);
    }

    @Override
    public String getListTitle(Context context) {
        return getDisplayName();
    }

    public String getNextInterestPayDate() {
        return nextInterestPayDate;
    }

    public String getNumber() {
        return number;
    }

    public String getOpenDate() {
        return openDate;
    }

    @Override
    public String getProductId() {
        // id comes from Persistent. For example, an id of 42 gives "42".
        return String.valueOf(this.id);
    }

    public int getProlongations() {
        return prolongations;
    }

    public boolean isMultiCurrency() {
        // True only with two or more accounts. A null list or a single-element list counts as
        // single-currency.
        return depositAccountsList != null && depositAccountsList.size() > 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.id);
        out.writeString(this.productName);
        out.writeString(this.clientProductName);
        out.writeString(this.number);
        out.writeString(this.openDate);
        out.writeString(this.closeDate);
        out.writeString(this.expiryDate);
        out.writeTypedList(this.depositAccountsList);
        out.writeString(this.capitalizationPeriod);
        out.writeString(this.creditEnabledPeriodStart);
        out.writeString(this.creditEnabledPeriodEnd);
        out.writeLong(this.contractPeriod);
        out.writeInt(this.prolongations);
        out.writeString(this.lastProlongationDate);
        out.writeString(this.lastInterestPayDate);
        out.writeString(this.conversionMode);
        // Mirrors the constructor's lookup: a null type is written as a null string and reads back
        // as null.
        out.writeString(this.depositType != null ? this.depositType.name() : null);
        out.writeByte((byte) (this.closed ? 1 : 0));
        out.writeString(this.nextInterestPayDate);
    }

    public static final Parcelable.Creator<Deposit> CREATOR = new Parcelable.Creator<Deposit>() {
        public Deposit createFromParcel(Parcel in) {
            return new Deposit(in);
        }

        public Deposit[] newArray(int size) {
            return new Deposit[size];
        }
    };

    public enum DepositType {
        /**
         * Lower-case names used by Gson when the type comes from JSON. Parcel round trips use the
         * upper-case name() instead.
         */
        @SerializedName("checking")
        CHECKING,
        @SerializedName("savings")
        SAVINGS,
        @SerializedName("time")
        TIME,
    }
}
