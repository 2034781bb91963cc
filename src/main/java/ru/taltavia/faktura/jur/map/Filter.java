package ru.taltavia.faktura.jur.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the map shows: the point type codes, the bank (pageName holds its name, bic its BIC),
 * "work now" (workTime 1 = on), and the wanted ATM services ("h", "u") and currencies ("R", "U",
 * "E") for own ("A") and partner ("P") ATMs. Shared by GoogleMapFragment and MapFilterFragment.
 */
public class Filter implements Parcelable {
    public ArrayList<String> types = new ArrayList<>();
    public String pageName;
    public String bic;
    public int workTime;
    public String atmServices;
    public String atmPartnerServices;
    public String atmCurrencies;
    public String atmPartnerCurrencies;

    public Filter() {
    }

    protected Filter(Parcel in) {
        types = in.createStringArrayList();
        pageName = in.readString();
        bic = in.readString();
        workTime = in.readInt();
        atmServices = in.readString();
        atmPartnerServices = in.readString();
        atmCurrencies = in.readString();
        atmPartnerCurrencies = in.readString();
    }

    /**
     * Services of own ATMs for "A", of partner ATMs for "P", null for any other type.
     */
    public String getAtmServices(String type) {
        if ("A".equals(type)) return atmServices;
        if ("P".equals(type)) return atmPartnerServices;
        return null;
    }

    public String getAtmCurrencies(String type) {
        if ("A".equals(type)) return atmCurrencies;
        if ("P".equals(type)) return atmPartnerCurrencies;
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(types);
        dest.writeString(pageName);
        dest.writeString(bic);
        dest.writeInt(workTime);
        dest.writeString(atmServices);
        dest.writeString(atmPartnerServices);
        dest.writeString(atmCurrencies);
        dest.writeString(atmPartnerCurrencies);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
