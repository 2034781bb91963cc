/*
 * Loads the reasons a corporate card can be blocked or unblocked for one account and card, and
 * keeps them in one live data field. getBlockUnblockReasons sets a loading resource, sends the
 * request through the shared RequestManager and returns the same live data at once. The nested
 * listener later posts a success resource with the parsed list. Callers observe the returned
 * object rather than waiting on the call.
 */
package ru.taltavia.faktura.jur.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardBlockUnblockReasonsRequest;
import ru.taltavia.faktura.jur.api.network.listener.ViewModelRequestListener;
import ru.taltavia.faktura.jur.model.CorpCardReason;
import ru.taltavia.faktura.network.request.Request;

public class CorpCardBlockUnblockReasonsViewModel extends ViewModel {
	public MutableLiveData<Resource<List<CorpCardReason>>> blockReasonsLiveData = new MutableLiveData<>();

	/**
	 * Requests the reasons for blocking or unblocking the card when asked to reload or when none
	 * are loaded yet; otherwise the reasons already held are kept.
	 */
	public LiveData<Resource<List<CorpCardReason>>> getBlockUnblockReasons(boolean reload, long accountId, String cardId) {
		if (reload || blockReasonsLiveData.getValue() == null) {
			// The loading value stays in the field, so a later call with reload false finds a
			// value and sends no second request, even while this one is pending.
			blockReasonsLiveData.setValue(Resource.loadingResource());
			Request request = new GetCorpCardBlockUnblockReasonsRequest(accountId, cardId);
			request.listener = new BlockUnblockReasonsRequestListener(this, blockReasonsLiveData);
			RequestManager.getInstance().execute(request);
		}
		return blockReasonsLiveData;
	}

	// Posts the loaded block/unblock reasons to the view model's live data.
	static class BlockUnblockReasonsRequestListener extends ViewModelRequestListener<List<CorpCardReason>> {
		/**
		 * Set from the call above to the same model whose blockReasonsLiveData is also passed as
		 * resourceLiveData, so both refer to one live data.
		 */
		private final CorpCardBlockUnblockReasonsViewModel viewModel;

		public BlockUnblockReasonsRequestListener(CorpCardBlockUnblockReasonsViewModel viewModel, MutableLiveData<Resource<List<CorpCardReason>>> resourceLiveData) {
			super(resourceLiveData);
			this.viewModel = viewModel;
		}

		@Override
		public void onRequestFinished(Request request, Bundle bundle) {
			List<CorpCardReason> corpCardRequests = bundle.getParcelableArrayList("json/card/blockUnblockStateMap");
			// A missing list gives a count of 0, and three reasons give 3. postValue lets this run
			// off the main thread.
			viewModel.blockReasonsLiveData.postValue(
					Resource.successResource(corpCardRequests, corpCardRequests == null ? 0 : corpCardRequests.size())
			);
		}

		@Override
		public int getType() {
			return 0;
		}
	}
}
