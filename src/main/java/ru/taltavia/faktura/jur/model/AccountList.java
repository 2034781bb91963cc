/*
 * A parcelable holder for a list of accounts that also acts as the comparator used to sort it.
 * checkParsing normalises the list after it is received: a null list becomes empty, null entries
 * are removed, and the accounts are ordered by descending bank id, with open accounts before
 * closed ones within a bank. The filter methods always return new lists and never change the
 * stored one.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountList implements Parcelable, Comparator<Account> {
    public static final Parcelable.Creator<AccountList> CREATOR = new Parcelable.Creator<AccountList>() {
        @Override
        public AccountList createFromParcel(Parcel source) {
            return new AccountList(source);
        }

        @Override
        public AccountList[] newArray(int size) {
            return new AccountList[size];
        }
    };
    private ArrayList<Account> accounts;

    public AccountList(Parcel p) {
        accounts = p.createTypedArrayList(Account.CREATOR);
    }

    /**
     * Удаляет из списка пустые элементы и сортирует счета,
     * чтобы закрытые уезжали вниз списка
     */
    public void checkParsing() {
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        if (accounts.isEmpty()) {
            return;
        }
        // remove(null) drops one null per call and returns true while any remains, so the empty
        // loop removes them all.
        while (accounts.remove(null)) {
        }
        // Collections.sort is stable, so accounts that compare equal keep their received order.
        Collections.sort(accounts, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compare(@NonNull Account left, @NonNull Account right) {
        long l = left.getBankId();
        long r = right.getBankId();
        if (l != r) {
            // Higher bank ids sort first; example: bankId 7 precedes bankId 3, whatever their
            // closed status, so closed accounts move down only within their own bank.
            return l > r ? -1 : 1;
        }
        boolean leftC = left.isClose();
        boolean rightC = right.isClose();
        if (leftC && !rightC) {
            return 1;
        }
        if (!leftC && rightC) {
            return -1;
        }
        return 0;
    }

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    /**
     * Keeps accounts that are both open and user-managed; returns an empty list when accounts is
     * null.
     */
    public ArrayList<Account> getOpenManagedAccounts() {
        ArrayList<Account> list = new ArrayList<>();
        if (accounts != null) {
            for (Account account : accounts) {
                if (!account.isClose() && account.isUserManagedAccount()) {
                    list.add(account);
                }
            }
        }
        return list;
    }

    /**
     * Keeps accounts on which a service package can be set, in the stored order.
     */
    public ArrayList<Account> getServicePackageAccounts() {
        ArrayList<Account> list = new ArrayList<>();
        if (accounts != null) {
            for (Account account : accounts) {
                if (account.isServicePackageCanBeSet()) {
                    list.add(account);
                }
            }
        }
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(accounts);
    }
}
