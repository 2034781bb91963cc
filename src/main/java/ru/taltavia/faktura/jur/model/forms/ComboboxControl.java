/*
 * A drop-down form field: tapping the value opens SelectItemFragment, which gets its adapter from
 * getAdapter and returns the choice through onItemSelected. The chosen SelectItem is stored as a
 * tag on the value TextView, and getDisplayValue and getValue read its name and id from there. A
 * picture item also loads its image into the icon. setField takes the rows from the field,
 * setValues replaces them and makes the control read-only with fewer than two rows, and
 * setDefValue picks the row whose id matches, ignoring case.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.jur.ui.adapter.ComboboxPictureAdapter;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;

public class ComboboxControl extends ValidateControl
		implements View.OnClickListener, SelectItemFragment.Listener<SelectItem> {
	public TextView value;
	public ImageView icon;
	private View spinner;
	public List<SelectItem> valueRows;
	private boolean isPictureType;
	private String infoUrl;

	public ComboboxControl(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	@Override
	public String getDisplayValue() {
		SelectItem item = (SelectItem) value.getTag(R.id.tag_position);
		return item != null ? item.name : null;
	}

	@Override
	public String getValue() {
		String result = null;
		// With no rows the value is null, even if an item tag is set.
		if ((valueRows != null) && (!valueRows.isEmpty())) {
			SelectItem item = (SelectItem) value.getTag(R.id.tag_position);
			if (item != null) {
				result = item.id;
			}
		}
		return result;
	}

	@Override
	public void setDefValue(String value) {
		// The default is kept even when no row matches. A matching row is selected through
		// onItemSelected, which also fires onChangeEvent.
		defValue = value;
		if ((valueRows != null)
				&& (!valueRows.isEmpty())
				&& (value != null)
				&& !value.isEmpty()) {
			for (int i = 0; i < valueRows.size(); i++) {
				SelectItem item = valueRows.get(i);
				if (value.equalsIgnoreCase(item.id)) {
					onItemSelected(item);
					break;
				}
			}
		}
	}

	@Override
	public boolean isReadOnly() {
		return !value.isEnabled();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		value.setEnabled(!readOnly);
		spinner.setVisibility(readOnly ? GONE : VISIBLE);
		if (divider != null) {
			divider.setVisibility((readOnly) ? GONE : VISIBLE);
		}
	}

	public <T extends SelectItem> void setValues(List<T> values) {
		// Example: a list of one item makes the control read-only and hides its spinner view and
		// divider; null does the same and leaves the old rows untouched.
		setReadOnly(values == null || values.size() <= 1);
		if (values == null) {
			return;
		}

		if (valueRows != null) {
			// The list is cleared in place, so it must be mutable; after setField it is
			// field.values itself, which is then cleared and refilled.
			valueRows.clear();
		} else {
			valueRows = new ArrayList<>();
		}
		valueRows.addAll(values);
	}

	@Override
	public void findViews() {
		value = findViewById(R.id.value);
		icon = findViewById(R.id.icon);
		value.setOnClickListener(this);
		spinner = findViewById(R.id.spinner);
	}

	@Override
	public int getLayout() {
		return R.layout.form_spinner;
	}

	@Override
	public void setField(Field field) {
		// Rows, info URL and picture mode are set first, so they are in place before
		// super.setField runs.
		valueRows = field.values;
		infoUrl = field.getInfoUrl();
		isPictureType = (field.getType() == Field.Type.COMBOBOX_WITH_PICTURE);
		super.setField(field);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Bundle bundle = new Bundle();
		// The parent fragment manager is told of the attachment under "controlAttached" plus the
		// field name, with this control's view id; without a fragment nothing is sent.
		bundle.putInt("id", getId());
		if (fragment != null) {
			fragment.getParentFragmentManager()
					.setFragmentResult(
							new StringBuilder("controlAttached")
									.append(fieldName).toString(),
							bundle);
		}
	}

	@Override
	public void onClick(View v) {
		BaseActivity activity = (BaseActivity) fragment.getActivity();
		// Nothing opens while the fragment has no activity.
		if (activity != null) {
			activity.addToBackStack(SelectItemFragment.newInstance(fieldName, getId(), false), null);
		}
	}

	@Override
	public View getFocusableView() {
		return value;
	}

	public boolean validate() {
		// Validators run only when checkValidators returns true; otherwise the value passes.
		String error = checkValidators() ?
				Validator.validate(getContext(), validators, getValue(), Field.Type.COMBOBOX, false) :
				null;
		if (TextUtils.isEmpty(error)) {
			hideError(false);
			return true;
		} else {
			showError(error);
			return false;
		}
	}

	@Override
	public int getTitle() {
		return R.string.select_value;
	}

	@Override
	public boolean isEmptyValueAllowed() {
		return false;
	}

	@Override
	public SelectItemFragment.AdapterWithSelectedItems<SelectItem> getAdapter(SelectItemFragment<SelectItem> fragment) {
		SelectItem item = (SelectItem) value.getTag(R.id.tag_position);
		// The adapter gets the current item so it can show it as selected.
		return isPictureType ?
				new ComboboxPictureAdapter(getContext(), valueRows, item, fragment, infoUrl) :
				new ComboboxAdapter(getContext(), valueRows, item, fragment);
	}

	@Override
	public void onItemSelected(SelectItem item) {
		value.setTag(R.id.tag_position, item);
		// A null item clears the text and the tag, and leaves the error hint as it is.
		value.setText(item != null ? item.name : null);
		if (icon != null) {
			if (item instanceof SelectPictureItem) {
				// Glide shows the default card image until the picture has loaded.
				Glide.with(getContext()).load(((SelectPictureItem) item).pictureUrl).
						placeholder(R.drawable.ic_card_default).into(icon);
				icon.setVisibility(VISIBLE);
			} else {
				icon.setVisibility(GONE);
			}
		}
		if (item != null) {
			error.setErrorHint(null);
		}
		onChangeEvent();
	}

	@Override
	public void onItemsSelected(List<SelectItem> items) {
		//ComboboxControl не поддерживает мультиселект
	}
}
