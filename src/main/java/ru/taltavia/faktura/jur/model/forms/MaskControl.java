/*
 * A masked form field whose value is the raw text without the mask. findViews swaps the inherited
 * input layout for a masked one, and setField then sets the input type, the hint, the '_'
 * placeholder and the mask. Gaining focus records the value and shows the mask if nothing is
 * typed. Losing focus compares against that record, so the change event fires once per editing
 * session. setValue strips formatting and a leading phone prefix before setting the text, so
 * findViews must run before setField or setValue.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.taltavia.faktura.jur.utils.AnimUtilsKt;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Arrays;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.view.MaskedEditText;

public class MaskControl extends ValidateControl implements View.OnFocusChangeListener {


    public TextInputLayout inputLayout;
    public MaskedEditText value;

    /**
     * Raw value captured on focus gain; null means no pending focus session, so
     * changeEventOnFocusLosing fires nothing.
     */
    private String oldValue;

    public MaskControl(Context context) {
        super(context, null, 0);
    }

    @Override
    public boolean changeEventOnFocusLosing() {
        // The change event fires only when the value differs from the focus-time snapshot;
        // otherwise the accent is removed and the snapshot cleared.
        if(oldValue != null && !oldValue.equals(getValue())){
            return onChangeEvent();
        }else {
            hideAccent();
            oldValue = null;
            return false;
        }
    }

    @Override
    public void findViews() {
        //remove old and add new input layout
        ViewGroup container = findViewById(R.id.container);
        // The base layout brings its own value_input_layout, so it is removed first and the
        // lookups below resolve to the masked layout inflated into the same container.
        container.removeView(findViewById(R.id.value_input_layout));
        LayoutInflater.from(getContext()).inflate(R.layout.form_masked_input_layout, container);

        inputLayout = findViewById(R.id.value_input_layout);
        value = findViewById(R.id.value);

        // The inflated layout is constrained top and left to the parent (id 0) and right to the
        // postfix view.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) inputLayout.getLayoutParams();
        lp.topToTop = 0;
        lp.leftToLeft = 0;
        lp.rightToLeft = R.id.postfix;
    }

    @Override
    public String getDisplayValue() {
        return value.getRawText();
    }

    @Override
    public View getFocusableView() {
        return value;
    }

    @Override
    public String getValue() {
        return value.getRawText();
    }

    @Override
    public boolean isChildrenFocusable() {
        return value.isFocusable() && value.isEnabled();
    }

    @Override
    public boolean isChildrenFocused() {
        return value.isFocused();
    }

    @Override
    public boolean isReadOnly() {
        return !value.isEnabled();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //nothing entered yet: show the mask while focused, clear it otherwise
        boolean empty = true;
        // The field counts as empty when every slot of rawText still holds the placeholder, e.g.
        // all '_' after setField.
        for (char c : value.rawText) {
            if (c != value.charRepresentation) {
                empty = false;
                break;
            }
        }
        if (empty) {
            // All three editing flags are true only for the duration of setText and are cleared
            // right after.
            value.editingBefore = true;
            value.editingOnChanged = true;
            value.editingAfter = true;
            if (hasFocus) {
                // A focused empty field shows the blank mask; an unfocused one gets no text, so
                // the layout's hint shows instead.
                value.setText(value.makeMaskedText());
            } else {
                value.setText(null);
            }
            value.editingBefore = false;
            value.editingOnChanged = false;
            value.editingAfter = false;
        }

        if (hasFocus) {
            //request first position without any digit
            value.selection = value.findFirstEmptyMaskPosition();
        }

        if (hasFocus) {
            setImeOptions(value);
            setAccent();

            // This snapshot is what changeEventOnFocusLosing compares against; an empty value also
            // fades the field in over 300 ms.
            oldValue = getValue();
            if (TextUtils.isEmpty(oldValue))
                AnimUtilsKt.appearWithAnimationAlpha(value, 300);
        } else {
            changeEventOnFocusLosing();
        }
    }

    @Override
    public void setDefValue(String defValue) {
        // The default is always stored, but a null or empty one leaves the current text untouched.
        this.defValue = defValue;
        if(!TextUtils.isEmpty(defValue)) {
            setValue(defValue);
        }
    }

    @Override
    public void setField(Field f) {
        // Only PHONE and DIGIT change the keyboard type; other field types keep the layout's input
        // type.
        if (f.getInputType() == Field.InputType.PHONE) {
            value.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (f.getInputType() == Field.InputType.DIGIT) {
            value.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        inputLayout.setHint(f.getName());
        super.setField(f);
        // The placeholder must be '_' before the mask is set, since the emptiness check in
        // onFocusChange compares rawText against it.
        value.setCharRepresentation('_');
        value.setMask(f.getMask());
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        if(readOnly){
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            value.setEnabled(false);
        }else {
            value.setEnabled(true);
            // The focus listener is attached only when editable; read-only mode also hides the
            // divider.
            value.setOnFocusChangeListener(this);
        }
    }

    public void setValue(String v) {
        // Clearing rawText to placeholders first keeps digits from a previous value from
        // surviving.
        Arrays.fill(value.rawText, value.charRepresentation);
        if (TextUtils.isEmpty(v)) {
            value.editingBefore = true;
            value.editingOnChanged = true;
            value.editingAfter = true;
            value.setText(value.isFocused() ? value.makeMaskedText() : null);
            value.editingBefore = false;
            value.editingOnChanged = false;
            value.editingAfter = false;
            return;
        }

        // Only digits and '+' are kept. Example: "+7 (912) 345-67-89" becomes "+79123456789", then
        // "9123456789".
        v = v.replaceAll("[^\\d+]", "");

        if(v.startsWith("+7")){
            v = v.substring(2);
        }else if(v.startsWith("8") && v.length() > 10){
            v = v.substring(1);
        }

        value.setText(v);

        // While focused, the change event is left to focus loss.
        if(!value.isFocused())
            onChangeEvent();
    }

    @Override
    public boolean validate() {
        String err = null;
        if (checkValidators()) {
            // Validation always uses the MOBILEBOX type on the raw value, whatever the field's own
            // type.
            err = Validator.validate(getContext(), validators, getValue(), Field.Type.MOBILEBOX, false);

            if(!TextUtils.isEmpty(err)){
                showError(err);
                return false;
            }
        }

        hideError(value.hasFocus());
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.form_edit_text;
    }
}
