/*
 * Indexes TurnoverTotal entries by their date string, merging each batch passed to addTotals into
 * one HashMap. A later entry for the same date replaces an earlier one. The Parcel holds the key
 * array first, then one total per key in the same order, and the Parcel constructor rebuilds the
 * map from that layout.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class TurnoverTotalsList implements Parcelable {
    private HashMap<String, TurnoverTotal> totals;

    public TurnoverTotalsList() {
        totals = new HashMap<>();
    }

    public static final Creator<TurnoverTotalsList> CREATOR = new Creator<TurnoverTotalsList>() {
        @Override
        public TurnoverTotalsList createFromParcel(Parcel in) {
            return new TurnoverTotalsList(in);
        }

        @Override
        public TurnoverTotalsList[] newArray(int size) {
            return new TurnoverTotalsList[size];
        }
    };

    public void addTotals(ArrayList<TurnoverTotal> totals) {
        if (totals != null) {
            for (TurnoverTotal t : totals) {
                // A date already present is overwritten; a null date becomes the map's null key.
                this.totals.put(t.getDate(), t);
            }
        }
    }

    public TurnoverTotal get(String date) {
        return totals.get(date);
    }

    public ArrayList<TurnoverTotal> getTotals() {
        // Returns a new list each call; its order follows HashMap iteration, not date order.
        return new ArrayList<>(totals.values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single snapshot of the keys fixes the order, so each value written below lines up with
        // its key when read back.
        String[] keys = totals.keySet().toArray(new String[0]);
        dest.writeStringArray(keys);
        for (String k : keys) {
            dest.writeParcelable(totals.get(k), flags);
        }
    }

    public TurnoverTotalsList(Parcel in) {
        String[] keys = in.createStringArray();
        // The map is sized to the key count, then each key is paired with the next parcelled
        // total.
        totals = new HashMap<>(keys.length);
        for (String k : keys) {
            totals.put(k, in.readParcelable(TurnoverTotal.class.getClassLoader()));
        }
    }
}
