/*
 * Base LinearLayout for the form controls. The constructor inflates the subclass layout, finds the
 * shared name, error, divider and tooltip views, and lets the subclass find its own. It then reads
 * styled attributes for the name, a required validator and the change-event flag, all of which a
 * later setField(Field) replaces. Value changes go through onChangeEvent, which validates and
 * forwards the request key to the fragment when that fragment is a ChangeEventHost. Instance state
 * carries only the value: it is saved from getFakeServerValue, restored into defValue, and written
 * back by setDefValue in onAttachedToWindow with change events muted.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.R$styleable;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.view.ErrorTextView;
import ru.taltavia.faktura.jur.utils.UiUtils;

public abstract class ValidateControl extends LinearLayout implements Validate {

    /**
     * Null when the control has no validators; checkValidators treats null and empty the same way.
     */
    public List<Validator> validators;
    public BaseFragment fragment;
    public String defValue;
    /**
     * Passed to the host as the second argument of onChangeEvent; set from the styled attribute or
     * from the Field.
     */
    private boolean onChangeEvent;
    /**
     * Set around setDefValue on attach and around onFormCreated, so values applied in code fire no
     * change event.
     */
    private boolean ignoreChangeEvent;

    public TextView name;
    public ErrorTextView error;
    public View divider;

    public String fieldName;
    public ImageButton hintBtn;
    public TextView hint;

    public OnClickListener listener;

    public ValidateControl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValidateControl(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        // getLayout and findViews are called here, before subclass field initializers run.
        // Subclasses must return constants and should only assign fields that have no initializer.
        LayoutInflater.from(context).inflate(getLayout(), this);

        name = findViewById(R.id.name);
        error = findViewById(R.id.error);
        divider = findViewById(R.id.divider);
        hintBtn = findViewById(R.id.hint_btn);
        hint = findViewById(R.id.hint);

        findViews();

        setSaveEnabled(true);

        // Index 5 gives the field name, index 2 asks for a required validator with an optional
        // message at index 6, and index 0 turns on the change-event flag.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R$styleable.ValidateControl, defStyle, 0);
        if (name != null) {
            fieldName = typedArray.getString(5);
            if (!TextUtils.isEmpty(fieldName)) {
                name.setText(fieldName);
            }
        }

        if (typedArray.getBoolean(2, false)) {
            String requiredErrorMsg = typedArray.getString(6);

            Validator validator;
            // Without a custom message, the shared REQUIRED_VALIDATOR is reused.
            if (TextUtils.isEmpty(requiredErrorMsg)) {
                validator = Validator.REQUIRED_VALIDATOR;
            } else {
                validator = new Validator(Validator.ValidatorType.REQUIRED, null, requiredErrorMsg);
            }

            if (validators == null) {
                validators = new ArrayList<>(5);
            }

            validators.add(validator);
        }

        if (typedArray.getBoolean(0, false)) {
            onChangeEvent = true;
        }

        // Only controls created with attributes are made editable here; others keep the inflated
        // state until setField calls setReadOnly.
        if (attrs != null) {
            setReadOnly(false);
        }
        typedArray.recycle();
    }

    public boolean checkValidators() {
        // Read-only and non-visible controls skip validation.
        return validators != null && !validators.isEmpty() && !isReadOnly() && getVisibility() == VISIBLE;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        // The saved value becomes defValue and reaches the views when onAttachedToWindow calls
        // setDefValue.
        defValue = savedState.value;

        super.onRestoreInstanceState(savedState.getSuperState());
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Children are not restored from the container, so their own saved state never overrides
        // the value restored above; dispatchSaveInstanceState matches this.
        dispatchThawSelfOnly(container);
    }

    public String getFakeServerValue() {
        return getValue();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState ss = new SavedState(parcelable);
        // getFakeServerValue defaults to getValue, so a sum is saved without grouping spaces.
        ss.value = getFakeServerValue();
        return ss;
    }

    public Parcelable getViewSuperState() {
        return super.onSaveInstanceState();
    }

    public boolean stealNextAction() {
        // True only when the control's input is not focused and the host fragment claims the
        // action.
        return !isChildrenFocused() && (fragment instanceof ChangeEventHost) && ((ChangeEventHost) fragment).stealNextAction(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Consuming ACTION_UP keeps the touch from reaching the children, so the host handles a
        // tap on an unfocused control instead.
        if (ev.getAction() == MotionEvent.ACTION_UP && stealNextAction()) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    public void onAttachedToWindow() {
        // defValue is applied before the superclass attach, and the flag stops onChangeEvent from
        // firing for it.
        ignoreChangeEvent = true;
        setDefValue(defValue);
        ignoreChangeEvent = false;
        super.onAttachedToWindow();
    }

    public final void dispatchFormCreated() {
        ignoreChangeEvent = true;
        onFormCreated();
        ignoreChangeEvent = false;
    }

    public String getReqKey() {
        return (String) getTag(R.id.tag_req_key);
    }

    public void onFormCreated() {
    }

    public abstract int getLayout();

    public abstract void findViews();

    public abstract View getFocusableView();

    public boolean isChildrenFocused() {
        return false;
    }

    public abstract boolean isReadOnly();

    public abstract void setReadOnly(boolean readOnly);

    public abstract void setDefValue(String value);

    public abstract String getDisplayValue();

    public abstract String getValue();

    public boolean hasError() {
        // An error counts as present when the error view carries a non-null tag.
        return error != null && error.getTag() != null;
    }

    public void setField(final Field field) {
        // Tag keys that getReqKey and createFieldToServer read later.
        setTag(R.id.tag_req_key, field.getRequestKey());
        setTag(R.id.tag_req_group_key, field.getRequestGroupKey());

        // Applied first, so isReadOnly reflects the field from here on.
        setReadOnly(field.isReadOnly());

        if (name != null) {
            name.setText(field.getName());
            name.setVisibility(TextUtils.isEmpty(name.getText()) ? GONE : VISIBLE);
        }

        // Replaces any validators from styled attributes, including the required one.
        validators = field.getValidators();

        onChangeEvent = field.isOnChangeEvent();

        // Stored but not applied here; setDefValue runs on attach.
        defValue = field.defaultValue;
        setTooltip(field.getHint());

        // A name from XML attributes takes priority over the Field's name.
        if (fieldName == null) {
            fieldName = field.getName();
        }
    }

    public void setTooltip(String hintText) {
        if (hintBtn != null && hint != null && !TextUtils.isEmpty(hintText)) {
            hint.setText(hintText);
            hintBtn.setVisibility(VISIBLE);

            // Toggles the tooltip and scrolls it into view when shown
            listener = v -> {
                // Each click flips visibility. The scroll is posted only when the tooltip becomes
                // visible, so it runs after this click has been handled.
                hint.setVisibility(hint.getVisibility() == VISIBLE ? GONE : VISIBLE);
                if (hint.getVisibility() == VISIBLE) {
                    post(new HintVisibilityRunnable(this));
                }
            };

            hintBtn.setOnClickListener(listener);
            hint.setOnClickListener(listener);
        }
    }

    public void setName(int id) {
        if (name != null) {
            name.setText(id);
        }
    }

    public FieldToServer createFieldToServer() {
        final String key = getReqKey();
        final String value = getValue();

        // Returns null when the key or value is empty, for example for an unfilled optional field.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            return new FieldToServer(key, value);
        } else {
            return null;
        }
    }

    public boolean isChildrenFocusable() {
        return false;
    }

    public void setImeOptions(EditText editText) {
        // Requires the control to be attached to a ViewGroup parent.
        final ViewGroup parent = (ViewGroup) ValidateControl.this.getParent();
        boolean isLast = true;

        // Scans only later siblings: if none is a visible, focusable ValidateControl, the keyboard
        // shows Done; otherwise it shows Next.
        for (int i = parent.indexOfChild(ValidateControl.this) + 1; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE
                    && (child instanceof ValidateControl)
                    && ((ValidateControl) child).isChildrenFocusable()) {
                isLast = false;
                break;
            }
        }

        editText.setImeOptions(isLast ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
    }

    public boolean changeEventOnFocusLosing() {
        return false;
    }

    public void setAccent() {
        if (divider != null) {
            // Accent changes are skipped while an error is present, so the error color stays.
            if (!hasError()) {
                divider.setBackgroundColor(UiUtils.ACCENT_COLOR);
                divider.setScaleY(2);
            }
        }
    }

    public void hideAccent() {
        if (divider != null) {
            if (!hasError()) {
                divider.setBackgroundColor(UiUtils.FORM_DIVIDER_COLOR);
                divider.setScaleY(1);
            }
        }
    }

    public void showError(final String error) {
        this.error.showError(error);
        if (divider != null) {
            // Error coloring always applies, unlike the accent; hideError restores the accent or
            // the plain color depending on focus.
            divider.setBackgroundColor(UiUtils.ERROR_COLOR);
            divider.setScaleY(2);
        }
    }

    public void hideError(final boolean hasFocus) {
        this.error.hideError();
        if (divider != null) {
            divider.setBackgroundColor(hasFocus ? UiUtils.ACCENT_COLOR : UiUtils.FORM_DIVIDER_COLOR);
            divider.setScaleY(hasFocus ? 2 : 1);
        }
    }

    public boolean onChangeEvent() {

        // Returns false when muted, when validation fails, when the fragment is not a
        // ChangeEventHost, or when the host is updating the form or not added.
        if (ignoreChangeEvent) {
            return false;
        }

        if (validate()
                && (fragment instanceof ChangeEventHost)
                && !((ChangeEventHost) fragment).isUpdatingForm()
                && ((ChangeEventHost) fragment).isAdded()) {

            // The host receives the request key and this control's change flag, and its answer is
            // returned.
            return ((ChangeEventHost) fragment).onChangeEvent(getReqKey(), onChangeEvent);
        }

        return false;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public interface ChangeEventHost {

        boolean onChangeEvent(String reqKey, boolean validate);

        boolean isUpdatingForm();

        boolean isAdded();

        boolean stealNextAction(ValidateControl control);

    }

    @Override
    public boolean validateByBtn() {
        return validate();
    }

    /**
     * Parcelable holder for the control's value alongside the view's superclass state.
     */
    public static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public String value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads the string after the superclass state, in the same order that writeToParcel
            // uses.
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(value);
        }
    }
}
