/*
 * Pairs a dashboard event type with its count, kept both as the display string and as an int in
 * countInt. Counts of 100 or more are shown as "99+" and can no longer be adjusted locally. The
 * int form is always recomputed from the string.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.utils.NumberUtils;

public class DashboardEvent implements AdapterTitledElement {

    private EventType type;
    private String count;
    private int countInt;

    public static int getIntCount(String count) {
        // "99+" stands for any count above 99
        if ("99+".equals(count)) {
            return 100;
        }
        // Any '+' is stripped before parsing, so "5+" gives 5, while null or an empty string gives
        // 0.
        return count == null || count.isEmpty() ? 0 :
                NumberUtils.parseInt(count.replace("+", ""), 0);
    }

    public DashboardEvent(EventType type, String count) {
        this.type = type;
        this.count = count;
        countInt = getIntCount(count);
    }

    public EventType getType() {
        return type;
    }

    @Override
    public int getTitle() {
        return type.eventTitle;
    }

    public String getCount() {
        // A zero count is reported as no count at all.
        if ("0".equals(count))
            return null;
        return count;
    }

    public boolean canRefreshLocally() {
        return !"99+".equals(count);
    }

    public void changeCount(int change) {
        // Zero and capped counts are left alone. Otherwise, for example, 98 with change 3 goes
        // through setCount(101) and becomes "99+" with countInt 100.
        if (countInt == 0 || countInt >= 100 || change == 0)
            return;

        setCount(countInt + change);
    }

    public void setCount(int intCount) {
        count = intCount < 100 ? String.valueOf(intCount) : "99+";
        countInt = getIntCount(count);
    }

    public int getCountInt() {
        return countInt;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the type name and the count are written; countInt is rebuilt from count on reading.
        dest.writeString(type != null ? type.name() : null);
        dest.writeString(count);
    }

    public DashboardEvent(final Parcel in) {
        type = EventType.getByName(in.readString());
        count = in.readString();
        countInt = getIntCount(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DashboardEvent> CREATOR =
            new Parcelable.Creator<DashboardEvent>() {
                @Override
                public DashboardEvent createFromParcel(final Parcel in) {
                    return new DashboardEvent(in);
                }

                @Override
                public DashboardEvent[] newArray(final int size) {
                    return new DashboardEvent[size];
                }
            };
}
