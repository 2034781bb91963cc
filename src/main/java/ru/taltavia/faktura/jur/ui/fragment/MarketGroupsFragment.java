/*
 * Shows a pull-to-refresh list of market groups loaded by a GetMarketRequest, which is sent when
 * the view is created and again on each swipe refresh. The request's MarketRequestListener
 * receives the result bundle, fills the shared adapter, and switches the ViewState between the
 * empty and content states. Tapping a group with one element opens that element through the static
 * openItem. Tapping a group with several elements sorts them and opens a MarketItemsFragment.
 * MarketItemsFragment also calls openItem for its own rows.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetMarketRequest;
import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.MarketGroupsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class MarketGroupsFragment extends DataDroidFragment
        implements SwipeRefreshLayout.OnRefreshListener {
	public MarketGroupsAdapter marketGroupsAdapter;

	public ViewState viewState;
	public SwipeRefreshLayout swipeLayout;

	/**
	 * When item.isEmptyDescription() is true, the detail screen is skipped: the item's action runs
	 * at once through MarketItemFragment.action and a page event is logged. Otherwise a
	 * MarketItemFragment is built and pushed with innerClick. In both branches a null pageName
	 * falls back to the item's name.
	 */
	public static void openItem(MarketItem item, BaseFragment f, String pageName) {
		if (item.isEmptyDescription()) {
			MarketItemFragment.action(item, f);
			Analytics.logPageEvent(
					"showcase-detail-page",
					pageName == null ? item.getName() : pageName,
					false
			);
		} else {
			MarketItemFragment fragment = new MarketItemFragment();

			Bundle bundle = new Bundle();
			// MarketItemFragment.onCreateView reads the item back under this same key.
			bundle.putParcelable("market_key", item);

			fragment.setArguments(bundle);

			if (pageName != null) {
				fragment.setPageNameExtra("showcase-detail-page", pageName);
			} else {
				fragment.setPageNameExtra("showcase-detail-page", item.getName());
			}

			f.innerClick(fragment);
		}
	}

	@Nullable
	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_market_groups, container, false);

		// The ViewState must exist before setRequest below, because the listener's setBundle
		// writes to viewState and marketGroupsAdapter when the response arrives.
		viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_accounts);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(
				v -> {
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}
				}
		);

		RecyclerView marketGroupsList = view.findViewById(R.id.content);
		marketGroupsList.addItemDecoration(
				UiUtilsKt.getDividerDecoration(inflater.getContext(), R.drawable.divider_big)
		);
		marketGroupsAdapter = new MarketGroupsAdapter();
		marketGroupsList.setAdapter(marketGroupsAdapter);

		swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setRefreshing(false);

		UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);
		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(marketGroupsList);

		// A fresh load is started each time the view is created, not only on the first creation.
		setRequest();

		return view;
	}

	@Override
	public void onRefresh() {
		setRequest();
	}

	/**
	 * Each call builds a new request with a new listener bound to this fragment and the current
	 * swipeLayout. That makes it valid only after onCreateView has assigned swipeLayout.
	 */
	public final void setRequest() {
		Request marketRequest = new GetMarketRequest();
		marketRequest.listener = new MarketRequestListener(this, swipeLayout);
		sendRequest(marketRequest);
	}

	public static class MarketRequestListener
			extends InsteadOfContentRequestListener<MarketGroupsFragment> {

		public MarketRequestListener(MarketGroupsFragment fragment, SwipeRefreshLayout refreshLayout) {
			super(fragment, refreshLayout);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void setBundle(Bundle bundle) {
			MarketGroupsFragment fragment = this.fragment;
			// A missing list and an empty list both lead to the no_objects empty state.
			ArrayList groups = bundle.getParcelableArrayList("json/bank/marketplace/get");

			if (groups == null || groups.size() <= 0) {
				fragment.viewState.setEmptyShow(R.string.no_objects);
			} else {
				// The raw list is sorted in place by natural ordering, so every group must be
				// Comparable; otherwise the sort fails at runtime with a ClassCastException.
				Collections.sort(groups);
				// Each successful response replaces both the data and the click listener, then
				// redraws the whole list.
				fragment.marketGroupsAdapter.rules = groups;
				// Opening a group shows the list of its items
				fragment.marketGroupsAdapter.listener = group -> {
					if (group != null && group.getElementList() != null) {
						ArrayList elementList = group.getElementList();
						// A group with exactly one element opens it directly, using the group name
						// as the page name. A group with zero elements does nothing on tap.
						if (elementList.size() == 1) {
							MarketGroupsFragment.openItem((MarketItem) elementList.get(0), fragment, group.getName());
						} else if (elementList.size() > 1) {
							// Sorting is done in place on the group's own list, so its elements must
							// be mutually comparable.
							Collections.sort(elementList);
							String name = group.getName();
							MarketItemsFragment itemsFragment = new MarketItemsFragment();
							Bundle args = new Bundle();
							// The sorted list and the group name go to MarketItemsFragment under
							// these keys.
							args.putParcelableArrayList("json/bank/marketplace/get", elementList);
							args.putString("market_key", name);
							itemsFragment.setArguments(args);
							itemsFragment.setPageNameExtra("showcase-section-page", name);
							fragment.innerClick(itemsFragment);
						}
					}
				};
				// The redraw must follow the rules assignment above, or the list would still show
				// the previous data.
				fragment.marketGroupsAdapter.notifyDataSetChanged();
				fragment.viewState.setContentShow();
			}
		}
	}
}
