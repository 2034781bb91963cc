/*
 * A checkbox that must be checked for the form to validate: validate shows an empty-field error
 * while it is unchecked, and checking the box hides that error again.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;

import ru.taltavia.faktura.jur.rostfinance.R;

public class AgreementControl extends CheckboxControl {
	public AgreementControl(Context context) {
		super(context);
	}

	@Override
	public int getLayout() {
		return R.layout.form_agreement;
	}

	@Override
	public boolean onChangeEvent() {
		boolean result = super.onChangeEvent();
		if (compoundButton.isChecked()) {
			hideError(false);
		}
		return result;
	}

	@Override
	public boolean validate() {
		if (compoundButton.isChecked()) {
			return true;
		} else {
			showError(getContext().getString(R.string.empty_field));
			return false;
		}
	}
}
