/*
 * Shows an alert dialog whose title, message and button texts come from an arguments Bundle built
 * by SimpleDialogBuilder, and reports the pressed button through
 * FragmentManager.setFragmentResult. A caller gets a builder from createBuilder, sets string ids
 * or text, and the builder's prepareArguments turns them into the arguments. The fragment reads
 * the request code and result key in onActivityCreated and builds the dialog in onCreateDialog.
 * Each button click sends "POSITIVE" or "NEGATIVE" plus the request code under the chosen key,
 * which a listener decodes with buttonFromResult and requestCodeFromResult.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.utils.CoreApp;

public class SimpleDialogFragment extends DialogFragment {

    /**
     * Result keys: the button pressed ("POSITIVE" or "NEGATIVE") and the request code.
     */
    public static final String CLICKED_KEY = "simpleDialogButtonClicked";
    /**
     * Must match the literal "code" that the click handlers write, or requestCodeFromResult reads
     * 0.
     */
    public static final String REQUEST_CODE_KEY = "code";
    /**
     * Equals what buttonFromResult returns for "POSITIVE", so a listener compares against this to
     * detect the positive button; the negative button gives 2.
     */
    public static final int BUTTON_POSITIVE = 1;

    /**
     * Throws NullPointerException if the Bundle has no CLICKED_KEY entry, and
     * IllegalArgumentException for a name other than POSITIVE or NEGATIVE.
     */
    public static int buttonFromResult(Bundle result) {
        return ButtonEnumUtility.valueOf(result.getString(CLICKED_KEY));
    }

    /**
     * Gives 0 when the Bundle has no "code" entry.
     */
    public static int requestCodeFromResult(Bundle result) {
        return result.getInt(REQUEST_CODE_KEY);
    }

    /**
     * Код запроса, который передается в результат по ключу "code".
     */
    public int mRequestCode;

    /**
     * Ключ результата для {@link FragmentManager#setFragmentResult(String, Bundle)}
     */
    public String buttonKey;

    /**
     * Получение билдера для предоставления парамтеров по умолчанию
     *
     * @return настроенный билдер
     */
    public static SimpleDialogBuilder createBuilder(@NonNull FragmentActivity activity) {
        // Uses the application context rather than the activity, and the activity's support
        // fragment manager as the place the dialog is shown.
        return new SimpleDialogBuilder(activity.getApplicationContext(), activity.getSupportFragmentManager(), SimpleDialogFragment.class);
    }

    /**
     * Получение билдера для предоставления парамтеров по умолчанию.
     *
     * @return настроенный билдер
     */
    public static SimpleDialogBuilder createBuilder(@NonNull Fragment fragment) {
        // Takes the context from CoreApp and shows the dialog through the manager that holds the
        // given fragment.
        return new SimpleDialogBuilder(CoreApp.getAppContext(), fragment.getFragmentManager(), SimpleDialogFragment.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys fall back to request code 0 and to the same default key as CLICKED_KEY
            // and the builder's buttonKey. The click handlers read these fields when a button is
            // pressed, not when the dialog is built.
            mRequestCode = args.getInt("request_code", 0);
            buttonKey = args.getString("button_key", "simpleDialogButtonClicked");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The arguments must be set before the dialog is created, because args is used below
        // without a null check.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();

        // A zero id means no title and is skipped.
        int titleId = args.getInt("title_id");
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        String message = args.getString("message");
        // A non-empty text message takes precedence over message_id; with message "" or null and a
        // nonzero message_id, the resource is used instead.
        if (!TextUtils.isEmpty(message)) {
            // is_html routes the text through UiUtilsKt.toHtml; this builder always writes false,
            // so its messages stay plain text.
            builder.setMessage(args.getBoolean("is_html") ? UiUtilsKt.toHtml(message) : message);
        } else {
            int messageId = args.getInt("message_id");
            if (messageId != 0) {
                builder.setMessage(messageId);
            }
        }

        // A button is added only for a nonzero string id, so a dialog can have one, two or no
        // buttons.
        int intButton = args.getInt("positive_button_id");
        if (intButton != 0) {
            builder.setPositiveButton(intButton, (dialog, which) -> {
                Bundle result = new Bundle();
                result.putString("simpleDialogButtonClicked", "POSITIVE");
                result.putInt("code", mRequestCode);
                // The result goes to the parent fragment manager under buttonKey, so the receiver
                // must register its listener on that manager with the same key.
                getParentFragmentManager().setFragmentResult(buttonKey, result);
                dismiss();
            });
        }

        int negativeButtonId = args.getInt("negative_button_id");
        if (negativeButtonId != 0) {
            builder.setNegativeButton(negativeButtonId, (dialog, which) -> {
                Bundle result = new Bundle();
                result.putString("simpleDialogButtonClicked", "NEGATIVE");
                result.putInt("code", mRequestCode);
                getParentFragmentManager().setFragmentResult(buttonKey, result);
                dismiss();
            });
        }
        return builder.create();
    }

    /**
     * Перечисление для передачи полученного действия пользователя в результат
     */
    public enum Button {
        /**
         * The constant names are the strings written to the result and accepted by
         * ButtonEnumUtility, which maps them to ordinal plus one.
         */
        POSITIVE, NEGATIVE
    }

    /**
     * Наследник от BaseDialogBuilder, предоставляющий удобные методы
     * установки параметров для диалога.
     */
    public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {

        /**
         * Zero in any id field means unset; onCreateDialog skips zero ids.
         */
        public int mTitleId;
        public String mMessage;
        public int mMessageId;
        public int mPositiveButtonTextId;
        public int mNegativeButtonTextId;
        /**
         * Default key equals CLICKED_KEY, so callers that never call setButtonKey listen on that
         * key.
         */
        public String buttonKey = "simpleDialogButtonClicked";

        public SimpleDialogBuilder(
                Context context,
                FragmentManager fragmentManager,
                Class<? extends DialogFragment> fragmentClass
        ) {
            super(context, fragmentManager, fragmentClass);
        }

        @Override
        public SimpleDialogBuilder self() {
            return this;
        }

        public SimpleDialogBuilder setTitle(int titleId) {
            mTitleId = titleId;
            return this;
        }

        public SimpleDialogBuilder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageId) {
            mMessageId = messageId;
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textId) {
            mPositiveButtonTextId = textId;
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textId) {
            mNegativeButtonTextId = textId;
            return this;
        }

        public SimpleDialogBuilder setButtonKey(String buttonKey) {
            this.buttonKey = buttonKey;
            return this;
        }

        @Override
        public Bundle prepareArguments() {
            if (mPositiveButtonTextId == 0) {
                mPositiveButtonTextId = R.string.positive;
            } else if (mNegativeButtonTextId == 0) {
                mNegativeButtonTextId = R.string.negative;
            }

            // Keys here must match those read back in onCreateDialog and onActivityCreated.
            Bundle args = new Bundle();
            args.putBoolean("is_html", false);
            args.putString("message", mMessage);
            args.putInt("message_id", mMessageId);
            args.putInt("title_id", mTitleId);
            args.putInt("positive_button_id", mPositiveButtonTextId);
            args.putInt("negative_button_id", mNegativeButtonTextId);
            args.putString("button_key", buttonKey);
            return args;
        }
    }

}
