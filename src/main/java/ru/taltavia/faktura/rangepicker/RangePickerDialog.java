/*
 * A dialog fragment that builds a RangePicker from its arguments bundle and configures the inner
 * RangeDatePicker directly through its fields. It sets the locale formats, clamps the initial
 * dates into the picker's range, and chooses single-date or range mode and a month or day grid.
 * When the user confirms, listener turns the selection into a display name plus start and end
 * milliseconds for callback, then dismisses. The arguments must be set before onCreateView runs,
 * because every option is read from them there.
 */
package ru.taltavia.faktura.rangepicker;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.rangepicker.datepicker.DayPickerView;
import ru.taltavia.faktura.rangepicker.datepicker.MonthPickerView;
import ru.taltavia.faktura.rangepicker.datepicker.RangeDatePicker;
import ru.taltavia.faktura.rangepicker.datepicker.SelectedDate;
import ru.taltavia.faktura.rangepicker.utilities.PickerUtils;

public class RangePickerDialog extends DialogFragment {

	public OnDateSetListener callback;
	/**
	 * When callback is null, the confirm click does nothing and the dialog stays open. An empty
	 * selection reports a null name. In single-date mode the name shows only the start, while both
	 * millisecond values are still sent.
	 */
	public final PickerUtils.OnDatePickedListener listener = new PickerUtils.OnDatePickedListener() {
		@Override
		public void onDateSet(RangePicker view, SelectedDate date) {
			if (callback != null) {
				Calendar start = date.getStartDate();
				Calendar end = date.getEndDate();
				Bundle args = getArguments();
				boolean hideSecondHalf = args.getBoolean("KEY_HIDE_SECOND_HALF");
				if (date.isEmpty) {
					callback.onDateSet(null, start.getTimeInMillis(), end.getTimeInMillis());
					dismiss();
				} else {
					callback.onDateSet(getNameForPeriod(getContext(), args.getBoolean("KEY_HIDE_DAY"),
							start, hideSecondHalf ? null : end), start.getTimeInMillis(), end.getTimeInMillis());
					dismiss();
				}
			}
		}

		@Override
		public void onCancelled() {
			dismiss();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RangePicker view = new RangePicker(getContext());
		Bundle args = getArguments();

		PickerUtils.OnDatePickedListener rListener = listener;
		boolean hideDay = args.getBoolean("KEY_HIDE_DAY");
		boolean hideEndDate = args.getBoolean("KEY_HIDE_SECOND_HALF");
		boolean allowShowClearButton = args.getBoolean("KEY_CLEAR_BUTTON");
		// A missing key reads as 0, which is then clamped like any other value below the minimum.
		long setStart = args.getLong("KEY_START_MS");
		long setEnd = args.getLong("KEY_END_MS");
		long minDate = args.getLong("KEY_MIN_DATE");
		long maxDate = args.getLong("KEY_MAX_DATE");

		view.listener = rListener;

		LayoutTransition lt = new LayoutTransition();
		lt.enableTransitionType(LayoutTransition.CHANGING);
		view.setLayoutTransition(lt);

		RangeDatePicker datePicker = view.datePicker;
		Locale locale = PickerUtils.getLocale(datePicker.getContext());
		// The formats are rebuilt only when the locale differs. "LLLL" gives the standalone month
		// name when days are hidden, and "d MMMM" gives the day and month otherwise.
		if (!locale.equals(datePicker.currentLocale)) {
			datePicker.currentLocale = locale;
			datePicker.monthDayFormat = new SimpleDateFormat(hideDay ? "LLLL" : "d MMMM", datePicker.currentLocale);
			datePicker.yearFormat = new SimpleDateFormat("y", datePicker.currentLocale);
		}

		// clamp the initial start date into the picker's range
		long start = datePicker.minDate.getTimeInMillis();
		long upper = datePicker.maxDate.getTimeInMillis();
		// With a min of 1000 and a max of 5000, a setStart of 7000 becomes 5000, 3000 stays 3000,
		// and 500 leaves start at the minimum 1000.
		if (setStart >= start) {
			if (setStart > upper) {
				start = upper;
			} else {
				start = setStart;
			}
		}

		// In single-date mode the slash separator is hidden and the end is forced to equal the
		// start.
		if (hideEndDate) {
			View slash = datePicker.container.findViewById(R.id.slash);
			if (slash != null) {
				slash.setVisibility(View.GONE);
			}
			setEnd = start;
		} else {
			// clamp the initial end date into the picker's range
			long endLower = datePicker.minDate.getTimeInMillis();
			long endUpper = datePicker.maxDate.getTimeInMillis();
			// Same clamp for the end: with a range of 1000 to 5000, 500 becomes 1000 and 7000
			// becomes 5000.
			if (setEnd < endLower) {
				setEnd = endLower;
			} else if (setEnd > endUpper) {
				setEnd = endUpper;
			}
		}

		// Both branches build the same selection, but when either bound is -1 it is also marked
		// empty, which listener reports with a null name.
		if (start != -1L && setEnd != -1L) {
			datePicker.currentDate = new SelectedDate(datePicker.currentLocale, start, setEnd);
		} else {
			datePicker.currentDate = new SelectedDate(datePicker.currentLocale, start, setEnd);
			datePicker.currentDate.setEmpty(true);
		}
		// Type 1 marks a single-date selection and type 2 marks a range.
		datePicker.currentDate.type = hideEndDate ? 1 : 2;

		// Single mode activates the start header and hides the end header. Range mode turns item 0
		// into 1, so exactly one of the two headers starts activated.
		if (hideEndDate) {
			datePicker.currentlyActivatedRangeItem = 0;
			datePicker.tvHeaderDateStart.setActivated(true);
			datePicker.tvHeaderDateEnd.setVisibility(View.GONE);
		} else {
			if (datePicker.currentlyActivatedRangeItem == 0) {
				datePicker.currentlyActivatedRangeItem = 1;
			}
			datePicker.tvHeaderDateStart.setActivated(datePicker.currentlyActivatedRangeItem == 1);
			datePicker.tvHeaderDateEnd.setActivated(datePicker.currentlyActivatedRangeItem == 2);
		}

		// The month grid is sized to wrap its content. The day grid copies the picker's min and
		// max dates, with onRangeChanged after each, and routes day selection events back to the
		// picker.
		if (hideDay) {
			datePicker.monthPickerView = new MonthPickerView(datePicker.getContext());
			datePicker.monthPickerView.setOnMonthSelectedListener(datePicker);
			datePicker.pickerContainer.addView(datePicker.monthPickerView);
			datePicker.monthPickerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			datePicker.dayPickerView = new DayPickerView(datePicker.getContext());
			datePicker.setFirstDayOfWeek(datePicker.tempDate.getFirstDayOfWeek());
			DayPickerView dayPickerView = datePicker.dayPickerView;
			dayPickerView.minDate.setTimeInMillis(datePicker.minDate.getTimeInMillis());
			dayPickerView.onRangeChanged();
			dayPickerView.maxDate.setTimeInMillis(datePicker.maxDate.getTimeInMillis());
			dayPickerView.onRangeChanged();
			dayPickerView.proxyDaySelectionEventListener = datePicker;
			datePicker.pickerContainer.addView(dayPickerView);
		}

		// Range picking is enabled only on the day grid and only when the end date is shown.
		if (datePicker.dayPickerView != null) {
			datePicker.dayPickerView.viewPager.setCanPickRange(!hideEndDate);
		}
		datePicker.tvHeaderTitle.setText(hideDay ? R.string.sp_cd_title : R.string.sp_cd_title_date);
		// The host view is registered as the date-change listener before the first onDateChanged
		// call.
		datePicker.dateChangedListener = view;
		datePicker.onDateChanged(false, true);

		// These bounds are applied after the clamping above, so the initial dates were clamped to
		// the picker's earlier range, not to these values.
		if (minDate != -1L) {
			view.datePicker.setMinDate(minDate);
		}
		if (maxDate != -1L) {
			view.datePicker.setMaxDate(maxDate);
		}
		view.datePicker.setValidationCallback(view);

		view.datePicker.setVisibility(View.VISIBLE);
		view.llMainContentHolder.setVisibility(View.VISIBLE);
		if (!view.datePickerSyncStateCalled) {
			view.datePickerSyncStateCalled = true;
		}

		return view;
	}

	/**
	 * With days hidden, each date is formatted as month and year only. Otherwise PickerUtils
	 * formats day, month and year. A null end returns only the start text; otherwise the two texts
	 * are joined by a spaced horizontal-bar separator.
	 */
	public static String getNameForPeriod(Context context, boolean hideDay, Calendar start, Calendar end) {
		String startText = hideDay ? DateUtils.formatDateTime(context, start.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY) :
				PickerUtils.formatDayMonthAndYear(context, start);

		if (end == null) return startText;

		String endText = hideDay ? DateUtils.formatDateTime(context, end.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY) :
				PickerUtils.formatDayMonthAndYear(context, end);

		return startText + " \u2015 " + endText;
	}

	/**
	 * Receives the display name, which is null for an empty selection, together with the start and
	 * end in epoch milliseconds.
	 */
	public interface OnDateSetListener {
		void onDateSet(String name, long start, long end);
	}

}
