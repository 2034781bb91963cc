/*
 * Groups per-account turnovers counted from a start date, and lets callers pick one account's
 * entry by id. The list is parcelled and restored with Turnover.CREATOR.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TurnoverInfo implements Parcelable {
    private String dateFrom;
    private ArrayList<Turnover> amounts;

    public TurnoverInfo(Parcel in) {
        dateFrom = in.readString();
        amounts = in.createTypedArrayList(Turnover.CREATOR);
    }

    public static final Creator<TurnoverInfo> CREATOR = new Creator<TurnoverInfo>() {
        @Override
        public TurnoverInfo createFromParcel(Parcel in) {
            return new TurnoverInfo(in);
        }

        @Override
        public TurnoverInfo[] newArray(int size) {
            return new TurnoverInfo[size];
        }
    };

    public String getDateFrom() {
        return dateFrom;
    }

    /**
     * Linear scan returning the first entry with this account id. It returns null when the list is
     * null or no entry matches; with duplicate ids, the earliest one wins.
     */
    public Turnover getTurnover(long accountId) {
        if (amounts != null) {
            for (Turnover t : amounts) {
                if (t.getAccountId() == accountId) {
                    return t;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateFrom);
        dest.writeTypedList(amounts);
    }
}
