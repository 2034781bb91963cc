package ru.taltavia.faktura.rangepicker.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.rangepicker.R$styleable;

/**
 * Header with the picked start and end over a day grid (DayPickerView) or a month grid
 * (MonthPickerView), which RangePickerDialog adds to pickerContainer; tapping the year shows a
 * YearPickerView instead. Every pick stays within minDate..maxDate.
 */
public class RangeDatePicker extends FrameLayout implements View.OnClickListener,
		DayPickerView.OnDaySelectedListener, MonthPickerView.OnMonthSelectedListener,
		YearPickerView.OnYearSelectedListener {

	public interface OnDateChangedListener {}

	public interface DatePickerValidationCallback {}

	public Locale currentLocale;
	public SimpleDateFormat monthDayFormat;
	public SimpleDateFormat yearFormat;
	public final Calendar minDate;
	public final Calendar maxDate;
	public final Calendar tempDate = Calendar.getInstance();
	public final View container;
	public final ViewGroup pickerContainer;
	public final TextView tvHeaderTitle;
	public final TextView tvHeaderYear;
	public final TextView tvHeaderDateStart;
	public final TextView tvHeaderDateEnd;
	public final YearPickerView yearPickerView;
	public SelectedDate currentDate;
	/** 0 for a single date, 1 while the start of a range is edited, 2 for its end. */
	public int currentlyActivatedRangeItem;
	public MonthPickerView monthPickerView;
	public DayPickerView dayPickerView;
	public OnDateChangedListener dateChangedListener;
	public DatePickerValidationCallback validationCallback;

	public RangeDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = LayoutInflater.from(context).inflate(R.layout.sp_date_picker, this, false);
		addView(container);
		pickerContainer = container.findViewById(R.id.pickerContainer);
		tvHeaderTitle = container.findViewById(R.id.tvHeaderTitle);
		tvHeaderYear = container.findViewById(R.id.tvHeaderYear);
		tvHeaderDateStart = container.findViewById(R.id.tvHeaderDateStart);
		tvHeaderDateEnd = container.findViewById(R.id.tvHeaderDateEnd);

		TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.RangeDatePicker,
				R.attr.rangePickerStyle, R.style.RangePickerStyleLight);
		Drawable headerBackground = a.getDrawable(1);
		if (headerBackground != null) {
			container.findViewById(R.id.header).setBackground(headerBackground);
		}
		int headerTextColor = a.getColor(2, 0xFFFFFFFF);
		for (int id : new int[] {R.id.tvHeaderTitle, R.id.tvHeaderYear, R.id.tvHeaderDateStart, R.id.slash, R.id.tvHeaderDateEnd}) {
			((TextView) container.findViewById(id)).setTextColor(headerTextColor);
		}
		maxDate = parseDate(a.getString(3), "12/31/2100");
		minDate = parseDate(a.getString(4), "01/01/1900");
		a.recycle();

		yearPickerView = new YearPickerView(context, null);
		yearPickerView.setVisibility(GONE);
		yearPickerView.setOnYearSelectedListener(this);
		yearPickerView.setRange(minDate, maxDate);
		pickerContainer.addView(yearPickerView);

		tvHeaderYear.setOnClickListener(this);
		tvHeaderDateStart.setOnClickListener(this);
		tvHeaderDateEnd.setOnClickListener(this);
	}

	/** Dates in attributes are written MM/dd/yyyy. */
	private static Calendar parseDate(String value, String fallback) {
		Calendar date = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		try {
			date.setTime(format.parse(value != null ? value : fallback));
		} catch (ParseException e) {
			try {
				date.setTime(format.parse(fallback));
			} catch (ParseException ignored) {
			}
		}
		return date;
	}

	public SelectedDate getSelectedDate() {
		return currentDate;
	}

	public void setFirstDayOfWeek(int firstDayOfWeek) {
		if (dayPickerView != null) {
			dayPickerView.setFirstDayOfWeek(firstDayOfWeek);
		}
	}

	public void setValidationCallback(DatePickerValidationCallback callback) {
		validationCallback = callback;
	}

	/** Dates before the new minimum move up to it. */
	public void setMinDate(long minDate) {
		this.minDate.setTimeInMillis(minDate);
		onRangeChanged();
	}

	/** Dates after the new maximum move down to it. */
	public void setMaxDate(long maxDate) {
		this.maxDate.setTimeInMillis(maxDate);
		onRangeChanged();
	}

	private void onRangeChanged() {
		clamp(currentDate.firstDate);
		clamp(currentDate.secondDate);
		yearPickerView.setRange(minDate, maxDate);
		if (dayPickerView != null) {
			dayPickerView.minDate.setTimeInMillis(minDate.getTimeInMillis());
			dayPickerView.maxDate.setTimeInMillis(maxDate.getTimeInMillis());
			dayPickerView.onRangeChanged();
		}
		if (monthPickerView != null) {
			monthPickerView.setRange(minDate, maxDate);
		}
		onDateChanged(false, false);
	}

	private void clamp(Calendar date) {
		if (date.before(minDate)) {
			date.setTimeInMillis(minDate.getTimeInMillis());
		} else if (date.after(maxDate)) {
			date.setTimeInMillis(maxDate.getTimeInMillis());
		}
	}

	/** The date being edited: the end while the end header is active, otherwise the start. */
	private Calendar activeDate() {
		return currentlyActivatedRangeItem == 2 ? currentDate.secondDate : currentDate.firstDate;
	}

	/**
	 * Shows the current date in the header and the grid; a pick by the user also closes the year
	 * list.
	 */
	public void onDateChanged(boolean fromUser, boolean callbackToClient) {
		if (currentDate.isEmpty && currentDate.firstDate.getTimeInMillis() == -1L) {
			// An unset period (-1, marked empty by RangePickerDialog) opens on today.
			currentDate.firstDate.setTimeInMillis(System.currentTimeMillis());
			currentDate.secondDate.setTimeInMillis(currentDate.firstDate.getTimeInMillis());
		}
		tvHeaderDateStart.setText(monthDayFormat.format(currentDate.firstDate.getTime()));
		tvHeaderDateEnd.setText(monthDayFormat.format(currentDate.secondDate.getTime()));
		tvHeaderYear.setText(yearFormat.format(activeDate().getTime()));
		if (fromUser) {
			showYearPicker(false);
		}
		if (dayPickerView != null) {
			dayPickerView.setSelection(currentDate, activeDate());
		}
		if (monthPickerView != null) {
			monthPickerView.setSelection(currentDate, activeDate());
		}
	}

	private void showYearPicker(boolean show) {
		yearPickerView.setVisibility(show ? VISIBLE : GONE);
		if (dayPickerView != null) dayPickerView.setVisibility(show ? GONE : VISIBLE);
		if (monthPickerView != null) monthPickerView.setVisibility(show ? GONE : VISIBLE);
		if (show) {
			yearPickerView.setYear(activeDate().get(Calendar.YEAR));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tvHeaderYear) {
			showYearPicker(yearPickerView.getVisibility() != VISIBLE);
			return;
		}
		if (currentDate.type == 2) {
			currentlyActivatedRangeItem = v == tvHeaderDateEnd ? 2 : 1;
			tvHeaderDateStart.setActivated(currentlyActivatedRangeItem == 1);
			tvHeaderDateEnd.setActivated(currentlyActivatedRangeItem == 2);
			onDateChanged(false, false);
		}
	}

	/** A single date takes the day at both ends; in a range the other end follows if passed. */
	@Override
	public void onDaySelected(DayPickerView view, Calendar day) {
		pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * A single month, or the start of a range, takes its first day; the end of a range takes its
	 * last day.
	 */
	@Override
	public void onMonthSelected(MonthPickerView view, int year, int month) {
		tempDate.set(year, month, 1);
		int day = currentDate.type == 2 && currentlyActivatedRangeItem == 2
				? tempDate.getActualMaximum(Calendar.DAY_OF_MONTH) : 1;
		pick(year, month, day);
	}

	private void pick(int year, int month, int day) {
		currentDate.setEmpty(false);
		if (currentDate.type == 1) {
			currentDate.firstDate.set(year, month, day);
			clamp(currentDate.firstDate);
			currentDate.secondDate.setTimeInMillis(currentDate.firstDate.getTimeInMillis());
		} else if (currentlyActivatedRangeItem == 2) {
			currentDate.secondDate.set(year, month, day);
			clamp(currentDate.secondDate);
			currentDate.checkFirstDate();
		} else {
			currentDate.firstDate.set(year, month, day);
			clamp(currentDate.firstDate);
			currentDate.checkSecondDate();
		}
		onDateChanged(true, true);
	}
}
