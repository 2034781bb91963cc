/*
 * A parcelable bank account model holding balances and sums, dates, type, settings, service
 * package and statement state. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so adding or moving a field requires changing both. Amounts travel as
 * strings so that a BigDecimal keeps its value and scale, and null stays distinct from zero.
 * Accessors derive display values: a masked number, closed status from closeDate, and the action
 * allowed by the settings.
 */
package ru.taltavia.faktura.jur.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.StringUtilsKt;

public class Account extends Persistent {
    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            return new Account(source);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
    private long bankId;
    private String name;
    private String number;
    private Currency currency;
    private BigDecimal saldo;
    private BigDecimal plannedBalance;
    private BigDecimal preparedSum;
    private BigDecimal sentSum;
    private BigDecimal receivedSum;
    private BigDecimal cardSum;
    private String onlineBalance;
    private String openDate;
    private String closeDate;
    private AccountType type;
    private AccountSettings settings;
    private AccountServicePackage currentAccountServicePackage;
    private ArrayList<AccountInfo> accountInfoList;
    private boolean servicePackageCanBeSet;
    private boolean userManagedAccount;
    private boolean hasCorporateCards;
    private boolean isTransit;
    private AccountStatementState statementState;

    public Account(Parcel p) {
        // writeToParcel writes id first; reading continues here with bankId, so the super
        // constructor must consume exactly that leading value.
        super(p);
        bankId = p.readLong();
        name = p.readString();
        number = p.readString();
        currency = p.readParcelable(Currency.class.getClassLoader());

        String toParse = p.readString();
        // A null string keeps the amount null rather than zero. A value such as "100.50" comes
        // back with scale 2, because it was written with BigDecimal.toString.
        saldo = (toParse == null) ? null : new BigDecimal(toParse);

        toParse = p.readString();
        plannedBalance = (toParse == null) ? null : new BigDecimal(toParse);

        toParse = p.readString();
        preparedSum = (toParse == null) ? null : new BigDecimal(toParse);

        toParse = p.readString();
        sentSum = (toParse == null) ? null : new BigDecimal(toParse);

        toParse = p.readString();
        receivedSum = (toParse == null) ? null : new BigDecimal(toParse);

        toParse = p.readString();
        cardSum = (toParse == null) ? null : new BigDecimal(toParse);

        onlineBalance = p.readString();
        openDate = p.readString();
        closeDate = p.readString();

        // An empty or unrecognised name falls back to ACTIVE. Matching uses toString, which for
        // these enum constants equals the name() written by writeToParcel.
        String typeName = p.readString();
        if (TextUtils.isEmpty(typeName)) {
            type = AccountType.ACTIVE;
        } else {
            type = AccountType.ACTIVE;
            for (AccountType t : AccountType.values()) {
                if (typeName.equals(t.toString())) {
                    type = t;
                    break;
                }
            }
        }
        settings = p.readParcelable(AccountSettings.class.getClassLoader());
        currentAccountServicePackage = p.readParcelable(ServicePackage.class.getClassLoader());
        accountInfoList = p.createTypedArrayList(AccountInfo.CREATOR);
        // Booleans are stored as single bytes; any byte other than 1 reads back as false.
        servicePackageCanBeSet = (p.readByte() == 1);
        userManagedAccount = (p.readByte() == 1);
        hasCorporateCards = (p.readByte() == 1);
        isTransit = (p.readByte() == 1);
        statementState = p.readParcelable(AccountStatementState.class.getClassLoader());
    }

    public ArrayList<AccountInfo> getAccountInfo() {
        return accountInfoList;
    }

    /**
     * Forwarding takes precedence over signing, so an account allowing both yields SEND, and
     * missing settings yield NONE.
     */
    public Action getAvailableAction() {
        if (settings == null)
            return Action.NONE;
        else {
            if (settings.isForwardingAllowed())
                return Action.SEND;
            else if (settings.isSigningAllowed())
                return Action.SIGN;
            else
                return Action.NONE;
        }
    }

    public long getBankId() {
        return bankId;
    }

