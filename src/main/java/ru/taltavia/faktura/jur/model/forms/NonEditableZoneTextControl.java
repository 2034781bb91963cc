/*
 * A text box with optional fixed text before and after the editable value, shown in separate
 * TextViews above and below it. setField reads both texts and the field name. Every focus change
 * or default value re-runs addNonEditableZone for each non-empty text. While the field is
 * unfocused and empty, that text becomes the edit's hint and its TextView is hidden; otherwise the
 * hint is cleared and the TextView shows. The hint button is moved onto the preceding label's
 * action button.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.taltavia.faktura.jur.rostfinance.R;

public class NonEditableZoneTextControl extends TextboxControl {

    /**
     * The field name, shown in hintTitle on each zone refresh; setName replaces it from a
     * resource.
     */
    private String hint;
    private String nonEditableTextAtTheStart;
    private String nonEditableTextAtTheEnd;

    /**
     * The preceding label view, whose action_btn takes over this control's hint button; may be
     * null.
     */
    private View previousLabel;
    private TextView hintTitle, nonEditableTopTextView, nonEditableBottomTextView;

    public NonEditableZoneTextControl(Context context, View previousLabel) {
        super(context, null);
        this.previousLabel = previousLabel;
    }

    public final void addNonEditableZone(boolean focused, TextView textview, String text){
        // Example: unfocused with empty text, the hint becomes the fixed text and the TextView is
        // GONE. Once focused or typed into, the hint is null and the TextView is VISIBLE.
        value.setHint(!focused && TextUtils.isEmpty(value.getText()) ? text : null);
        hintTitle.setText(hint);
        textview.setVisibility(!TextUtils.isEmpty(text) && TextUtils.isEmpty(value.getHint()) ? View.VISIBLE : View.GONE);
        textview.setText(text);
    }

    @Override
    public void findViews() {
        // The base lookups are not called; only this layout's ids are fetched.
        value = findViewById(R.id.value);
        postfix = findViewById(R.id.postfix);
        hintTitle = findViewById(R.id.hint_title);
        nonEditableTopTextView = findViewById(R.id.non_editable_text);
        nonEditableBottomTextView = findViewById(R.id.non_editable_bottom_text);
    }

    @Override
    public String getHint() {
        return hint;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        if(!TextUtils.isEmpty(nonEditableTextAtTheStart)) {
            addNonEditableZone(hasFocus, nonEditableTopTextView, nonEditableTextAtTheStart);
        }

        if(!TextUtils.isEmpty(nonEditableTextAtTheEnd)) {
            addNonEditableZone(hasFocus, nonEditableBottomTextView, nonEditableTextAtTheEnd);
        }
    }

    @Override
    public void setDefValue(String defValue) {
        super.setDefValue(defValue);
        if(!TextUtils.isEmpty(nonEditableTextAtTheStart)) {
            addNonEditableZone(hasFocus(), nonEditableTopTextView, nonEditableTextAtTheStart);
        }

        if(!TextUtils.isEmpty(nonEditableTextAtTheEnd)) {
            addNonEditableZone(hasFocus(), nonEditableBottomTextView, nonEditableTextAtTheEnd);
        }
    }

    @Override
    public void setField(Field f) {
        super.setField(f);
        // The name is the initial hint until the first zone refresh replaces it.
        value.setHint(f.getName());
        nonEditableTextAtTheStart = f.getNonEditableText();
        nonEditableTextAtTheEnd = f.getNonEditableTextAtTheEnd();
        hint = f.getName();

        if(previousLabel != null){
            ImageButton hintBtn = previousLabel.findViewById(R.id.action_btn);
            hintBtn.setImageResource(R.drawable.ic_hint);
            hintBtn.setVisibility(View.VISIBLE);
            hintBtn.setOnClickListener(listener);
        }
        // The control's own hint button is hidden, so only the label's button remains.
        if(this.hintBtn != null){
            this.hintBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void setName(int resId) {
        // Only hint is updated; the text appears in hintTitle at the next addNonEditableZone call.
        hint = getContext().getResources().getText(resId).toString();
    }

    @Override
    public int getLayout() {
        return R.layout.form_edit_text_with_non_editable_zone;
    }
}
