/*
 * Shows booker events in a pull-to-refresh list. onCreateView builds the ViewState, the
 * RecyclerView with its adapter and the swipe layout, then sends the first request; each swipe
 * sends it again. Every request gets a fresh CalendarBookerRequestListener holding this fragment
 * and the swipe layout. The listener reads the event list from the result Bundle and passes it to
 * setEvents, which shows either the list or an empty message.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetBookerEventsRequest;
import ru.taltavia.faktura.jur.model.BookerEvent;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.CalendarBookerAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

/**
 * Список уведомлений календаря бухгалтера
 */
public class CalendarBookerFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Returned from getViewState and switched between content and empty states by setEvents.
     */
    public ViewState viewState;
    /**
     * Passed, together with the fragment, to every request listener.
     */
    public SwipeRefreshLayout swipeLayout;
    public CalendarBookerAdapter bookerAdapter;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_booker_calendar, container, false);
        // Created before setRequest runs below, so getViewState is non-null by the time the first
        // request goes out.
        viewState = new ViewState(root, savedInstanceState, true, R.drawable.empty_accounts);

        RecyclerView recyclerView = root.findViewById(R.id.content);
        RecyclerView.ItemDecoration decoration = UiUtilsKt.getDividerDecoration(inflater.getContext(), R.drawable.divider_big, 0);
        recyclerView.addItemDecoration(decoration);

        bookerAdapter = new CalendarBookerAdapter();
        recyclerView.setAdapter(bookerAdapter);
        swipeLayout = root.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(recyclerView);

        // Must come after swipeLayout and bookerAdapter are assigned. The listener captures
        // swipeLayout, and setEvents writes to bookerAdapter.
        setRequest();
        return root;
    }

    @Override
    public void onRefresh() {
        setRequest();
    }

    /**
     * Builds a new request and listener on each call, so overlapping refreshes each have their own
     * listener.
     */
    public final void setRequest() {
        GetBookerEventsRequest request = new GetBookerEventsRequest();
        request.listener = new CalendarBookerRequestListener(this, swipeLayout);
        sendRequest(request);
    }

    /**
     * Static, so it reaches the fragment only through the base class's fragment field and not
     * through an implicit outer reference.
     */
    public static class CalendarBookerRequestListener extends InsteadOfContentRequestListener<CalendarBookerFragment> {
        public CalendarBookerRequestListener(CalendarBookerFragment fragment, SwipeRefreshLayout layout) {
            super(fragment, layout);
        }

        @Override
        public void setBundle(@NonNull Bundle bundle) {
            // Drops results that arrive after the fragment has left its activity.
            if (fragment.getActivity() == null) {
                return;
            }

            // The list is stored under the API path string, and this read must use exactly that
            // key.
            ArrayList<BookerEvent> events = bundle.getParcelableArrayList("json/dashboard/getBookerEvents");
            fragment.setEvents(events);
        }
    }

    /**
     * A null list and an empty list are treated alike and show no_objects. In that case the
     * adapter is not updated, so it keeps the events from any earlier load.
     */
    private void setEvents(ArrayList<BookerEvent> events) {
        if (events != null && events.size() > 0) {
            bookerAdapter.setEvents(events);
            viewState.setContentShow();
        } else {
            viewState.setEmptyShow(R.string.no_objects);
        }
    }
}
