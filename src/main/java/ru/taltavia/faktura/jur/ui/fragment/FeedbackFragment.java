/*
 * Shows a feedback prompt and routes each answer to a store page, an apology dialog that leads to
 * an email, or a plain close. Each exit calls setShowAgain, which keeps in preferences when the
 * prompt may reappear: a time one week ahead after the first plain close, otherwise -1. Analytics
 * events log every choice with whether that key was still absent. The dislike dialog reports its
 * button as a fragment result under bad_feedback_key, which onCreate turns into
 * onPositiveButtonClicked or onCancelButtonClicked.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.ISimpleDialogListener;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.StringUtilsKt;

/**
 * Окно обратной связи.
 * Оцените - пользователь может оценить или поставить хейт
 */
public class FeedbackFragment extends BaseFragment
		implements View.OnClickListener, ISimpleDialogListener, BackInterface {

	/**
	 * Preference key holding the next show time in milliseconds, or -1; its presence alone tells
	 * isFirstTime the prompt was seen before.
	 */
	public static final String SHOW_TIME_KEY = "show_time_key";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with this fragment as lifecycle owner; the key must match the buttonKey given
		// to the dialog builder in onClick.
		getParentFragmentManager().setFragmentResultListener("bad_feedback_key", this, (key, bundle) -> {
			int requestCode = bundle.getInt(SimpleDialogFragment.REQUEST_CODE_KEY);
			if (SimpleDialogFragment.buttonFromResult(bundle) == SimpleDialogFragment.BUTTON_POSITIVE) {
				onPositiveButtonClicked(requestCode);
			} else {
				onCancelButtonClicked(requestCode);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, container, false);
		view.findViewById(R.id.btn_yes).setOnClickListener(this);
		view.findViewById(R.id.btn_no).setOnClickListener(this);
		view.findViewById(R.id.close).setOnClickListener(this);

		InsetUtils.applyTopAndBottomInset(view);
		return view;
	}

	public static boolean isFirstTime() {
		return !FakturaApp.getPrefs().contains(SHOW_TIME_KEY);
	}

	/**
	 * Example: a close while the key is absent stores now plus 604,800,000 ms (seven days); a
	 * later close, or any call with false, stores -1.
	 */
	public static void setShowAgain(boolean visibleState) {
		long showAgain;
		if (visibleState && FeedbackFragment.isFirstTime()) {
			showAgain = System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7L;
		} else {
			showAgain = -1;
		}
		FakturaApp.getPrefs().edit().putLong(SHOW_TIME_KEY, showAgain).apply();
	}

	@Override
	public void onClick(View view) {
		MainActivity activity = (MainActivity) getActivity();
		if (activity == null) {
			return;
		}
		switch (view.getId()) {
			case R.id.btn_yes:
				Analytics.logFeedbackEvent("FBCollection_Like", isFirstTime());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Tries the store app first; if nothing handles the market scheme, the same intent
				// is retried with the web address, and a second failure is ignored.
				intent.setData(Uri.parse("market://details?id=ru.taltavia.faktura.jur.rostfinance"));
				boolean appFound = true;
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					appFound = false;
				}
				if (!appFound) {
					intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=ru.taltavia.faktura.jur.rostfinance"));
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException ignored) {
					}
				}
				activity.onBackPressed();
				// Written after onBackPressed, so -1 is what remains stored even if back handling
				// also writes the key.
				setShowAgain(false);
				break;
			case R.id.btn_no:
				Analytics.logFeedbackEvent("FBCollection_Dislike", isFirstTime());
				SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this);
				builder.mPositiveButtonTextId = R.string.feedback_leave_review;
				// The layout id doubles as request code, which onPositiveButtonClicked checks
				// before acting.
				builder.setRequestCode(R.layout.fragment_feedback);
				builder.mMessageId = R.string.feedback_we_are_sorry;
				builder.buttonKey = "bad_feedback_key";
				builder.show();
				break;
			case R.id.close:
				// Back logs the close and schedules the next showing (customBackBehaviour).
				activity.onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onPositiveButtonClicked(int requestCode) {
		if (requestCode == R.layout.fragment_feedback) {
			String subject = getString(R.string.feedback_review_subject,
					getString(R.string.single_bank_name) + getString(R.string.app_name),
					"2.18.1");
			Context context = getContext();
			String[] recipients = {getString(R.string.feedback_email)};
			boolean success = false;
			if (context != null) {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				// Recipients are joined with commas and the subject is URI-encoded so spaces and
				// non-ASCII text survive in the mailto query.
				intent.setData(Uri.parse("mailto:" + StringUtilsKt.joinToString(", ", recipients)
						+ "?subject=" + Uri.encode(subject)));
				try {
					context.startActivity(intent);
					success = true;
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, R.string.no_apps_for_email, Toast.LENGTH_LONG).show();
				}
			}
			// Still logged when the context is null; then it records the error event, since no
			// mail was attempted.
			Analytics.logFeedbackEvent(success ? "FBCollection_Dislike_Mail" : "FBCollection_Dislike_Mail_ERROR", isFirstTime());
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.onBackPressed();
				setShowAgain(false);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onCancelButtonClicked(int requestCode) {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			Analytics.logFeedbackEvent("FBCollection_Dislike_Close", isFirstTime());
			activity.onBackPressed();
			setShowAgain(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean customBackBehaviour() {
		Analytics.logFeedbackEvent("FBCollection_Close", isFirstTime());
		// Passing true means only a first close schedules a reappearance; later closes find the
		// key present and store -1.
		setShowAgain(true);
		return false;
	}
}
