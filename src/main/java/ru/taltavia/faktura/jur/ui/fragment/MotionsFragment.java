/*
 * Shows one tab of account motions, loaded page by page through a MotionsViewModel. onCreateView
 * reads the type, page size and account id from the arguments and gets a view model keyed by
 * account id and type. It then lets the superclass build the list and posts a MOTION_TAB_ADDED_KEY
 * result, carrying this fragment's tag and type, to the parent fragment manager. subscribeUi
 * copies the fragment's state into the view model, starts a first load when needed, and observes
 * motionsLiveData. loadMore and refreshOperations later issue loads from the view model's fields.
 * Turnover totals from each successful response replace the adapter's totals.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.model.MotionsList;
import ru.taltavia.faktura.jur.model.TurnoverTotal;
import ru.taltavia.faktura.jur.model.TurnoverTotalsList;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.MotionsAdapter;
import ru.taltavia.faktura.jur.ui.adapter.ViewStateAdapter;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.jur.viewmodel.MotionsViewModel;

public class MotionsFragment extends OperationEndlessFragment<Motion>
		implements MotionsAdapter.ClickListener, SwipeRefreshLayout.OnChildScrollUpCallback {

	public static final String MAX_SIZE_KEY = "max_size";
	public static final String MOTION_TAB_ADDED_KEY = "motion_tab_added_key";

	public String type;
	public int maxSize;
	public long accountId;
	public MotionsViewModel viewModel;

	/**
	 * A null type (statements not allowed for the account) gives a tab that stays empty.
	 */
	public static MotionsFragment newInstance(String type, int maxSize, long accountId, Filter filter) {
		MotionsFragment fragment = new MotionsFragment();
		Bundle args = new Bundle();
		// onCreateView reads type_key, max_size and acc_id_key back from these same keys.
		args.putString("type_key", type);
		args.putInt(MAX_SIZE_KEY, maxSize);
		args.putLong("acc_id_key", accountId);
		args.putParcelable("filter_key", filter);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getProgressId() {
		return R.id.motions_progress;
	}

	@Override
	public boolean alwaysEmpty() {
		return type == null;
	}

	@Override
	public int getEmptyImage() {
		return R.drawable.empty_motions;
	}

	@Override
	public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
		// Returning true while the list can still scroll toward its top means a swipe starts a
		// refresh only when the first row is fully visible.
		return recyclerView != null && recyclerView.canScrollVertically(-1);
	}

	@Override
	public ViewStateAdapter getAdapter() {
		return new MotionsAdapter(this, isFilterHeader(filter), false, type);
	}

	@Override
	public Filter getFilter() {
		// A null filter is replaced by a new Filter(true) on each call, and that new filter is not
		// stored back into the field.
		return filter == null ? new Filter(true) : filter;
	}

	@Override
	public int getMaxSize() {
		// A missing or non-positive size falls back to 40. For example, maxSize 0 gives 40 and
		// maxSize 25 gives 25.
		return maxSize <= 0 ? 40 : maxSize;
	}

	@Override
	public void loadMore(int offset) {
		// Every argument comes from view-model fields that subscribeUi assigns, so this assumes
		// subscribeUi has already run.
		MotionsViewModel viewModel = this.viewModel;
		List<Motion> motions = viewModel.motions;
		// Continue after the last loaded motion unless the first page is requested
		Motion lastMotion = motions != null && !motions.isEmpty() && offset != 1
				? motions.get(motions.size() - 1)
				: null;
		// The id of the last loaded motion serves as the paging cursor. For example, with 40
		// motions loaded and offset 41, lastId is the id of motions.get(39). With offset 1 or an
		// empty list, lastId is null and the first page is requested.
		Long lastId = lastMotion == null ? null : Long.valueOf(lastMotion.getId());
		viewModel.loadMotions(viewModel.accountId, viewModel.type, viewModel.filter, viewModel.count, lastId, lastMotion);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		Bundle arguments = getArguments();

		type = arguments == null ? null : arguments.getString("type_key");
		maxSize = arguments == null ? 0 : arguments.getInt(MAX_SIZE_KEY);
		// -1 stands for no account id when the arguments or the key are missing.
		accountId = arguments != null ? arguments.getLong("acc_id_key", -1L) : -1L;

		// Account 15 with type "card" gives the key "15#card", and a null type gives "15#null".
		// Tabs with different accounts or types therefore get separate view models.
		String id = accountId + "#" + type;
		viewModel = new ViewModelProvider(this).get(id, MotionsViewModel.class);

		// The superclass call comes first because recyclerView is read on the next line.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext()));

		Bundle result = new Bundle();
		result.putString("tag_key", getTag());
		result.putString("type_key", type);
		getParentFragmentManager().setFragmentResult(MOTION_TAB_ADDED_KEY, result);

		return view;
	}

	@Override
	public void refreshOperations() {
		MotionsViewModel viewModel = this.viewModel;
		// The chained assignment stores the fragment's current filter in the view model and keeps
		// a local copy for the call below.
		Filter filter = viewModel.filter = this.filter;
		// Motions and totals are reset before a first-page load, which passes a null cursor and a
		// null last motion.
		viewModel.motions = new ArrayList<>(40);
		viewModel.turnoverTotals = new TurnoverTotalsList();
		viewModel.loadMotions(viewModel.accountId, viewModel.type, filter, viewModel.count, null, null);
	}

	@Override
	public void subscribeUi(boolean update) {
		MotionsViewModel viewModel = this.viewModel;
		int maxSize = getMaxSize();
		viewModel.accountId = accountId;
		viewModel.type = type;
		viewModel.count = maxSize;
		viewModel.filter = filter;
		// Start over when asked to or when nothing has been loaded yet
		if (update || viewModel.motionsLiveData == null || viewModel.motions == null) {
			viewModel.motionsLiveData = new MutableLiveData<>();
			viewModel.motions = new ArrayList<>(40);
			viewModel.turnoverTotals = new TurnoverTotalsList();
			viewModel.loadMotions(accountId, type, filter, maxSize, null, null);
		}
		// Observing with the view lifecycle owner stops delivery once the view is destroyed.
		viewModel.motionsLiveData.observe(getViewLifecycleOwner(), resource -> {
			// status 2 means loading, status 1 means success
			if (resource.status == 2) {
				isLoading = true;
			} else {
				// Any status other than loading stops the refresh spinner, whether the load
				// succeeded or not.
				isLoading = false;
				swipeLayout.setRefreshing(false);

				if (resource.status == 1) {
					MotionsList data = resource.data;

					ArrayList<TurnoverTotal> turnoverTotals =
							data != null ? data.getTurnoverTotals() : null;

					MotionsAdapter adapter = (MotionsAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						// A new list is built on each success, so the totals replace earlier ones
						// rather than accumulating.
						TurnoverTotalsList list = new TurnoverTotalsList();
						list.addTotals(turnoverTotals);
						adapter.turnoverTotals = list;
					}

					setData(data != null ? data.getMotions() : null, resource.partSize);
				} else {
					// Every status other than 1 or 2 is passed to handleErrors.
					handleErrors(resource);
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
