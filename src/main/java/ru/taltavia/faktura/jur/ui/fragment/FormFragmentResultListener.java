/*
 * A single fragment-result listener that dispatches on classId and ignores the request key. Id 0
 * passes "controlId" and "selectItem" to FormFragment.onItemClick; any other id passes "latitude"
 * and "longitude" to the route-position callback of a MapAdapterEventsListener's listener.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.map.MapAdapterEventsListener;
import ru.taltavia.faktura.jur.model.forms.SelectItem;

/**
 * Общий слушатель результатов фрагментов; способ обработки выбирается по classId.
 */
public final class FormFragmentResultListener
		implements FragmentResultListener {
	public final int classId;
	public final Object target;

	public FormFragmentResultListener(Object obj, int i) {
		this.classId = i;
		this.target = obj;
	}

	@Override
	public final void onFragmentResult(String str,
									   Bundle bundle) {
		switch (this.classId) {
			case 0 -> ((FormFragment) this.target).onItemClick(
					bundle.getInt("controlId"), (SelectItem) bundle.getParcelable("selectItem"));
			default -> ((MapAdapterEventsListener) this.target).listener.onRoutePositionClick(
					bundle.getDouble("latitude"), bundle.getDouble("longitude"));
		}
	}
}
