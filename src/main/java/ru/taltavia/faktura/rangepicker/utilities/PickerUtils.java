/*
 * Static helpers for the range picker: they read the first configured locale and whether the
 * screen is in landscape, format a Calendar as a localized date with year, and check the SDK
 * level. OnDatePickedListener carries the picked SelectedDate or a cancel. The private constructor
 * keeps the class from being instantiated.
 */
package ru.taltavia.faktura.rangepicker.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;

import ru.taltavia.faktura.rangepicker.RangePicker;
import ru.taltavia.faktura.rangepicker.datepicker.SelectedDate;

public final class PickerUtils {

	/**
	 * Told by RangePicker what was picked when its positive button is pressed, or that the pick was
	 * cancelled.
	 */
	public interface OnDatePickedListener {
		void onDateSet(RangePicker view, SelectedDate date);

		void onCancelled();
	}

	public static Locale getLocale(Context context) {
		// Index 0 is the first locale in the configuration's preference list.
		return context.getResources().getConfiguration().getLocales().get(0);
	}

	public static String formatDayMonthAndYear(Context context, Calendar date) {
		return DateUtils.formatDateTime(context, date.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	public static boolean isLandscapeMode(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isApi23OrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	private PickerUtils() {}
}
