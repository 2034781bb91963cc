/*
 * Lists the user's loans with pull-to-refresh and toolbar actions for free documents.
 * onViewCreated restores loans and freeDocId from saved state or calls setRequest. setRequest
 * sends the loan list request and, when BanksHelper allows creating free docs, a request for the
 * free-doc type id. Each listener stores its result on the fragment and calls setData. setData
 * does nothing while the inherited requestList still holds entries, and otherwise renders the list
 * and updates the menu.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetLoansFreeDocIdRequest;
import ru.taltavia.faktura.jur.api.network.request.GetLoansRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.LoansAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class LoansFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener, LoansAdapter.ClickListener {
	public RecyclerView recyclerView;
	public SwipeRefreshLayout swipeLayout;
	public Toolbar toolbar;
	public ArrayList<Loan> loans;
	/**
	 * Id of the first free-doc type from the server. It is null until loaded, and the create
	 * action works only when it is above 0.
	 */
	public Long freeDocId;
	public ViewState viewState;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_loans, container, false);
		viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_loans);

		toolbar = view.findViewById(R.id.toolbar);
		// Toolbar menu clicks go to the same handler as options-menu clicks.
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener(view1 -> {
			if (getActivity() != null)
				getActivity().onBackPressed();
		});

		// When free docs can't be viewed, all menu items are removed. The findItem checks in
		// setData then return null and skip them.
		if (!BanksHelper.isCanViewFreeDoc()) {
			toolbar.getMenu().clear();
		}

		recyclerView = view.findViewById(R.id.content);
		recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext(), R.drawable.divider_big));

		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(recyclerView);

		swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
		swipeLayout.setOnRefreshListener(this);
		UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_create:
				// A null or non-positive id makes create do nothing, but the click still counts as
				// handled.
				if (freeDocId != null && freeDocId > 0) {
					innerClick(FreeDocFormFragment.newInstance(
							freeDocId,
							getString(R.string.free_doc_new_title)));
				}
				return true;
			case R.id.action_free_docs:
				FreeDocGroupFragment freeDocGroupFragment = new FreeDocGroupFragment();
				Bundle bundle = new Bundle();
				bundle.putString("PARTITION_KEY", "jur.credit");
				freeDocGroupFragment.setArguments(bundle);
				freeDocGroupFragment.setPageNameExtra("credit-freedoc-page", null);
				innerClick(freeDocGroupFragment);
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onRefresh() {
		// Drops the entries in requestList, then sends fresh requests through setRequest.
		requestList.clear();
		setRequest();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (loans != null) {
			// These keys match the ones read in onViewCreated and in the listeners' bundles.
			outState.putParcelableArrayList("json/loan/getList", loans);
		}
		if (freeDocId != null) {
			outState.putLong("json/loan/getProductList", freeDocId);
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			loans = savedInstanceState.getParcelableArrayList("json/loan/getList");
			// Bundle.getLong returns 0 when the key is absent, so freeDocId becomes 0 rather than
			// null. The create action stays hidden because it needs a value above 0.
			freeDocId = savedInstanceState.getLong("json/loan/getProductList");
		}
		// Restored loans are rendered directly without a network call.
		if (loans == null) {
			setRequest();
		} else {
			setData();
		}
	}

	@NonNull
	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	public void setData() {
		// Returns early while any request is still tracked, so the list and menu are updated only
		// once.
		if (!requestList.isEmpty()) {
			return;
		}
		// The adapter is set even for a null or empty list, and the empty message no_loans is then
		// shown in its place.
		recyclerView.setAdapter(new LoansAdapter(this, loans));
		if (loans != null && loans.size() != 0) {
			viewState.setContentShow();
		} else {
			viewState.setEmptyShow(R.string.no_loans);
		}
		// Menu items change only when the progress view is not visible. For example, freeDocId 0
		// hides create while free docs stays shown.
		if (toolbar != null && viewState != null
				&& !(viewState.progress != null && viewState.progress.getVisibility() == View.VISIBLE)) {
			Menu menu = toolbar.getMenu();
			if (menu.findItem(R.id.action_create) != null) {
				menu.findItem(R.id.action_create).setVisible(freeDocId != null && freeDocId > 0);
			}
			if (menu.findItem(R.id.action_free_docs) != null) {
				menu.findItem(R.id.action_free_docs).setVisible(true);
			}
		}
	}

	public final void setRequest() {
		Request request = new GetLoansRequest();
		request.listener = new LoansRequestListener(this, swipeLayout);
		sendRequest(request);
		// Without create permission no id request is sent, and freeDocId keeps its previous value.
		if (BanksHelper.isCanCreateFreeDoc()) {
			Request idRequest = new GetLoansFreeDocIdRequest();
			idRequest.listener = new LoansFreeDocIdRequestListener(this, swipeLayout);
			sendRequest(idRequest);
		}
	}

	/**
	 * Overridden with an empty body, so the inherited addProgress does nothing on this screen.
	 */
	@Override
	public void addProgress() {
	}

	public static class LoansRequestListener extends InsteadOfContentRequestListener<LoansFragment> {
		public LoansRequestListener(LoansFragment fragment, SwipeRefreshLayout swipeLayout) {
			super(fragment, swipeLayout);
		}

		@Override
		public void setBundle(Bundle bundle) {
			// A detached fragment ignores the result.
			if (fragment.getActivity() == null) return;
			fragment.loans = bundle.getParcelableArrayList("json/loan/getList");
			if (fragment.loans != null) {
				// Loans are sorted by Loan's natural order before setData renders them.
				Collections.sort(fragment.loans);
			}
			fragment.setData();
		}
	}

	public static class LoansFreeDocIdRequestListener extends InsteadOfContentRequestListener<LoansFragment> {
		public LoansFreeDocIdRequestListener(LoansFragment fragment, SwipeRefreshLayout swipeLayout) {
			super(fragment, swipeLayout);
		}

		@Override
		public void setBundle(Bundle bundle) {
			if (fragment.getActivity() == null) return;
			ArrayList<FreeDocType> data = bundle.getParcelableArrayList("json/loan/getProductList");
			// Only the first type's id is kept; an empty or missing list leaves freeDocId
			// unchanged. setData shows the list once this was the last pending request.
			if (data != null && data.size() > 0) {
				fragment.freeDocId = data.get(0).getId();
			}
			fragment.setData();
		}
	}
}
