/*
 * Checks a form field's string value against a list of validation rules and returns the first
 * error text, or null when every applicable rule passes. validate walks the rules in list order
 * and uses the field type to decide which rules apply: REQUIRED skips checkboxes, length and value
 * rules need a text-like type, and value bounds also need a numeric field. A rule's own message
 * wins; otherwise validate uses a localized default from resources, some with the bound filled in.
 * Rules travel between components as Parcelables, written and read in a fixed field order.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.PatternSyntaxException;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class Validator implements Parcelable {

    /**
     * Rebuilds validators from a parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Validator> CREATOR = new Parcelable.Creator() {
        @Override
        public Validator createFromParcel(Parcel in) {
            return new Validator(in);
        }

        @Override
        public Validator[] newArray(int size) {
            return new Validator[size];
        }
    };
    /**
     * Shared REQUIRED rule with no value or message, so its error falls back to the default
     * empty-field text.
     */
    public static final Validator REQUIRED_VALIDATOR = new Validator(ValidatorType.REQUIRED);
    private ValidatorType type;
    /**
     * Rule argument as a string: a regular expression for REGEXP, a number for the length and
     * value bounds.
     */
    private String value;
    /**
     * Custom error text; when it is empty, validate uses a resource default instead.
     */
    private String message;

    public Validator(ValidatorType type) {
        this.type = type;
    }

    public Validator(ValidatorType type, String value, String message) {
        this.type = type;
        this.value = value;
        this.message = message;
    }

    /**
     * Returns the first rule of the given type in list order, or null when none matches.
     */
    public static Validator getByType(ValidatorType type, List<Validator> list) {
        for (Validator validator : list) {
            if (validator.type == type) {
                return validator;
            }
        }
        return null;
    }

    public static String getRequiredMessage(String message, Context c) {
        if (TextUtils.isEmpty(message)) {
            return c.getString(R.string.empty_field);
        }
        return message;
    }

    /**
     * Stops at the first failing rule, so earlier rules in the list take precedence and later
     * failures are not reported; digitsOnly turns a plain text field into a numeric one for the
     * value bounds.
     */
    public static String validate(Context c, List<Validator> validators, String value, Field.Type fldType, boolean digitsOnly) {
        if (fldType == null || validators == null || validators.isEmpty()) {
            return null;
        }

        // A checkbox value is not a single string, so REQUIRED is checked only for the other
        // types.
        boolean singleValue = fldType != Field.Type.CHECKBOX;
        boolean text = fldType == Field.Type.TEXTBOX || fldType == Field.Type.MEMO || fldType == Field.Type.TEXT || fldType == Field.Type.CURRENCYBOX
                || fldType == Field.Type.COUNTERBOX;
        // MINVALUE and MAXVALUE fire only for these numeric text fields; other text types skip
        // them even when the input parses.
        boolean number = text && (digitsOnly || fldType == Field.Type.CURRENCYBOX || fldType == Field.Type.COUNTERBOX);
        // REGEXP applies to every text type plus MOBILEBOX.
        boolean mobile = text || fldType == Field.Type.MOBILEBOX;
        for (Validator v : validators) {
            switch (v.type) {
                case SPECIFIC:
                    if (!TextUtils.isEmpty(null)) {
                        return null;
                    }
                    break;
                case REQUIRED:
                    if (singleValue && TextUtils.isEmpty(value)) {
                        return getRequiredMessage(v.message, c);
                    }
                    break;
                case REGEXP:
                    if (mobile) {
                        // Null is matched as an empty string, so a pattern that needs at least one
                        // character rejects a missing value even without REQUIRED.
                        if (value == null) {
                            value = "";
                        }
                        // An invalid pattern throws PatternSyntaxException, which is swallowed, so
                        // that rule is skipped rather than failing the field.
                        try {
                            // String.matches needs the whole value to match: the pattern [0-9]{3}
                            // accepts "123" but not "1234".
                            if (!value.matches(v.value)) {
                                return TextUtils.isEmpty(v.message) ? c.getString(R.string.check_value) : v.message;
                            }
                        } catch (PatternSyntaxException ignore) {
                        }
                    }
                    break;
                case MINLENGTH:
                    if (text) {
                        // When the bound comes out as Integer.MIN_VALUE, no length is shorter and
                        // only null fails; with bound 3, "ab" (length 2) fails and gets the
                        // default text with 3 filled in.
                        int minLength = NumberUtils.parseInt(v.value, Integer.MIN_VALUE);
                        // Unlike MAXLENGTH, a null value fails here even if the field is not
                        // REQUIRED.
                        if (value == null || value.length() < minLength) {
                            return TextUtils.isEmpty(v.message)
                                    ? c.getString(R.string.length_should_not_be_less_then, minLength)
                                    : v.message;
                        }
                    }
                    break;
                case MAXLENGTH:
                    if (text) {
                        int maxLength = NumberUtils.parseInt(v.value, Integer.MAX_VALUE);
                        // Null passes; with bound 5, "abcdef" (length 6) fails.
                        if (value != null && value.length() > maxLength) {
                            return TextUtils.isEmpty(v.message)
                                    ? c.getString(R.string.length_should_be_less_then, maxLength)
                                    : v.message;
                        }
                    }
                    break;
                case MINVALUE:
                    if (text) {
                        // With bound "10" and input "9.5", 9.5 < 10, so the default error shows
                        // NumberUtils.formatSum(10).
                        double minValue = NumberUtils.parseDouble(v.value, -Double.MAX_VALUE);
                        Double doubleValue = null;
                        if (value != null) {
                            try {
                                // Input that is not a number leaves doubleValue null, and the
                                // bound check is skipped rather than reported; "NaN" parses but
                                // compares false, so it passes too.
                                doubleValue = Double.parseDouble(value);
                            } catch (NumberFormatException ignore) {
                            }
                        }
                        if (number && doubleValue != null && doubleValue < minValue) {
                            return TextUtils.isEmpty(v.message)
                                    ? c.getString(R.string.value_should_not_be_less_then, NumberUtils.formatSum(minValue))
                                    : v.message;
                        }
                    }
                    break;
                case MAXVALUE:
                    if (text) {
                        double maxValue = NumberUtils.parseDouble(v.value, Double.MAX_VALUE);

                        Double doubleValue = null;
                        if (value != null) {
                            try {
                                doubleValue = Double.parseDouble(value);
                            } catch (NumberFormatException ignore) {
                            }
                        }

                        // The comparison is strict: bound "100" rejects "100.01" but accepts
                        // "100".
                        if (number && doubleValue != null && doubleValue > maxValue) {
                            return TextUtils.isEmpty(v.message)
                                    ? c.getString(R.string.value_should_be_less_then, NumberUtils.formatSum(maxValue))
                                    : v.message;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    public ValidatorType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor: value, message, then the type
        // name.
        dest.writeString(value);
        dest.writeString(message);
        dest.writeString(type == null ? null : type.name());
    }

    /**
     * Reads in the same order as writeToParcel; a missing or unrecognized type name falls back to
     * REQUIRED instead of leaving type null.
     */
    protected Validator(Parcel in) {
        value = in.readString();
        message = in.readString();
        String tmpType = in.readString();
        type = ValidatorType.REQUIRED;
        if (!TextUtils.isEmpty(tmpType)) {
            for (ValidatorType t : ValidatorType.values()) {
                if (tmpType.equals(t.toString())) {
                    type = t;
                    break;
                }
            }
        }
    }

    public enum ValidatorType {REQUIRED, REGEXP, MINLENGTH, MAXLENGTH, MINVALUE, MAXVALUE, SPECIFIC}
}
