/*
 * Base for text fields that act as buttons: the text can't be typed into or focused, and long text
 * ends in an ellipsis. An editable control gets a selectable background and sends clicks to the
 * subclass's onClick.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public abstract class ClickableTextboxControl extends TextboxControl implements View.OnClickListener {

	public ClickableTextboxControl(Context context) {
		super(context, null);
	}

	@Override
	public void findViews() {
		super.findViews();
		value.setEllipsize(TextUtils.TruncateAt.END);
		// A null key listener blocks keyboard input, while code can still set the text.
		value.setKeyListener(null);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		// Focus is turned off even when editable, so a tap reaches onClick and does not focus the
		// field first.
		value.setFocusable(false);
		value.setFocusableInTouchMode(false);
		if (!readOnly) {
			UiUtilsKt.setBackgroundResourceWithPaddings(value, R.drawable.common_selectable_bg);
			value.setOnClickListener(this);
		}
	}
}
