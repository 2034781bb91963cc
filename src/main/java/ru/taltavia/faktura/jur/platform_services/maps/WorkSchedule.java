/*
 * Keeps a weekly opening-hours schedule as seven arrays of minute-of-day pairs, Monday first, plus
 * a GMT offset string, and answers display and "open now" questions from it. dayFromServerFormat
 * and timeFromServerFormat turn JSON "hh:mm" values into minute counts, and toPeriod and
 * timeToString turn them back into text. Before the day-based methods run, daySchedule is expected
 * to hold seven entries. The Parcel constructor reads seven arrays, then the offset, then calls
 * initTimeZone to rebuild timeZone. getTodayWorkText and isWork look up today's entry through
 * getCalendarDay in that zone.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkSchedule implements Parcelable {
    public static final Creator<WorkSchedule> CREATOR = new Creator<WorkSchedule>() {
        @Override
        public WorkSchedule createFromParcel(Parcel in) {
            return new WorkSchedule(in);
        }

        @Override
        public WorkSchedule[] newArray(int size) {
            return new WorkSchedule[size];
        }
    };

    private static final String DAY_OF_WEEK_COMPACT = " - ";
    private static final String DAY_OF_WEEK_DELIMITER = ", ";
    private static final int WORK_DAYS_IN_WEEK = 7;
    public int[][] daySchedule; //каждый элемент ежедневное расписание в формате массива [t1, t1, t2, t2, ...] где t = hh*60 + mm

    public TimeZone timeZone;
    /**
     * Offset in the same "hh:mm" form as schedule times; initTimeZone derives timeZone from it.
     */
    public String offsetGMT;

    public WorkSchedule() {}

    /**
     * Reads "day_schedule" as {from, to} objects and writes entry i to slots 2i and 2i+1, so the
     * result is always twice the JSON count. A missing or unparsable entry leaves its two slots at
     * 0. Example: [{"from":"09:00","to":"18:00"}] gives {540, 1080}. A null json or an empty array
     * gives an empty array.
     */
    public static int[] dayFromServerFormat(JSONObject json) {

        JSONArray ja = null;
        if (json != null)
            ja = json.optJSONArray("day_schedule");

        int cnt = (ja != null) ? ja.length() : 0;
        if (cnt > 0) {
            int[] result = new int[cnt * 2];
            for (int i = 0; i < cnt; i++) {
                JSONObject jsonPeriod = ja.optJSONObject(i);
                int[] period = null;
                if (jsonPeriod != null) {
                    int[] time1 = timeFromServerFormat(jsonPeriod.optString("from", null));
                    int[] time2 = timeFromServerFormat(jsonPeriod.optString("to", null));
                    if (time1 != null && time2 != null)
                        period = new int[] {time1[0]*60 + time1[1], time2[0]*60 + time2[1]};
                }
                if (period != null && period.length == 2) {
                    result[i * 2] = period[0];
                    result[i * 2 + 1] = period[1];
                }
            }
            return result;
        }

        return new int[0];
    }


    /**
     * Splits at the first colon and parses both sides, so "7:05" gives {7, 5}. No colon, or a
     * colon at index 0, leaves h at -1 and returns null. Hours must be 0..24 and minutes 0..60, so
     * "-03:00" returns null.
     */
    public static int[] timeFromServerFormat(String str) {
        if (str == null || str.isEmpty())
            return null;

        int h = -1;
        int m = -1;

        int i = str.indexOf(':');
        if (i > 0) {
            String substr = str.substring(0, i);
            try {
                h = Integer.parseInt(substr);
            } catch (NumberFormatException e) {
                h = -1;
            }
            substr = str.substring(i + 1);
            try {
                m = Integer.parseInt(substr);
            } catch (NumberFormatException e) {
                m = -1;
            }
        }

        if (h < 0 || h > 24 || m < 0 || m > 60)
            return null;

        return new int[] {h, m};
    }


    /**
     * Pads each part to two digits, so (9, 5) gives "09:05". Values of 10 and above are printed as
     * is.
     */
    public static String timeToString(int hour, int minute) {
        String sHour = hour < 10 ? ("0" + hour) : Integer.toString(hour);
        String sMinute = minute < 10 ? ("0" + minute) : Integer.toString(minute);
        return sHour + ":" + sMinute;
    }


    /**
     * Divides each minute count into hours and minutes, so (540, 1080, " - ") gives "09:00 -
     * 18:00" and 1440 prints as "24:00".
     */
    public static String toPeriod(int minutes1, int minutes2, String delimiter) {
        int h1 = minutes1 / 60;
        int m1 = minutes1 % 60;

        int h2 = minutes2 / 60;
        int m2 = minutes2 % 60;

        return timeToString(h1, m1) + delimiter + timeToString(h2, m2);
    }


    /**
     * Uses the device zone unless timeZone is set. A single pair is returned directly. Several
     * pairs are joined with ", ", e.g. "09:00 - 13:00, 14:00 - 18:00". An empty day, or an array
     * of length 1 (which yields no items), gives null.
     */
    @Nullable
    public String getTodayWorkText() {
        Calendar calendar = Calendar.getInstance();
        if (timeZone != null)
            calendar.setTimeZone(timeZone);

        int dayOfWeek = getCalendarDay(calendar.get(Calendar.DAY_OF_WEEK));
        // getCalendarDay returns -1 for an unknown constant, and this guard keeps that from
        // indexing the array.
        int[] intervals = dayOfWeek >= 0 ? daySchedule[dayOfWeek] : null;

        if (intervals == null || intervals.length == 0)
            return null;

        if (intervals.length == 2)
            return toPeriod(intervals[0], intervals[1], DAY_OF_WEEK_COMPACT);

        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < intervals.length / 2; i++)
            items.add(toPeriod(intervals[i * 2], intervals[i * 2 + 1], DAY_OF_WEEK_COMPACT));

        StringBuilder sb = null;
        for (String str : items) {
            if (str == null)
                continue;
            if (sb == null)
                sb = new StringBuilder();
            if (sb.length() > 0)
                sb.append(DAY_OF_WEEK_DELIMITER);
            sb.append(str);
        }

        return sb != null ? sb.toString() : null;
    }

    /**
     * The intervals of day 0..6 (Monday first) as texts, e.g. {"09:00 - 13:00", "14:00 - 18:00"};
     * null when the day has none.
     */
    @Nullable
    public String[] getPeriods(int day) {
        // A day outside the array gives null, while an empty interval array gives a zero-length
        // array.
        int[] intervals = day >= 0 && day < daySchedule.length ? daySchedule[day] : null;
        if (intervals == null) return null;
        String[] periods = new String[intervals.length / 2];
        for (int i = 0; i < periods.length; i++)
            periods[i] = toPeriod(intervals[i * 2], intervals[i * 2 + 1], DAY_OF_WEEK_COMPACT);
        return periods;
    }

    /**
     * "03:30" gives 210 minutes, i.e. 12,600,000 ms, as a fixed zone with id "q". A null or
     * unparsable offsetGMT leaves timeZone as it was.
     */
    public final void initTimeZone() {

        int[] offsetTime = timeFromServerFormat(offsetGMT);
        if (offsetTime != null && offsetTime.length == 2) {
            int offset = offsetTime[0] * 60 + offsetTime[1];
            timeZone = new SimpleTimeZone(offset * 60 * 1000, "q");
        }
    }

    /**
     * Changes the caller's Calendar zone as a side effect. A start is inclusive and an end is
     * exclusive: for 09:00-18:00, 09:00 is open and 18:00 is closed. An end of 1440 covers 23:59.
     */
    public boolean isWork(Calendar now) {
        if (timeZone != null)
            now.setTimeZone(timeZone);
        else
            now.setTimeZone(TimeZone.getDefault());

        int dayOfWeek = getCalendarDay(now.get(Calendar.DAY_OF_WEEK));
        int[] intervals = dayOfWeek >= 0 ? daySchedule[dayOfWeek] : null;
        if (intervals == null || intervals.length <= 0)
            return false;

        int hourNow = now.get(Calendar.HOUR_OF_DAY);
        int minuteNow = now.get(Calendar.MINUTE);

        for (int i = 0; i < intervals.length / 2; i++) {
            int start = intervals[i * 2];
            int end = intervals[i * 2 + 1];

            int startHour = start / 60;
            int startMinute = start % 60;

            boolean afterStart = hourNow > startHour || (hourNow == startHour && minuteNow >= startMinute);
            if (afterStart) {
                int endHour = end / 60;
                int endMinute = end % 60;

                boolean beforeEnd = hourNow < endHour || (hourNow == endHour && minuteNow < endMinute);
                if (beforeEnd)
                    return true;
            }

        }

        return false;
    }

    /**
     * Returns true only if all seven days have pairs and every pair is exactly 0 to 1440
     * (00:00-24:00). Any empty or missing day returns false.
     */
    public boolean isWorkAroundTheClock() {
        for(int i = 0;i<WORK_DAYS_IN_WEEK;i++) {
            int[] intervals;
            if(i>=0&&i<daySchedule.length)
                intervals = daySchedule[i];
            else
                intervals = null;

            if (intervals == null || intervals.length == 0) {
                return false;
            }

            for (int j = 0; j < intervals.length / 2; j++) {
                int start = intervals[j * 2];
                int end = intervals[j * 2 + 1];

                int startHour = start / 60;
                int startMinute = start % 60;

                int endHour = end / 60;
                int endMinute = end % 60;

                boolean isAroundTheClock = startHour == 0 && startMinute == 0 && endHour == 24 && endMinute == 0;

                if(!isAroundTheClock) {
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Maps Calendar constants (SUNDAY=1 … SATURDAY=7) to the Monday-first index used by
     * daySchedule; other values give -1.
     */
    public static int getCalendarDay(int calendarDayOfWeek) {
        switch (calendarDayOfWeek) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
                return 6;
            default:
                return -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, each day array and then offsetGMT, must match the Parcel constructor.
        // timeZone is not written, because the constructor rebuilds it from offsetGMT.
        for (int[] ints : daySchedule) {
            dest.writeIntArray(ints);
        }
        dest.writeString(offsetGMT);
    }

    public WorkSchedule(Parcel in) {
        daySchedule = new int[WORK_DAYS_IN_WEEK][];
        for (int i = 0; i < daySchedule.length; i++) {
            this.daySchedule[i] = in.createIntArray();
        }
        this.offsetGMT = in.readString();
        initTimeZone();
    }
}
