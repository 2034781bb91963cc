package ru.taltavia.faktura.jur.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.model.CorpCardReason;

/**
 * Holds block/unblock reasons, which BlockUnblockReasonsRequestListener posts into it.
 */
public class CorpCardBlockUnblockReasonsViewModel extends ViewModel {
	public MutableLiveData<Resource<List<CorpCardReason>>> blockReasonsLiveData;
}
