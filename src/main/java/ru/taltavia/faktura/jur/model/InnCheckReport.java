/*
 * Holds the result of an Inn check as a color code and a hint, maps the color to a circle drawable
 * for display, and travels between components as a Parcelable.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.taltavia.faktura.jur.rostfinance.R;

public class InnCheckReport implements Parcelable {

    /**
     * Maps each of the five color codes to a rank, from 0 for GREEN to 4 for BLACK. The map is
     * public and static, so all callers share it.
     */
    public static Map<String, Integer> indexes = new HashMap<>();

    static {
        indexes.put("GREEN", 0);
        indexes.put("YELLOW", 1);
        indexes.put("RED", 2);
        indexes.put("GRAY", 3);
        indexes.put("BLACK", 4);
    }

    private String color; // "GREEN", "YELLOW", "RED", "GRAY", "BLACK"
    private String hint;

    public String getColor() {
        return color;
    }

    public int getColorIcon() {
        // A null or empty color, GRAY, and any unknown code all fall to the gray circle. YELLOW
        // uses the orange drawable.
        if (TextUtils.isEmpty(color)) {
            return R.drawable.bg_circle_inn_gray;
        }
        switch (color) {
            case "GREEN":
                return R.drawable.bg_circle_green;
            case "YELLOW":
                return R.drawable.bg_circle_orange;
            case "RED":
                return R.drawable.bg_circle_red;
            case "BLACK":
                return R.drawable.bg_circle_black;
            default:
                return R.drawable.bg_circle_inn_gray;
        }
    }

    public String getHint() {
        return hint;
    }

    public boolean isEmpty() {
        // Only GRAY and BLACK count as empty. A null color does not, even though it draws gray.
        return "GRAY".equals(color) || "BLACK".equals(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.color);
        dest.writeString(this.hint);
    }

    public InnCheckReport(Parcel in) {
        this.color = in.readString();
        this.hint = in.readString();
    }

    public static final Creator<InnCheckReport> CREATOR = new Creator<InnCheckReport>() {
        @Override
        public InnCheckReport createFromParcel(Parcel source) {
            return new InnCheckReport(source);
        }

        @Override
        public InnCheckReport[] newArray(int size) {
            return new InnCheckReport[size];
        }
    };
}
