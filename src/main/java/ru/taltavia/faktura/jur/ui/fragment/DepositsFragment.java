/*
 * Lists the deposits in a RecyclerView with pull-to-refresh and a toolbar menu for free-form
 * documents. When the view is created, the deposit list and free document id come back from saved
 * state; with no list saved, setRequest is called. setRequest sends the list request and, when the
 * bank allows creating free documents, a second request for the free document type id. Each
 * listener stores its result in the fragment and calls setData. setData returns early while
 * requestList is non-empty, so the list and menu are built by the call made once no request is
 * pending.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetDepositsFreeDocIdRequest;
import ru.taltavia.faktura.jur.api.network.request.GetDepositsRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.DepositsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class DepositsFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener,
		DepositsAdapter.ClickListener {

	public ArrayList<Deposit> deposits;

	public RecyclerView recyclerView;

	public ViewState viewState;
	/**
	 * -1 means no free document type id is known yet; creating a document is enabled only for ids
	 * above zero.
	 */
	public long freeDocId = -1;
	public SwipeRefreshLayout swipeLayout;
	public Toolbar toolbar;

	public DepositsFragment() {
		//Required empty constructor
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_deposits, container, false);
		viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_deposits);

		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null) getActivity().onBackPressed();
		});
		// Clearing the whole menu makes the findItem lookups in setData return null, so those
		// items stay hidden.
		if (!BanksHelper.isCanViewFreeDoc()) {
			toolbar.getMenu().clear();
		}

		recyclerView = view.findViewById(R.id.content);
		recyclerView.setBackgroundResource(R.color.header_bg);
		recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext(), R.drawable.divider_big));

		swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
		swipeLayout.setOnRefreshListener(this);
		UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(recyclerView);
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_free_docs:
				FreeDocGroupFragment f = new FreeDocGroupFragment();
				Bundle args = new Bundle();
				args.putString("PARTITION_KEY", "jur.deposit");
				f.setArguments(args);
				f.setPageNameExtra("deposit-freedoc-page", null);
				innerClick(f);
				return true;
			case R.id.action_create:
				// Until a positive id has arrived, the create action does nothing but still
				// reports the item as handled.
				if (freeDocId > 0) {
					BaseFragment fragment =
							FreeDocFormFragment.newInstance(freeDocId, getString(R.string.free_doc_new_title));
					innerClick(fragment);
				}
				return true;
		}
		return false;
	}

	@Override
	public void onRefresh() {
		// Pending requests are cleared before resending so the pending check in setData counts
		// only this refresh's requests.
		requestList.clear();
		setRequest();
	}

	@Override
	public void addProgress() {
		// No progress view is added for this screen
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (deposits != null) {
			outState.putParcelableArrayList("json/deposit/getList", deposits);
		}

		// The id is saved on every call, including -1, under the key also used to read the free
		// document response.
		outState.putLong("json/deposit/getProductList", freeDocId);
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			deposits = savedInstanceState.getParcelableArrayList("json/deposit/getList");
			freeDocId = savedInstanceState.getLong("json/deposit/getProductList", -1);
		}
		// A restored list is shown directly and no request is sent; only a missing list triggers
		// loading.
		if (deposits == null) {
			setRequest();
		} else {
			setData();
		}
	}

	public void setData() {
		if (!requestList.isEmpty()) {
			return; // wait until all pending requests have finished
		}
		// A new adapter is built from the current list on every successful call, replacing any
		// earlier one.
		DepositsAdapter adapter = new DepositsAdapter(this, deposits);
		recyclerView.setAdapter(adapter);

		if (adapter.getItemCount() == 0) {
			viewState.setEmptyShow(R.string.no_deposits);
		} else {
			viewState.setContentShow();
		}
		// Menu visibility is updated only when there is no progress view or it is not showing.
		if (toolbar != null && viewState != null && (viewState.progress == null || viewState.progress.getVisibility() != View.VISIBLE)) {
			Menu menu = toolbar.getMenu();
			if (menu.findItem(R.id.action_create) != null) {
				// For example, freeDocId -1 hides the create item and 42 shows it.
				menu.findItem(R.id.action_create).setVisible(freeDocId > 0);
			}
			if (menu.findItem(R.id.action_free_docs) != null) {
				menu.findItem(R.id.action_free_docs).setVisible(true);
			}
		}
	}

	public final void setRequest() {
		Request request = new GetDepositsRequest();
		request.listener = new DepositsRequestListener(this, swipeLayout);
		sendRequest(request);

		if (BanksHelper.isCanCreateFreeDoc()) {
			request = new GetDepositsFreeDocIdRequest();
			request.listener = new DepositsFreeDocIdRequestListener(this, swipeLayout);
			sendRequest(request);
		}
	}

	public static class DepositsFreeDocIdRequestListener extends InsteadOfContentRequestListener<DepositsFragment> {

		public DepositsFreeDocIdRequestListener(DepositsFragment fragment, SwipeRefreshLayout swipeRefreshLayout) {
			super(fragment, swipeRefreshLayout);
		}

		@Override
		public void setBundle(Bundle bundle) {
			if (fragment.getActivity() == null) {
				return;
			}
			ArrayList<FreeDocType> list = bundle.getParcelableArrayList("json/deposit/getProductList");
			// Only the first returned type's id is used; an empty or missing list keeps the
			// previous id.
			if (list != null && list.size() > 0) {
				fragment.freeDocId = list.get(0).getId();
			}
			fragment.setData();
		}
	}

	public static class DepositsRequestListener extends InsteadOfContentRequestListener<DepositsFragment> {

		public DepositsRequestListener(DepositsFragment fragment, SwipeRefreshLayout swipeRefreshLayout) {
			super(fragment, swipeRefreshLayout);
		}

		@Override
		public void setBundle(Bundle bundle) {
			if (fragment.getActivity() == null) {
				return;
			}
			// The list is replaced by whatever the response holds, which is null if the key is
			// absent.
			fragment.deposits = bundle.getParcelableArrayList("json/deposit/getList");
			fragment.setData();
		}
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}
}
