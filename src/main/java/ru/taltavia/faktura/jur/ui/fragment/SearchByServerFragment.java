/*
 * Searches on the server as the user types and falls back to recent picks when there is nothing
 * new to show. onSearchTextChanged trims the text and schedules message 1 on requestHandler,
 * cancelling any pending one, so only a pause in typing sends a request; handleMessage then builds
 * the subclass request and runs it through RequestManager. onContentChanged chooses between recent
 * items, progress and content from the search string, lastResultString and requestList. Subclasses
 * supply layout, adapter, request and recent-item storage.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.SearchByServerAdapter;
import ru.taltavia.faktura.jur.ui.inner.FixedArrayList;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public abstract class SearchByServerFragment extends DataDroidFragment implements SearchByServerAdapter.Listener, Handler.Callback {

    public String lastResultString;
    public ArrayList<SelectItem> recentResults;
    public ViewState viewState;
    public SearchByServerAdapter adapter;

    public Handler requestHandler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // Earlier requests are dropped before the new one is added, so requestList holds just
            // this request, and onContentChanged shows progress while it is non-empty.
            lastResultString = "";
            requestList.clear();
            Request request = getRequest();
            RequestManager.getInstance().execute(request);
            requestList.add(request);
        }
        return false;
    }

    public abstract void editRecentSearch(SelectItem item, boolean remove);

    public abstract String getSearchString();

    public abstract void loadRecentResults();

    public abstract Request getRequest();

    public abstract int getLayout();

    public abstract int getRecentSize();

    public abstract SearchByServerAdapter getAdapter();

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    public void onContentChanged() {
        String value = getSearchString();
        // Empty text, or text equal to lastResultString, shows recent items; differing text with a
        // request pending shows progress; text shorter than the minimum shows content; otherwise
        // the view stays as it is.
        if (value.equals(lastResultString) || value.isEmpty()) {
            adapter.recentItems = recentResults;
            adapter.notifyDataSetChanged();
            viewState.setAllVisibility(View.VISIBLE, View.GONE, View.GONE);
        } else {
            if (!requestList.isEmpty()) {
                viewState.setProgressShowImmediately();
            } else if (value.length() < adapter.getMinSymbolsForSearch()) {
                viewState.setAllVisibility(View.VISIBLE, View.GONE, View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog reports a deleted recent item under "deleteFromDialog"; it is removed with
        // remove true and the view refreshed.
        getParentFragmentManager().setFragmentResultListener("deleteFromDialog", this, (key, bundle) -> {
            editRecentSearch((SelectItem) bundle.getParcelable("recent"), true);
            onContentChanged();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayout(), container, false);

        // The recent list must exist before loadRecentResults and getAdapter, and onContentChanged
        // runs last because it needs both adapter and viewState.
        recentResults = new FixedArrayList<>(getRecentSize());
        loadRecentResults();

        viewState = new ViewState(root, savedInstanceState, false, R.drawable.empty_search);
        RecyclerView list = (RecyclerView) viewState.content;
        adapter = getAdapter();
        list.setAdapter(adapter);
        list.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext(), R.drawable.divider, -1));

        onContentChanged();
        return root;
    }

    @Override
    public void onItemClick(SelectItem item) {
        editRecentSearch(item, false);
    }

    public void onSearchTextChanged(String value, boolean addWithoutDelay) {
        value = value.trim();

        // With the 1250 ms delay, typing "abc" then "abcd" within that time sends one request; the
        // request reads getSearchString when the message fires.
        requestHandler.removeMessages(1);
        if (value.length() >= adapter.getMinSymbolsForSearch()) {
            if (!value.equals(lastResultString)) {
                // делаем задержку перед отправкой запроса на сервер, чтобы дать пользователю напечатать нужное ему слово
                requestHandler.sendEmptyMessageDelayed(1, addWithoutDelay ? 0 : 1250);
                viewState.setProgressShowImmediately();
            } else {
                onContentChanged();
            }
        } else {
            onContentChanged();
        }
    }
}
