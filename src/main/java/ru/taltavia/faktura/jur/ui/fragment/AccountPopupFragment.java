/*
 * Shows a popup for one account: its balances, its restrictions as expandable cards, pending sums
 * and extra info, plus actions that open further screens. onCreateView inflates the layout into
 * the content container inherited from PopupFragment and reads the account and restriction list
 * from the arguments. It falls back to the empty state when either is missing, or when no balance
 * or sum is shown. The account kept in a field is reused by onClick, which builds the next
 * fragment with it and hands it to innerClick. Ids it does not handle go to the parent class.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountInfo;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.model.DetailSumObject;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class AccountPopupFragment extends PopupFragment {

	@Override
	public ViewStateInterface getViewState() {
		// This is null until onCreateView has created the ViewState.
		return viewState;
	}

	public ViewState viewState;
	public Account account;
	public ArrayList<AccountRestriction> restrictions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.fragment_popup_account, content);

		v.findViewById(R.id.action_props).setOnClickListener(this);
		v.findViewById(R.id.action_statement).setOnClickListener(this);

		UiUtilsKt.fixBottomMargin((Flow) v.findViewById(R.id.actions), v);

		// ViewState is created before the argument check so the empty state can still be shown
		// when binding is skipped.
		viewState = new ViewState(v, savedInstanceState, false);

		if (getArguments() != null) {
			account = getArguments().getParcelable("account_key");
			restrictions = getArguments().getParcelableArrayList("json/getAccountRestrictions");
		}

		// Both arguments are required. Without either one, only the empty state is shown and all
		// binding below is skipped.
		if (account == null || restrictions == null) {
			viewState.emptyShow();
			return v;
		}

		((TextView) v.findViewById(R.id.name)).setText(account.getName());
		((TextView) v.findViewById(R.id.number)).setText(account.getNumber());
		((TextView) v.findViewById(R.id.current_balance)).setText(NumberUtils.formatSumCur(account.getSaldo(), account.getCurrencyCode()));
		// A null saldo hides the balance row, and a null planned balance hides its row in the same
		// way.
		v.findViewById(R.id.current_balance).setVisibility(account.getSaldo() != null ? View.VISIBLE : View.GONE);
		((TextView) v.findViewById(R.id.planned_balance)).setText(getString(
				R.string.planned_balance, NumberUtils.formatSumCur(account.getPlannedBalance(), account.getCurrencyCode())));
		v.findViewById(R.id.planned_balance).setVisibility(account.getPlannedBalance() != null ? View.VISIBLE : View.GONE);

		if (!restrictions.isEmpty()) {
			String restrictionsTitleFormat = getString(R.string.restrictions_title);
			// MessageFormat places the restriction count into argument {0} of the title pattern.
			// For example, three restrictions give 3.
			String title = MessageFormat.format(restrictionsTitleFormat, restrictions.size());
			((TextView) v.findViewById(R.id.restriction_title)).setText(title);
			v.findViewById(R.id.restriction_title).setVisibility(View.VISIBLE);
			// This local layout hides the restrictions field, which is why the loop reads
			// this.restrictions.
			LinearLayout restrictions = v.findViewById(R.id.restrictions);
			restrictions.setVisibility(View.VISIBLE);
			for (AccountRestriction restriction : this.restrictions) {
				inflater.inflate(R.layout.item_restriction_expandable, restrictions);
				// Inflating with a parent appends the item and returns the parent, so the new card
				// is taken as the last child.
				ExpandableLayout item = (ExpandableLayout) restrictions.getChildAt(restrictions.getChildCount() - 1);
				((TextView)item.findViewById(R.id.title)).setText(restriction.getType());
				item.setOnClickListener(new DashboardFragment.ExpandedListener(item));
				PropsHelper helper = new PropsHelper(item);
				Context context = item.getContext();

				String number = restriction.getDocNumber();
				String date = PropsHelper.createPeriodText(context, restriction.getDocDate(), null);
				// A null number becomes an empty string. The document row is then skipped only
				// when both the number text and the date text are empty.
				number = number != null ? context.getString(R.string.payment_number, number) : "";
				if (!(TextUtils.isEmpty(number) && TextUtils.isEmpty(date))) {
					helper.addPropsView(R.string.restriction_document,
							context.getString(R.string.restriction_number_date, number, date));
				}

				helper.addPropsView(R.string.restriction_active_period,
						PropsHelper.createPeriodText(context, restriction.getDateFrom(), restriction.getDateTo()));
				helper.addPropsView(R.string.restriction_type_info, restriction.getInformation());
				helper.addPropsView(R.string.restriction_max_queue, restriction.getMaxQueue());
				helper.addPropsView(R.string.restriction_source_name, restriction.getRestrictionSourceName());
				helper.addPropsView(R.string.restriction_reason, restriction.getReason());
				helper.addPropsView(R.string.restriction_recommendation, restriction.getRecommendation());
				helper.addPropsView(R.string.restriction_amount, NumberUtils.formatSumCur(
						restriction.getAmount(), restriction.getCurrencyCode()));
				if (restriction.isOpenAccountProhibited()) {
					helper.addPropsView(R.string.restriction_open_accounts, context.getString(R.string.yes));
				}
				helper.addPropsView(R.string.restriction_close_reason, restriction.getCloseReason());
				helper.addPropsView(R.string.restriction_salary_day, restriction.getSalaryDay());
				helper.addPropsView(R.string.restriction_bankruptcy_stage, restriction.getBankruptcyStage());

				// Each card ends with a trailing space of horizontal_margin height.
				helper.addSpace(-1, Metrics.getDimensionPixelSize(R.dimen.horizontal_margin));
			}
		}

		// The corporate cards entry and its click handler are enabled only for accounts flagged as
		// having cards.
		if (account.isHasCorporateCards()) {
			v.findViewById(R.id.menu_corp_cards).setVisibility(View.VISIBLE);
			v.findViewById(R.id.corp_cards).setOnClickListener(this);
		}

		LinearLayout detailsContainer = v.findViewById(R.id.account_props);
		// hasData turns true if any addDetailSum call returns true or either balance is non-null.
		// Restrictions and extra info do not count.
		boolean hasData = false;
		PropsHelper propsHelper = new PropsHelper(detailsContainer);
		String currencyCode = account.getCurrencyCode();
		hasData |= propsHelper.addDetailSum(R.string.prepared_balance, account.getPreparedSum(), currencyCode,
				DetailSumObject.Type.DEBET);
		hasData |= propsHelper.addDetailSum(R.string.sent_balance, account.getSentSum(), currencyCode,
				DetailSumObject.Type.DEBET);
		hasData |= propsHelper.addDetailSum(R.string.received_balance, account.getReceivedSum(), currencyCode,
				DetailSumObject.Type.DEBET);
		// The card register sum is shown only when non-zero. compareTo treats 0 and 0.00 alike,
		// whereas equals would not.
		if (account.getCardSum().compareTo(BigDecimal.ZERO) != 0)
			hasData |= propsHelper.addDetailSum(R.string.in_card_register_balance, account.getCardSum(), currencyCode,
					DetailSumObject.Type.DEBET);

		hasData |= account.getSaldo() != null;

		hasData |= account.getPlannedBalance() != null;

		// add space to the end for adaptive view
		propsHelper.addSpace(-1, Metrics.getDimensionPixelSize(R.dimen.horizontal_margin));
		if (!hasData)
			viewState.emptyShow();

		// (extra-info)
		ExpandableLayout extraInfo = v.findViewById(R.id.extra_info);
		View title = extraInfo.findViewById(R.id.extra_info_title);
		ArrayList<AccountInfo> accountsInfo = account.getAccountInfo();
		if (accountsInfo != null && !accountsInfo.isEmpty()) {
			extraInfo.setVisibility(View.VISIBLE);
			for (AccountInfo info : accountsInfo) {
				PropsHelper.addPropsView(info.getName(), info.getValue(), extraInfo);
			}
			// add space to the end for adaptive view
			int space = Metrics.getDimensionPixelSize(R.dimen.horizontal_margin);
			extraInfo.addView(new Space(extraInfo.getContext()), new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, space));
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Here v is the clicked title, so the arrow is looked up inside it. The
					// rotation direction is read from isExpanded before toggle flips it.
					AnimUtils.rotate(v.findViewById(R.id.extra_arrow), !extraInfo.isExpanded, 300);
					extraInfo.toggle();
				}
			});
		}

		return v;
	}

	@Override
	public void onClick(View view) {
		// Each action passes the account to a new fragment and opens it through innerClick.
		switch (view.getId()){
			case R.id.action_props:
				AccountPropsFragment fragment = new AccountPropsFragment();
				Bundle args = new Bundle();
				args.putParcelable("account_key", account);
				fragment.setArguments(args);
				fragment.setPageNameExtra("account-detail-page", null);
				innerClick(fragment);
				break;
			case R.id.action_statement:
				SendMotionsFragment statementFragment = new SendMotionsFragment();
				Bundle statementArgs = new Bundle();
				// The statement screen gets the account under a different key from the one the
				// props screen uses.
				statementArgs.putParcelable("json/getAccount", account);
				statementFragment.setArguments(statementArgs);
				statementFragment.setPageNameExtra("statement-sent-by-email-page", "account");
				innerClick(statementFragment);
				break;
			case R.id.corp_cards:
				CorpCardsFilter filter = new CorpCardsFilter();
				ArrayList<Account> accounts = new ArrayList<>();
				accounts.add(account);
				filter.setAccounts(accounts);
				CorporateCardsFragment corpCardsFragment = CorporateCardsFragment.newInstance();
				// The single-account filter goes into the bundle that newInstance set.
				// requireArguments throws IllegalStateException if no bundle was set.
				corpCardsFragment.requireArguments().putParcelable("corp_cards_filter_key", filter);
				innerClick(corpCardsFragment);
				break;
			default:
				super.onClick(view);
		}
	}
}
