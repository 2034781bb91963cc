/*
 * A form row that shows the field name and an action button. For the SEARCH action a click opens
 * SearchItemFragment, and a chosen item comes back through updateValue. The item goes to the
 * server as a JSON object with its id, plus its display name for contragent search. getValue stays
 * null and validation always passes.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import ru.taltavia.faktura.jur.model.SearchType;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.SearchItemFragment;

public class ButtonControl extends ValidateControl {
	private TextView title;
	private ImageButton actionButton;
	private ACTION_TYPE actionType;
	private String action;
	private String hint;
	private SearchType searchType;
	private SelectItem selectItem;
	private Boolean isNewItemMode;
	private boolean isNewItemSelected;

	public ButtonControl(Context context) {
		super(context, null, 0);
	}

	@Override
	public String getDisplayValue() {
		return title.getText().toString();
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setDefValue(String value) {
		//do nothing
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		//do nothing
	}

	@Override
	public void findViews() {
		title = findViewById(R.id.title);
		actionButton = findViewById(R.id.action_btn);
	}

	@Override
	public void setField(Field field) {
		super.setField(field);
		action = field.getAction();
		// valueOf throws IllegalArgumentException for any action type other than SEARCH, and
		// NullPointerException for null.
		actionType = ACTION_TYPE.valueOf(field.getActionType());
		title.setText(field.getName());
		// Only the contragent search button gets a hint, a search type and a catalog icon; for
		// other keys both stay null and are passed as null to the search screen.
		if ("contragentSearchButton".equals(field.getRequestKey())) {
			hint = getResources().getString(R.string.form_contractor_search_hint);
			searchType = SearchType.CONTRAGENT;
			actionButton.setImageResource(R.drawable.ic_catalog);
		}
		actionButton.setVisibility(VISIBLE);
		// Class id 0 makes ClickDispatcher route the click to onActionClick.
		actionButton.setOnClickListener(new ClickDispatcher(this, 0));
	}

	@Override
	public int getLayout() {
		return R.layout.form_title;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public View getFocusableView() {
		return actionButton;
	}

	public static void onActionClick(ButtonControl control, View view) {
		// Other action types do nothing on click.
		if (control.actionType == ACTION_TYPE.SEARCH) {
			SearchItemFragment fragment = SearchItemFragment.newInstance(control.action, control.hint, control.searchType, control.getId());
			control.fragment.innerClick(fragment);
		}
	}

	public void updateValue(SelectItem item) {
		selectItem = item;
		// After this call the two flags are always opposite: null means new item mode, and a real
		// item means an item was selected. isNewItemMode stays null until the first call.
		isNewItemMode = (item == null);
		isNewItemSelected = (item != null);
		onChangeEvent();
	}

	public enum ACTION_TYPE {
		SEARCH
	}

	@Override
	public FieldToServer createFieldToServer() {
		String reqKey = getReqKey();
		String fake = getFakeServerValue();
		// No field is sent when the request key or the JSON is empty, for example before any item
		// is chosen.
		return TextUtils.isEmpty(reqKey) || TextUtils.isEmpty(fake) ? null : new FieldToServer(reqKey, fake);
	}

	@Override
	public String getFakeServerValue() {
		if (selectItem == null) {
			return null;
		}
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("id", selectItem.id);
		// Example: id "42" gives {"id":"42"}, and for contragent search the item's display name is
		// added as "name".
		if ((actionType == ACTION_TYPE.SEARCH) && (searchType == SearchType.CONTRAGENT)) {
			jsonObject.addProperty("name", selectItem.getDisplayName(getContext()));
		}
		return jsonObject.toString();
	}

	public Boolean isNewItemMode() {
		return isNewItemMode;
	}

	public boolean isNewItemSelected() {
		return isNewItemSelected;
	}
}
