/*
 * Clickable text box that opens a search screen for the field's lookup URL and keeps the picked
 * result. The chosen item's id lives in the value view's tag_req_key tag and its display text in
 * the view, and getValue and getFakeServerValue read both back. Results arrive through two
 * updateValue overloads: one for a found SelectItem, one for typed free text, which makes the raw
 * text the server value. For contragent lookups the server value is a JSON object with id and
 * name, or the whole item as Gson JSON when it is not an existing contragent.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ru.taltavia.faktura.jur.model.SearchType;
import ru.taltavia.faktura.jur.model.SelectContragentItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.SearchContragentFragment;
import ru.taltavia.faktura.jur.ui.fragment.SearchItemFragment;

public class SearchItemControl extends ClickableTextboxControl {

    /**
     * Lookup method from setField; SearchType.getByUrl and getType derive the search type and item
     * class from it.
     */
    private String url;

    private SelectItem selectItem;
    private SelectItem defaultEntry;
    private String searchPayeeResultType;
    /**
     * Null until the first updateValue call, then true for a null item or typed text;
     * isNewItemModeSet treats null as false.
     */
    private Boolean isNewItemMode;
    private boolean isNewItemSelected;
    /**
     * True only while updateValue fires onChangeEvent on an unfocused view, so validate passes
     * during that event.
     */
    private boolean skipValidation;
    /**
     * Set by the text overload of updateValue, cleared by the item overload; decides whether the
     * raw text is sent.
     */
    private boolean useRawValue;

    public SearchItemControl(Context context) {
        super(context);
    }

    @Override
    public @Nullable
    FieldToServer createFieldToServer() {
        String reqKey = getReqKey();
        String value = getFakeServerValue();
        if (TextUtils.isEmpty(reqKey) || TextUtils.isEmpty(value))
            return null;
        return new FieldToServer(reqKey, value);
    }

    @Override
    public @Nullable
    String getFakeServerValue() {
        // No tag means nothing picked yet. Typed text sets an empty tag, so it still continues.
        if (value.getTag(R.id.tag_req_key) == null)
            return null;
        if (useRawValue)
            return value.getText().toString();
        JsonObject result = new JsonObject();

        String selectedItem = (String) value.getTag(R.id.tag_req_key);
        // An empty id is left out of the JSON rather than sent blank.
        if (!TextUtils.isEmpty(selectedItem))
            result.addProperty("id", selectedItem);
        if (SearchType.getByUrl(url) == SearchType.CONTRAGENT) {
            SelectContragentItem contragent = (SelectContragentItem) selectItem;
            // A contragent whose result type is anything but CONTRAGENT is sent whole as Gson
            // JSON. An existing one, or no item, yields {"id":…, "name":…}.
            boolean isNewItemProcess = contragent != null && contragent.getSearchResultType() != SelectContragentItem.RESULT_TYPE.CONTRAGENT;
            if (isNewItemProcess) {
                return new Gson().toJson(contragent, SelectContragentItem.class);
            } else {
                // With no picked item, such as after setDefValue, the name comes from the shown
                // text.
                String name = (selectItem == null) ? value.getText().toString() : selectItem.getDisplayName(getContext());
                result.addProperty("name", name);
            }
        }
        return result.toString();
    }

    public String getSearchPayeeResultType() {
        return searchPayeeResultType;
    }

    public String getValue() {
        String result = ((String) value.getTag(R.id.tag_req_key));
        // Untagged text, such as typed input before any pick, is returned as is.
        if (result == null)
            result = value.getText().toString();
        return result;
    }

    public Boolean isNewItemMode() {
        return isNewItemMode;
    }

    public boolean isNewItemModeSet() {
        return isNewItemMode != null && isNewItemMode;
    }

    public boolean isNewItemSelected() {
        return isNewItemSelected;
    }

    @Override
    public void onClick(View v) {
        // The payee-by-INN key opens the contragent search with the URL, the hint under "n" and
        // this control's id. Every other key opens the generic item search for the URL's search
        // type.
        if ("payeeSearchByInn".equals(getReqKey())) {
            SearchContragentFragment searchFragment = new SearchContragentFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putString("n", getHint());
            args.putInt("controlId", getId());
            searchFragment.setArguments(args);
            searchFragment.setPageNameExtra("search-contractors-payment-page", null);
            fragment.innerClick(searchFragment);
        } else {
            SearchType searchType = SearchType.getByUrl(url);
            fragment.innerClick(SearchItemFragment.newInstance(url, getHint(), searchType, getId()));
        }
    }

    @Override
    public void setDefValue(String defValue) {
        this.defValue = defValue;
        // A defaultEntry from the field wins over defValue. Otherwise defValue is parsed as JSON
        // into the class SearchType.getType(url) names, and a null result leaves the view
        // unchanged.
        if (defaultEntry != null) {
            value.setTag(R.id.tag_req_key, defaultEntry.id);
            value.setText(defaultEntry.getDisplayName(getContext()));
        } else if (!TextUtils.isEmpty(defValue)) {
            defaultEntry = (SelectItem) new Gson().fromJson(defValue, SearchType.getType(url));
            if (defaultEntry != null) {
                value.setTag(R.id.tag_req_key, defaultEntry.id);
                value.setText(defaultEntry.getDisplayName(getContext()));
            }
        }
    }

    @Override
    public void setField(Field field) {
        super.setField(field);

        // setField must come before setDefValue, which needs url and defaultEntry from here.
        url = field.getLookupMethod();
        defaultEntry = field.defaultEntry;
        value.setMaxLines(4);
    }

    public void updateValue(SelectItem item) {
        selectItem = item;
        useRawValue = false;
        isNewItemMode = (item == null);
        // For a contragent this is true only for an existing contragent result; for any other item
        // it is true when the item is non-null.
        isNewItemSelected = item instanceof SelectContragentItem ?
                (((SelectContragentItem) item).getSearchResultType() == SelectContragentItem.RESULT_TYPE.CONTRAGENT) : item != null;

        if (item instanceof SelectContragentItem)
            searchPayeeResultType = ((SelectContragentItem) item).getSearchResultType().name();
        // A null item clears the tag. A null id becomes "", so getFakeServerValue still builds
        // output, just without an id.
        value.setTag(R.id.tag_req_key, (item == null) ? null : (item.id == null) ? "" : item.id);
        value.setText((item != null) ? item.getDisplayedValue(getContext()) : null);

        // Unfocused, the change is announced with validation suppressed for that event. Focused,
        // no event fires and the cursor moves to the end.
        if (!value.isFocused()) {
            skipValidation = true;
            onChangeEvent();
            skipValidation = false;
        } else
            value.setSelection(value.getText().length());
        hideError(false);
    }

    @Override
    public boolean validate() {
        return skipValidation || super.validate();
    }

    public void updateValue(String newValue) {
        isNewItemMode = true;
        isNewItemSelected = false;
        useRawValue = true;
        // An empty tag marks typed text; with useRawValue set, getFakeServerValue returns the text
        // itself.
        value.setTag(R.id.tag_req_key, "");
        value.setText(newValue);

        if (!value.isFocused()) {
            skipValidation = true;
            onChangeEvent();
            skipValidation = false;
        } else
            value.setSelection(value.getText().length());
        hideError(false);
    }
}
