/*
 * Links one account to a service package, with its start date and an expired flag, and carries the
 * record between Android components as a Parcelable. The ServicePackage is nested as its own
 * parcel. Reading and writing both handle account id, package, start date and then expired, in
 * that order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service package set on an account (JSON accountServicePackages[]): the package, from when it
 * runs, and whether it has run out.
 */
public class AccountServicePackage implements Parcelable {
    private long accountId;
    private ServicePackage servicePackage;
    private String startDate;
    private boolean expired;

    protected AccountServicePackage(Parcel in) {
        accountId = in.readLong();
        // Passing ServicePackage's class loader lets the parcel find that type's CREATOR; a
        // package written as null reads back as null.
        servicePackage = in.readParcelable(ServicePackage.class.getClassLoader());
        startDate = in.readString();
        expired = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(accountId);
        dest.writeParcelable(servicePackage, flags);
        dest.writeString(startDate);
        // One byte per flag, 1 for an expired package.
        dest.writeByte((byte) (expired ? 1 : 0));
    }

    public long getAccountId() {
        return accountId;
    }

    public ServicePackage getServicePackage() {
        return servicePackage;
    }

    public String getStartDate() {
        return startDate;
    }

    public boolean isExpired() {
        return expired;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AccountServicePackage> CREATOR = new Parcelable.Creator<AccountServicePackage>() {
        @Override
        public AccountServicePackage createFromParcel(Parcel in) {
            return new AccountServicePackage(in);
        }

        @Override
        public AccountServicePackage[] newArray(int size) {
            return new AccountServicePackage[size];
        }
    };
}
