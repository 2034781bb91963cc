/*
 * Shows one deposit from the "deposit_key" argument as a popup. The header holds the deposit's
 * name, contract number and open date. A ViewAnimator gets one detail page per deposit account.
 * For a multi-currency deposit a tab is added per account, and onTabSelected uses the tab position
 * as the index of both the animator child and the account, so tabs, pages and the account list
 * must stay in the same order. The shared sum view shows the current amount of the account being
 * viewed. The terms action opens DepositPropsFragment with the same deposit.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.jur.model.DepositAccount;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.StringUtilsKt;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class DepositPopupFragment extends PopupFragment
		implements TabLayout.OnTabSelectedListener {

	public Deposit deposit;
	public ViewAnimator viewAnimator;
	public TextView sum;



	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		//noinspection ConstantConditions
		inflater.inflate(R.layout.fragment_popup_deposit, content);

		// Without arguments or a deposit, the bare popup root is returned; the terms action, the
		// sum field and the tabs are never wired up.
		deposit = getArguments() != null ? getArguments().getParcelable("deposit_key") : null;
		if (deposit == null) {
			return root;
		}

		root.findViewById(R.id.action_deposit_terms).setOnClickListener(this);
		UiUtilsKt.fixBottomMargin(root.findViewById(R.id.actions), root);
		sum = root.findViewById(R.id.sum);

		((TextView) root.findViewById(R.id.name)).setText(deposit.getDisplayName());
		((TextView) root.findViewById(R.id.number_and_date)).setText(
				getString(R.string.deposit_contract_number, deposit.getNumber(), deposit.getOpenDate()));

		viewAnimator = root.findViewById(R.id.view_animator);
		TabLayout tabLayout = root.findViewById(R.id.currency_tabs);

		List<DepositAccount> depositAccounts = deposit.getDepositAccountsList();

		boolean multiCurrency = deposit.isMultiCurrency();
		// Each pass appends exactly one page to the animator, so page i and (for multi-currency)
		// tab i both belong to account i.
		for (DepositAccount depositAccount : depositAccounts) {
			if (multiCurrency) {
				TabLayout.Tab newTab = tabLayout.newTab();
				newTab.setText(depositAccount.getCurrency().getCode());
				// the first tab added becomes selected
				tabLayout.addTab(newTab, tabLayout.getTabCount() == 0);
			}
			inflater.inflate(R.layout.fragment_deposit_info, viewAnimator);
			// inflate attaches the new page to the animator, so the page just built is always its
			// last child.
			View item = viewAnimator.getChildAt(viewAnimator.getChildCount() - 1);

			// Closed status depends only on the deposit's close date being non-empty, so every
			// account page of one deposit takes the same branch.
			boolean isClosed = !TextUtils.isEmpty(deposit.getCloseDate());

			PropsHelper ph = new PropsHelper((LinearLayout) item);
			String cur = depositAccount.getCurrency().getCode();

			// For an open deposit the header sum is overwritten on every pass, so after the loop
			// it shows the last account's amount unless the multi-currency block below resets it.
			if (!isClosed) {
				sum.setVisibility(View.VISIBLE);
				sum.setText(NumberUtils.formatSumCurWithSpan(depositAccount.getCurrentAmount(), cur));
				ph.addDetailSumWithText(R.string.deposit_next_amount_date, depositAccount.getNextInterestAmount(),
						cur, getString(R.string.deposit_amount_to_date, deposit.getNextInterestPayDate()), false);
			} else {
				sum.setVisibility(View.GONE);
			}
			ph.addPropsView(R.string.deposit_account_number, depositAccount.getNumber());
			ph.addPropsView(R.string.deposit_interest_rate, depositAccount.getInterestRateWithComment());

			// Credit limits are formatted in the credit-amounts currency, which may differ from
			// the account currency; curText is reassigned below for the remaining rows.
			String curText = NumberUtils.formatCurrencyWithSpace(depositAccount.getCreditAmountsCurrency().getCode());
			// With both limits set, the two strings are joined by a space; with only a minimum a
			// trailing space is left; with neither, an empty value is passed for the row.
			String text = "";
			if (depositAccount.getMinimumCreditAmount() != null) {
				text += getString(R.string.deposit_credit_from,
						NumberUtils.formatSumCurrency(depositAccount.getMinimumCreditAmount(), curText)) + " ";
			}
			if (depositAccount.getMaximumCreditAmount() != null) {
				text += getString(R.string.deposit_credit_to,
						NumberUtils.formatSumCurrency(depositAccount.getMaximumCreditAmount(), curText));
			}
			ph.addPropsView(R.string.deposit_credit_amount, text);

			curText = NumberUtils.formatCurrencyWithSpace(cur);
			ph.addPropsView(R.string.deposit_available_withdrawal, NumberUtils.formatSumCurrency(depositAccount.getAvailableWithdrawalAmount(), curText));
			ph.addPropsView(R.string.deposit_initial_amount, NumberUtils.formatSumCurrency(depositAccount.getAmount(), curText));
			ph.addPropsView(R.string.deposit_interest_paid, NumberUtils.formatSumCurrency(depositAccount.getInterestPaid(), curText));
			ph.addPropsView(R.string.deposit_interest_payment_account, StringUtilsKt.joinToString("\n", depositAccount.getInterestAccountNumber(),
					depositAccount.getInterestAccountBankName()));
			ph.addPropsView(R.string.deposit_return_account, StringUtilsKt.joinToString("\n", depositAccount.getReturnAccountNumber(),
					depositAccount.getReturnAccountBankName()));
			ph.addPropsView(R.string.deposit_minimum_balance,  NumberUtils.formatSumCurrency(depositAccount.getMinimumBalance(), curText));
			ph.addPropsView(R.string.deposit_maximum_balance, NumberUtils.formatSumCurrency(depositAccount.getMaximumBalance(), curText));

			ph.addPropsView(R.string.deposit_withholding_tax, NumberUtils.formatSumCurrency(depositAccount.getWithholdingTax(), curText));
		}

		// The listener is attached only after the tabs were added, so selecting the first tab
		// during addTab does not call onTabSelected; that is why the sum is set here for account
		// 0.
		if (multiCurrency) {
			tabLayout.setVisibility(View.VISIBLE);
			tabLayout.addOnTabSelectedListener(this);
			DepositAccount account = depositAccounts.get(0);
			sum.setText(NumberUtils.formatSumCurWithSpan(account.getCurrentAmount(), account.getCurrency().getCode()));
		}


		return root;
	}

	/**
	 * The terms action passes this fragment's deposit under the same key the props screen reads;
	 * any other view id goes to PopupFragment's handling.
	 */
	@Override public void onClick(View v) {
		if (v.getId() == R.id.action_deposit_terms) {
			Deposit deposit = this.deposit;
			DepositPropsFragment f = new DepositPropsFragment();
			Bundle args = new Bundle();
			args.putParcelable("deposit_key", deposit);
			f.setArguments(args);
			f.setPageNameExtra("deposit-terms-page",null);
			innerClick(f);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * The tab position picks both the page and the account, so a tab that has no matching page or
	 * account would fail here.
	 */
	@Override public void onTabSelected(TabLayout.Tab tab) {
		viewAnimator.setDisplayedChild(tab.getPosition());

		DepositAccount account = deposit.getDepositAccountsList().get(tab.getPosition());
		sum.setText(NumberUtils.formatSumCurWithSpan(account.getCurrentAmount(), account.getCurrency().getCode()));
	}

	@Override public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override public void onTabReselected(TabLayout.Tab tab) {
	}

	/**
	 * This popup supplies no view state object to callers.
	 */
	@Override
	public ViewStateInterface getViewState() {
		return null;
	}
}
