/*
 * Fetches the operations of a corporate card for the statement filter and exposes the list and a
 * separate view state for the screen. Set filter before calling load, because with no filter load
 * only shows an empty state. The anonymous listener posts the list, then either posts an empty
 * state or sorts the list and shows content. Connection and server errors become error states
 * carrying a message.
 */
package ru.taltavia.faktura.jur.viewmodel;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.api.network.request.GetCardMotionsRequest;
import ru.taltavia.faktura.jur.model.CardMotion;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.fragment.StatementFilterFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public class CorpCardMotionsViewModel extends ViewModel {
	/**
	 * Must be assigned before load, because a null filter ends load with the no-operations empty
	 * state.
	 */
	public StatementFilterFragment.Filter filter;
	public MutableLiveData<ArrayList<CardMotion>> motions;
	public MutableLiveData<ViewState.ViewStateInfo> viewState;

	public CorpCardMotionsViewModel() {
		motions = new MutableLiveData<>();
		viewState = new MutableLiveData<>();
	}

	public void load() {
		if (filter == null) {
			viewState.setValue(ViewState.ViewStateInfo.empty(R.string.no_operations));
			return;
		}

		// A first load, with no list yet, shows a skeleton, while a repeat load shows a refresh
		// state built from the current state.
		viewState.setValue(motions.getValue() == null ? ViewState.ViewStateInfo.skeleton() : ViewState.ViewStateInfo.refresh(viewState.getValue()));
		Request request = new GetCardMotionsRequest(filter);
		request.listener = new RequestListener() {
			@Override
			public Context getContext() {
				return FakturaApp.getContext();
			}

			@Override
			public int getType() {
				return 0;
			}

			@Override
			public void onProgress(double progress) {

			}

			@Override
			public void onRequestFinished(Request request, Bundle bundle) {
				ArrayList<CardMotion> motionsList = bundle.getParcelableArrayList("json/card/motions");
				// The list is posted before it is sorted; the sort below reorders this same object
				// in place by TimeUtils.reverseCompareTime on the motion dates.
				motions.postValue(motionsList);
				// Both a null list and an empty list give the empty-filter message rather than an
				// error.
				if (motionsList == null || motionsList.isEmpty()) {
					viewState.postValue(ViewState.ViewStateInfo.empty(R.string.corp_card_motions_empty_filter));
				} else {
					Collections.sort(motionsList, (o1, o2) -> TimeUtils.reverseCompareTime(o1.getDate(), o2.getDate()));
					viewState.postValue(ViewState.ViewStateInfo.content());
				}
			}

			@Override
			public void onRequestConnectionError(Request request, String message) {
				viewState.postValue(ViewState.ViewStateInfo.error(message));
			}

			@Override
			public void onRequestCustomError(Request request, CustomRequestException exception) {
				// The error code and message become display text through ErrorHandler, using the
				// application context because the model holds no activity.
				String textError = ErrorHandler.getTextError(FakturaApp.getContext(), exception.errorCode, exception.getMessage());
				viewState.postValue(ViewState.ViewStateInfo.error(textError));
			}
		};
		RequestManager.getInstance().executeInSession(request);
	}
}
