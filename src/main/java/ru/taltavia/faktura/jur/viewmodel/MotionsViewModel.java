/*
 * Loads account motions page by page and accumulates them with turnover totals across requests.
 * Each loadMotions call posts a loading resource, then sends GetMotionsRequest with the pagination
 * id and motion. On success the listener appends the page to motions and merges its totals into
 * turnoverTotals. motionsLiveData, motions and turnoverTotals are not created here and must be
 * assigned before loadMotions runs.
 */
package ru.taltavia.faktura.jur.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.api.network.listener.ViewModelRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetMotionsRequest;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.model.MotionsList;
import ru.taltavia.faktura.jur.model.TurnoverTotalsList;
import ru.taltavia.faktura.network.request.Request;

public class MotionsViewModel extends ViewModel {

	public MutableLiveData<Resource<MotionsList>> motionsLiveData;
	public List<Motion> motions;
	public TurnoverTotalsList turnoverTotals;

	public int count;
	public long accountId;
	public String type;
	public Filter filter;

	public final void loadMotions(long accountId, String type, Filter filter, Integer count, Long paginationMotionId, Motion paginationMotion) {
		motionsLiveData.setValue(Resource.loadingResource());
		Request request = new GetMotionsRequest(accountId, type, filter, count, paginationMotionId, paginationMotion);
		request.listener = new ViewModelRequestListener<MotionsList>(motionsLiveData) {
			@Override
			public void onRequestFinished(Request request, Bundle bundle) {
				MotionsList motionsList = bundle.getParcelable("json/getMotions");
				int motionsCount = 0;
				if (motionsList != null) {
					// The totals are merged whenever a response arrives, even if its motion list
					// is null.
					turnoverTotals.addTotals(motionsList.getTurnoverTotals());
					if (motionsList.getMotions() != null) {
						motions.addAll(motionsList.getMotions());
						motionsCount = motionsList.getMotions().size();
					}
				}
				// The response is replaced by one wrapping everything loaded so far.
				motionsList = new MotionsList(motions, turnoverTotals.getTotals());
				// With 20 motions held, a page of 10 posts 30 motions and a count of 10. A null
				// response posts the unchanged data with a count of 0.
				motionsLiveData.postValue(Resource.successResource(motionsList, motionsCount));
			}
		};
		RequestManager.getInstance().executeInSession(request);
	}
}
