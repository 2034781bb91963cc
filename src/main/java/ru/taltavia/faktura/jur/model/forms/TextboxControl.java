/*
 * Implements the form text field on top of ValidateControl: it finds an EditText, its
 * TextInputLayout and a postfix view, then sets the input type, length limit and hint from styled
 * attributes or from a Field. Gaining focus records oldValue and formats sums with SumFormatter
 * mode 2. Losing focus formats with mode 1 and fires the change event only when the value differs
 * from oldValue. Typing runs beforeTextChanged, which counts spaces, then afterTextChanged, which
 * reformats sums and fires the change event at once when setOnChangeEventImmediately(true) was
 * called. Validation runs the Validator list and can highlight characters that a character-class
 * regexp rejects.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.taltavia.faktura.jur.utils.SumFormatter;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.taltavia.faktura.jur.R$styleable;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

/**
 * Form text field that, when it holds a sum, has its text rewritten by SumFormatter while typing and on
 * focus changes. The updating flag keeps those rewrites from re-entering the text watcher and the
 * focus logic.
 */
public class TextboxControl extends ValidateControl implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Decimal places passed to SumFormatter, changed through setRoundDecimals. This initializer
     * runs after the ValidateControl constructor returns, so the value is 2 by the time the
     * constructor body below runs.
     */
    public int roundDecimals = 2;

    /**
     * Spaces counted by the last beforeTextChanged call. Both afterTextChanged and
     * setRoundDecimals read it.
     */
    public int countSpaces;

    /**
     * findViews sets value, inputLayout and postfix during the ValidateControl constructor. These
     * fields have no initializers, so those assignments survive and the constructor body below can
     * use them.
     */
    public EditText value;
    public TextInputLayout inputLayout;
    public TextView postfix;

    public boolean sum;
    public boolean digitOnly;
    /**
     * When true, afterTextChanged fires onChangeEvent on every edit. This private flag is separate
     * from ValidateControl's flag of the same name, which is the one the host receives.
     */
    private boolean onChangeEvent;
    /**
     * Guards SumFormatter rewrites. While it is true, afterTextChanged, the focus-gain branch and
     * changeEventOnFocusLosing do nothing, so a rewrite does not re-enter them.
     */
    public boolean updating;
    /**
     * Value captured on focus gain and compared on focus loss; null means no focus session is
     * pending.
     */
    public String oldValue;

    public TextboxControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the same styled attributes as the superclass; indexes 5, 3, 1 and 4 feed the hint,
        // sum, digitOnly and the maximum length.
        TypedArray typedArrayAttrs = context.obtainStyledAttributes(attrs, R$styleable.ValidateControl, 0, 0);

        if (inputLayout != null) {
            String hint = typedArrayAttrs.getString(5);
            if (!TextUtils.isEmpty(hint)) {
                inputLayout.setHint(hint);
            }

            sum = typedArrayAttrs.getBoolean(3, false);

            digitOnly = typedArrayAttrs.getBoolean(1, false);

            // sum takes priority over digitOnly: a sum field gets decimal number input, a
            // digit-only field gets plain number input, and any other field keeps the layout's
            // input type.
            if (sum) {
                value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else if (digitOnly) {
                value.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // A zero or missing value leaves the EditText's filters untouched.
            int maxLength = typedArrayAttrs.getInt(4, 0);
            if (maxLength > 0) {
                setMaxLength(maxLength);
            }
        }

        typedArrayAttrs.recycle();
    }

    @Override
    public void setField(Field field) {
        Field.Type fieldType = field.getType();
        // The field type replaces any sum flag set from XML, but digitOnly is kept and still
        // forces number input below.
        sum = fieldType == Field.Type.SUM;

        int inputType;

        // COUNTERBOX gets the same decimal keyboard as sums but not their formatting in
        // afterTextChanged, because sum stays false for it.
        if (sum || field.getType() == Field.Type.COUNTERBOX) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (digitOnly || field.getInputType() == Field.InputType.DIGIT) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if (field.getInputType() == Field.InputType.EMAIL) {
            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                    InputType.TYPE_CLASS_TEXT;
        } else {
            // -1 marks that no type was chosen, so the layout's input type is left as it is.
            inputType = -1;
        }

        if (inputType != -1) {
            value.setInputType(inputType);
        }

        if (field.getMaxLength() > 0) {
            setMaxLength(field.getMaxLength());
        }

        if (inputLayout != null) {
            inputLayout.setHint(field.getName());
        }

        // Called after the input type and length are set. The superclass applies read-only state,
        // name, validators, change flag, default value and tooltip.
        super.setField(field);

        // Runs after super.setField, so only MULTILINE_TEXT fields may wrap, whatever the layout
        // set.
        value.setSingleLine(field.getInputType() != Field.InputType.MULTILINE_TEXT);
    }

    @Override
    public int getLayout() {
        return R.layout.form_edit_text;
    }

    @Override
    public String getDisplayValue() {
        return getValue();
    }

    @Override
    public void setDefValue(String defValue) {
        this.defValue = defValue;
        if (!TextUtils.isEmpty(defValue)) {
            // A field that is multi-line and disabled shows the value as clickable HTML instead of
            // plain text.
            if (value.getMaxLines() != 1 && !value.isEnabled()) {
                UiUtilsKt.setClickableHtmlText(value, defValue);
            } else {
                value.setText(defValue);
            }
            // The exact input-type comparison also catches COUNTERBOX fields, which get the same
            // SumFormatter.change pass as sums.
            if (sum || value.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
                SumFormatter.change(value, 1, roundDecimals);
            }
        }
    }

    @Override
    public boolean isChildrenFocusable() {
        // Other controls read this in setImeOptions to decide whether a Next action has a target.
        return getVisibility() == VISIBLE && value.isFocusable() && value.isEnabled();
    }

    @Override
    public View getFocusableView() {
        return value;
    }

    @Override
    public boolean isChildrenFocused() {
        return value.isFocused();
    }

    @Override
    public void findViews() {
        inputLayout = findViewById(R.id.value_input_layout);
        value = findViewById(R.id.value);
        postfix = findViewById(R.id.postfix);
    }

    @Override
    public boolean isReadOnly() {
        return !value.isEnabled();
    }

    @Override
    public void setReadOnly(boolean readOnly) {

        boolean enabled = !readOnly;

        // The divider is hidden for read-only fields and shown for editable ones.
        if (divider != null) {
            divider.setVisibility(enabled ? VISIBLE : GONE);
        }
        value.setFocusableInTouchMode(enabled);
        value.setEnabled(enabled);

        // Enabling removes the watcher before adding it, so repeated calls (from the constructor
        // and from setField) leave a single registration. Disabling does not remove either
        // listener.
        if (enabled) {
            value.setOnFocusChangeListener(this);
            value.removeTextChangedListener(this);
            value.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Count the spaces in the integer part, up to the decimal point
        countSpaces = 0;
        // Only spaces before the first '.' are counted, e.g. "1 234 567.5" gives 2. The count is
        // passed to SumFormatter.edit after the change.
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                countSpaces++;
            }
            if (s.charAt(i) == '.') {
                break;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Returns early for the text change made by SumFormatter.edit below, which would otherwise
        // re-enter this method.
        if (updating) {
            return;
        }
        updating = true;
        // countSpaces, taken before the keystroke, is handed to SumFormatter.edit along with the
        // current decimal places.
        if (sum) {
            SumFormatter.edit(value, roundDecimals, countSpaces);
        }
        updating = false;
        // Without the immediate flag, edits are reported only when focus leaves the field.
        if (onChangeEvent) {
            onChangeEvent();
        }
    }

    @Override
    public boolean changeEventOnFocusLosing() {
        // While a rewrite is under way this does nothing and returns false.
        if (!updating) {
            updating = true;
            // Applies the same mode 1 pass that setDefValue uses, before the comparison.
            if (sum) {
                SumFormatter.change(value, 1, roundDecimals);
            }
            updating = false;
            // The comparison uses getValue, which strips spaces, so "1234" versus "1 234" is not a
            // change. When the value differs, onChangeEvent's validate resets the divider through
            // hideError or showError, and oldValue is kept.
            if (oldValue != null && !oldValue.equals(getValue())) {
                return onChangeEvent();
            }
            // The value is unchanged, so the accent is dropped here and the focus session ends.
            hideAccent();
            oldValue = null;
        }
        return false;
    }

    public String getHint() {
        // Reads the floating hint of the input layout, not the superclass tooltip view.
        CharSequence hint = inputLayout.getHint();
        return hint == null ? null : hint.toString();
    }

    public void setMaxLength(int maxLength) {
        // Replaces every existing filter on the EditText with this single length filter.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        value.setFilters(FilterArray);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {

            // The IME action is refreshed on each focus gain, before the updating check, because
            // later siblings can be shown or hidden between focus changes.
            setImeOptions(value);

            if (updating) {
                return;
            }

            setAccent();
            updating = true;

            // Captured before mode 2 formatting, so the comparison on focus loss uses the
            // space-stripped stored form.
            oldValue = getValue();

            if (sum) {
                SumFormatter.change(value, 2, roundDecimals);
            }

            updating = false;
        } else {
            changeEventOnFocusLosing();
        }
    }

    @Override
    public String getValue() {
        String ret = value.getText().toString();

        // Sum fields display grouping spaces that are not part of the value, so "1 234.50" becomes
        // "1234.50".
        if (sum && !TextUtils.isEmpty(ret)) {
            ret = ret.replace(" ", "");
        }

        return ret;
    }

    public void setRoundDecimals(int roundDecimals) {
        // Only a real change reformats. A focused field takes the keystroke path,
        // SumFormatter.edit with the last countSpaces; an unfocused field takes the mode 1 pass.
        if (roundDecimals != this.roundDecimals) {
            this.roundDecimals = roundDecimals;
            if (value.hasFocus()) {
                SumFormatter.edit(value, this.roundDecimals, countSpaces);
            } else {
                SumFormatter.change(value, 1, this.roundDecimals);
            }
        }
    }

    @Override
    public boolean validate() {
        // The type handed to Validator follows the input state: sums become CURRENCYBOX, decimal
        // number input becomes COUNTERBOX, and anything else is TEXT. The last argument is true
        // only for plain number input.
        Field.Type type = sum ? Field.Type.CURRENCYBOX
                : value.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) ?
                Field.Type.COUNTERBOX : Field.Type.TEXT;
        String msg = null;

        // Without active validators (none at all, read-only, or not visible), msg stays null and
        // the field passes.
        if (checkValidators()) {
            msg = Validator.validate(getContext(), validators, getValue(), type, value.getInputType() == InputType.TYPE_CLASS_NUMBER);
        }

        if (TextUtils.isEmpty(msg)) {
            hideError(value.hasFocus());
            return true;
        } else {
            showError(msg);

            // Highlight characters that do not match the allowed character class
            Validator item = Validator.getByType(Validator.ValidatorType.REGEXP, validators);
            // Highlighting applies only when the regexp is one bracket class followed by * or +,
            // optionally in parentheses, such as "[0-9]+" or "([a-z]*)". Any other failure just
            // shows the error.
            boolean isRegexpValidator = item != null && item.getValue().matches("\\(?\\[.*\\](\\*|\\+)\\)?");
            if (isRegexpValidator) {
                String textToCheck = getValue();
                String textRegexp = item.getValue();
                SpannableString spannableText = new SpannableString(textToCheck);
                boolean hasRegexp = textRegexp.matches("\\(?\\[.*\\](\\*|\\+)\\)?");
                if (hasRegexp) {
                    Pattern pattern = Pattern.compile(textRegexp);
                    Matcher matcher = pattern.matcher(textToCheck);
                    int pos = 0;
                    // pos marks the end of the last non-empty match, and each gap between pos and
                    // the next match is highlighted one character at a time. Example: "12a3" with
                    // "[0-9]+" matches 0..2 and 3..4, so index 2, the "a", is highlighted. Empty
                    // matches, which * patterns produce, are skipped.
                    while (matcher.find()) {
                        String resTMP = matcher.group();
                        int first = matcher.start();
                        int last = matcher.end();
                        boolean emptyString = resTMP.isEmpty();
                        if (!emptyString) {
                            if (first - pos != 0) {
                                do {
                                    BackgroundColorSpan span = new BackgroundColorSpan(getResources().getColor(R.color.alert_color_highlight));
                                    spannableText.setSpan(span, pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    pos++;
                                } while (pos < first);
                            }
                            pos = last;
                        }
                    }
                    // Characters after the last match are highlighted too; if nothing matched, pos
                    // is still 0 and the whole text is marked.
                    int lenghtMessage = spannableText.length();
                    if (pos != lenghtMessage) {
                        do {
                            BackgroundColorSpan span = new BackgroundColorSpan(getResources().getColor(R.color.alert_color_highlight));
                            spannableText.setSpan(span, pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            pos++;
                        } while (pos < lenghtMessage);
                    }
                }
                // The EditText shows the spanned copy of getValue() in place of its current text.
                value.setText(spannableText);
                return false;
            }
            return false;
        }
    }

    public void setValue(String value) {
        // Empty input clears the text; anything else goes through setDefValue, which also formats
        // sum and decimal fields.
        if (TextUtils.isEmpty(value)) {
            this.value.setText(null);
        } else {
            setDefValue(value);
        }

        // An unfocused field reports the change at once. A focused one reports it on focus loss,
        // and its cursor moves to the end of the new text.
        if (!this.value.isFocused()) {
            onChangeEvent();
        } else {
            this.value.setSelection(this.value.getText().length());
        }
    }

    public void setOnChangeEventImmediately(boolean immediately) {
        onChangeEvent = immediately;
    }

    @Override
    public void setName(int id) {
        // The superclass writes the name view, but this override makes the resource text the input
        // layout's hint.
        inputLayout.setHint(getContext().getResources().getText(id));
    }
}
