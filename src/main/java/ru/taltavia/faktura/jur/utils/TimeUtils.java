/*
 * Parses, formats and compares dates held as strings in fixed server patterns, and computes dates
 * relative to the current moment. Most methods share the static SimpleDateFormat instances
 * declared at the top, while parseCardExpiresTime and getDayOfWeek build their own formatter. Most
 * parse failures are caught and turned into a neutral result (0, null, an empty string or -1)
 * rather than thrown.
 */
package ru.taltavia.faktura.jur.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {

    public final static SimpleDateFormat SERVER_OUT_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    public final static SimpleDateFormat SERVER_OUT_DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm",
            Locale.ENGLISH);
    public final static SimpleDateFormat DATE_TIME_MONTH_FORMAT = new SimpleDateFormat("dd MMMM yyyy HH:mm",
            Locale.getDefault());
    public final static SimpleDateFormat SERVER_MONTH_FORMAT = new SimpleDateFormat("MM.yyyy", Locale.ENGLISH);
    public final static SimpleDateFormat CLIENT_DATE_MONTH_FORMAT = new SimpleDateFormat("dd.MM", Locale.ENGLISH);
    public final static SimpleDateFormat CARD_EXPIRES_DATE_FORMAT = new SimpleDateFormat("MM/yy", Locale.ENGLISH);

    /**
     * Returns 1 when time1 is the later day and -1 when it is the earlier one. It returns 0 for
     * equal days, for an empty string on either side, or when parsing fails. Parsing stops after
     * the dd.MM.yyyy part, so any text after the date is ignored.
     */
    public static int compareTime(final String time1, final String time2) {
        try {
            if (TextUtils.isEmpty(time1)) return 0;
            if (TextUtils.isEmpty(time2)) return 0;
            SimpleDateFormat sdf = SERVER_OUT_DATE_FORMAT;
            Date date1 = sdf.parse(time1);
            Date date2 = sdf.parse(time2);
            if (date1.after(date2)) return 1;
            if (date2.after(date1)) return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The order is inverted relative to compareTime: the later expiry gives -1, so a sort with
     * this method puts later expiries first. Only ParseException is caught here.
     */
    public static int compareCardExpiresTime(String time1, String time2) {
        try {
            SimpleDateFormat sdf = TimeUtils.CARD_EXPIRES_DATE_FORMAT;
            Date date1 = sdf.parse(time1);
            Date date2 = sdf.parse(time2);
            if (date1.after(date2)) return -1;
            if (date2.after(date1)) return 1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads a card expiry ("MM/yy", e.g. "05/27"); null when the text is not such a date.
     */
    @Nullable
    public static Date parseCardExpiresTime(String str) {
        if (TextUtils.isEmpty(str)) return null;
        // A separate formatter with leniency off rejects out-of-range fields such as month 13
        // instead of rolling them into the next year. The shared CARD_EXPIRES_DATE_FORMAT keeps
        // its own settings.
        SimpleDateFormat sdf = new SimpleDateFormat(CARD_EXPIRES_DATE_FORMAT.toPattern(), Locale.ENGLISH);
        sdf.setLenient(false);
        try {
            return sdf.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A null date gives an empty string, not null.
     */
    public static String formatServerDate(Date date) {
        if (date == null) {
            return "";
        } else {
            return SERVER_OUT_DATE_FORMAT.format(date);
        }
    }

    public static String getDayOfWeek(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.getDefault());
        try {
            // Reads a dd.MM.yyyy string and renders the default locale's short weekday name, then
            // upper-cases its first letter. An unparsable string yields "".
            dateStr = sdf.format(SERVER_OUT_DATE_FORMAT.parse(dateStr));
            dateStr = dateStr.substring(0, 1).toUpperCase() + dateStr.substring(1);
        } catch (ParseException e) {
            dateStr = "";
            e.printStackTrace();
        }
        return dateStr;
    }

    public static Date getDaysAgo(int days) {
        Calendar calendar = new GregorianCalendar();
        // Subtracting through DAY_OF_YEAR lets Calendar roll over month and year boundaries; the
        // time of day stays that of the current moment.
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    public static Date getMonthsAgo(int months) {
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.MONTH, -months);
        return calendar.getTime();
    }

    public static Date getToday() {
        Calendar calendar = new GregorianCalendar();
        return calendar.getTime();
    }

    public static Date getYesterday() {
        Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }

    public static boolean isSameDay(final String date1, final String date2) {
        String str1 = substringDate(date1);
        String str2 = substringDate(date2);
        // Only the text before the last space is compared, ignoring case. So two "dd.MM.yyyy
        // HH:mm" values match when their dates match, and two null or empty inputs count as the
        // same day.
        return !TextUtils.isEmpty(str1) ? str1.equalsIgnoreCase(str2) : TextUtils.isEmpty(str2);
    }

    @Nullable
    public static Date parseServerDate(String str) {
        Date resultDate = null;
        // A null input returns null without parsing; a parse failure is logged and also yields
        // null.
        if (str == null) {
            return resultDate;
        }

        try {
            resultDate = SERVER_OUT_DATE_FORMAT.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return resultDate;
    }

    /**
     * Uses the date-and-time pattern with the inverted order: -1 when time1 is later, 1 when it is
     * earlier, and 0 when both are equal or parsing fails.
     */
    public static int reverseCompareTime(final String time1, final String time2) {
        try {
            SimpleDateFormat sdf = TimeUtils.SERVER_OUT_DATE_TIME_FORMAT;
            Date date1 = sdf.parse(time1);
            Date date2 = sdf.parse(time2);
            if (date1.after(date2)) return -1;
            if (date2.after(date1)) return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @NonNull
    public static String substringDate(final String dateTimeStr) {
        if (dateTimeStr == null || dateTimeStr.isEmpty()) return "";
        // Cuts at the last space only, so "dd.MM.yyyy HH:mm" keeps its date part; a string with no
        // space is returned whole.
        int indexOf = dateTimeStr.lastIndexOf(" ");
        return indexOf != -1 ? dateTimeStr.substring(0, indexOf) : dateTimeStr;
    }

    public static long toMillis(final String serverOutDateString) {
        // -1 stands for null or unparsable input.
        long millis = -1;
        if (serverOutDateString != null) {
            try {
                Date date = SERVER_OUT_DATE_FORMAT.parse(serverOutDateString);
                millis = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return millis;
    }

    public static boolean isSameDay(long millis1, long millis2) {
        Calendar cal1 = new GregorianCalendar();
        cal1.setTimeInMillis(millis1);

        Calendar cal2 = new GregorianCalendar();
        cal2.setTimeInMillis(millis2);

        // Both instants use the default time zone; matching year and day-of-year means the same
        // calendar day whatever the time of day.
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
                (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

}
