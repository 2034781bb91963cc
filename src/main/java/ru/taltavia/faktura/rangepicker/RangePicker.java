/*
 * Builds a themed view that holds a RangeDatePicker and a positive button. Clicking the button
 * forwards the picker's current selection to the listener field, which the owner must assign
 * before that click. The theme comes from the rangePickerStyle attribute of the caller's context.
 */
package ru.taltavia.faktura.rangepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.rangepicker.datepicker.RangeDatePicker;
import ru.taltavia.faktura.rangepicker.utilities.PickerUtils;

public class RangePicker extends FrameLayout
		implements RangeDatePicker.OnDateChangedListener, RangeDatePicker.DatePickerValidationCallback,
		View.OnClickListener {


	public ViewGroup llMainContentHolder;
	public RangeDatePicker datePicker;
	public PickerUtils.OnDatePickedListener listener;

	public boolean datePickerSyncStateCalled;

	public View positiveButtonDP;

	/**
	 * The theme wrapper is applied before super, so the inflated layout and every view found below
	 * use the resolved picker style.
	 */
	public RangePicker(@NonNull Context context) {
		super(new ContextThemeWrapper(context, getStyleResourceId(context)),
				null, R.attr.rangePickerStyle);
		inflate(getContext(), R.layout.range_picker_view_layout, this);

		llMainContentHolder = findViewById(R.id.llMainContentHolder);
		datePicker = findViewById(R.id.datePicker);
		positiveButtonDP = findViewById(R.id.button_positive_dp);

		positiveButtonDP.setOnClickListener(this);
	}

	/**
	 * Falls back to RangePickerStyleLight when the theme does not define rangePickerStyle, and
	 * recycles the TypedArray before returning.
	 */
	@StyleRes
	private static int getStyleResourceId(@NonNull Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.rangePickerStyle});
		int style = a.getResourceId(0, R.style.RangePickerStyleLight);
		a.recycle();
		return style;
	}

	/**
	 * After the superclass restores child state, both the picker and its container are forced
	 * visible again, and the flag is set the first time this runs.
	 */
	@Override
	public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchRestoreInstanceState(container);
		datePicker.setVisibility(View.VISIBLE);
		llMainContentHolder.setVisibility(View.VISIBLE);
		if (!datePickerSyncStateCalled) {
			datePickerSyncStateCalled = true;
		}
	}

	/**
	 * Only the positive button is handled here, and it reports whatever date the picker currently
	 * holds.
	 */
	@Override
	public void onClick(View v) {
		if (v == positiveButtonDP) {
			listener.onDateSet(this, datePicker.getSelectedDate());
		}
	}
}
