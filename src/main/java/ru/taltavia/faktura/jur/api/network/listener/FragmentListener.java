/*
 * Base for request listeners tied to a DataDroidFragment: it shares the fragment's requestList and
 * ignores callbacks for requests no longer in it. Subclasses choose the display style through
 * getType and the swipe-refresh hook, and receive successful results through setBundle. Failures
 * are logged, progress is hidden, and the error is shown either in the empty-state view (type 2)
 * or as a dialog.
 */
package ru.taltavia.faktura.jur.api.network.listener;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;

public abstract class FragmentListener<Fragment extends DataDroidFragment> implements RequestListener {

    public List<Request> mRequestList;
    public Fragment fragment;

    public FragmentListener(Fragment f) {
        // Same list object as the fragment's, so requests the fragment removes from it are
        // silently dropped here.
        mRequestList = f.requestList;
        fragment = f;
    }

    @Override
    public Context getContext() {
        return FakturaApp.getContext();
    }

    public ViewStateInterface getViewState(){
        return fragment != null ? fragment.getViewState() : null;
    }

    @Override
    public void onRequestConnectionError(Request request, String errorMessage) {
        if (!mRequestList.contains(request)) return;
        Analytics.logLastNetworkException(request, errorMessage);
        ViewStateInterface viewState = getViewState();
        if (viewState != null) {
            viewState.progressHide();
        }
        removeSwipeRefreshing();
        // Type 2 listeners replace content, so the error text goes into the empty view; every
        // other type, or a view state that is not a ViewState, gets a dialog.
        if (getType() == 2 && viewState instanceof ViewState) {
            ViewState state = (ViewState) viewState;
            TextView emptyText = state.emptyText;
            if (emptyText != null) {
                emptyText.setText(errorMessage);
            }
            state.setEmptyShowWithoutText(0, 8);
        } else {
            fragment.showRequestErrorDialog(errorMessage);
        }
    }

    @Override
    public void onRequestCustomError(Request request, CustomRequestException ex) {
        if (!mRequestList.contains(request)) return;
        Analytics.logLastCustomException(request, ex);
        mRequestList.remove(request);
        if (getViewState() != null) {
            getViewState().progressHide();
        }
        removeSwipeRefreshing();
        fragment.showCustomErrorDialog(ex, request, getType());
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultBundle) {
        if (!mRequestList.contains(request)) return;
        mRequestList.remove(request);
        // For type 1 the progress is removed before setBundle runs; the swipe-refresh hook runs
        // only after it.
        if (getType() == 1 && getViewState() != null) {
            getViewState().setProgressRemove();
        }
        setBundle(resultBundle);
        removeSwipeRefreshing();
    }

    @Override
    public void onProgress(double progress) {}

    /**
     * No-op by default; subclasses override it to stop their own refresh indicator.
     */
    public void removeSwipeRefreshing() {}

    public abstract void setBundle(Bundle resultBundle);

}
