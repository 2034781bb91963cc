/*
 * A date or date-range field backed by RangePickerDialog. A click opens the dialog with the
 * current range and the min/max bounds taken from validators. The choice comes back through
 * onDateSet, which stores the millis, shows the period name, fires the change event and forwards
 * to an optional listener. The value is serialized as "from#to", or just "from" when dateUntil is
 * null, and setDefValue parses the same form. findViews must precede setField, because setField
 * nulls the dateUntil created there.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.rangepicker.RangePickerDialog;

public class PeriodControl extends ValidateControl implements View.OnClickListener, RangePickerDialog.OnDateSetListener {

    private View container;
    private RangePickerDialog.OnDateSetListener listener;
    /**
     * Month granularity: set for DATE fields with no pattern or with a pattern lacking "dd".
     */
    private boolean hideDayForPeriod;
    /**
     * Present only when the field supplies a date pattern; it then takes precedence in formatDate
     * and parseDate.
     */
    private SimpleDateFormat SERVER_FORMAT;

    private TextView value;
    private Calendar dateSince;
    /**
     * A null dateUntil means single-date mode, set by setField for DATE fields.
     */
    private Calendar dateUntil;

    /**
     * Raw MAXVALUE/MINVALUE validator strings, converted to millis as picker bounds in onClick.
     */
    private String startDate, endDate;

    public PeriodControl(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public boolean checkValidators() {
        // Validation is skipped when the field is disabled or not visible.
        return value.isEnabled() && getVisibility() == View.VISIBLE;
    }

    @Override
    public void findViews() {
        container = findViewById(R.id.container);
        value = findViewById(R.id.value);
        dateSince = new GregorianCalendar();
        dateUntil = new GregorianCalendar();
    }

    public final String formatDate(Date date){
        // Format choice: the field's pattern, else the month format when days are hidden, else the
        // server date format.
        if (SERVER_FORMAT != null) {
            return SERVER_FORMAT.format(date);
        } else if (hideDayForPeriod) {
            return date == null ? "" : TimeUtils.SERVER_MONTH_FORMAT.format(date);
        } else {
            return TimeUtils.formatServerDate(date);
        }
    }

    @Override
    public String getDisplayValue() {
        return getValue();
    }

    @Override
    public View getFocusableView() {
        return container;
    }

    public Date getPeriodBegin(){
        return dateSince == null ? null : dateSince.getTime();
    }

    public Date getPeriodEnd(){
        return dateUntil == null ? null : dateUntil.getTime();
    }

    @Override
    public String getValue() {
        // Empty display text means unset, even though the calendars always hold a time from
        // findViews.
        if(TextUtils.isEmpty(value.getText().toString())){
            return null;
        }else {
            StringBuilder sb = new StringBuilder(formatDate(dateSince.getTime()));
            if (dateUntil != null)
                sb.append("#").append(formatDate(dateUntil.getTime()));

            return sb.toString();
        }
    }

    @Override
    public boolean isReadOnly() {
        return !value.isEnabled();
    }

    @Override
    public void onClick(View v) {
        String val = getValue();
        boolean valExists = val != null;
        // -1 marks an absent start, end, max or min for the dialog; single-date mode also hides
        // the second half.
        long startMs = valExists ? dateSince.getTimeInMillis() : -1;
        long endMs = valExists && dateUntil != null ? dateUntil.getTimeInMillis() : -1;
        long maxValueMs = endDate != null ? TimeUtils.toMillis(endDate) : -1;
        long minValueMs = startDate != null ? TimeUtils.toMillis(startDate) : -1;
        boolean hideDay = hideDayForPeriod;
        boolean hideSecondHalf = dateUntil == null;
        boolean addClearButton = true;
        RangePickerDialog dialog = new RangePickerDialog();
        // The callback is this control, so a selection returns through onDateSet.
        dialog.callback = this;
        Bundle args = new Bundle(4);
        args.putBoolean("KEY_HIDE_DAY", hideDay);
        args.putBoolean("KEY_HIDE_SECOND_HALF", hideSecondHalf);
        args.putBoolean("KEY_CLEAR_BUTTON", addClearButton);
        args.putLong("KEY_START_MS", startMs);
        args.putLong("KEY_END_MS", endMs);
        args.putLong("KEY_MAX_DATE", maxValueMs);
        args.putLong("KEY_MIN_DATE", minValueMs);
        dialog.setArguments(args);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        dialog.show(fragment.getChildFragmentManager(), "up");
    }

    @Override
    public void onDateSet(String name, long startDate, long endDate) {
        value.setText(name);
        // The label is shown only when a non-empty period name came back.
        this.name.setVisibility(TextUtils.isEmpty(name) ? INVISIBLE : VISIBLE);
        dateSince.setTimeInMillis(startDate);
        if(dateUntil != null)
            dateUntil.setTimeInMillis(endDate);
        // The change event fires before the external listener is told.
        onChangeEvent();

        if(listener != null){
            listener.onDateSet(name, startDate, endDate);
        }
    }

    public final Date parseDate(String dateText){
        Date res = null;
        // A parse failure is printed and yields null; empty text yields null in the first two
        // branches.
        if (SERVER_FORMAT != null) {
            if (!TextUtils.isEmpty(dateText)) {
                try {
                    res = SERVER_FORMAT.parse(dateText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (hideDayForPeriod) {
            if (!TextUtils.isEmpty(dateText)) {
                try {
                    res = TimeUtils.SERVER_MONTH_FORMAT.parse(dateText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else {
            res = TimeUtils.parseServerDate(dateText);
        }

        return res;
    }

    public void setDates(Date fromDate, Date toDate){
        // Both dates are required or nothing changes; in single-date mode toDate is not stored but
        // still goes to the listener.
        if (fromDate != null && toDate != null) {
            dateSince.setTimeInMillis(fromDate.getTime());
            if (dateUntil != null)
                dateUntil.setTimeInMillis(toDate.getTime());
            String formattedDate = RangePickerDialog.getNameForPeriod(getContext(), hideDayForPeriod,
                    dateSince, dateUntil);
            value.setText(formattedDate);
            name.setVisibility(TextUtils.isEmpty(formattedDate) ? INVISIBLE : VISIBLE);
            onChangeEvent();

            if (listener != null) {
                listener.onDateSet(formattedDate, fromDate.getTime(), toDate.getTime());
            }
        }
    }

    @Override
    public void setDefValue(String val) {
        defValue = val;

        // Example: "A#B" gives from A and to B. A null or empty value gives a one-element array
        // holding null, so parseDate receives null.
        String[] values = val != null && !val.isEmpty() ? val.split("#") : new String[1];

        Date dateFrom = null;
        Date dateTo = null;
        if(values.length > 0){
            dateFrom = parseDate(values[0]);
        }
        if(values.length > 1){
            dateTo = parseDate(values[1]);
        }

        // A part that fails to parse leaves that calendar's previous time.
        if(dateSince != null && dateFrom != null)
            dateSince.setTime(dateFrom);
        if(dateUntil != null && dateTo != null)
            dateUntil.setTime(dateTo);

        // Without a start date only the label is hidden; the displayed text is not cleared.
        if(dateFrom != null) {
            value.setText(RangePickerDialog.getNameForPeriod(getContext(), hideDayForPeriod, dateSince, dateUntil));
            name.setVisibility(VISIBLE);
        }else {
            name.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setField(Field f){
        // For DATE fields, "dd.MM.yyyy" keeps days while "MM.yyyy" switches to month mode;
        // Locale.ENGLISH fixes parsing and formatting of month names.
        if(f.getType() == Field.Type.DATE){
            dateUntil = null;//without end period
            hideDayForPeriod = true;
            String pattern = f.getDateFormat();

            if(!TextUtils.isEmpty(pattern)) {
                hideDayForPeriod = !pattern.contains("dd");

                SERVER_FORMAT = new SimpleDateFormat(pattern, Locale.ENGLISH);
            }
            value.setHint(f.getName());
        }

        super.setField(f);

        // If a validator type repeats, the last one wins.
        if(validators != null){
            for (Validator v : validators) {
                if(v.getType() == Validator.ValidatorType.MAXVALUE){
                    endDate = v.getValue();
                }

                if(v.getType() == Validator.ValidatorType.MINVALUE){
                    startDate = v.getValue();
                }
            }
        }
    }

    public void setListener(RangePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        value.setEnabled(!readOnly);
        // Clicks are disabled by clearing both the listener and clickability.
        container.setOnClickListener(readOnly ? null : this);
        container.setClickable(!readOnly);
        findViewById(R.id.calendar_btn).setVisibility(readOnly ? GONE : VISIBLE);
        if(divider != null){
            divider.setVisibility(readOnly ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean validate() {
        if(!checkValidators()){
            return true;
        }
        String value = getValue();

        // Validator errors come first; then a reversed range shows the no_objects string; true is
        // returned only when neither applies.
        String error = Validator.validate(getContext(), validators, value, Field.Type.DATE, false);
        if(!TextUtils.isEmpty(error)){
            showError(error);
        }else if(value != null && dateUntil != null && dateUntil.before(dateSince)){
            showError(getContext().getString(R.string.no_objects));
        }else {
            hideError(false);
            return true;
        }

        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.form_date;
    }
}
