/*
 * Keeps one live balance per account id and fetches it on demand. getBalance returns the live data
 * held for an account, or calls load. load registers the live data, clears it and starts a
 * GetOnlineBalance request. The listener posts either a formatted SumBalance or NoBalance, and a
 * failed request ends in NoBalance rather than staying null.
 */
package ru.taltavia.faktura.jur.viewmodel;

import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.listener.NotVisibleRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetOnlineBalance;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.NoBalance;
import ru.taltavia.faktura.jur.model.OnlineBalance;
import ru.taltavia.faktura.jur.model.SumBalance;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.network.request.Request;

public class OnlineBalanceViewModel extends ViewModel{
	public ArrayMap<Long, MutableLiveData<OnlineBalance>> accountData = new ArrayMap<>();

	public LiveData<OnlineBalance> getBalance(Account account) {
		return accountData.containsKey(account.id) ? accountData.get(account.id) : load(account);
	}

	public MutableLiveData<OnlineBalance> load(Account account) {
		// An existing entry is reused so current observers get the new value, and otherwise the
		// new one is stored below.
		MutableLiveData<OnlineBalance> liveData = accountData.getOrDefault(account.id, new MutableLiveData<>());
		if (!accountData.containsKey(account.id)) {
			accountData.put(account.id, liveData);
		}
		// Clearing to null first means a reload drops the old figure before the new one arrives.
		liveData.setValue(null);
		Request request = new GetOnlineBalance(account.id);
		request.listener = new NotVisibleRequestListener() {
			@Override
			public void onError(Request request) {
				// Bundle.EMPTY has no balance key, so the error path reuses setBundle and ends in
				// NoBalance.
				setBundle(Bundle.EMPTY);
			}

			@Override
			public void setBundle(Bundle bundle) {
				String balance = bundle.getString("json/card/onlineBalance", null);
				// An empty string is treated like a missing balance, and a non-empty one is
				// formatted with the account's currency code.
				if (balance != null && !balance.isEmpty()) {
					liveData.postValue(new SumBalance(NumberUtils.formatSumCur(balance, account.getCurrencyCode())));
				} else {
					liveData.postValue(NoBalance.INSTANCE);
				}
			}
		};
		RequestManager.getInstance().executeInSession(request);
		return liveData;
	}
}
