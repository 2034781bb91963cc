/*
 * Holds one toolbar string in live data so that screens sharing the model can set and observe it.
 */
package ru.taltavia.faktura.jur.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ToolbarViewModel extends ViewModel {
	public final MutableLiveData<String> toolbarLiveData;

	{
		toolbarLiveData = new MutableLiveData<>();
	}
}
