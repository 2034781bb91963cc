/*
 * Holds one account inside a deposit: balances, credit and balance limits, interest figures, two
 * Currency objects, an interest rate, and the numbers and bank names of linked accounts. The three
 * account-number getters return text formatted by StringUtilsKt.mask, while writeToParcel writes
 * the raw stored strings. getCreditAmountsCurrency falls back to the main currency, and
 * getInterestRateWithComment builds display text through NumberUtils.formatPercent. Reading and
 * writing share one field order, with nullable amounts carried as strings.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.StringUtilsKt;

public class DepositAccount implements Parcelable {
    private String number;
    private BigDecimal amount;
    private BigDecimal currentAmount;
    private Currency currency;
    private Currency creditAmountsCurrency;
    private Double interestRate;
    private String interestRateComment;
    private BigDecimal interestPaid;
    private BigDecimal nextInterestAmount;
    private String interestAccountNumber;
    private String interestAccountBankName;
    private String returnAccountBankName;
    private String returnAccountNumber;
    private BigDecimal minimumCreditAmount;
    private BigDecimal maximumCreditAmount;
    private BigDecimal minimumBalance;
    private BigDecimal maximumBalance;
    private BigDecimal availableWithdrawalAmount;
    private BigDecimal availableConversionAmount;
    private BigDecimal initialInstalment;
    private BigDecimal withholdingTax;

    /**
     * Field order must match writeToParcel exactly. Amounts use the null-string convention, so new
     * BigDecimal never sees null.
     */
    public DepositAccount(Parcel in) {
        this.number = in.readString();
        String tmp = in.readString();
        this.amount = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.currentAmount = tmp == null ? null : new BigDecimal(tmp);
        // Each Currency is rebuilt from what writeParcelable stored, using Currency's class
        // loader; either one may come back null.
        this.currency = in.readParcelable(Currency.class.getClassLoader());
        this.creditAmountsCurrency = in.readParcelable(Currency.class.getClassLoader());
        // Read with readValue to match writeValue, so a missing rate stays null.
        this.interestRate = (Double) in.readValue(Double.class.getClassLoader());
        this.interestRateComment = in.readString();
        tmp = in.readString();
        this.interestPaid = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.nextInterestAmount = tmp == null ? null : new BigDecimal(tmp);
        this.interestAccountNumber = in.readString();
        this.interestAccountBankName = in.readString();
        this.returnAccountBankName = in.readString();
        this.returnAccountNumber = in.readString();
        tmp = in.readString();
        this.minimumCreditAmount = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.maximumCreditAmount = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.minimumBalance = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.maximumBalance = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.availableWithdrawalAmount = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.availableConversionAmount = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.initialInstalment = tmp == null ? null : new BigDecimal(tmp);
        tmp = in.readString();
        this.withholdingTax = tmp == null ? null : new BigDecimal(tmp);
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public BigDecimal getAvailableWithdrawalAmount() {
        return this.availableWithdrawalAmount;
    }

    public Currency getCreditAmountsCurrency() {
        // When no separate credit currency is set, credit limits are expressed in the account's
        // own currency. The result is null only if both fields are null.
        return this.creditAmountsCurrency == null ? this.currency : this.creditAmountsCurrency;
    }

    public Currency getCurrency() {
        return this.currency;
    }

    public BigDecimal getCurrentAmount() {
        return this.currentAmount;
    }

    public String getInterestAccountBankName() {
        return this.interestAccountBankName;
    }

    public String getInterestAccountNumber() {
        return StringUtilsKt.mask(this.interestAccountNumber, "#####\u00a0###\u00a0#\u00a0####\u00a0#######\u00a0#####", true);
    }

    public BigDecimal getInterestPaid() {
        return this.interestPaid;
    }

    public Double getInterestRate() {
        return this.interestRate;
    }

    public String getInterestRateWithComment() {
        // The rate is passed to formatPercent as is, even when it is null.
        String interestRateString = NumberUtils.formatPercent(this.interestRate);
        // A null or empty comment yields the percent text alone. Otherwise a comment such as
        // "fixed" yields the percent text followed by " (fixed)".
        if (TextUtils.isEmpty(this.interestRateComment))
            return interestRateString;
        else
            return interestRateString + " (" + this.interestRateComment + ")";
    }

    public BigDecimal getMaximumBalance() {
        return this.maximumBalance;
    }

    public BigDecimal getMaximumCreditAmount() {
        return this.maximumCreditAmount;
    }

    public BigDecimal getMinimumBalance() {
        return this.minimumBalance;
    }

    public BigDecimal getMinimumCreditAmount() {
        return this.minimumCreditAmount;
    }

    public BigDecimal getNextInterestAmount() {
        return this.nextInterestAmount;
    }

    public String getNumber() {
        // Uses the same mask pattern as the interest account number; the raw field is what gets
        // parcelled.
        return StringUtilsKt.mask(this.number, "#####\u00a0###\u00a0#\u00a0####\u00a0#######\u00a0#####", true);
    }

    public String getReturnAccountBankName() {
        return this.returnAccountBankName;
    }

    public String getReturnAccountNumber() {
        return StringUtilsKt.mask(this.returnAccountNumber, "#####\u00a0###\u00a0#\u00a0####\u00a0#######\u00a0#####", true);
    }

    public BigDecimal getWithholdingTax() {
        return this.withholdingTax;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(this.number);
        out.writeString(this.amount == null ? null : this.amount.toString());
        out.writeString(this.currentAmount == null ? null : this.currentAmount.toString());
        // Nested Currency objects are flattened with the caller's flags, in the two slots where
        // the constructor calls readParcelable.
        out.writeParcelable(this.currency, i);
        out.writeParcelable(this.creditAmountsCurrency, i);
        // writeValue records a type tag, so a null rate is written safely and read back as null.
        out.writeValue(this.interestRate);
        out.writeString(this.interestRateComment);
        out.writeString(this.interestPaid == null ? null : this.interestPaid.toString());
        out.writeString(this.nextInterestAmount == null ? null : this.nextInterestAmount.toString());
        out.writeString(this.interestAccountNumber);
        out.writeString(this.interestAccountBankName);
        out.writeString(this.returnAccountBankName);
        out.writeString(this.returnAccountNumber);
        out.writeString(this.minimumCreditAmount == null ? null : this.minimumCreditAmount.toString());
        out.writeString(this.maximumCreditAmount == null ? null : this.maximumCreditAmount.toString());
        out.writeString(this.minimumBalance == null ? null : this.minimumBalance.toString());
        out.writeString(this.maximumBalance == null ? null : this.maximumBalance.toString());
        out.writeString(this.availableWithdrawalAmount == null ? null : this.availableWithdrawalAmount.toString());
        // Every amount keeps its own slot. Dropping or moving one here without the same change in
        // the constructor would make each following read pick up the wrong string.
        out.writeString(this.availableConversionAmount == null ? null : this.availableConversionAmount.toString());
        out.writeString(this.initialInstalment == null ? null : this.initialInstalment.toString());
        out.writeString(this.withholdingTax == null ? null : this.withholdingTax.toString());
    }

    /**
     * Also used by Deposit's createTypedArrayList to rebuild each element of its account list.
     */
    public static final Parcelable.Creator<DepositAccount> CREATOR = new Parcelable.Creator<DepositAccount>() {
        public DepositAccount createFromParcel(Parcel in) {
            return new DepositAccount(in);
        }

        public DepositAccount[] newArray(int size) {
            return new DepositAccount[size];
        }
    };
}
