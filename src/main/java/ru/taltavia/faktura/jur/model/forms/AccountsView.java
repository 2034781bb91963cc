/*
 * An implementation receives the accounts, their restrictions and the host's flag, and may reject
 * them with NoPayAccountsException, which AccountsRequestHelper turns into an error status.
 */
package ru.taltavia.faktura.jur.model.forms;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;

public interface AccountsView {
	void setAccountsInfo(ArrayList<Account> newAccounts, ArrayList<AccountRestriction> restrictions,
						 boolean noPayAccountsForbidden) throws NoPayAccountsException;
}
