/*
 * Holds the attribute arrays for the DayPickerView and RangeDatePicker styleables, where each
 * attribute's position is the index used to read it from a TypedArray. It also holds two UTF-8
 * byte tests on signed bytes.
 */
package ru.taltavia.faktura.rangepicker;

import ru.taltavia.faktura.jur.rostfinance.R;

public class R$styleable {
    public static final R$styleable INSTANCE = new R$styleable();

    public static final int[] DayPickerView = {R.attr.spDateTextAppearance, R.attr.spDayHighlightColor,
            R.attr.spDayPickerBgColor, R.attr.spDaySelectorColor, R.attr.spMonthTextAppearance,
            R.attr.spWeekDayTextAppearance};
    public static final int[] RangeDatePicker = {R.attr.spCalendarTextColor, R.attr.spHeaderBackground,
            R.attr.spHeaderTextColor, R.attr.spMaxDate, R.attr.spMinDate};

    /**
     * Non-negative signed bytes are 0 to 127, which are the single-byte ASCII values.
     */
    public static boolean isAscii(byte b) {
        return b >= 0;
    }

    /**
     * UTF-8 continuation bytes 0x80 to 0xBF are -128 to -65 as signed bytes, so anything above -65
     * is not a continuation byte.
     */
    public static boolean isNotContinuation(byte b) {
        return b > -65;
    }
}
