/*
 * A month calendar: a navigation row with previous and next buttons around the month title, above
 * a seven-column grid of week-day names and day cells. The buttons and setSelection move the
 * grid's month. onRangeChanged then pulls it back inside minDate..maxDate, enables the buttons and
 * rebuilds the grid, which is recreated from scratch each time. A tap on a day hands a copy of
 * that date to proxyDaySelectionEventListener. The grid keeps the SelectedDate it was given, so
 * the dates it holds at the next build decide which cells are marked.
 */
package ru.taltavia.faktura.rangepicker.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.rangepicker.R$styleable;
import ru.taltavia.faktura.rangepicker.utilities.PickerUtils;

/**
 * One month of days with buttons to the previous and next month; days outside minDate..maxDate
 * can't be picked.
 */
public class DayPickerView extends LinearLayout {

	public interface OnDaySelectedListener {
		void onDaySelected(DayPickerView view, Calendar day);
	}

	public final Calendar minDate = Calendar.getInstance();
	public final Calendar maxDate = Calendar.getInstance();
	public final DayPickerViewPager viewPager;
	public OnDaySelectedListener proxyDaySelectionEventListener;
	private final TextView monthTitle;
	private final View previous;
	private final View next;

	public DayPickerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// These are the defaults until a caller overwrites minDate and maxDate; only year, month
		// and day are set, so the time of day stays as getInstance gave it.
		minDate.set(1900, Calendar.JANUARY, 1);
		maxDate.set(2100, Calendar.DECEMBER, 31);
		TypedArray a = context.obtainStyledAttributes(null, R$styleable.DayPickerView,
				R.attr.rangePickerStyle, R.style.RangePickerStyleLight);
		// The style supplies the background colour, with white when it is absent.
		setBackgroundColor(a.getColor(2, 0xFFFFFFFF));

		LinearLayout navigation = new LinearLayout(context);
		previous = navigationButton(context, "<", R.string.sp_cd_previous_month, -1);
		monthTitle = new TextView(context);
		monthTitle.setGravity(Gravity.CENTER);
		setTextAppearance(monthTitle, a.getResourceId(4, 0));
		next = navigationButton(context, ">", R.string.sp_cd_next_month, 1);
		navigation.addView(previous);
		// A width of 0 with weight 1 lets the title take the space left between the two buttons.
		navigation.addView(monthTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		navigation.addView(next);
		addView(navigation);

		viewPager = new DayPickerViewPager(context, a.getResourceId(0, 0), a.getResourceId(5, 0),
				a.getColor(3, 0xFF000000), a.getColor(1, 0xFFCCCCCC));
		addView(viewPager);
		// The typed array is recycled only after the grid has taken its attributes.
		a.recycle();
	}

	private View navigationButton(Context context, String text, int description, int months) {
		Button button = new Button(context);
		button.setText(text);
		button.setContentDescription(context.getString(description));
		button.setOnClickListener(v -> {
			// The month always sits on day 1, so adding never spills over a month's end;
			// onRangeChanged then clamps the month and rebuilds the grid.
			viewPager.month.add(Calendar.MONTH, months);
			onRangeChanged();
		});
		return button;
	}

	static void setTextAppearance(TextView view, int style) {
		// A value of 0 means no style resource, so the view keeps its current appearance.
		if (style != 0) {
			view.setTextAppearance(style);
		}
	}

	public void setFirstDayOfWeek(int firstDayOfWeek) {
		viewPager.firstDayOfWeek = firstDayOfWeek;
		// The grid is rebuilt so the week-day row and the blanks follow the new first day.
		viewPager.build();
	}

