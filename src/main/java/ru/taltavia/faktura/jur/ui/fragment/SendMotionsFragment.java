/*
 * Lets the user have statements e-mailed, either for an account over a chosen period or for a
 * single operation, depending on which object the arguments carry. onCreateView reads the
 * arguments and switches the screen into one of those two modes. In account mode the period chips
 * and the period control stay in sync in both directions: onCheckedChanged turns a chip into
 * dates, and onDateSet turns picked dates back into a chip. onClick validates the e-mail and then
 * sends a SendMotionsToEmailRequest, whose result goes to a SendMotionsListener together with the
 * details to confirm.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.PatternsCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.chip.ChipGroup;

import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.SendMotionsToEmailRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Operation;
import ru.taltavia.faktura.jur.model.SendMotionsConfirmationInfo;
import ru.taltavia.faktura.jur.model.forms.PeriodControl;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.rangepicker.RangePickerDialog;

public class SendMotionsFragment extends DataDroidFragment
		implements View.OnClickListener, ChipGroup.OnCheckedChangeListener, RangePickerDialog.OnDateSetListener {

	/**
	 * Filled from the arguments in onCreateView; when it is non-null, account mode takes
	 * precedence over operation mode.
	 */
	public Account account;
	public Operation operation;

	public ViewState viewState;
	public ChipGroup periodGroup;
	public PeriodControl periodControl;
	public TextboxControl emailControl;

	public SendMotionsFragment() {
	}

	public static SendMotionsFragment newInstance(Operation operation) {
		SendMotionsFragment fragment = new SendMotionsFragment();

		Bundle args = new Bundle();
		// The operation is stored under the same key that onCreateView reads it back from.
		args.putParcelable("json/getMotions", operation);
		fragment.setArguments(args);

		fragment.setPageNameExtra("statement-sent-by-email-page", "document");
		return fragment;
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public void onCheckedChanged(ChipGroup group, int checkedId) {
		// Skips the NO_ID event sent when the selection is cleared, and any event where the chip
		// under that id is not actually checked.
		if (checkedId != View.NO_ID && ((Checkable) group.findViewById(checkedId)).isChecked()) {
			switch (checkedId) {
				case R.id.yesterday:
					periodControl.setDates(TimeUtils.getYesterday(), TimeUtils.getYesterday());
					break;
				case R.id.week:
					// Six days back through today covers seven calendar days.
					periodControl.setDates(TimeUtils.getDaysAgo(6), TimeUtils.getToday());
					break;
				case R.id.month:
					periodControl.setDates(TimeUtils.getMonthsAgo(1), TimeUtils.getToday());
					break;
				case R.id.all:
					// A null selection with zero bounds is passed for the whole-history choice,
					// the same empty selection that onDateSet maps back to the all chip.
					periodControl.onDateSet(null, 0, 0);
					break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		FragmentActivity activity = getActivity();
		if (activity == null) return;

		if (view.getId() == R.id.send_btn) {
			// The keyboard is hidden before validation so that an error shown on the field is not
			// covered.
			UiUtilsKt.hideKeyboard(activity);

			String email = emailControl.getValue();
			// An empty address and a malformed address show different errors, and neither sends a
			// request.
			if (TextUtils.isEmpty(email)) {
				emailControl.showError(getString(R.string.email_empty_error));
				return;
			}
			if (!PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) {
				emailControl.showError(getString(R.string.check_value));
				return;
			}
			emailControl.hideError(false);

			if (account != null) {
				// With the all chip checked, both bounds are sent as null rather than the
				// control's current dates.
				boolean all = periodGroup.getCheckedChipId() == R.id.all;
				String periodStart = all ? null : TimeUtils.formatServerDate(periodControl.getPeriodBegin());
				String periodEnd = all ? null : TimeUtils.formatServerDate(periodControl.getPeriodEnd());

				SendMotionsConfirmationInfo info = new SendMotionsConfirmationInfo(account.getNumber(), null, email);
				Request request = new SendMotionsToEmailRequest(email, account.id, periodStart, periodEnd);
				request.listener = new SendMotionsListener(this, info);
				sendRequest(request);
			} else if (operation != null) {
				// The confirmation shows a text built from the operation's number and date instead
				// of an account number.
				String description = getString(R.string.payment_from_date, operation.getNumber(), operation.getDate());
				SendMotionsConfirmationInfo info = new SendMotionsConfirmationInfo(null, description, email);
				Request request = new SendMotionsToEmailRequest(email, operation.getId());
				request.listener = new SendMotionsListener(this, info);
				sendRequest(request);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_send_motions, container, false);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(view, true);
		InsetUtils.applyBottomInset(view.findViewById(R.id.view));

		Bundle arguments = getArguments();
		// Both keys are read, but onCreateView chooses only one mode below, checking the account
		// first.
		account = arguments != null ? arguments.getParcelable("json/getAccount") : null;
		operation = arguments != null ? arguments.getParcelable("json/getMotions") : null;

		viewState = new ViewState(view, savedInstanceState, false);

		periodGroup = view.findViewById(R.id.period_group);
		periodControl = view.findViewById(R.id.period);
		emailControl = view.findViewById(R.id.email);

		EditText emailEditText = emailControl.findViewById(R.id.value);
		// The Done action and the e-mail input type are set in code on the inner value field of
		// the textbox control.
		emailEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		emailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		TextView hintView = view.findViewById(R.id.hint);
		Button sendBtn = view.findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);

		if (account != null) {
			// The chip and period listeners are attached only in account mode; in operation mode
			// both views are hidden and never report changes.
			periodGroup.setOnCheckedChangeListener(this);
			periodControl.setFragment(this);
			periodControl.setListener(this);

			sendBtn.setText(R.string.account_send_motions_btn);
			toolbar.setTitle(R.string.account_send_motions);
		} else if (operation != null) {
			periodGroup.setVisibility(View.GONE);
			periodControl.setVisibility(View.GONE);

			hintView.setText(R.string.operation_send_motions_hint);
			sendBtn.setText(R.string.action_send);
			toolbar.setTitle(R.string.export_document);
		}
		return view;
	}

	@Override
	public void onDateSet(String selection, long start, long end) {
		// Each range is matched against today's presets, checking yesterday first. For example,
		// start six days ago and end today checks the week chip, while end yesterday with a start
		// eight days ago matches no preset and clears every chip.
		if (TextUtils.isEmpty(selection)) {
			periodGroup.check(R.id.all);
		} else if (TimeUtils.isSameDay(start, TimeUtils.getYesterday().getTime()) &&
				TimeUtils.isSameDay(end, TimeUtils.getYesterday().getTime())) {
			periodGroup.check(R.id.yesterday);
		} else if (TimeUtils.isSameDay(end, TimeUtils.getToday().getTime())) {
			// The week and month presets both end today, so the start date alone tells them apart.
			if (TimeUtils.isSameDay(start, TimeUtils.getDaysAgo(6).getTime())) {
				periodGroup.check(R.id.week);
			} else if (TimeUtils.isSameDay(start, TimeUtils.getMonthsAgo(1).getTime())) {
				periodGroup.check(R.id.month);
			} else {
				periodGroup.clearCheck();
			}
		} else {
			periodGroup.clearCheck();
		}
	}

	/**
	 * Adds no behaviour of its own; it binds the confirmation handling to this fragment type and
	 * carries the details the confirmation shows.
	 */
	public static class SendMotionsListener extends ConfirmationRequestListener<SendMotionsFragment> {

		public SendMotionsListener(SendMotionsFragment fragment, SendMotionsConfirmationInfo info) {
			super(fragment, info);
		}
	}
}
