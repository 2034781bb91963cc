/*
 * Loads free-document groups and their counters with two separate requests, copies each counter
 * onto the group whose id equals its group id, and lists the groups in a pull-to-refresh
 * RecyclerView. Each request listener stores its part in a fragment field and then calls showData.
 * showData builds the adapter only once requestList is empty, so a single response never renders a
 * half-merged list. Groups, but not counters, are written to the saved-state bundle.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocCountersRequest;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocGroupsRequest;
import ru.taltavia.faktura.jur.model.FreeDocCounter;
import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocGroupsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class FreeDocGroupsFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener,
		FreeDocGroupsAdapter.ClickListener {

	public ViewState viewState;
	/**
	 * Filled by FreeDocGroupRequestListener or restored from the bundle; null means nothing is
	 * loaded yet, which makes onCreateView send requests.
	 */
	public ArrayList<FreeDocGroup> groups;
	/**
	 * Never saved; while it is null, showData lists the groups without merging any counts.
	 */
	public ArrayList<FreeDocCounter> counters;

	public RecyclerView recyclerView;
	public SwipeRefreshLayout swipeLayout;

	@Override
	public void addProgress() {
		// The base progress is added only when the swipe layout is not already showing its own
		// refresh spinner.
		if (!swipeLayout.isRefreshing()) {
			super.addProgress();
		}
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_free_doc_groups, container, false);
		viewState = new ViewState(v, savedInstanceState, true, R.drawable.empty_statements);

		var toolbar = (Toolbar)v.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(view -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});

		recyclerView = (RecyclerView)v.findViewById(R.id.content);
		recyclerView.setPadding(0, Metrics.dpToPx(12), 0, 0);
		recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext()));

		swipeLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh_layout);
		swipeLayout.setBackgroundResource(R.color.fr_light_accent_bg);
		swipeLayout.setOnRefreshListener(this);
		UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(recyclerView);

		// Uses the same key that onSaveInstanceState writes, so a restored non-null list skips the
		// network round trip.
		if (savedInstanceState != null) {
			groups = savedInstanceState
					.getParcelableArrayList("json/freedocuments/groups/creatableTypes");
		}

		if (groups == null) {
			requestData();
		}
		else {
			showData();
		}

		return v;
	}

	@Override
	public void onRefresh() {
		// Emptied first so that entries left from earlier loads cannot keep showData returning
		// early after the new pair of requests.
		requestList.clear();
		requestData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (groups != null) {
			outState.putParcelableArrayList("json/freedocuments/groups/creatableTypes", groups);
		}
	}

	/**
	 * Both requests go out back to back, and their responses may arrive in either order; the one
	 * that arrives second is the one whose showData call can render.
	 */
	public final void requestData() {
		Request request = new GetFreeDocGroupsRequest();
		request.listener = new FreeDocGroupRequestListener(this, swipeLayout);
		sendRequest(request);

		request = new GetFreeDocCountersRequest();
		request.listener = new FreeDocCounterRequestListener(this, swipeLayout);
		sendRequest(request);
	}

	public final void showData() {
		// While requestList still has entries, rendering waits for the later listener call.
		if (!requestList.isEmpty()) {
			return;
		}

		// Each group takes the first counter with a matching group id. For example, group 5
		// against counters for groups 3 and then 5 (count 2, urgent 1) gets 2 and 1. A group with
		// no match keeps whatever counts it already carried.
		if (counters != null && groups != null) {
			for (FreeDocGroup group : groups) {
				for (FreeDocCounter counter : counters) {
					if (group.getId() == counter.getGroupId()) {
						group.setCounters(counter.getCount(), counter.getCountUrgent());
						break;
					}
				}
			}
		}

		FreeDocGroupsAdapter adapter = new FreeDocGroupsAdapter(this, groups);
		recyclerView.setAdapter(adapter);
		// An empty result switches the view state to the empty message instead of showing a blank
		// list.
		if (adapter.getItemCount() == 0) {
			viewState.setEmptyShow(R.string.no_objects);
		}
		else {
			viewState.setContentShow();
		}
	}

	public static class FreeDocGroupRequestListener extends InsteadOfContentRequestListener<FreeDocGroupsFragment> {

		public FreeDocGroupRequestListener(FreeDocGroupsFragment fragment, SwipeRefreshLayout swipeLayout) {
			super(fragment, swipeLayout);
		}

		@Override
		public void setBundle(Bundle data) {
			// Overwrites any earlier groups with the response, then tries to render.
			fragment.groups = data.getParcelableArrayList("json/freedocuments/groups/creatableTypes");
			fragment.showData();
		}
	}

	public static class FreeDocCounterRequestListener extends InsteadOfContentRequestListener<FreeDocGroupsFragment> {

		public FreeDocCounterRequestListener(FreeDocGroupsFragment fragment, SwipeRefreshLayout swipeLayout) {
			super(fragment, swipeLayout);
		}

		@Override
		public void setBundle(Bundle data) {
			// Stores the counters under their own key and tries to render, so merging happens in
			// whichever showData call finds both lists set.
			fragment.counters = data.getParcelableArrayList("json/freedocuments/counters");
			fragment.showData();
		}
	}
}
