/*
 * Holds a name, KPP, INN, account number and bank as strings, and passes them through Android
 * Parcels in that order.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.utils.StringUtilsKt;

public class ClientAccount implements Parcelable {
    private String name;
    private String kpp;
    private String inn;
    private String account;
    private String bank;

    public ClientAccount(Parcel in) {
        name = in.readString();
        kpp = in.readString();
        inn = in.readString();
        account = in.readString();
        bank = in.readString();
    }

    public String getAccount() {
        // Formats the number on every call through StringUtilsKt.mask. The pattern uses groups of
        // 5, 3, 1, 4, 7 and 5 placeholders joined by non-breaking spaces, so the number is not
        // split across lines. The field itself stays unformatted, and writeToParcel sends that raw
        // value.
        return StringUtilsKt.mask(account, "#####\u00A0###\u00A0#\u00A0####\u00A0#######\u00A0#####", true);
    }

    public String getBank() {
        return bank;
    }

    public String getInn() {
        return inn;
    }

    public String getKpp() {
        return kpp;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(kpp);
        dest.writeString(inn);
        dest.writeString(account);
        dest.writeString(bank);
    }

    public static final Creator<ClientAccount> CREATOR = new Creator<ClientAccount>() {
        @Override
        public ClientAccount createFromParcel(Parcel in) {
            return new ClientAccount(in);
        }

        @Override
        public ClientAccount[] newArray(int size) {
            return new ClientAccount[size];
        }
    };
}
