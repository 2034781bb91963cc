/*
 * Base for endless, filterable operation lists: subclasses supply the adapter, the data calls and
 * the layout ids, while this class drives paging, the filter header and the empty states.
 * onCreateView builds the empty and progress state, restores the filter from the arguments and
 * attaches an EndlessScrollListener. That listener's loadMore sets isLoading and delegates to the
 * subclass. Subclasses deliver results through setData, which swaps the adapter's list and decides
 * whether more pages are expected. Filter changes pass from onFilterChanged to a listening parent
 * or to onFilter, which updates the header row, saves the filter into the arguments and reloads.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import ru.taltavia.faktura.jur.utils.AnimUtilsKt;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;
import java.util.Map;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.Operation;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.EndlessScrollListener;
import ru.taltavia.faktura.jur.ui.adapter.OperationAdapter;
import ru.taltavia.faktura.jur.ui.adapter.ViewStateAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public abstract class OperationEndlessFragment<T extends Operation> extends DataDroidFragment implements
        SwipeRefreshLayout.OnRefreshListener, FilterFragment.OnFilterListener, OperationAdapter.OnFilterChangedListener {
    public SwipeRefreshLayout swipeLayout;
    public RecyclerView recyclerView;
    public Filter filter;
    public EndlessScrollListener scrollListener;
    public ViewState viewState;
    /**
     * The scroll listener reads this to decide whether a page is in flight. This class only ever
     * sets it to true, in the scroll listener's loadMore.
     */
    public boolean isLoading;

    @Nullable
    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    public int getLayout() {
        return R.layout.fragment_operations;
    }

    /**
     * The result count at which a page counts as full. setData expects more pages only when a
     * result reaches this size.
     */
    public int getMaxSize() {
        return 40;
    }

    public abstract int getEmptyImage();

    public int getEmptyText() {
        return R.string.no_operations;
    }

    /**
     * When true the list never loads: onCreateView shows the empty state and skips paging,
     * onFilter returns at once and isFilterHeader is always false.
     */
    public boolean alwaysEmpty() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(getLayout(), container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        swipeLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        int imageEmptyRes = getEmptyImage();
        // Inflated with the recycler as parent but not attached, so it takes the list's layout
        // params. It becomes the container that ViewState manages.
        View emptyView = LayoutInflater.from(recyclerView.getContext())
                .inflate(R.layout.view_state_empty_nested, recyclerView, false);
        viewState = new ViewState(emptyView, savedInstanceState, true, 200L, imageEmptyRes);
        View progressView = emptyView.findViewById(getProgressId());
        // Progress starts visible so that the first load shows it until setData or handleErrors
        // hides it.
        progressView.setVisibility(View.VISIBLE);

        Bundle arguments = getArguments();
        filter = arguments != null ? (Filter) arguments.getParcelable("filter_key") : null;

        // The null check means a subclass layout may lack a swipe layout. Pull-to-refresh starts
        // disabled but already routes to onRefresh.
        if (swipeLayout != null) {
            swipeLayout.setEnabled(false);
            swipeLayout.setOnRefreshListener(this);
            UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);
        }

        OperationAdapter adapter = (OperationAdapter) getAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter gets the filter and this fragment as listener only when the filter has a
        // defined value, the same condition isFilterHeader uses.
        boolean initFilter = filter != null && filter.getIfDefined() != null && adapter != null;
        if (initFilter) {
            adapter.filter = filter;
            adapter.listener = this;
        }

        if (alwaysEmpty()) {
            // Shows the empty state at once and returns before the scroll listener and
            // subscribeUi, so no data is ever requested.
            setData(null, 0);
            return rootView;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        scrollListener = new EndlessScrollListener(layoutManager, savedInstanceState) {
            @Override
            protected boolean isLoading() {
                return isLoading;
            }

            @Override
            protected boolean isAdapterNeedProgress() {
                OperationAdapter adapter = (OperationAdapter) recyclerView.getAdapter();
                return adapter != null && adapter.needProgress;
            }

            @Override
            protected boolean hasReachedEmpty() {
                OperationAdapter adapter = (OperationAdapter) recyclerView.getAdapter();
                return adapter == null || adapter.isEmptyDataList();
            }

            @Override
            public void loadMore(int page) {
                isLoading = true;
                OperationEndlessFragment.this.loadMore(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Asks for a refresh only when there is no saved state, so a restored fragment, for
        // example after rotation, passes false.
        subscribeUi(savedInstanceState == null);
        return rootView;
    }

    public abstract void subscribeUi(boolean needRefresh);

    public abstract void loadMore(int page);

    public abstract void refreshOperations();

    public abstract ViewStateAdapter<T> getAdapter();

    public abstract Filter getFilter();

    public abstract int getProgressId();

    /**
     * True when a filter with a defined value is active, which puts a header row at adapter
     * position 0.
     */
    public boolean isFilterHeader(Filter filter) {
        return filter != null && filter.getIfDefined() != null && !alwaysEmpty();
    }

    @Override
    public void onFilter(Filter filter) {
        if (alwaysEmpty()) return;

        OperationAdapter adapter = recyclerView != null ? (OperationAdapter) recyclerView.getAdapter() : null;
        if (adapter != null) {
            // headerOffset tells the adapter whether position 0 is the filter header. It is set
            // before the insert or remove notification so that the item counts agree.
            adapter.headerOffset = isFilterHeader(filter) ? 1 : 0;

            // Only a change from null to a filter inserts the header, and only a change from a
            // filter to null removes it. Switching between two filters changes no rows here.
            if (this.filter == null && filter != null) {
                adapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
            } else if (this.filter != null && filter == null) {
                adapter.notifyItemRemoved(0);
            }
        }

        // The refresh indicator shows whenever a filter is involved before or after the change, so
        // clearing a filter still shows it.
        swipeLayout.setRefreshing(this.filter != null || filter != null);
        this.filter = filter;
        if (adapter != null) {
            adapter.filter = filter;
            adapter.listener = this;
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Written to the arguments so that a recreated fragment reads the same filter in
            // onCreateView.
            arguments.putParcelable("filter_key", filter);
        }
        refreshOperations();
    }

    @Override
    public void onFilterChanged(Filter filter) {
        // A parent that listens for filters takes the change; otherwise this list filters itself.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FilterFragment.OnFilterListener) {
            ((FilterFragment.OnFilterListener) parentFragment).onFilter(filter);
        } else {
            onFilter(filter);
        }
    }

    public void setData(List<T> dataList, int resultSize) {
        OperationAdapter adapter = (OperationAdapter) recyclerView.getAdapter();
        if (adapter == null) return;

        adapter.dataList = dataList;

        if (dataList == null || dataList.isEmpty()) {
            // A filtered list gets its own empty state: the filter image and the no_objects text
            // replace the subclass's empty image and text.
            viewState.setEmptyImage(filter == null ? getEmptyImage() : R.drawable.empty_filter);
            String text = viewState.container.getContext()
                    .getString(filter == null ? getEmptyText() : R.string.no_objects);
            viewState.setAllVisibility(View.GONE, View.GONE, View.VISIBLE);
            TextView emptyText = viewState.emptyText;
            if (emptyText != null) {
                emptyText.setText(text);
            }
            ImageView emptyImage = viewState.emptyImage;
            if (emptyImage != null) {
                emptyImage.setVisibility(View.VISIBLE);
            }
            View repeatBtn = viewState.repeatBtn;
            if (repeatBtn != null) {
                repeatBtn.setVisibility(View.GONE);
            }

            // needProgress false tells the adapter and the scroll listener that no further page is
            // expected.
            adapter.needProgress = false;
        } else {
            // When progressHide returns true, the list fades in over 200 ms.
            boolean animated = viewState.progressHide();
            viewState.emptyHide();
            if (animated) {
                AnimUtilsKt.appearWithAnimationAlpha(recyclerView, 200L);
            }

            // A full page suggests more data: with the default size of 40, a result of 40 keeps
            // paging on and a result of 25 stops it.
            adapter.needProgress = resultSize >= getMaxSize();
        }

        // The notification is posted to the list's queue rather than run inline.
        recyclerView.post(adapter::notifyDataSetChanged);
    }

    public void setError() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public <O> void handleErrors(Resource<O> response) {
        super.handleErrors(response);
        Map<String, String> parameterValues = response.parameterValues;
        String fromId = parameterValues == null ? null : parameterValues.get("lastId");
        // An error on a later page carries lastId and leaves the loaded items as they are. Only a
        // first-page error refreshes the adapter.
        if (fromId == null) {
            setError();
        }

        // Progress is hidden on every error, whether on the first page or a later one.
        viewState.progressHide();
    }

    @Override
    public void onRefresh() {
        refreshOperations();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter_btn) {
            // Opens the filter screen with the value from the subclass's getFilter rather than the
            // filter field.
            innerClick(FilterFragment.newInstance(getFilter()));
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("filter_key", filter);

        // Paging state is saved only when a scroll listener exists, so not for alwaysEmpty lists.
        // The listener is built from the same savedInstanceState.
        if (scrollListener != null) {
            outState.putInt("current_page_key", scrollListener.currentPage);
            outState.putInt("previous_count_key", scrollListener.previousTotalItemCount);
            outState.putBoolean("loading_key", scrollListener.loading);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The arguments are updated as well, as onFilter does, so they carry the current
            // filter.
            arguments.putParcelable("filter_key", filter);
        }
    }
}
