/*
 * Holds one GroupSignStatus in live data so that screens sharing the model can set and observe it.
 */
package ru.taltavia.faktura.jur.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ru.taltavia.faktura.jur.model.GroupSignStatus;

public class GroupSignStatusViewModel extends ViewModel {
	public final MutableLiveData<GroupSignStatus> liveData;

	{ liveData = new MutableLiveData<>(); }
}
