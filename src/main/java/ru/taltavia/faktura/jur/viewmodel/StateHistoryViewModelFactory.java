/*
 * Passes the statement id to StateHistoryViewModel, whose only constructor needs it, when a
 * ViewModelProvider asks for that model.
 */
package ru.taltavia.faktura.jur.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class StateHistoryViewModelFactory implements ViewModelProvider.Factory {

	public long statementId;

	public StateHistoryViewModelFactory(long statementId) {
		this.statementId = statementId;
	}

	@NonNull
	@Override
	public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
		// Only that exact class is accepted, and any other class throws IllegalArgumentException.
		if (modelClass.equals(StateHistoryViewModel.class)) {
			return (T) new StateHistoryViewModel(statementId);
		}
		throw new IllegalArgumentException("Unregistered ViewModel");
	}
}
