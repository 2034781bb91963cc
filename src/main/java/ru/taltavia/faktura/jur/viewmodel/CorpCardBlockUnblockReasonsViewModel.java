package ru.taltavia.faktura.jur.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardBlockUnblockReasonsRequest;
import ru.taltavia.faktura.jur.model.CorpCardReason;
import ru.taltavia.faktura.network.request.Request;

/**
 * Holds block/unblock reasons, which BlockUnblockReasonsRequestListener posts into it.
 */
public class CorpCardBlockUnblockReasonsViewModel extends ViewModel {
	public MutableLiveData<Resource<List<CorpCardReason>>> blockReasonsLiveData = new MutableLiveData<>();

	/**
	 * Requests the reasons for blocking or unblocking the card when asked to reload or when none
	 * are loaded yet; otherwise the reasons already held are kept.
	 */
	public LiveData<Resource<List<CorpCardReason>>> getBlockUnblockReasons(boolean reload, long accountId, String cardId) {
		if (reload || blockReasonsLiveData.getValue() == null) {
			blockReasonsLiveData.setValue(Resource.loadingResource());
			Request request = new GetCorpCardBlockUnblockReasonsRequest(accountId, cardId);
			request.listener = new BlockUnblockReasonsRequestListener(this, blockReasonsLiveData);
			RequestManager.getInstance().execute(request);
		}
		return blockReasonsLiveData;
	}
}
