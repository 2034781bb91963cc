/*
 * Builds a filter screen for corporate card statements. onCreateView takes a
 * CorpCardStatementsFilter from saved state, else from the arguments, else creates a new one, and
 * fills the period, operation type, accounts, card number and status controls from it. Control
 * changes come back through onChangeEvent, which shows or hides the apply button and the clear
 * item. Period picks are written into the filter at once by onDateSet, while setFilter copies the
 * other control values into the same filter object. applyFilter publishes that object as a
 * fragment result to the parent fragment manager, and the clear menu item resets every control
 * before running setFilter and applyFilter in that order.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatementType;
import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.forms.AccountsMultiChoiceControl;
import ru.taltavia.faktura.jur.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.jur.model.forms.ComboboxControl;
import ru.taltavia.faktura.jur.model.forms.PeriodControl;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.rangepicker.RangePickerDialog;

public class CorpCardStatementsFilterFragment extends BaseFilterFragment implements View.OnClickListener, ValidateControl.ChangeEventHost, AccountsRequestHelper.Host, RangePickerDialog.OnDateSetListener {

	public ActionMenuItemView clearItem;
	public PeriodControl periodControl;
	public ComboboxControl actionControl;
	public TextboxControl panTailControl;
	public AccountsMultiChoiceControl accountsControl;
	/**
	 * The "all" status entry, placed first in the list; setFilter stores its value "all" as the
	 * status like any other choice.
	 */
	public SelectItem itemFilterAll;
	public ComboboxControl statusControl;
	public ExtendedFloatingActionButton applyButton;
	/**
	 * One filter object shared by all handlers: onDateSet writes its dates directly, and setFilter
	 * writes the remaining fields.
	 */
	public CorpCardStatementsFilter filter;
	/**
	 * Stays null when the screen was opened without arguments, which is why onSaveInstanceState
	 * checks it before use.
	 */
	public AccountsRequestHelper accountsHelper;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_corp_card_statements_filter, container, false);
		viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_filter);

		Bundle args = getArguments();
		// Saved state takes precedence over the arguments, so a recreated screen keeps edits made
		// since it was opened; with neither present a blank filter is created.
		if (savedInstanceState != null && savedInstanceState.containsKey("corp_card_statements_filter_key")) {
			filter = savedInstanceState.getParcelable("corp_card_statements_filter_key");
		} else if (args == null) {
			filter = new CorpCardStatementsFilter();
		} else {
			filter = args.getParcelable("corp_card_statements_filter_key");
		}

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener(new IntroFragment$$ExternalSyntheticLambda0(this, 1));
		clearItem = toolbar.findViewById(R.id.action_clear);

		applyButton = view.findViewById(R.id.apply_btn);
		// On a fresh instance the control fields are still null at this point, so isEmpty counts
		// them as empty and the button starts hidden.
		applyButton.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
		applyButton.setOnClickListener(this);

		//период
		periodControl = view.findViewById(R.id.period);
		periodControl.setFragment(this);
		periodControl.setListener(this);
		// Dates are kept in the filter as server-format strings; they are parsed here and written
		// back with formatServerDate in onDateSet.
		Date dateFrom = TimeUtils.parseServerDate(filter.getDateFrom());
		Date dateTo = TimeUtils.parseServerDate(filter.getDateTo());
		periodControl.setDates(dateFrom, dateTo);

		//тип операции
		actionControl = view.findViewById(R.id.action_chooser);
		actionControl.setFragment(this);
		// Each enum constant becomes an item whose value is its name, so setFilter can map the
		// chosen value back through CorpCardStatementType.getByName.
		actionControl.setValues(
				Arrays.stream(CorpCardStatementType.values())
						.map(type -> new SelectItem(type.name(), requireContext().getString(type.getTitle())))
						.collect(Collectors.toCollection(ArrayList::new))
		);
		CorpCardStatementType statementType = filter.getStatementType();
		// A null stored type selects nothing, leaving the control empty.
		actionControl.onItemSelected(statementType == null ? null :
				new SelectItem(statementType.name(), requireContext().getString(statementType.getTitle())));

		//счета
		accountsControl = view.findViewById(R.id.account);

		//номер карты
		panTailControl = view.findViewById(R.id.card_number);
		panTailControl.setValue(filter.getPanTail());
		panTailControl.setFragment(this);
		panTailControl.setOnChangeEventImmediately(true);

		//Статус
		itemFilterAll = new SelectItem("all", getString(R.string.filter_all));
		// Only the WAIT, PROCESSED and RETURNED states are offered, after the all entry.
		ArrayList<SelectItem> statuses = new ArrayList<>();
		statuses.add(itemFilterAll);
		statuses.add(new SelectItem(Filter.State.WAIT.name(), getString(Filter.State.WAIT.getName())));
		statuses.add(new SelectItem(Filter.State.PROCESSED.name(), getString(Filter.State.PROCESSED.getName())));
		statuses.add(new SelectItem(Filter.State.RETURNED.name(), getString(Filter.State.RETURNED.getName())));
		statusControl = view.findViewById(R.id.status_chooser);
		statusControl.setFragment(this);
		statusControl.setValues(statuses);
		// When getByName finds no state for the stored status, the control is left unselected
		// rather than set to the all entry.
		Filter.State state = Filter.State.getByName(filter.getStatus());
		if (state != null) {
			statusControl.onItemSelected(new SelectItem(state.name(), getString(state.getName())));
		}


		if (args != null) {
			try {
				// The helper is built from saved state when it exists, so restored account data
				// takes precedence over the arguments.
				accountsHelper = new AccountsRequestHelper(this, savedInstanceState != null ? savedInstanceState : args);
				accountsControl = view.findViewById(R.id.account);
				accountsControl.setFragment(this);
				accountsHelper.addView(accountsControl);
				accountsControl.setAccountsInfo(args.getParcelableArrayList("json/getAccounts"));
				// A NoPayAccountsException from any step in this block hides the accounts block
				// instead of aborting view creation.
				accountsHelper.checkAccounts();
				List<Account> filteredAccounts = filter.getAccounts();
				// A filter without accounts is passed on as an empty list rather than null.
				accountsControl.updateData(filteredAccounts == null ? new ArrayList<>() : filteredAccounts);
			} catch (NoPayAccountsException e) {
				hideAccountControl();
			}
		} else {
			hideAccountControl();
		}

		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(view.findViewById(R.id.scroll_view));
		InsetUtils.applyBottomInset(view.findViewById(R.id.button), true);

		return view;
	}

	/**
	 * Hides both the accounts control and its title, which is found through the control's parent
	 * view.
	 */
	public final void hideAccountControl() {
		accountsControl.setVisibility(View.GONE);
		((View) accountsControl.getParent()).findViewById(R.id.account_title).setVisibility(View.GONE);
	}

	@Override
	public void applyFilter() {
		Bundle bundle = new Bundle();
		// The filter goes out under the same key that CorpCardStatementsFragmentResultListener
		// reads before calling onFilter on the list fragment.
		bundle.putParcelable("corp_card_statements_filter_key", filter.getIfDefined());
		getParentFragmentManager().setFragmentResult("corpCardStatementsAppliedFilter", bundle);
	}

	@Override
	public void onDateSet(String tag, long selectedYear, long selectedMonth) {
		// A null or empty tag clears both dates; otherwise both bounds are read back from
		// periodControl rather than taken from the year and month arguments.
		if (TextUtils.isEmpty(tag)) {
			filter.setDateFrom(null);
			filter.setDateTo(null);
		} else {
			filter.setDateFrom(TimeUtils.formatServerDate(periodControl.getPeriodBegin()));
			filter.setDateTo(TimeUtils.formatServerDate(periodControl.getPeriodEnd()));
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		if (accountsHelper != null) {
			accountsHelper.saveState(outState);
		}
		// setFilter runs first so the saved filter holds the controls' current values and not only
		// those from the last apply; the dates are already current through onDateSet.
		setFilter();
		outState.putParcelable("corp_card_statements_filter_key", filter);
	}

	@Override
	public void onAccountsLoaded(int count) {
		if (count != 0) {
			hideAccountControl();
		}

		// The content view is shown whatever the count.
		viewState.setContentShow();
	}

	public final boolean isEmpty() {
		// True only when every control is either not yet assigned or holds no value; status is
		// tested for null rather than for empty text.
		return (periodControl == null || TextUtils.isEmpty(periodControl.getValue()))
				&& (actionControl == null || TextUtils.isEmpty(actionControl.getValue()))
				&& (accountsControl == null || accountsControl.isEmpty())
				&& (panTailControl == null || TextUtils.isEmpty(panTailControl.getValue()))
				&& (statusControl == null || statusControl.getValue() == null);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the apply button is handled here; onFilterApplied is inherited from
		// BaseFilterFragment.
		if (id == R.id.apply_btn) {
			onFilterApplied();
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.action_clear) {
			// Each control is reset, then setFilter copies the cleared values and applyFilter
			// publishes them at once, so clearing needs no tap on apply.
			periodControl.onDateSet(null, 0, 0);
			actionControl.onItemSelected(null);
			accountsControl.updateData(null);
			panTailControl.setValue(null);
			statusControl.onItemSelected(null);
			setFilter();
			applyFilter();
			return true;
		}
		return false;
	}

	@Override
	public boolean onChangeEvent(String id, boolean b) {
		// Any control change re-evaluates emptiness to toggle the apply button and the clear
		// item's enabled state and color; the event is always reported as handled.
		applyButton.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
		clearItem.setEnabled(!isEmpty());
		clearItem.setTextColor(getResources().getColor(isEmpty() ? R.color.menu_item_disabled : R.color.white));
		return true;
	}

	@Override
	public boolean setFilter() {
		// The combobox value is the enum name stored in onCreateView, mapped back to the type
		// here; status is stored as the raw value, so picking the all entry saves "all".
		filter.setStatementType(CorpCardStatementType.getByName(actionControl.getValue()));
		filter.setAccounts(accountsControl.getAccounts());
		filter.setPanTail(panTailControl.getValue());
		filter.setStatus(statusControl.getValue());
		return true;
	}

	@Override
	public AccountsRequestHelper getAccountsRequestHelper() {
		return accountsHelper;
	}

	@Override
	public boolean areNoPayAccountsForbidden() {
		// Fixed false answers to the host callbacks, independent of the screen's state.
		return false;
	}

	@Override
	public boolean isUpdatingForm() {
		return false;
	}

	@Override
	public boolean stealNextAction(ValidateControl field) {
		return false;
	}

}
