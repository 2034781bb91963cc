/*
 * Shows one service package for an account and controls whether it can be installed or changed
 * from this screen. onCreateView reads the package, the account and the current, future and change
 * flags from the arguments, fills in the title, price, description and hints, and decides whether
 * the action button is enabled. It then loads the account's package statements, or reuses the one
 * saved in the instance state. Any statement that is still pending calls setStatementWarning,
 * which shows a warning and, outside change mode, disables the button. In change mode the button
 * opens the package list; otherwise it opens ServicePackageStatementFragment with the account and
 * package.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetServicePackageStatementsRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class ServicePackageFragment extends DataDroidFragment implements View.OnClickListener {

	public Account account;
	public ServicePackage servicePackage;
	public ServicePackageStatement statement;
	/**
	 * Read by onClick in change mode, and when the current package is shown, its presence keeps
	 * the button enabled; in future mode it must be non-null because its start date goes into the
	 * title.
	 */
	public AccountServicePackage futurePackage;
	public boolean isCurrentPackage;
	public boolean isFuturePackage;
	public boolean isChangePackage;

	public ViewState viewState;
	/**
	 * Kept as fields because setStatementWarning can run later, from the request listener, after
	 * onCreateView has returned.
	 */
	public TextView statementWarning;
	public Button button;

	public ServicePackageFragment() {
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_service_package, container, false);

		Toolbar toolbar = root.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(view -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(root.findViewById(R.id.view));

		Bundle arguments = getArguments();
		if (arguments != null) {
			account = arguments.getParcelable("account_key");
			servicePackage = arguments.getParcelable("PACKAGE_KEY");
			futurePackage = arguments.getParcelable("FUTURE_PACKAGE_KEY");
			isCurrentPackage = arguments.getBoolean("IS_CURRENT_KEY");
			isFuturePackage = arguments.getBoolean("IS_FUTURE_KEY");
			isChangePackage = arguments.getBoolean("IS_CHANGE_KEY");
		}

		// The change flag is passed to ViewState here, while every other screen in this code
		// passes false.
		viewState = new ViewState(root, savedInstanceState, isChangePackage);

		// With no account only the toolbar is set up; everything after this also assumes
		// servicePackage is non-null.
		if (account == null) return root;

		ImageView image = root.findViewById(R.id.image);
		ImageView icon = root.findViewById(R.id.icon);
		TextView packageTitle = root.findViewById(R.id.package_title);
		if (isCurrentPackage) {
			packageTitle.setText(R.string.service_package_title_yours);
			packageTitle.setTextColor(UiUtils.CREDIT_TEXT);
			icon.setImageResource(R.drawable.bg_circle_deposit);
		} else if (isFuturePackage) {
			String date = futurePackage.getStartDate();
			packageTitle.setText(getString(R.string.service_package_title_future, date));
			icon.setImageResource(R.drawable.ic_future_package_time);
		} else {
			packageTitle.setText(R.string.service_package_title);
			icon.setVisibility(View.GONE);
		}

		TextView packageName = root.findViewById(R.id.package_name);
		packageName.setText(servicePackage.getName());

		if (!TextUtils.isEmpty(servicePackage.getImageUri())) {
			Glide.with(image.getContext()).load(servicePackage.getImageUri())
					.placeholder(R.drawable.img_service_package).into(image);
		}

		// A package without a currency is formatted with a null currency code.
		String currency = servicePackage.getCurrency() != null ? servicePackage.getCurrency().getCode() : null;
		String price = NumberUtils.formatSumCur(servicePackage.getMonthlyPrice(), currency);
		TextView priceView = root.findViewById(R.id.price);
		priceView.setText(getString(R.string.service_package_price_per_month, price));
		// When no price can be formatted, both the price and its title are hidden, although the
		// price text was already set.
		if (TextUtils.isEmpty(price)) {
			TextView priceTitle = root.findViewById(R.id.price_title);
			priceTitle.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
		}

		ViewGroup expiredWarning = root.findViewById(R.id.expired_warning);
		// The expiry warning is shown only when the current package is on screen and the account
		// reports it expired.
		if (isCurrentPackage && account.isServicePackageExpired()) {
			TextView expiredMonthView = expiredWarning.findViewById(R.id.text);
			String warning = getString(R.string.service_package_expired_text, account.getNumber());
			expiredMonthView.setText(warning);
			expiredWarning.setVisibility(View.VISIBLE);
		}

		statementWarning = root.findViewById(R.id.statement_warning);

		String description = servicePackage.getHtmlDescription();
		if (!TextUtils.isEmpty(description)) {
			TextView descriptionView = root.findViewById(R.id.html_view);
			descriptionView.setText(UiUtilsKt.toHtml(description));
		} else {
			root.findViewById(R.id.html_view).setVisibility(View.GONE);
		}

		TextView hint = root.findViewById(R.id.footer_hint);

		if (isChangePackage) {
			hint.setVisibility(View.GONE);
		} else if (account.getCurrentAccountServicePackage() == null) {
			hint.setText(R.string.service_package_select_footer_responsible);
		} else {
			String condition = getString(R.string.service_package_change_header_responsible);
			String text = getString(R.string.service_package_change_footer_responsible, condition);
			hint.setText(text);
		}

		button = root.findViewById(R.id.send_btn);
		button.setOnClickListener(this);
		// The change label appears only for the current package in change mode; every other
		// combination shows the set label.
		button.setText(isCurrentPackage && isChangePackage ? R.string.service_package_change : R.string.service_package_set);

		boolean isClientResponsible = account.getSettings() != null && account.getSettings().isResponsibleForAccount();

		// Because && binds tighter than ||, the button is disabled when the client is not
		// responsible for the account, or the current package is shown with no future package
		// outside change mode, or a future package is shown. For example, a responsible client
		// viewing the current package with no future package outside change mode gets a disabled
		// button and no responsible hint.
		if (!isClientResponsible || isCurrentPackage && futurePackage == null && !isChangePackage || isFuturePackage) {
			button.setEnabled(false);
			// The responsible hint is shown only to a client who is not responsible, and only
			// outside change mode.
			root.findViewById(R.id.responsible_hint).setVisibility(isClientResponsible || isChangePackage ? View.GONE : View.VISIBLE);
		}

		// A statement saved before recreation is reused instead of requesting the list again; when
		// none was saved, the list is requested each time.
		statement = savedInstanceState != null ?
				savedInstanceState.getParcelable("json/servicePackage/statements/getList") : null;
		if (statement == null) {
			Request request = new GetServicePackageStatementsRequest(account.id);
			request.listener = new StatementsRequestListener(this);
			sendRequest(request);
		} else {
			setStatementWarning(statement);
		}

		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a statement found to be pending is saved, so a screen with no pending statement
		// requests the list again after recreation.
		if (statement != null) {
			outState.putParcelable("json/servicePackage/statements/getList", statement);
		}
	}

	@Override
	public void onClick(View v) {
		Account account = this.account;

		if (R.id.send_btn == v.getId()) {
			if (isChangePackage) {
				MainActivity activity = (MainActivity) getActivity();
				if (activity == null) return;
				// Change mode passes the future package on to the package list.
				innerClick(ServicePackagesFragment.newInstance(account, futurePackage));
			} else {
				ServicePackageStatementFragment fragment = new ServicePackageStatementFragment();
				Bundle args = new Bundle();
				args.putParcelable("account_key", account);
				args.putParcelable("PACKAGE_KEY", servicePackage);
				fragment.setArguments(args);
				fragment.setPageNameExtra("tariff-request-page", null);
				innerClick(fragment);
			}
		}
	}

	/**
	 * Records the pending statement so onSaveInstanceState can keep it, and shows text that
	 * depends on whether the statement sets a package or changes one.
	 */
	public final void setStatementWarning(ServicePackageStatement statement) {
		this.statement = statement;
		boolean send = "SET_SERVICE_PACKAGE".equals(statement.getStatementType());
		statementWarning.setText(send ? R.string.service_package_installation_set_text : R.string.service_package_installation_change_text);
		statementWarning.setVisibility(View.VISIBLE);
		// In change mode the warning is shown but the button keeps whatever state onCreateView
		// gave it.
		if (!isChangePackage) {
			button.setEnabled(false);
		}
	}

	public static class StatementsRequestListener extends OverContentRequestListener<ServicePackageFragment> {

		public StatementsRequestListener(ServicePackageFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle data) {
			ArrayList<ServicePackageStatement> statements =
					data.getParcelableArrayList("json/servicePackage/statements/getList");

			if (statements == null) return;

			// Every pending statement calls setStatementWarning, so the last pending one in the
			// list determines the text and the saved statement.
			for (ServicePackageStatement statement : statements) {
				// A statement with no state gets a null code, which equals neither processed nor
				// returned and so counts as pending.
				PaymentStateGroup stateCode = statement.getState() != null ? statement.getState().getCode() : null;
				if (!PaymentStateGroup.PROCESSED.equals(stateCode)
						&& !PaymentStateGroup.RETURNED.equals(stateCode)) {
					fragment.setStatementWarning(statement);
				}
			}
		}
	}
}
