/*
 * Loads the accounts and then their restrictions through two chained network requests, and pushes
 * the result to every registered AccountsView. checkAccounts starts the chain. AccountsListener
 * stores the accounts and asks for restrictions of the open managed ones.
 * RestrictionsRequestListener stores those and calls setAccountsToSpinners, which fills the views
 * and reports a status to the Host fragment. Status, accounts and restrictions survive recreation
 * through saveState and the constructor Bundle, and a view added after a successful load is filled
 * at once by addView.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetAccountRestrictionsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetAccountsRequest;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;

public class AccountsRequestHelper {
	private List<AccountsView> views;
	public DataDroidFragment fragment;
	public Host host;
	public ArrayList<Account> accounts;
	private ArrayList<AccountRestriction> restrictions;
	/**
	 * Load status: -1 means not loaded or in progress, 0 means the views were filled, and any
	 * other value is the string resource id of the failure message, here only
	 * R.string.no_payment_accounts.
	 */
	private int accountsLoadedResult = -1;

	public AccountsRequestHelper(DataDroidFragment fragment, Bundle bundle) {
		this.fragment = fragment;
		// The fragment must implement Host, or this cast throws ClassCastException.
		host = (Host) fragment;
		if (bundle != null) {
			accountsLoadedResult = bundle.getInt("accounts_loaded_result_helper");
			accounts = bundle.getParcelableArrayList("json/getAccounts");
			restrictions = bundle.getParcelableArrayList("json/getAccountRestrictions");
		}
	}

	public void addView(AccountsView view) throws NoPayAccountsException {
		if (views == null) {
			views = new ArrayList<>(2);
		}
		views.add(view);
		// A view is filled here only after a successful load; while loading, setAccountsToSpinners
		// fills it later. A NoPayAccountsException from the view goes to the caller.
		if (accountsLoadedResult == 0) {
			view.setAccountsInfo(accounts, restrictions, host.areNoPayAccountsForbidden());
		}
	}

	public void checkAccounts() {
		// A new accounts request is sent when no accounts are held or the status is -1. With
		// accounts and any other status, only missing restrictions are requested, and otherwise
		// nothing is sent.
		if (accounts == null || accountsLoadedResult < 0) {
			accountsLoadedResult = -1;
			GetAccountsRequest request = new GetAccountsRequest(true);
			request.listener = new AccountsListener(fragment);
			fragment.requestList.add(request);
			RequestManager.getInstance().execute(request);
		} else if (restrictions == null) {
			sendAccountRestrictionsRequest(accounts);
		}
	}

	public boolean isAccountLoadedSuccessfully() {
		return accountsLoadedResult == 0;
	}

	public void saveState(Bundle bundle) {
		bundle.putInt("accounts_loaded_result_helper", accountsLoadedResult);
		bundle.putParcelableArrayList("json/getAccounts", accounts);
		bundle.putParcelableArrayList("json/getAccountRestrictions", restrictions);
	}

	public final void sendAccountRestrictionsRequest(List<Account> accounts) {
		// With no accounts to check, the restrictions request is skipped and the views are filled
		// at once with whatever restrictions are held, possibly null.
		if (accounts.isEmpty()) {
			setAccountsToSpinners();
		} else {
			GetAccountRestrictionsRequest restrictions = new GetAccountRestrictionsRequest(accounts, true);
			restrictions.listener = new RestrictionsRequestListener(fragment);
			fragment.requestList.add(restrictions);
			RequestManager.getInstance().execute(restrictions);
		}
	}

	public final void setAccountsToSpinners() {
		// Nothing is reported to the host until accounts exist.
		if (accounts == null) {
			return;
		}
		try {
			if (views != null && !views.isEmpty()) {
				for (int i = 0; i < views.size(); i++) {
					views.get(i).setAccountsInfo(accounts, restrictions, host.areNoPayAccountsForbidden());
				}
			}
			// With no views registered the load still counts as successful.
			accountsLoadedResult = 0;
		} catch (NoPayAccountsException e) {
			accountsLoadedResult = R.string.no_payment_accounts;
		}
		host.onAccountsLoaded(accountsLoadedResult);
	}

	public interface Host {
		boolean areNoPayAccountsForbidden();

		AccountsRequestHelper getAccountsRequestHelper();

		void onAccountsLoaded(int accountsLoadedResult);
	}

	public class AccountsListener extends InsteadOfContentRequestListener<DataDroidFragment> {
		public AccountsListener(DataDroidFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle bundle) {
			AccountList list = (AccountList) bundle.getParcelable("json/getAccounts");
			// A missing list becomes an empty list, so setAccountsToSpinners passes its null check
			// and still reports to the host.
			accounts = list != null ? list.getAccounts() : new ArrayList<>();
			if (list != null) {
				// Restrictions are requested only for the open managed accounts, while the field
				// keeps all accounts.
				sendAccountRestrictionsRequest(list.getOpenManagedAccounts());
			} else {
				setAccountsToSpinners();
			}
		}
	}

	public class RestrictionsRequestListener extends InsteadOfContentRequestListener<DataDroidFragment> {
		public RestrictionsRequestListener(DataDroidFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void setBundle(Bundle bundle) {
			// Replaces any earlier restrictions before the views are refilled.
			restrictions = bundle.getParcelableArrayList("json/getAccountRestrictions");
			setAccountsToSpinners();
		}
	}
}
