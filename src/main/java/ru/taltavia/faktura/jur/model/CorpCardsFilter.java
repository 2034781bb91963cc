/*
 * Holds the criteria for filtering the corporate card list: accounts, card tail, card holder, a
 * date range with an exact-date flag, chosen statuses and the statuses offered for selection.
 * Through RangeFilter it exposes minDate and maxDate as the range values and isExactDate as the
 * exact flag. getIfDefined returns null when no criterion is set. Parcel writing and reading
 * follow the same field order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;


import java.util.ArrayList;
import java.util.List;

public class CorpCardsFilter implements RangeFilter, Parcelable {
    private List<Account> accounts;
    private String panTail;
    private String cardHolder;
    private String minDate;
    private String maxDate;
    /**
     * Also reported through isExactValue for RangeFilter.
     */
    private boolean isExactDate;

    private List<CorporateCard.Status> statuses;
    /**
     * Statuses that can be chosen, kept apart from the selected ones in statuses; getIfDefined
     * ignores it.
     */
    private ArrayList<CorporateCard.Status> availableStatuses;

    /**
     * Compares account ids one by one; a null list gives false, but a null element inside it would
     * throw NullPointerException.
     */
    public boolean containsAccountWithId(long id) {
        if (accounts == null) return false;
        for (Account account : accounts) {
            if (account.id == id) {
                return true;
            }
        }

        return false;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public ArrayList<CorporateCard.Status> getAvailableStatuses() {
        return availableStatuses;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    @Override
    public String getFromValue() {
        // The RangeFilter lower bound is minDate as a string, with no parsing here.
        return minDate;
    }

    public CorpCardsFilter getIfDefined() {
        // The exact-date flag and availableStatuses are not checked, so a filter whose only
        // setting is the exact-date flag still yields null.
        boolean isDefined = (accounts == null || accounts.isEmpty()) && TextUtils.isEmpty(panTail)
                && TextUtils.isEmpty(cardHolder) && TextUtils.isEmpty(minDate)
                && TextUtils.isEmpty(maxDate) && (statuses == null || statuses.isEmpty());

        return isDefined ? null : this;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public String getMinDate() {
        return minDate;
    }

    public String getPanTail() {
        return panTail;
    }

    public List<CorporateCard.Status> getStatuses() {
        return statuses;
    }

    @Override
    public String getToValue() {
        // The RangeFilter upper bound is maxDate.
        return maxDate;
    }

    public boolean isExactDate() {
        return isExactDate;
    }

    @Override
    public boolean isExactValue() {
        // Returns the same flag as isExactDate.
        return isExactDate;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    public void setAvailableStatuses(ArrayList<CorporateCard.Status> availableStatuses) {
        this.availableStatuses = availableStatuses;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setExactDate(boolean exactDate) {
        isExactDate = exactDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public void setPanTail(String panTail) {
        this.panTail = panTail;
    }

    public void setStatuses(List<CorporateCard.Status> statuses) {
        this.statuses = statuses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor, including statuses before
        // availableStatuses, since both are lists of the same type.
        dest.writeTypedList(accounts);
        dest.writeString(panTail);
        dest.writeString(cardHolder);
        dest.writeString(minDate);
        dest.writeString(maxDate);
        dest.writeByte((byte) (isExactDate ? 1 : 0));
        dest.writeTypedList(statuses);
        dest.writeTypedList(availableStatuses);
    }

    public CorpCardsFilter() {
    }

    public CorpCardsFilter(Parcel in) {
        accounts = in.createTypedArrayList(Account.CREATOR);
        panTail = in.readString();
        cardHolder = in.readString();
        minDate = in.readString();
        maxDate = in.readString();
        // Any nonzero byte gives true here, while writeToParcel writes only 1 or 0.
        isExactDate = in.readByte() != 0;
        statuses = in.createTypedArrayList(CorporateCard.Status.CREATOR);
        // A null list is written and then read back as null by createTypedArrayList.
        availableStatuses = in.createTypedArrayList(CorporateCard.Status.CREATOR);
    }

    public static final Creator<CorpCardsFilter> CREATOR = new Creator<CorpCardsFilter>() {
        @Override
        public CorpCardsFilter createFromParcel(Parcel in) {
            return new CorpCardsFilter(in);
        }

        @Override
        public CorpCardsFilter[] newArray(int size) {
            return new CorpCardsFilter[size];
        }
    };
}
