/*
 * A form checkbox whose value is the string "true" or "false" and whose display value is a
 * localized yes or no. A default value checks it when it reads as true or as a number within
 * 0.0001 of 1. Only an editable control reacts to clicks on its row and reports changes through
 * onChangeEvent.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class CheckboxControl extends ValidateControl implements Checkable {
	public CompoundButton compoundButton;
	private View container;

	public CheckboxControl(Context context) {
		super(context, null, 0);
	}

	@Override
	public String getDisplayValue() {
		return compoundButton.isChecked() ?
				getContext().getString(R.string.yes) :
				getContext().getString(R.string.no);
	}

	@Override
	public String getValue() {
		return String.valueOf(compoundButton.isChecked());
	}

	@Override
	public void setDefValue(String value) {
		defValue = value;
		if (!TextUtils.isEmpty(defValue)) {
			// Boolean.valueOf is true only for "true", ignoring case; other strings such as "1" go
			// on to the numeric check.
			boolean checked = Boolean.valueOf(defValue);
			if (!checked) {
				// a numeric value equal to 1 also means checked
				double consent = 1.0 - NumberUtils.parseDouble(defValue, 0.0);
				// Example: "1" or "1.00005" give a consent near 0 and check the box, while "0"
				// gives 1 and "2" gives -1, which both leave it unchecked.
				checked = consent >= -0.0001 && consent <= 0.0001;
			}
			// An empty default leaves the current state untouched; a non-empty one always sets it,
			// so "false" unchecks.
			compoundButton.setChecked(checked);
		}
	}

	@Override
	public boolean isReadOnly() {
		return !compoundButton.isEnabled();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		if (readOnly) {
			// Background resource 0 clears the row background.
			container.setBackgroundResource(0);
			compoundButton.setEnabled(false);
		} else {
			compoundButton.setEnabled(true);
			container.setOnClickListener(new CheckboxClickDispatcher(this, 0));
			// Making the control editable replaces any listener given through setListener, and a
			// later setListener call replaces this one, which ends the onChangeEvent calls.
			compoundButton.setOnCheckedChangeListener((buttonView, isChecked) -> onChangeEvent());
		}
	}

	@Override
	public void setChecked(boolean checked) {
		compoundButton.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return compoundButton.isChecked();
	}

	@Override
	public void toggle() {
		compoundButton.toggle();
	}

	@Override
	public void findViews() {
		container = findViewById(R.id.container);
		compoundButton = container.findViewById(R.id.value);
	}

	@Override
	public int getLayout() {
		return R.layout.form_checkbox;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public View getFocusableView() {
		return container;
	}

	public void setListener(CompoundButton.OnCheckedChangeListener listener) {
		compoundButton.setOnCheckedChangeListener(listener);
	}
}