	/** Keeps the month shown within minDate..maxDate and redraws it. */
	public void onRangeChanged() {
		Calendar month = viewPager.month;
		// Comparing month keys ignores the day, so any date in the month of minDate counts as
		// inside.
		if (DayPickerViewPager.monthKey(month) < DayPickerViewPager.monthKey(minDate)) {
			month.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), 1);
		} else if (DayPickerViewPager.monthKey(month) > DayPickerViewPager.monthKey(maxDate)) {
			month.set(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), 1);
		}
		// Each button is disabled at its own edge of the range, so a tap can't step outside it.
		previous.setEnabled(DayPickerViewPager.monthKey(month) > DayPickerViewPager.monthKey(minDate));
		next.setEnabled(DayPickerViewPager.monthKey(month) < DayPickerViewPager.monthKey(maxDate));
		// LLLL is the standalone month name, as used in titles, followed by the year.
		monthTitle.setText(new SimpleDateFormat("LLLL y", PickerUtils.getLocale(getContext())).format(month.getTime()));
		viewPager.build();
	}

	/** Marks the selection and turns to the month of the date being edited. */
	public void setSelection(SelectedDate selection, Calendar active) {
		viewPager.selection = selection;
		// This is day 1 of the active date's month; build marks the date itself.
		viewPager.month.set(active.get(Calendar.YEAR), active.get(Calendar.MONTH), 1);
		onRangeChanged();
	}

	/**
	 * The grid of one month: a row of week days, then the days; the picked days in the selector
	 * colour and, when a range can be picked, the days between them highlighted.
	 */
	public class DayPickerViewPager extends GridLayout {
		final Calendar month = Calendar.getInstance();
		/**
		 * Starts from the calendar's own first day of the week; month is declared first, so it
		 * already exists here.
		 */
		int firstDayOfWeek = month.getFirstDayOfWeek();
		SelectedDate selection;
		boolean canPickRange = true;
		private final int dateAppearance;
		private final int weekDayAppearance;
		private final int selectorColor;
		private final int highlightColor;

		DayPickerViewPager(Context context, int dateAppearance, int weekDayAppearance, int selectorColor, int highlightColor) {
			super(context);
			setColumnCount(7);
			this.dateAppearance = dateAppearance;
			this.weekDayAppearance = weekDayAppearance;
			this.selectorColor = selectorColor;
			this.highlightColor = highlightColor;
			// The grid's month is kept on day 1, which build relies on to count the leading
			// blanks.
			month.set(Calendar.DAY_OF_MONTH, 1);
		}

		public void setCanPickRange(boolean canPickRange) {
			this.canPickRange = canPickRange;
			build();
		}

		static int monthKey(Calendar date) {
			// One number per month, ordered in time: March 2024 is 2024 * 12 + 2 = 24290.
			return date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH);
		}

		static int dayKey(Calendar date) {
			// One ordered number per day: 5 March 2024 is (2024 * 100 + 2) * 100 + 5 = 20240205.
			// Month and day each fit in two digits, so comparing keys follows the calendar.
			return (date.get(Calendar.YEAR) * 100 + date.get(Calendar.MONTH)) * 100 + date.get(Calendar.DAY_OF_MONTH);
		}

		void build() {
			// Every build starts from an empty grid.
			removeAllViews();
			String[] weekDays = new DateFormatSymbols(PickerUtils.getLocale(getContext())).getShortWeekdays();
			for (int i = 0; i < 7; i++) {
				// Calendar numbers the days from Sunday = 1, and getShortWeekdays is indexed the
				// same way. With Monday (2) first, i = 0 gives Monday and i = 6 gives (1 + 6) % 7
				// + 1 = 1, Sunday.
				addView(cell(weekDays[(firstDayOfWeek - 1 + i) % 7 + 1], weekDayAppearance));
			}
			Calendar day = (Calendar) month.clone();
			// These are the empty cells before day 1: a month starting on Wednesday (4) with
			// Monday (2) first gets (4 - 2 + 7) % 7 = 2 blanks.
			int blanks = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
			for (int i = 0; i < blanks; i++) {
				addView(cell("", 0));
			}
			int min = dayKey(minDate);
			int max = dayKey(maxDate);
			// Without a selection, -1 matches no key and makes the range test below false, so
			// nothing is marked.
			int first = selection != null ? dayKey(selection.firstDate) : -1;
			int second = selection != null ? dayKey(selection.secondDate) : -1;
			for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
				day.set(Calendar.DAY_OF_MONTH, d);
				int key = dayKey(day);
				TextView cell = cell(String.valueOf(d), dateAppearance);
				// Days outside minDate..maxDate are shown but disabled.
				cell.setEnabled(key >= min && key <= max);
				if (key == first || key == second) {
					cell.setBackgroundColor(selectorColor);
					cell.setActivated(true);
				} else if (canPickRange && key > first && key < second) {
					cell.setBackgroundColor(highlightColor);
				}
				// day is reused for every cell, so each listener keeps its own copy of its date.
				Calendar picked = (Calendar) day.clone();
				cell.setOnClickListener(v -> {
					if (proxyDaySelectionEventListener != null) {
						proxyDaySelectionEventListener.onDaySelected(DayPickerView.this, picked);
					}
				});
				addView(cell);
			}
		}

		private TextView cell(String text, int appearance) {
			TextView cell = new TextView(getContext());
			setTextAppearance(cell, appearance);
			cell.setText(text);
			cell.setGravity(Gravity.CENTER);
			// This is 40 dp in pixels: 80 px at density 2.
			cell.setMinWidth((int) (40 * getResources().getDisplayMetrics().density));
			cell.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
			return cell;
		}
	}
}
