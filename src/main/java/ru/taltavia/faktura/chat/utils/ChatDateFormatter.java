/*
 * Date helpers for the chat: shared SimpleDateFormat patterns built with the default locale, a
 * same-calendar-day check in the default time zone, and parsing of server timestamps with an
 * optional millisecond shift.
 */
package ru.taltavia.faktura.chat.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ChatDateFormatter {

    /**
     * Day.month.year with 24-hour time down to seconds; server dates are parsed with it, and
     * missing message dates are written back in it.
     */
    public static final SimpleDateFormat SERVER_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Check whether two dates are the same date with the current local time zone.
     */
    public static boolean isSameDay(final Date one, final Date two) {
        // A null on either side counts as not the same day, so callers can pass an absent date
        // without checking it first.
        if (one == null || two == null) {
            return false;
        }

        final Calendar calendarOne = Calendar.getInstance();
        calendarOne.setTime(one);

        final Calendar calendarTwo = Calendar.getInstance();
        calendarTwo.setTime(two);

        // YEAR plus DAY_OF_YEAR identifies the day, and ERA is compared too so that equal year
        // numbers in different eras do not match.
        return calendarOne.get(Calendar.ERA) == calendarTwo.get(Calendar.ERA) &&
                calendarOne.get(Calendar.YEAR) == calendarTwo.get(Calendar.YEAR) &&
                calendarOne.get(Calendar.DAY_OF_YEAR) == calendarTwo.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns null for null text or text that does not match SERVER_FORMAT; otherwise the offset
     * in milliseconds is added to the parsed instant, so 60000 gives a result one minute later.
     */
    public static Date parseDateFromServer(String strDate, long offset) {
        if (strDate == null) {
            return null;
        }
        try {
            Date date = SERVER_FORMAT.parse(strDate);

            if (offset != 0) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(date.getTime() + offset);
                date = c.getTime();
            }

            return date;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