    public BigDecimal getCardSum() {
        return cardSum;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        // A missing currency gives a null code, which getListInfo passes on to formatSumCur
        // unchanged.
        return currency == null ? null : currency.getCode();
    }

    public ServicePackage getCurrentAccountServicePackage() {
        // Unwraps the account-level package holder, returning null when the account has none.
        return currentAccountServicePackage != null ? currentAccountServicePackage.getServicePackage() : null;
    }

    @Override
    public String getListInfo(Context context) {
        return NumberUtils.formatSumCur(saldo, getCurrencyCode());
    }

    @Override
    public String getListSubtitle(Context context) {
        return name;
    }

    @Override
    public String getListTitle(Context context) {
        return getNumber();
    }

    public String getName() {
        return name;
    }

    public String getNameWithNumber() {
        return name + "\n" + getNumber();
    }

    public String getNumber() {
        // Formats the raw number with the mask, putting non-breaking spaces between groups so that
        // a displayed number is not split across lines.
        return StringUtilsKt.mask(number, "#####\u00a0###\u00a0#\u00a0####\u00a0#######\u00a0#####", true);
    }

    public BigDecimal getPlannedBalance() {
        return plannedBalance;
    }

    public BigDecimal getPreparedSum() {
        return preparedSum;
    }

    @Override
    public String getProductId() {
        return String.valueOf(id);
    }

    public BigDecimal getReceivedSum() {
        return receivedSum;
    }

    public BigDecimal getSaldo() {
        return saldo;
    }

    public BigDecimal getSentSum() {
        return sentSum;
    }

    public AccountSettings getSettings() {
        return settings;
    }

    public AccountStatementState getStatementState() {
        return statementState;
    }

    public boolean isClose() {
        // An account counts as closed whenever closeDate is non-empty; both null and "" mean open.
        return !TextUtils.isEmpty(closeDate);
    }

    public boolean isHasCorporateCards() {
        return hasCorporateCards;
    }

    public boolean isServicePackageCanBeSet() {
        return servicePackageCanBeSet;
    }

    public boolean isServicePackageExpired() {
        // A missing service package or statement state counts as not expired here and in
        // isStatementExpired.
        return currentAccountServicePackage != null && currentAccountServicePackage.isExpired();
    }

    public boolean isStatementExpired() {
        return statementState != null && statementState.isStatementExpired();
    }

    public boolean isStatementUpdateTimeSet() {
        // True only when a statement state exists and its last update string is non-empty.
        return statementState != null && !TextUtils.isEmpty(statementState.getLastStatementUpdate());
    }

    @Override
    public boolean isTransit() {
        return isTransit;
    }

    public boolean isUserManagedAccount() {
        return userManagedAccount;
    }

    public void setHasCorporateCards(boolean hasCorporateCards) {
        this.hasCorporateCards = hasCorporateCards;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(bankId);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeParcelable(currency, flags);
        dest.writeString(saldo == null ? null : saldo.toString());
        dest.writeString(plannedBalance == null ? null : plannedBalance.toString());
        dest.writeString(preparedSum == null ? null : preparedSum.toString());
        dest.writeString(sentSum == null ? null : sentSum.toString());
        dest.writeString(receivedSum == null ? null : receivedSum.toString());
        dest.writeString(cardSum == null ? null : cardSum.toString());
        dest.writeString(onlineBalance);
        dest.writeString(openDate);
        dest.writeString(closeDate);
        // A null type is written as a null string and reads back as ACTIVE.
        dest.writeString(type != null ? type.name() : null);
        dest.writeParcelable(settings, flags);
        dest.writeParcelable(currentAccountServicePackage, flags);
        // Pairs with createTypedArrayList in the constructor; a null list is written so that it
        // reads back as null.
        dest.writeTypedList(accountInfoList);
        dest.writeByte((byte) (servicePackageCanBeSet ? 1 : 0));
        dest.writeByte((byte) (userManagedAccount ? 1 : 0));
        dest.writeByte((byte) (hasCorporateCards ? 1 : 0));
        dest.writeByte((byte) (isTransit ? 1 : 0));
        dest.writeParcelable(statementState, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum AccountType {ACTIVE, PASSIVE}
}
