/*
 * Reports request failures into a LiveData of Resource instead of touching the UI; success
 * handling is left to subclasses. Both failures post the same status value 3 with no data, told
 * apart by -1 for a connection error and -2 for a custom error, which also carries the exception
 * itself.
 */
package ru.taltavia.faktura.jur.api.network.listener;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public abstract class ViewModelRequestListener<T> implements RequestListener {

    public MutableLiveData<Resource<T>> liveData;

    public ViewModelRequestListener(MutableLiveData<Resource<T>> liveData) {
        this.liveData = liveData;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Context getContext() {
        return FakturaApp.getContext();
    }

    @Override
    public void onRequestConnectionError(Request r, String errorMessage) {
        Analytics.logLastNetworkException(r, errorMessage);
        // The request's "lastId" parameter, when present, is copied into the resource so an
        // observer can tell which request failed.
        String paramValue = r.getParameterValue("lastId");
        if (paramValue != null) {
            HashMap<String, String> params = new HashMap<>(1);
            params.put("lastId", paramValue);
            // postValue hands the value over to the main thread, so this callback may run on a
            // background thread.
            liveData.postValue(new Resource<>(3, null, 0,
                    -1, errorMessage, null, params));
        } else {
            liveData.postValue(new Resource<>(3, null, 0,
                    -1, errorMessage, null, null));
        }
    }

    @Override
    public void onRequestCustomError(Request r, CustomRequestException ex) {
        Analytics.logLastCustomException(r, ex);
        // Same lastId handling as the connection-error path.
        String paramValue = r.getParameterValue("lastId");
        if (paramValue != null) {
            HashMap<String, String> params = new HashMap<>(1);
            params.put("lastId", paramValue);
            liveData.postValue(new Resource<>(3, null, 0,
                    -2, ex.getMessage(), ex, params));
        } else {
            liveData.postValue(new Resource<>(3, null, 0,
                    -2, ex.getMessage(), ex, null));
        }
    }

    @Override
    public void onProgress(double progress) {

    }

}
