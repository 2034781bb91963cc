/*
 * Shows saved payment drafts as a list, reloaded from PaymentDraftStorage when the view is
 * created, on pull-to-refresh and on a local broadcast with action update_drafts. Every reload
 * goes through loadDrafts, which swaps in a new adapter and picks the list or the empty
 * placeholder. The view fields are set in onCreateView before the first reload, and the receiver
 * is registered there and removed in onDestroyView.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.datamanager.PaymentDraftStorage;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.PaymentDraft;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.PaymentDraftsAdapter;
import ru.taltavia.faktura.jur.ui.adapter.SwipeTouchListener;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Черновики платежей
 */
public class DraftPaymentsFragment extends BaseFragment
		implements PaymentDraftsAdapter.Listener, SwipeRefreshLayout.OnRefreshListener {

	public RecyclerView recyclerView;
	public SwipeRefreshLayout swipeLayout;
	public View empty;
	public ArrayList<PaymentDraft> drafts;
	public UpdateReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_drafts, container, false);

		recyclerView = view.findViewById(R.id.recycler_view);
		// One listener handles item swipes and, as the child scroll-up callback below, also
		// decides when a pull may start a refresh.
		SwipeTouchListener swipeTouchListener = new SwipeTouchListener(recyclerView);
		recyclerView.addOnItemTouchListener(swipeTouchListener);
		recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext()));
		empty = view.findViewById(R.id.empty);

		swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnChildScrollUpCallback(swipeTouchListener);
		UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

		receiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_drafts");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered against the app context; the matching unregister is in onDestroyView, so each
		// created view registers exactly once.
		LocalBroadcastManager.getInstance(CoreApp.getAppContext()).registerReceiver(receiver, intentFilter);

		loadDrafts();

		// Tells the parent fragment manager this tab exists, passing its tag and the DRAFT state
		// name as its position.
		Bundle result = new Bundle();
		result.putString("tag_key", getTag());
		result.putString("position_key", Filter.State.DRAFT.name());
		getParentFragmentManager().setFragmentResult("payment_tab_added_key", result);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(CoreApp.getAppContext()).unregisterReceiver(receiver);
	}

	public class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast can arrive after the fragment is detached, in which case the reload is
			// skipped.
			if (!isAdded()) {
				return;
			}
			if ("update_drafts".equals(action)) {
				loadDrafts();
			}
		}
	}

	/**
	 * Builds a fresh adapter from storage rather than updating the old one; relies on
	 * recyclerView, empty and swipeLayout from onCreateView. For example, zero drafts shows the
	 * empty view and hides the list.
	 */
	public final void loadDrafts() {
		drafts = PaymentDraftStorage.getDrafts();
		PaymentDraftsAdapter adapter = new PaymentDraftsAdapter(this, drafts);
		recyclerView.setAdapter(adapter);

		if (adapter.getItemCount() == 0) {
			empty.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			empty.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
		// Cleared on every reload path, so the pull-to-refresh spinner stops once drafts are
		// shown.
		swipeLayout.setRefreshing(false);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.filter_btn).setVisible(false);
		menu.findItem(R.id.choice_btn).setVisible(false);
	}

	@Override
	public void onRefresh() {
		loadDrafts();
	}
}
