/*
 * Shows the twelve months of one year in a three-column grid. Each cell is enabled when its month
 * falls inside minDate..maxDate, and marked when it holds either end of the selection. setRange
 * and setSelection store their values and rebuild the grid, which stays empty until one of them is
 * called. A tap reports the shown year and the month index to the listener.
 */
package ru.taltavia.faktura.rangepicker.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.rangepicker.R$styleable;
import ru.taltavia.faktura.rangepicker.utilities.PickerUtils;

/**
 * The twelve months of the year of the date being edited; months wholly outside the range can't
 * be picked.
 */
public class MonthPickerView extends GridLayout {

	public interface OnMonthSelectedListener {
		void onMonthSelected(MonthPickerView view, int year, int month);
	}

	private OnMonthSelectedListener listener;
	private final Calendar minDate = Calendar.getInstance();
	private final Calendar maxDate = Calendar.getInstance();
	private final int selectorColor;
	private final int appearance;
	private SelectedDate selection;
	private int year;

	public MonthPickerView(Context context) {
		super(context);
		setColumnCount(3);
		minDate.set(1900, Calendar.JANUARY, 1);
		maxDate.set(2100, Calendar.DECEMBER, 31);
		TypedArray a = context.obtainStyledAttributes(null, R$styleable.DayPickerView,
				R.attr.rangePickerStyle, R.style.RangePickerStyleLight);
		setBackgroundColor(a.getColor(2, 0xFFFFFFFF));
		selectorColor = a.getColor(3, 0xFF000000);
		appearance = a.getResourceId(4, 0);
		a.recycle();
	}

	public void setOnMonthSelectedListener(OnMonthSelectedListener listener) {
		this.listener = listener;
	}

	public void setRange(Calendar min, Calendar max) {
		// Copies the instants, so later changes to the caller's calendars don't reach this view.
		minDate.setTimeInMillis(min.getTimeInMillis());
		maxDate.setTimeInMillis(max.getTimeInMillis());
		build();
	}

	public void setSelection(SelectedDate selection, Calendar active) {
		this.selection = selection;
		// Only the year is taken; the grid shows all of its months.
		year = active.get(Calendar.YEAR);
		build();
	}

	private void build() {
		removeAllViews();
		SimpleDateFormat name = new SimpleDateFormat("LLLL", PickerUtils.getLocale(getContext()));
		Calendar month = Calendar.getInstance();
		// These are month keys, as in DayPickerView: a month only partly inside the range, such as
		// the month of minDate, stays enabled.
		int min = minDate.get(Calendar.YEAR) * 12 + minDate.get(Calendar.MONTH);
		int max = maxDate.get(Calendar.YEAR) * 12 + maxDate.get(Calendar.MONTH);
		for (int m = 0; m < 12; m++) {
			month.set(year, m, 1);
			int key = year * 12 + m;
			TextView cell = new TextView(getContext());
			DayPickerView.setTextAppearance(cell, appearance);
			cell.setText(name.format(month.getTime()));
			cell.setGravity(Gravity.CENTER);
			cell.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
			cell.setEnabled(key >= min && key <= max);
			if (selection != null && (key == monthKey(selection.firstDate) || key == monthKey(selection.secondDate))) {
				cell.setBackgroundColor(selectorColor);
				cell.setActivated(true);
			}
			// An effectively final copy of the loop index for the listener; 0 is January, as in
			// Calendar.
			final int picked = m;
			cell.setOnClickListener(v -> {
				if (listener != null) {
					listener.onMonthSelected(this, year, picked);
				}
			});
			// Equal column weights share the width among the three cells of a row.
			GridLayout.LayoutParams params = new GridLayout.LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
			addView(cell, params);
		}
	}

	private static int monthKey(Calendar date) {
		return date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH);
	}
}
