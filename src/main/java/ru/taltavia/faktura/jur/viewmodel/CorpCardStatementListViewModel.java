/*
 * Loads corporate card statements for a fixed list of accounts and exposes them as a resource in
 * live data. The constructor starts the first load, so the model gets its accounts through
 * CorpCardStatementsViewModelFactory. loadStatements can be called again to refresh. The inner
 * listener posts the parsed list as a success resource.
 */
package ru.taltavia.faktura.jur.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.api.network.listener.ViewModelRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardStatementsRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.network.request.Request;

public class CorpCardStatementListViewModel extends ViewModel {
	public MutableLiveData<Resource<List<CorpCardStatement>>> statementsLiveData;
	public final List<Account> accounts;

	public CorpCardStatementListViewModel(List<Account> accounts) {
		this.accounts = accounts;
		this.statementsLiveData = new MutableLiveData<>();
		// loadStatements is final, so this constructor call cannot reach an override in a subclass
		// whose fields are not yet set.
		loadStatements();
	}

	public final void loadStatements() {
		// Unlike the card reasons model, this method does not set a loading value before sending.
		CorpCardStatementsRequestListener listener = new CorpCardStatementsRequestListener(statementsLiveData);
		Request request = new GetCorpCardStatementsRequest(accounts);
		request.listener = listener;
		RequestManager.getInstance().execute(request);
	}

	/**
	 * As a non-static inner class it posts to the outer model's statementsLiveData field directly.
	 */
	public class CorpCardStatementsRequestListener extends ViewModelRequestListener<List<CorpCardStatement>> {

		public CorpCardStatementsRequestListener(MutableLiveData<Resource<List<CorpCardStatement>>> resourceLiveData) {
			super(resourceLiveData);
		}

		@Override
		public void onRequestFinished(Request request, Bundle bundle) {
			ArrayList<CorpCardStatement> corpCardRequests = bundle.getParcelableArrayList("json/card/requests");
			// The count is always 0 here, whatever the list size.
			statementsLiveData.postValue(Resource.successResource(corpCardRequests, 0));
		}
	}
}
