/*
 * A combobox form control that lets the user pick several items at once. The picked list is kept
 * as a tag on the value text view, and the adapter, display text, value and getItems all read it
 * from there. A click opens a SelectItemFragment on the activity back stack. The picked list comes
 * back through onItemsSelected, which stores it, shows either the single name or a count summary,
 * and fires the change event.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.adapter.ComboboxAdapter;
import ru.taltavia.faktura.jur.ui.adapter.MultipleItemsViewHolder;
import ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment;

public class ComboboxMultiChoiceControl extends ComboboxControl {

	private MultipleItemsViewHolder viewHolder;

	public ComboboxMultiChoiceControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayout() {
		return R.layout.form_multi_spinner;
	}

	@Override
	public void findViews() {
		super.findViews();

		// The whole container opens the picker, not only the value text. The holder draws the
		// summary for several items inside it.
		View multiItemsContainer = findViewById(R.id.multi_items_container);
		viewHolder = new MultipleItemsViewHolder(multiItemsContainer);
		multiItemsContainer.setOnClickListener(this);
	}

	@Override
	public SelectItemFragment.AdapterWithSelectedItems<SelectItem> getAdapter(SelectItemFragment<SelectItem> dialog) {
		// When nothing has been picked yet, an empty list is passed instead, so the adapter always
		// gets a list to mark.
		List<SelectItem> selectedItems = (List<SelectItem>) value.getTag(R.id.tag_position);
		if (selectedItems == null) selectedItems = new ArrayList<>();

		return new ComboboxAdapter(getContext(), valueRows, selectedItems, dialog);
	}

	@Override
	public String getDisplayValue() {
		List<SelectItem> selectedItems = (List<SelectItem>) value.getTag(R.id.tag_position);
		if (selectedItems == null) return null;
		// One item gives its own name. Three items give the plural string filled with 3. An empty
		// list gives the plural form for 0.
		if (selectedItems.size() == 1) {
			return selectedItems.get(0).name;
		} else {
			return getContext().getResources().getQuantityString(R.plurals.filter_statuses_selected, selectedItems.size(), selectedItems.size());
		}
	}

	public List<SelectItem> getItems() {
		return (List<SelectItem>) value.getTag(R.id.tag_position);
	}

	@Override
	public String getValue() {
		List<SelectItem> selectedItems = (List<SelectItem>) value.getTag(R.id.tag_position);
		return selectedItems == null ? null : selectedItems.toString();
	}

	@Override
	public void onClick(View v) {
		BaseActivity activity = (BaseActivity) fragment.getActivity();
		if (activity != null) {
			activity.addToBackStack(SelectItemFragment.newInstance(fieldName, this.getId(), true), null);
		}
	}

	@Override
	public void onItemsSelected(List<SelectItem> selectedItems) {
		value.setTag(R.id.tag_position, selectedItems);
		// One item shows its name in the value text. Several items hide the value text and show a
		// count summary instead. An empty or null list clears the text and hides the summary.
		if (selectedItems != null && !selectedItems.isEmpty()) {
			if (selectedItems.size() == 1) {
				value.setVisibility(VISIBLE);
				value.setText(selectedItems.get(0).name);
				viewHolder.hideData();
			} else {
				value.setVisibility(GONE);
				viewHolder.setData(R.string.card_status_title, R.plurals.filter_statuses_selected, selectedItems.size());
			}
		} else {
			value.setVisibility(VISIBLE);
			value.setText(null);
			viewHolder.hideData();
		}
		// An empty list still clears the error hint; only null leaves the hint as it is.
		if (selectedItems != null) {
			error.setErrorHint(null);
		}

		onChangeEvent();
	}

	@Override
	public void onItemSelected(SelectItem item) {
		// After the parent handles the single choice, the stored list and the summary are cleared,
		// so later reads see no multi-selection.
		super.onItemSelected(item);
		viewHolder.hideData();
		value.setVisibility(VISIBLE);
		value.setTag(R.id.tag_position, null);
	}

}
