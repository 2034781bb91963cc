/*
 * Supplies the account list to CorpCardStatementListViewModel, whose only constructor needs it,
 * when a ViewModelProvider asks for that model.
 */
package ru.taltavia.faktura.jur.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import ru.taltavia.faktura.jur.model.Account;

public class CorpCardStatementsViewModelFactory implements ViewModelProvider.Factory {
	public List<Account> accounts;

	public CorpCardStatementsViewModelFactory(List<Account> accounts) {
		this.accounts = accounts;
	}

	@NonNull
	@Override
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		// Only that exact class is accepted. Any other class, a subclass included, throws
		// IllegalArgumentException.
		if (modelClass.equals(CorpCardStatementListViewModel.class)) {
			return (T) new CorpCardStatementListViewModel(accounts);
		}
		throw new IllegalArgumentException("Unregistered ViewModel");
	}
}
