/*
 * Shows an alert dialog whose message and buttons come from an argument bundle, and reports clicks
 * back as fragment results on the parent fragment manager. The nested builder fills that bundle in
 * prepareArguments, and onCreateDialog reads the same keys to build the AlertDialog. A receiver
 * decodes the result bundle with buttonFromResult. Positive and neutral clicks post a result under
 * the key "warningDialogButtonClicked" holding "NEXT" or "VIEW". The negative button only
 * dismisses, so it posts no result.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.taltavia.faktura.jur.rostfinance.R;

public class WarningDialogFragment extends DialogFragment {

	/**
	 * Maps the result bundle to a ButtonCodes value: "NEXT" gives 1, "VIEW" gives 2, and a missing
	 * or empty string gives 0. Any other text makes ButtonCodes.valueOf throw
	 * IllegalArgumentException.
	 */
	public static int buttonFromResult(Bundle bundle) {
		String val = bundle.getString("warningDialogButtonClicked");
		return val != null && !val.isEmpty() ? ButtonCodes.valueOf(val) : 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		int req = b != null ? b.getInt("request_code", 0) : 0;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		// A zero id means no title. prepareArguments always writes 0 here, so builder-made dialogs
		// have no title.
		int title = getArguments().getInt("title_id");
		if (title != 0) dialogBuilder.setTitle(title);
		String msg = getArguments().getString("message");
		// A non-empty string message wins over the resource id. The id is used only when the
		// string is null or empty.
		if (!TextUtils.isEmpty(msg)) {
			dialogBuilder.setMessage(msg);
		} else {
			int msgId = getArguments().getInt("message_id");
			if (msgId != 0) dialogBuilder.setMessage(msgId);
		}
		int button = getArguments().getInt("positive_button_id");
		// Each button is added only when its text id is non-zero, so zero stands for "no such
		// button".
		if (button != 0) {
			dialogBuilder.setPositiveButton(button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle bundle = new Bundle();
					bundle.putString("warningDialogButtonClicked", "NEXT");
					getParentFragmentManager().setFragmentResult("warningDialogButtonClicked", bundle);
					dismiss();
				}
			});
		}
		button = getArguments().getInt("negative_button_id");
		if (button != 0) {
			dialogBuilder.setNegativeButton(button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			});
		}
		button = getArguments().getInt("neutral_button_id");
		if (button != 0) {
			dialogBuilder.setNeutralButton(button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle bundle = new Bundle();
					bundle.putString("warningDialogButtonClicked", "VIEW");
					// The uri travels with the VIEW result. It comes from setUri and is null when
					// that was never called.
					bundle.putString("uri", getArguments().getString("uri_button"));
					getParentFragmentManager().setFragmentResult("warningDialogButtonClicked", bundle);
					dismiss();
				}
			});
		}
		return dialogBuilder.create();
	}

	public static class WarningDialogBuilder extends BaseDialogBuilder<WarningDialogBuilder> {
		public String mMessage;
		public int mMessageId;
		public int mNegativeButtonTextId;
		public int mNeutralButtonTextId;
		public int mPositiveButtonTextId;
		public String mUri;

		@UiThread
		public WarningDialogBuilder(Context context, FragmentManager fm, Class dialogClass) {
			super(context, fm, dialogClass);
		}

		@NonNull
		@Override
		public Bundle prepareArguments() {
			// A zero negative id is replaced by R.string.positive when there is also no positive
			// button, otherwise by R.string.negative. Either way the dialog gets a negative button
			// that only dismisses.
			if (mNegativeButtonTextId == 0) {
				mNegativeButtonTextId = mPositiveButtonTextId == 0 ? R.string.positive : R.string.negative;
			}
			Bundle args = new Bundle();
			args.putString("message", mMessage);
			args.putInt("message_id", mMessageId);
			args.putInt("title_id", 0);
			args.putInt("positive_button_id", mPositiveButtonTextId);
			args.putInt("negative_button_id", mNegativeButtonTextId);
			args.putInt("neutral_button_id", mNeutralButtonTextId);
			args.putString("uri_button", mUri);
			return args;
		}

		@Override
		public WarningDialogBuilder self() {
			return this;
		}

		public WarningDialogBuilder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public WarningDialogBuilder setMessage(int messageId) {
			mMessageId = messageId;
			return this;
		}

		public WarningDialogBuilder setPositiveButtonTextId(int textId) {
			mPositiveButtonTextId = textId;
			return this;
		}

		public WarningDialogBuilder setNegativeButtonTextId(int textId) {
			mNegativeButtonTextId = textId;
			return this;
		}

		public WarningDialogBuilder setNeutralButtonTextId(int textId) {
			mNeutralButtonTextId = textId;
			return this;
		}

		public WarningDialogBuilder setUri(String uri) {
			mUri = uri;
			return this;
		}
	}
}
