/*
 * Pairs an organization with one of its banks as a single value that can be compared, hashed and
 * passed through a Parcel. equals and hashCode both depend on both fields, so instances holding
 * equal parts are interchangeable in sets and maps. The parcel code writes and reads the
 * organization before the bank.
 */
package ru.taltavia.faktura.jur.datamanager;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.Organization;

// Организация и банк
public class BankClient implements Parcelable {

    public final Organization organization;
    public final Bank bank;

    public BankClient(Organization organization, Bank bank) {
        this.organization = organization;
        this.bank = bank;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BankClient)) return false;
        BankClient bankClient = (BankClient) obj;
        return bankClient.organization.equals(organization) && bankClient.bank.equals(bank);
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes gives equal pairs equal hashes, as the equals contract requires.
        return organization.hashCode() ^ bank.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(organization, flags);
        dest.writeParcelable(bank, flags);
    }

    /**
     * Reads in the same order that writeToParcel wrote, organization first; swapping either side
     * would hand each type the other's data.
     */
    public BankClient(Parcel in) {
        organization = in.readParcelable(Organization.class.getClassLoader());
        bank = in.readParcelable(Bank.class.getClassLoader());
    }

    public static final Creator<BankClient> CREATOR = new Creator<BankClient>() {
        @Override
        public BankClient createFromParcel(Parcel source) {
            return new BankClient(source);
        }

        @Override
        public BankClient[] newArray(int size) {
            return new BankClient[size];
        }
    };
}
