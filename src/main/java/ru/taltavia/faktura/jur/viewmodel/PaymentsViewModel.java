/*
 * Loads payments page by page and accumulates them across requests. Each loadPayments call posts a
 * loading resource and sends GetPaymentsRequest. The listener appends the page to payments and
 * posts the whole accumulated list. paymentsLiveData and payments are not created here and must be
 * assigned before loadPayments runs.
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
import ru.taltavia.faktura.jur.api.network.request.GetPaymentsRequest;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.network.request.Request;

public class PaymentsViewModel extends ViewModel {

	public MutableLiveData<Resource<List<Payment>>> paymentsLiveData;
	public ArrayList<Payment> payments;

	public int count;
	public String stateGroup;
	public Filter filter;
	public EventType eventType;

	public final void loadPayments(Integer paginationPaymentId, String resultCount, Long monthsBack, Filter filter, EventType eventType) {
		paymentsLiveData.setValue(Resource.loadingResource());
		Request request = new GetPaymentsRequest(paginationPaymentId, resultCount, monthsBack, filter, eventType);
		request.listener = new ViewModelRequestListener<List<Payment>>(paymentsLiveData) {
			@Override
			public void onRequestFinished(Request request, Bundle bundle) {
				ArrayList<Payment> payments = bundle.getParcelableArrayList("json/getPayments");
				if (payments != null) {
					// The local list hides the field of the same name, so the field is reached
					// through PaymentsViewModel.this.
					PaymentsViewModel.this.payments.addAll(payments);
				}
				int count = payments == null ?  0: payments.size();
				// With 50 payments held, a page of 25 posts all 75 with a count of 25. A null page
				// leaves the list unchanged and gives 0.
				paymentsLiveData.postValue(Resource.successResource(PaymentsViewModel.this.payments, count));
			}
		};
		RequestManager.getInstance().executeInSession(request);
	}
}
