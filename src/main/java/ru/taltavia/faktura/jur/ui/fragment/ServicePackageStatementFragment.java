/*
 * Shows a summary of a service package request for an account and sends it when the user signs.
 * onCreateView takes the package and account from the arguments and lists the bank and
 * organization, a set or change title, the request text and today's date. onClick decides in the
 * same way whether the request sets a package or changes one, sends a
 * CreateServicePackageStatementRequest, and hands the result to a CreateStatementListener with the
 * details to confirm.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener;
import ru.taltavia.faktura.jur.api.network.request.CreateServicePackageStatementRequest;
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.jur.model.StatementConfirmationInfo;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.network.request.Request;

public class ServicePackageStatementFragment extends DataDroidFragment implements View.OnClickListener {

	public Account account;
	public ServicePackage servicePackage;

	public ViewState viewState;

	public ServicePackageStatementFragment() {
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public void onClick(View v) {
		if (R.id.sign_btn != v.getId()) return;
		// Both objects come from the arguments; if either is missing, signing does nothing.
		if (servicePackage == null || account == null) return;

		// An account with no current package gets a set request, and otherwise a change request,
		// the same rule onCreateView uses for the title.
		boolean send = account.getCurrentAccountServicePackage() == null;
		Action actionType = send ? Action.SERVICE_PACKAGE_SET : Action.SERVICE_PACKAGE_CHANGE;
		StatementConfirmationInfo info = new StatementConfirmationInfo(actionType, servicePackage, account.getNumber());

		Request request = new CreateServicePackageStatementRequest(account.id, servicePackage.getId());
		request.listener = new CreateStatementListener(this, info);
		sendRequest(request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_installation_request, container, false);

		viewState = new ViewState(view, savedInstanceState, false);

		final Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(view);

		Bundle arguments = getArguments();
		// Without arguments the screen is returned before any content is added, and the sign
		// button gets no click listener.
		if (arguments == null) return view;

		servicePackage = arguments.getParcelable("PACKAGE_KEY");
		account = arguments.getParcelable("account_key");

		LinearLayout content = view.findViewById(R.id.content);
		final BankClient client = BanksHelper.instance.bankClient;
		// The bank and organization line is added only when a bank client is present in
		// BanksHelper.
		if (client != null) {
			String bank = client.bank.getName();
			String org = client.organization.getName();
			PropsHelper.addPropsView(null, getString(R.string.service_package_installation_to_bank_from_org, bank, org), content);
		}

		if (account != null && servicePackage != null) {
			Date today = TimeUtils.getToday();
			String requestType;
			boolean send = account.getCurrentAccountServicePackage() == null;
			if (send) {
				// Only the set text includes a date, today's date in server format; the change
				// text omits it.
				requestType = getString(R.string.service_package_installation_set_package_for_account, account.getNumber(), servicePackage.getName(), TimeUtils.formatServerDate(today));
			} else {
				requestType = getString(R.string.service_package_installation_change_package_for_account, account.getNumber(), servicePackage.getName());
			}

			int titleRes = send ? R.string.service_package_installation_set_title : R.string.service_package_installation_change_title;
			// With a root given, View.inflate attaches the layout to content and returns content,
			// so the new title is content's last child, and the layout's root must be a TextView
			// for the cast below.
			ViewGroup titleView = (ViewGroup) View.inflate(content.getContext(), R.layout.props_title, content);
			TextView titleTextView = (TextView) titleView.getChildAt(content.getChildCount() - 1);
			titleTextView.setText(titleRes);

			PropsHelper.addPropsView(null, requestType, content);

			// The request date is always today's date, formatted in the same server format as the
			// set text above.
			String date = TimeUtils.formatServerDate(today);
			String dateTitle = content.getContext().getString(R.string.service_package_installation_date);
			PropsHelper.addPropsView(dateTitle, date, content);
		}

		Button signBtn = view.findViewById(R.id.sign_btn);
		signBtn.setOnClickListener(this);

		return view;
	}

	public static class CreateStatementListener extends ConfirmationRequestListener<ServicePackageStatementFragment> {

		/**
		 * Adds no behaviour of its own; it binds the confirmation handling to this fragment type
		 * with the set or change details built in onClick.
		 */
		public CreateStatementListener(ServicePackageStatementFragment fragment, ConfirmationInfo info) {
			super(fragment, info);
		}
	}
}
