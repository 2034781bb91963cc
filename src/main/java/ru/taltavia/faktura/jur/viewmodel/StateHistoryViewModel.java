/*
 * Loads the state history of one card request, identified by statementId, when the model is
 * constructed, and exposes it as a resource. It gets the id through StateHistoryViewModelFactory.
 * With no reload method, the history is fetched once per model instance.
 */
package ru.taltavia.faktura.jur.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.api.network.listener.ViewModelRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetStatesRequest;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.network.request.Request;

public class StateHistoryViewModel extends ViewModel {
	public MutableLiveData<Resource<ArrayList<State>>> statesLiveData;
	public long statementId;

	public StateHistoryViewModel(long statementId) {
		this.statementId = statementId;
		this.statesLiveData = new MutableLiveData<>();
		Request request = new GetStatesRequest("json/card/requestStates");
		// The id is sent as the cardRequestId parameter of the request.
		request.appendParameter("cardRequestId", statementId);
		request.listener = new ViewModelRequestListener<ArrayList<State>>(statesLiveData) {
			@Override
			public void onRequestFinished(Request request, Bundle bundle) {
				// The list is read under the json/getPaymentHistory key and posted with a count of
				// 0.
				ArrayList<State> states = bundle.getParcelableArrayList("json/getPaymentHistory");
				statesLiveData.postValue(Resource.successResource(states, 0));
			}
		};
		RequestManager.getInstance().execute(request);
	}

}
