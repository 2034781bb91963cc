/*
 * Shows the deposit terms screen: bank requisites, the contract, currencies, periods,
 * prolongations and dates as rows under a toolbar. On first creation it requests the deposit by
 * id, and DepositRequestListener renders the result through showProps. After recreation it renders
 * the deposit kept in the arguments without a new request. This works because the listener writes
 * the fetched deposit back into the arguments. With no deposit argument it shows a no-information
 * empty state.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetDepositRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.jur.model.DepositAccount;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.StringUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class DepositPropsFragment extends DataDroidFragment {

	public ViewState viewState;

	public DepositPropsFragment() {
		//Required empty constructor
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_props, container, false);
		viewState = new ViewState(view, savedInstanceState, true);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null) getActivity().onBackPressed();
		});
		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(view.findViewById(R.id.content));

		Deposit deposit = getArguments() != null ? getArguments().getParcelable("deposit_key") : null;
		if (deposit != null) {
			// A null saved state means first creation, so fresh data is fetched. Otherwise the
			// arguments already hold the last fetched deposit, stored by the listener.
			if (savedInstanceState == null) {
				Request request = new GetDepositRequest(deposit.id);
				request.listener = new DepositRequestListener(this);
				sendRequest(request);
			} else {
				showProps(deposit);
			}
		} else {
			viewState.setEmptyShow(R.string.no_info_from_bank);
		}
		return view;
	}

	/**
	 * Appends rows in a fixed order to the view state's content container, then switches from
	 * progress to content. The bank rows appear only when a current bank is known.
	 */
	public final void showProps(Deposit deposit) {
		PropsHelper propsHelper = new PropsHelper((LinearLayout) viewState.content);
		Bank currentBank = BanksHelper.getCurrentBank();
		if (currentBank != null) {
			propsHelper.addPropsView(R.string.account_props_bank, currentBank.getName());
			propsHelper.addPropsView(R.string.account_props_bic, currentBank.getBic());
			// The non-breaking spaces in the mask keep the digit groups of the correspondent
			// account from being wrapped onto separate lines.
			propsHelper.addPropsView(R.string.account_props_ks, StringUtilsKt.mask(currentBank.getCorrespondentAccount(),
					"#####\u00A0###\u00A0#\u00A0####\u00A0#######\u00A0#####", true));
		}
		propsHelper.addPropsView(R.string.deposit_contract, getString(R.string.deposit_contract_number, deposit.getNumber(), deposit.getOpenDate()));
		List<DepositAccount> depositAccounts = deposit.getDepositAccountsList();
		// Stays null when the deposit has no account list, and is then passed as the row value as
		// is.
		String currencies = null;
		if (depositAccounts != null) {
			String[] codes = new String[depositAccounts.size()];
			for (int i = 0; i < depositAccounts.size(); i++) {
				Currency currency = depositAccounts.get(i).getCurrency();
				// A code that Currency.isRu accepts is shown through the currency's toString, any
				// other by its code. The results are joined with ", ".
				codes[i] = Currency.isRu(currency.getCode()) ? currency.toString() : currency.getCode();
			}
			currencies = StringUtilsKt.joinToString(", ", codes);
		}
		propsHelper.addPropsView(R.string.deposit_currency, currencies);
		propsHelper.addPropsView(R.string.deposit_interest_period, deposit.getCapitalizationPeriod());
		propsHelper.addPropsView(R.string.deposit_expiration_time, String.valueOf(deposit.getContractPeriod()));

		// The crediting period row is added only when an end date is present; a start alone is not
		// shown.
		if (!TextUtils.isEmpty(deposit.getCreditEnabledPeriodEnd())) {
			propsHelper.addPropsView(R.string.deposit_interest_payment_period,
					PropsHelper.createPeriodText(getContext(), deposit.getCreditEnabledPeriodStart(), deposit.getCreditEnabledPeriodEnd()));
		}

		propsHelper.addPropsView(R.string.deposit_prolongations_number, String.valueOf(deposit.getProlongations()));
		propsHelper.addPropsView(R.string.deposit_last_prolongation_date, deposit.getLastProlongationDate());
		if (deposit.isMultiCurrency()) {
			propsHelper.addPropsView(R.string.deposit_conversion_mode, deposit.getConversionMode());
		}
		propsHelper.addPropsView(R.string.deposit_last_payout_date, deposit.getLastInterestPayDate());
		propsHelper.addPropsView(R.string.deposit_expiration_date, deposit.getExpiryDate());
		// The label comes from a format string filled with an empty argument, so this call takes a
		// ready-made label instead of a resource id.
		propsHelper.addPropsView(getString(R.string.deposit_close_date, ""), deposit.getCloseDate());

		viewState.setContentShow();
	}

	/**
	 * Receives the single-deposit response. It passes no swipe layout to its base because this
	 * screen has none.
	 */
	public static class DepositRequestListener extends InsteadOfContentRequestListener<DepositPropsFragment> {

        public DepositRequestListener(DepositPropsFragment fragment) {
            super(fragment, null);
        }

		@Override
		public void setBundle(Bundle bundle) {
			// A fragment detached from its activity cannot call getString or other context
			// lookups, so the response is dropped.
			if (fragment.getActivity() == null) {
				return;
			}
			Deposit deposit = bundle.getParcelable("json/deposit/get");
			// The fetched deposit replaces the argument so a later recreation renders current data
			// without another request.
			if (fragment.getArguments() != null && deposit != null) {
				fragment.getArguments().putParcelable("deposit_key", deposit);
				fragment.showProps(deposit);
			}
		}
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}
}
