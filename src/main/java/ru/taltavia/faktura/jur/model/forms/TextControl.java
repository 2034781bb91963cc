/*
 * Display-only text control: it renders the default value as clickable HTML through
 * UiUtilsKt.setClickableHtmlText. It returns the view's current text as both value and display
 * value. It never reports itself read-only, ignores setReadOnly and always passes validation.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class TextControl extends ValidateControl {

    private TextView value;

    public TextControl(Context context) {
        super(context, null, 0);
    }

    public int getLayout() {
        return R.layout.form_text;
    }

    @Override
    public void findViews() {
        value = findViewById(R.id.value);
    }

    @Override
    public @Nullable
    String getDisplayValue() {
        return getValue();
    }

    @Override
    public View getFocusableView() {
        return value;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    public String getValue() {
        // Returns whatever text the view currently holds, not the defValue string that was passed
        // in.
        return value.getText().toString();
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
        // A null or empty default leaves the view's existing text untouched.
        if (defValue == null || defValue.isEmpty())
            return;

        UiUtilsKt.setClickableHtmlText(value, defValue);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
    }


    @Override
    public boolean validate() {
        return true;
    }

}
