/*
 * Lists free documents in one of two modes. In the first, newInstance(list, title) passes a ready
 * list in the arguments; pull-to-refresh is then disabled and nothing is fetched. In the second,
 * newInstance(eventType) stores an event type name; requestData then builds a filtered list
 * request whose listener fills list and calls showData. Clicking a document opens its detail popup
 * and marks it viewed once. For the returned-documents type, the toolbar's read button is shown or
 * hidden through invalidateOptionsMenu after each render.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocListRequest;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.jur.model.Viewable;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.utils.CoreApp;

public class FreeDocListFragment extends DataDroidFragment implements FreeDocAdapter.ClickListener,
		SwipeRefreshLayout.OnRefreshListener, ViewEventFragment {
	public Toolbar toolbar;
	public ViewState viewState;
	public ArrayList<FreeDoc> list;
	public EventType eventType;
	public RecyclerView recyclerView;
	public SwipeRefreshLayout swipeLayout;

	public static FreeDocListFragment newInstance(ArrayList<FreeDoc> list, int title) {
		FreeDocListFragment fragment = new FreeDocListFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("json/freedocuments/groups/creatableTypes", list);
		args.putInt("TITLE_KEY", title);
		fragment.setArguments(args);
		// The page name depends on the title resource: the answered-documents title gives the
		// answered page, and any other title gives the source page.
		fragment.setPageNameExtra(title == R.string.free_doc_answered_docs
									  ? "freedoc-answered-page"
									  : "freedoc-source-page", null);
		return fragment;
	}

	public static FreeDocListFragment newInstance(EventType eventType) {
		FreeDocListFragment fragment = new FreeDocListFragment();
		Bundle args = new Bundle();
		args.putString("json/dashboard/getAll", eventType.name());
		fragment.setArguments(args);

		// Only the urgent and returned types set a page name; other event types leave it unset.
		if (eventType == EventType.URGENT_DOCUMENTS) {
			fragment.setPageNameExtra("main-document-urgent-page", null);
		}
		else if (eventType == EventType.RETURNED_DOCUMENTS) {
			fragment.setPageNameExtra("main-document-returned-page", null);
		}
		return fragment;
	}

	@Override
	public void addProgress() {
		if (!swipeLayout.isRefreshing()) {
			super.addProgress();
		}
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public ArrayList<? extends Viewable> getViewableList() {
		return list;
	}

	@Override
	public RecyclerView.Adapter getViewableAdapter() {
		return recyclerView != null ? recyclerView.getAdapter() : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_free_doc_list, container, false);
		viewState = new ViewState(v, savedInstanceState, true, R.drawable.empty_statements);

		toolbar = (Toolbar)v.findViewById(R.id.toolbar);
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener(view -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		// Called here, before any list is loaded, and again from showData once the list is known.
		invalidateOptionsMenu();

		list = getArguments() != null
			   ? getArguments().getParcelableArrayList("json/freedocuments/groups/creatableTypes")
			   : null;

		eventType =
				EventType.getByName(getArguments() != null ? getArguments().getString("json/dashboard/getAll")
															: null);
		if (eventType != null) {
			toolbar.setTitle(eventType.title);
			viewState.setEmptyImage(eventType.emptyImage);
		}
		else {
			// With arguments but no stored title, getInt yields 0; the free_doc_title default
			// applies only when there are no arguments at all.
			int title = getArguments() != null ? getArguments().getInt("TITLE_KEY") : R.string.free_doc_title;
			toolbar.setTitle(title);
		}

		swipeLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_refresh_layout);
		swipeLayout.setOnRefreshListener(this);
		// Enabled only when the arguments carried no list. This is decided before the saved list
		// is restored below.
		swipeLayout.setEnabled(list == null);
		UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

		recyclerView = (RecyclerView)v.findViewById(R.id.content);
		recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(v.getContext()));

		InsetUtils.applyTopInset(toolbar);
		InsetUtils.applyBottomInset(recyclerView);

		if (savedInstanceState != null) {
			// The saved list uses a different key from the arguments, and when present it replaces
			// the argument list.
			list = savedInstanceState.getParcelableArrayList("json/freedocuments/incoming/list");
		}

		// In event-type mode an empty list is treated like a missing one. Without an event type the
		// list is shown as it is.
		if (eventType != null && (list == null || list.isEmpty())) {
			requestData();
		}
		else {
			showData();
		}

		return v;
	}

	@Override
	public void onFreeDocClick(FreeDoc doc) {
		// The popup receives the clicked document under the same key that newInstance uses for the
		// list.
		FreeDocPopupFragment fragment = new FreeDocPopupFragment();
		Bundle args = new Bundle();
		args.putParcelable("json/freedocuments/groups/creatableTypes", doc);
		fragment.setArguments(args);
		fragment.setPageNameExtra("freedoc-detail-page", null);
		popupClick(fragment);

		// Only the first open of an unviewed document changes state and broadcasts, so repeated
		// clicks do not send further count changes.
		if (!doc.isViewed()) {
			doc.setViewed();
			RecyclerView.Adapter adapter = getViewableAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			// send broadcast to refresh notification counters
			broadcastCountChanged(eventType, -1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.read_btn) {
			showViewAllDialog(this);
			return true;
		}

		// Returning false leaves other menu items to other handlers.
		return false;
	}

	@Override
	public void onRefresh() {
		// Sends nothing unless an event type is set.
		requestData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (list != null) {
			outState.putParcelableArrayList("json/freedocuments/incoming/list", list);
		}
	}

	@Override
	public EventType getEventType() {
		return eventType;
	}

	@Override
	public void onStop() {
		super.onStop();
		// isRemoving is true only when the fragment is leaving for good, so going to the
		// background or a configuration change sends no broadcast.
		if (isRemoving()) {
			LocalBroadcastManager.getInstance(CoreApp.getAppContext()).sendBroadcast(new Intent("json/dashboard/"));
		}
	}

	public final void requestData() {
		GetFreeDocListRequest request;
		if (eventType != null) {
			if (eventType == EventType.URGENT_DOCUMENTS) {
				// Urgent documents come from the incoming list, filtered to urgent and unviewed
				// ones.
				request = new GetFreeDocListRequest("json/freedocuments/incoming/list");
				request.appendParameter("isUrgent", true);
				request.appendParameter("isViewed", false);
			}
			else if (eventType == EventType.RETURNED_DOCUMENTS) {
				// Returned documents are fetched from the outgoing list, filtered to unviewed ones
				// with status RETURNED.
				request = new GetFreeDocListRequest(eventType.getListUrl());
				request.methodUrl = "json/freedocuments/outgoing/list";
				request.appendParameter("isViewed", false);
				request.appendParameter("statuses", "RETURNED");
			}
			else {
				// Any other event type fetches the outgoing list without filters.
				request = new GetFreeDocListRequest("json/freedocuments/outgoing/list");
			}

			request.listener = new FreeDocListListener(this);
			sendRequest(request);
		}
	}

	public final void showData() {
		if (list == null || list.isEmpty()) {
			// A null or empty list shows the event type's empty text, or the generic no-documents
			// text when no event type is set.
			viewState.setEmptyShow(eventType != null ? eventType.emptyText : R.string.no_documents);
		}
		else {
			FreeDocAdapter adapter = new FreeDocAdapter(this, list);
			recyclerView.setAdapter(adapter);
			viewState.setContentShow();
		}

		// Rerun after each render so the read button's visibility matches the current list.
		invalidateOptionsMenu();
	}

	public final void invalidateOptionsMenu() {
		if (eventType == EventType.RETURNED_DOCUMENTS) {
			// Checked for null because the menu may not contain the read button.
			if (toolbar.getMenu().findItem(R.id.read_btn) != null) {
				toolbar.getMenu().findItem(R.id.read_btn).setVisible(hasNotViewedDocuments());
			}
		}
	}

	public static class FreeDocListListener extends InsteadOfContentRequestListener<FreeDocListFragment> {

		public FreeDocListListener(FreeDocListFragment fragment) {
			super(fragment, fragment.swipeLayout);
		}

		@Override
		public void setBundle(Bundle data) {
			// Urgent responses arrive under the incoming key and all others under the outgoing
			// key, so the key that is present decides which list is read.
			if (data.containsKey("json/freedocuments/incoming/list")) {
				fragment.list = data.getParcelableArrayList("json/freedocuments/incoming/list");
			}
			else {
				fragment.list = data.getParcelableArrayList("json/freedocuments/outgoing/list");
			}
			fragment.showData();
		}
	}
}
