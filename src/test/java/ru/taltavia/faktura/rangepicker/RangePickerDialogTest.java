/*
 * Robolectric tests that open RangePickerDialog in a fresh FragmentActivity, with arguments for
 * the start, end, minimum and maximum dates and for hiding the day or the second half. They then
 * tap its views, press the positive button and check what the callback received. The callback
 * copies the name, start, end and a call count into fields, which each test reads after ok. Dates
 * are built at local noon by ms and compared either as exact milliseconds or, through day, as
 * year-month-day strings. One test also checks that two styleable attribute arrays are in
 * ascending order.
 */
package ru.taltavia.faktura.rangepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.taltavia.faktura.rangepicker.datepicker.DayPickerView;
import ru.taltavia.faktura.rangepicker.datepicker.RangeDatePicker;

@RunWith(RobolectricTestRunner.class)
public class RangePickerDialogTest {

    private String name;
    private long start;
    private long end;
    /**
     * Counts callback runs across every show within one test method; nothing resets it.
     */
    private int calls;

    private static long ms(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months start at zero, so ms(2024, 0, 10) is 10 January 2024 at 12:00 local
        // time; clear() first drops the current time's seconds and milliseconds, so equal
        // arguments always give equal values.
        c.set(year, month, day, 12, 0);
        return c.getTimeInMillis();
    }

    private static String day(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        // Adds one back to the zero-based month and does not pad, so 10 January 2024 becomes
        // "2024-1-10".
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    private RangePicker show(boolean hideDay, boolean hideSecondHalf, long startMs, long endMs, long min, long max) {
        // Each call builds its own activity, so a second show in the same test opens a separate
        // dialog.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RangePickerDialog dialog = new RangePickerDialog();
        dialog.callback = (n, s, e) -> {
            name = n;
            start = s;
            end = e;
            calls++;
        };
        Bundle args = new Bundle();
        args.putBoolean("KEY_HIDE_DAY", hideDay);
        args.putBoolean("KEY_HIDE_SECOND_HALF", hideSecondHalf);
        args.putLong("KEY_START_MS", startMs);
        args.putLong("KEY_END_MS", endMs);
        args.putLong("KEY_MIN_DATE", min);
        args.putLong("KEY_MAX_DATE", max);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "up");
        // Runs the pending main-looper work so the dialog is created and its view exists before
        // getView is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (RangePicker) dialog.getView();
    }

    private static TextView dayCell(DayPickerView view, int day) {
        // Skips the first seven children and matches on the shown text, returning the first cell
        // whose text equals the day number.
        for (int i = 7; i < view.viewPager.getChildCount(); i++) {
            TextView cell = (TextView) view.viewPager.getChildAt(i);
            if (cell.getText().toString().equals(String.valueOf(day))) return cell;
        }
        throw new AssertionError("no day " + day);
    }

    private void ok(RangePicker picker) {
        picker.positiveButtonDP.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rangeReportsBothEndsAndAnEndBeforeTheStartPullsTheStart() {
        RangePicker picker = show(false, false, ms(2024, 0, 10), ms(2024, 0, 20), -1, -1);
        RangeDatePicker datePicker = picker.datePicker;
        // The start header is the active one when the dialog opens.
        assertTrue(datePicker.tvHeaderDateStart.isActivated());
        ok(picker);
        assertEquals(1, calls);
        assertEquals(ms(2024, 0, 10), start);
        assertEquals(ms(2024, 0, 20), end);
        // The two ends are joined by a space, U+2015 (horizontal bar) and a space.
        assertEquals("January 10, 2024 \u2015 January 20, 2024", name);

        picker = show(false, false, ms(2024, 0, 10), ms(2024, 0, 20), -1, -1);
        picker.datePicker.tvHeaderDateEnd.performClick();
        // With the end active, tapping 5 January, which lies before the start of 10 January, moves
        // the start as well, so both ends come out as 5 January.
        dayCell(picker.datePicker.dayPickerView, 5).performClick();
        ok(picker);
        assertEquals("2024-1-5", day(start));
        assertEquals("2024-1-5", day(end));
    }

    @Test
    public void singleDateMovesBothEndsAndNamesOneDay() {
        RangePicker picker = show(false, true, ms(2024, 0, 10), -1, -1, -1);
        assertEquals(View.GONE, picker.datePicker.tvHeaderDateEnd.getVisibility());
        dayCell(picker.datePicker.dayPickerView, 15).performClick();
        ok(picker);
        assertEquals("2024-1-15", day(start));
        assertEquals(start, end);
        assertEquals("January 15, 2024", name);
    }

    @Test
    public void monthModePicksWholeMonthsAndTheYearListMovesTheActiveEnd() {
        RangePicker picker = show(true, false, ms(2024, 0, 10), ms(2024, 0, 20), -1, -1);
        RangeDatePicker datePicker = picker.datePicker;
        // With days hidden no day view is built, so only the month and year views remain.
        assertNull(datePicker.dayPickerView);
        datePicker.tvHeaderDateEnd.performClick();
        // Tapping March while the end is active sets the end to the month's last day, 31 March
        // 2024, as checked below.
        datePicker.monthPickerView.getChildAt(Calendar.MARCH).performClick();
        // a tap on a year while the start is active moves the start only
        datePicker.tvHeaderDateStart.performClick();
        datePicker.tvHeaderYear.performClick();
        assertEquals(View.VISIBLE, datePicker.yearPickerView.getVisibility());
        View year = new View(datePicker.getContext());
        year.setTag(2023);
        // The test calls the year adapter's click handler directly with a View tagged 2023,
        // instead of tapping a row in the list.
        datePicker.yearPickerView.adapter.onClick(year);
        assertEquals(View.GONE, datePicker.yearPickerView.getVisibility());
        ok(picker);
        // Only the start's year changed: it keeps 10 January, while the end stays 31 March 2024.
        assertEquals("2023-1-10", day(start));
        assertEquals("2024-3-31", day(end));
        assertEquals("January 2023 \u2015 March 2024", name);
    }

    @Test
    public void styleableArraysAscendAsObtainStyledAttributesNeeds() {
        // The test asserts that each array already equals its sorted copy, that is, its attribute
        // ids ascend.
        for (int[] attrs : new int[][] {R$styleable.DayPickerView, R$styleable.RangeDatePicker}) {
            int[] sorted = attrs.clone();
            java.util.Arrays.sort(sorted);
            org.junit.Assert.assertArrayEquals(sorted, attrs);
        }
    }

    @Test
    public void datesAreClampedIntoMinAndMax() {
        // The bounds are 15 and 18 January; the start of 10 January and the end of 20 January lie
        // outside them, so they come back clamped to exactly 15 and 18 January at noon.
        RangePicker picker = show(false, false, ms(2024, 0, 10), ms(2024, 0, 20), ms(2024, 0, 15), ms(2024, 0, 18));
        DayPickerView days = picker.datePicker.dayPickerView;
        // Days before the minimum (14) and after the maximum (19) are disabled, while 16 January
        // inside the bounds stays enabled.
        assertFalse(dayCell(days, 14).isEnabled());
        assertTrue(dayCell(days, 16).isEnabled());
        assertFalse(dayCell(days, 19).isEnabled());
        ok(picker);
        assertEquals(ms(2024, 0, 15), start);
        assertEquals(ms(2024, 0, 18), end);
    }
}
