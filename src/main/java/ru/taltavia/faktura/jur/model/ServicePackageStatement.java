/*
 * Holds one statement requesting a service package for an account, with its current State as a
 * nested Parcelable. Everything is set from the Parcel except accountNumber, which can also be
 * replaced later through its setter. orgId is parcelled but has no getter.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ServicePackageStatement implements Parcelable {
    private long id;
    private String date;
    private State currentState;
    private String statementType;
    private String servicePackageCode;
    private String servicePackageName;
    private long orgId;
    private long accountId;
    private String accountNumber;

    /**
     * Order is id, accountId, orgId, date, statementType, package code, package name, state,
     * accountNumber. writeToParcel must keep the same sequence; note that accountId comes before
     * orgId.
     */
    public ServicePackageStatement(Parcel in) {
        id = in.readLong();
        accountId = in.readLong();
        orgId = in.readLong();
        date = in.readString();
        statementType = in.readString();
        servicePackageCode = in.readString();
        servicePackageName = in.readString();
        // The nested State is rebuilt through its own CREATOR, found with State's class loader.
        currentState = in.readParcelable(State.class.getClassLoader());
        accountNumber = in.readString();
    }

    public static final Creator<ServicePackageStatement> CREATOR = new Creator<ServicePackageStatement>() {
        @Override
        public ServicePackageStatement createFromParcel(Parcel in) {
            return new ServicePackageStatement(in);
        }

        @Override
        public ServicePackageStatement[] newArray(int size) {
            return new ServicePackageStatement[size];
        }
    };

    public long getAccountId() {
        return accountId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public String getServicePackageCode() {
        return servicePackageCode;
    }

    public String getServicePackageName() {
        return servicePackageName;
    }

    public State getState() {
        return currentState;
    }

    public String getStatementType() {
        return statementType;
    }

    /**
     * The only setter; every other field is fixed once read from the Parcel.
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(accountId);
        dest.writeLong(orgId);
        dest.writeString(date);
        dest.writeString(statementType);
        dest.writeString(servicePackageCode);
        dest.writeString(servicePackageName);
        dest.writeParcelable(currentState, flags);
        dest.writeString(accountNumber);
    }
}
