/*
 * Listener for requests with no screen attached: it keeps no request list, so every callback is
 * handled. Both kinds of failure are logged and then passed to the onError hook, which does
 * nothing unless overridden, and success goes straight to setBundle.
 */
package ru.taltavia.faktura.jur.api.network.listener;

import android.content.Context;
import android.os.Bundle;

import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public abstract class NotVisibleRequestListener implements RequestListener {

    @Override
    public Context getContext() {
        return FakturaApp.getContext();
    }

    @Override
    public void onRequestConnectionError(Request request, String errorMessage) {
        Analytics.logLastNetworkException(request, errorMessage);
        onError(request);
    }

    @Override
    public void onRequestCustomError(Request request, CustomRequestException ex) {
        Analytics.logLastCustomException(request, ex);
        onError(request);
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultBundle) {
        setBundle(resultBundle);
    }

    @Override
    public int getType() {
        return 4;
    }

    /**
     * Called by both error callbacks, so a subclass has one place to react to any failure.
     */
    public void onError(Request request) {}

    @Override
    public void onProgress(double progress) {}

    public abstract void setBundle(Bundle resultBundle);

}
