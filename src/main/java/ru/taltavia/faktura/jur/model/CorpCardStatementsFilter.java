/*
 * Holds the criteria for filtering corporate card statements: accounts, card tail, statement type,
 * date bounds and a status string. isStateFiltered checks a statement state against the status,
 * and getIfDefined returns null when no criterion is set. The fields pass through a Parcel in one
 * fixed order that differs from their declaration order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class CorpCardStatementsFilter implements Parcelable {
    private List<Account> accounts;
    private String panTail;
    private CorpCardStatementType statementType;
    private String dateFrom;
    private String dateTo;
    /**
     * Kept as a string and turned into a Filter.State only when it is checked.
     */
    private String status;

    public boolean isStateFiltered(State state) {
        Filter.State filterState = Filter.State.getByName(status);
        if (filterState != null && state != null) {
            // PROCESSED and RETURNED map to their own filter states; every other state code counts
            // as WAIT.
            switch (state.getCode()) {
                case PROCESSED:
                    return filterState == Filter.State.PROCESSED;
                case RETURNED:
                    return filterState == Filter.State.RETURNED;
                default:
                    return filterState == Filter.State.WAIT;
            }
        }
        // Reached when the status gives no filter state or the given state is null; it is true
        // only in the first case, so a set status with a null state gives false.
        return filterState == null;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public CorpCardStatementsFilter getIfDefined() {
        // Null and empty collections and strings count as unset, and a status of "all" counts the
        // same as null, so a filter holding only status "all" still yields null.
        boolean isDefined = (accounts == null || accounts.isEmpty()) && TextUtils.isEmpty(panTail) && statementType == null && TextUtils.isEmpty(dateFrom) && TextUtils.isEmpty(dateTo) &&
                (status == null || status.equals("all"));
        return isDefined ? null : this;
    }

    public String getPanTail() {
        return panTail;
    }

    public CorpCardStatementType getStatementType() {
        return statementType;
    }

    public String getStatus() {
        return status;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public void setPanTail(String panTail) {
        this.panTail = panTail;
    }

    public void setStatementType(CorpCardStatementType statementType) {
        this.statementType = statementType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads fields in exactly this order: dates, type name, accounts,
        // tail, status.
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
        // Written by name and read back with getByName, so an unknown name becomes a null type.
        dest.writeString(statementType != null ? statementType.name() : null);
        dest.writeTypedList(accounts);
        dest.writeString(panTail);
        dest.writeString(status);
    }

    public CorpCardStatementsFilter() {
    }

    public CorpCardStatementsFilter(Parcel in) {
        dateFrom = in.readString();
        dateTo = in.readString();
        statementType = CorpCardStatementType.getByName(in.readString());
        accounts = in.createTypedArrayList(Account.CREATOR);
        panTail = in.readString();
        status = in.readString();
    }

    public static final Creator<CorpCardStatementsFilter> CREATOR = new Creator<CorpCardStatementsFilter>() {
        @Override
        public CorpCardStatementsFilter createFromParcel(Parcel in) {
            return new CorpCardStatementsFilter(in);
        }

        @Override
        public CorpCardStatementsFilter[] newArray(int size) {
            return new CorpCardStatementsFilter[size];
        }
    };
}
