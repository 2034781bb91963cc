/*
 * Form control that builds one radio button per SelectItem of its field and returns the checked
 * item's id as value and its name as display value. setField inflates the buttons and tags each
 * with its item. onFormCreated then checks the button whose item id equals the default, or the
 * first one when there is no default. Each change of the checked button applies the item's
 * SelectActions to the FormFragment's layout, then clears the error and fires onChangeEvent.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.FormFragment;

public class RadiobuttonControl extends ValidateControl {

    /**
     * Public because ControlTask kind 0 reaches it to check the first button.
     */
    public RadioGroup radioGroup;

    public RadiobuttonControl(Context context) {
        super(context, null, 0);
    }

    @Override
    public int getLayout() {
        return R.layout.form_radiobutton;
    }

    @Override
    public void findViews() {
        radioGroup = findViewById(R.id.radio_group);

        // apply the selected item's visibility actions and report the change
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            SelectItem selected = getSelectedTag();
            if (selected instanceof SelectActionItem
                    && fragment instanceof FormFragment) {
                ArrayList<SelectAction> actions = ((SelectActionItem) selected).actions;
                if (actions != null) {
                    for (SelectAction action : actions) {
                        ((FormFragment) fragment).formLayout.setFieldVisibilityAction(action);
                    }
                }
            }
            hideError(false);
            onChangeEvent();
        });
    }

    @Override
    public @Nullable
    String getDisplayValue() {
        SelectItem selected = getSelectedTag();
        return selected != null ? selected.name : null;
    }

    @Override
    public View getFocusableView() {
        return radioGroup;
    }

    @Override
    public String getValue() {
        SelectItem selected = getSelectedTag();
        return selected != null ? selected.id : null;
    }

    @Override
    public boolean isReadOnly() {
        return !radioGroup.isEnabled();
    }

    @Override
    public void onFormCreated() {
        // Only null counts as no default; a non-null value that matches no item id leaves every
        // button unchecked.
        if (defValue == null) {
            if (radioGroup.getChildCount() > 0) {
                // without a default value the first option gets checked
                post(() -> radioGroup.check(radioGroup.getChildAt(0).getId()));
            }
            return;
        }

        for (int index = 0; index < radioGroup.getChildCount(); index++) {
            View radioButton = radioGroup.getChildAt(index);
            // The item stored by setField; buttons without one are skipped.
            SelectItem item = (SelectItem) radioButton.getTag(R.id.tag_position);
            if (item != null && defValue.equals(item.id)) {
                radioGroup.check(radioButton.getId());
                break;
            }
        }
    }

    @Override
    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    @Override
    public void setField(Field field) {
        super.setField(field);
        ArrayList<SelectItem> values = field.values;
        if (values != null) {
            for (SelectItem item : values) {
                // Inflating with radioGroup as parent attaches the item, so the last child is the
                // button just added.
                inflate(getContext(), R.layout.form_radiobutton_item, radioGroup);
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(radioGroup.getChildCount() - 1);
                // A fresh id lets RadioGroup track the check and lets getSelectedTag find the
                // button again.
                radioButton.setId(generateViewId());
                radioButton.setText(item.name);
                radioButton.setTag(R.id.tag_position, item);
                // Copies the group's enabled state so buttons added after setReadOnly match it.
                radioButton.setEnabled(radioGroup.isEnabled());
            }
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // The group's enabled flag is what isReadOnly reports; each child is disabled too, since
        // setEnabled on a ViewGroup does not reach its children.
        radioGroup.setEnabled(!readOnly);
        for (int index = 0; index < radioGroup.getChildCount(); index++) {
            radioGroup.getChildAt(index).setEnabled(!readOnly);
        }
    }

    @Override
    public boolean validate() {
        String error = null;
        if (checkValidators()) {
            // getValue is null when nothing is checked, which the validators see as an empty
            // value; an empty or null result means valid.
            error = Validator.validate(getContext(), validators, getValue(), Field.Type.RADIOBUTTON, false);
        }
        if (TextUtils.isEmpty(error)) {
            hideError(false);
            return true;
        } else {
            showError(error);
            return false;
        }
    }

    private SelectItem getSelectedTag() {
        // With nothing checked the id is -1 (View.NO_ID), findViewById returns null, and so does
        // this method.
        View rButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        return rButton != null ? (SelectItem) rButton.getTag(R.id.tag_position) : null;
    }

}
