/*
 * Shows either a grey hint or a red error in one text view, with a non-null tag marking the error
 * state. hideError shows the hint, or hides the view when the hint is empty. showError prefers
 * errorHint over the given text.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ru.taltavia.faktura.jur.utils.UiUtils;

public class ErrorTextView extends AppCompatTextView {

    public String errorHint;

    public ErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideError() {
        setTag(null);
        setText(errorHint);
        if (getText().length() > 0) {
            setVisibility(View.VISIBLE);
            setTextColor(UiUtils.SECONDARY_TEXT);
        } else {
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }
        }
    }

    public void setErrorHint(String errorHint) {
        this.errorHint = errorHint;
        // Re-renders in the current state so the new hint shows at once.
        boolean visible = getTag() != null;
        if (visible) {
            showError(errorHint);
        } else {
            hideError();
        }
    }

    public void showError(String text) {
        setTag("ertg");
        setText(errorHint != null ? errorHint : text);
        setVisibility(View.VISIBLE);
        setTextColor(UiUtils.ERROR_COLOR);
    }
}
