package ru.taltavia.faktura.rangepicker.datepicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * The date or range a RangeDatePicker holds: firstDate is the start, secondDate the end (the same
 * day for a single date).
 */
public class SelectedDate {
	public final Calendar firstDate;
	public final Calendar secondDate;
	/** 1 for a single date, 2 for a range. */
	public int type = 2;
	public boolean isEmpty;

	public SelectedDate(Locale locale, long start, long end) {
		firstDate = Calendar.getInstance(locale);
		firstDate.setTimeInMillis(start);
		secondDate = Calendar.getInstance(locale);
		secondDate.setTimeInMillis(end);
	}

	public Calendar getStartDate() {
		return firstDate;
	}

	public Calendar getEndDate() {
		return secondDate;
	}

	public void setEmpty(boolean empty) {
		isEmpty = empty;
	}

	/**
	 * Moves the date to the year, keeping month and day; 29 February becomes the 28th in a common
	 * year.
	 */
	public void setYear(Calendar date, int year) {
		int day = date.get(Calendar.DAY_OF_MONTH);
		date.set(Calendar.DAY_OF_MONTH, 1);
		date.set(Calendar.YEAR, year);
		date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	/** A start after the end is moved to the end. */
	public void checkFirstDate() {
		if (firstDate.after(secondDate)) {
			firstDate.setTimeInMillis(secondDate.getTimeInMillis());
		}
	}

	/** An end before the start is moved to the start. */
	public void checkSecondDate() {
		if (secondDate.before(firstDate)) {
			secondDate.setTimeInMillis(firstDate.getTimeInMillis());
		}
	}
}
