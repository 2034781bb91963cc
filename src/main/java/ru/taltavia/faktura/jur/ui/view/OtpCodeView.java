package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * A one-time code typed into a hidden field and shown one digit per cell. When all digits are in,
 * the listener gets the code.
 */
public class OtpCodeView extends FrameLayout {

    public interface OtpCodeListener {
        void onCodeEntered(char[] code, boolean isSmsCodeSource);
    }

    public final EditText editText;
    public final LinearLayout digitsLayout;
    private OtpCodeListener listener;
    private int length;

    public OtpCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        digitsLayout = new LinearLayout(context);
        digitsLayout.setGravity(Gravity.CENTER);
        addView(digitsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setCursorVisible(false);
        editText.setAlpha(0f);
        addView(editText, new LayoutParams(1, 1));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDigits(s);
                if (length > 0 && s.length() == length && listener != null) {
                    listener.onCodeEntered(code(), false);
                }
            }
        });
    }

    /** 0 an empty cell, 1 a filled one, 2 a cell of a wrong code. */
    public static void setDigitViewState(View view, int state) {
        view.setActivated(state == 1);
        view.setSelected(state == 2);
    }

    /** Builds a cell for each digit of a code of this length. */
    public void setupCodeView(int length, OtpCodeListener listener) {
        this.length = length;
        this.listener = listener;
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        digitsLayout.removeAllViews();
        for (int i = 0; i < length; i++) {
            TextView digit = new TextView(getContext());
            digit.setGravity(Gravity.CENTER);
            // A box for each digit, empty ones outlined too, so the user sees how many digits to type.
            digit.setBackgroundResource(R.drawable.otp_digit);
            digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            float density = getResources().getDisplayMetrics().density;
            LinearLayout.LayoutParams cell = new LinearLayout.LayoutParams((int) (40 * density), (int) (48 * density));
            cell.setMargins((int) (4 * density), (int) (8 * density), (int) (4 * density), (int) (8 * density));
            digitsLayout.addView(digit, cell);
        }
        clear();
    }

    public void clear() {
        editText.setText(null);
    }

    /** Sends the code typed so far again, marked as from the given source. */
    public void forceGetOtp(boolean isSmsCodeSource) {
        if (listener != null) listener.onCodeEntered(code(), isSmsCodeSource);
    }

    private char[] code() {
        Editable text = editText.getText();
        char[] code = new char[text.length()];
        text.getChars(0, code.length, code, 0);
        return code;
    }

    private void showDigits(CharSequence s) {
        for (int i = 0; i < digitsLayout.getChildCount(); i++) {
            TextView digit = (TextView) digitsLayout.getChildAt(i);
            boolean filled = i < s.length();
            digit.setText(filled ? String.valueOf(s.charAt(i)) : "");
            setDigitViewState(digit, filled ? 1 : 0);
        }
    }
}
