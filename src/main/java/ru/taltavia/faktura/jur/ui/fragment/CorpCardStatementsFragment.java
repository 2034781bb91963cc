/*
 * Lists the corporate card requests of the accounts passed under "accounts_key".
 * CorpCardStatementListViewModel, created in onViewCreated with those accounts, publishes
 * resources whose status drives the progress, the list or the error handling. Each success stores
 * the whole list in statements, and showStatements rebuilds the adapter's rows through isFiltered
 * with the current filter. The filter is kept in the instance state. It changes when the adapter's
 * chip callback or onFilter is called, and the filter screen answers under the
 * "corpCardStatementsAppliedFilter" result key. A tap on a row opens
 * CorpCardStatementPopupFragment with that request and the account whose id matches it.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.model.forms.CheckboxClickDispatcher;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.jur.viewmodel.CorpCardStatementListViewModel;
import ru.taltavia.faktura.jur.viewmodel.CorpCardStatementsViewModelFactory;

/**
 * Requests for corporate cards (issue, block, reissue ...) of the accounts passed under
 * "accounts_key". The list is loaded by CorpCardStatementListViewModel and filtered on the device
 * by the filter that CorpCardStatementsFilterFragment returns.
 */
public class CorpCardStatementsFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener,
        CorpCardStatementsAdapter.ItemClickListener, CorpCardStatementsAdapter.OnFilterChangedListener,
        CorpCardStatementsAdapter.FilterResultListener {

    /**
     * The accounts from the arguments, possibly null. They go to the view model, the filter screen
     * and the account lookup in onItemClick.
     */
    public ArrayList<Account> accounts;
    /**
     * Null means no filtering. It is restored from saved state in onCreateView and replaced in
     * onFilter by the result of getIfDefined.
     */
    public CorpCardStatementsFilter filter;
    /**
     * The unfiltered list from the last success. showStatements does nothing while it is null.
     */
    public List<CorpCardStatement> statements;
    /**
     * Receives both the filter, for its chip header, and the filtered rows.
     */
    public CorpCardStatementsAdapter adapter;
    public CorpCardStatementListViewModel viewModel;
    public SwipeRefreshLayout swipeLayout;

    public ViewState viewState;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, accounts stays null, the view model gets null and no request ever
        // finds its account.
        accounts = getArguments() != null ? getArguments().getParcelableArrayList("accounts_key") : null;
        if (savedInstanceState != null) {
            filter = savedInstanceState.getParcelable("corp_card_statements_filter_key");
        }

        View view = inflater.inflate(R.layout.fragment_corp_card_statements, container, false);
        // The last argument is the picture shown when the list is empty.
        viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_statements);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new CheckboxClickDispatcher(this, 2));
        // Menu clicks go through onOptionsItemSelected, so only the filter item is handled.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        InsetUtils.applyTopInset(toolbar);

        RecyclerView recyclerView = view.findViewById(R.id.content);
        recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext()));
        InsetUtils.applyBottomInset(recyclerView);
        // Item clicks and filter results go through wrapper objects that hold this fragment.
        // Filter changes come straight to onFilterChanged.
        adapter = new CorpCardStatementsAdapter(new CorpCardStatementsItemClickListener(this), this,
                new CorpCardStatementsFilterResultListener(this));
        recyclerView.setAdapter(adapter);

        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

        // The listener is tied to this fragment's lifecycle, so the parent manager delivers
        // results under this key only while this fragment is at least started.
        getParentFragmentManager().setFragmentResultListener("corpCardStatementsAppliedFilter", this,
                new CorpCardStatementsFragmentResultListener(this));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this, new CorpCardStatementsViewModelFactory(accounts))
                .get(CorpCardStatementListViewModel.class);
        // Any status other than 1 or 2 is treated as an error. It stops the swipe spinner and goes
        // to handleErrors.
        viewModel.statementsLiveData.observe(getViewLifecycleOwner(), resource -> {
            switch (resource.status) {
                case 1: // success
                    swipeLayout.setRefreshing(false);
                    viewState.progressHide();
                    // The new list replaces the old one and is shown at once with the filter in
                    // force.
                    statements = resource.data;
                    showStatements();
                    break;
                case 2: // loading
                    // Loading leaves the swipe spinner running. The spinner stops on success or
                    // error.
                    viewState.progressShow();
                    break;
                default:
                    swipeLayout.setRefreshing(false);
                    handleErrors(resource);
                    break;
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null filter is saved as null and restores as no filter.
        outState.putParcelable("corp_card_statements_filter_key", filter);
    }

    @Override
    public void onRefresh() {
        // A pull to refresh reloads the list. The result then arrives through the same observer.
        viewModel.loadStatements();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.filter_btn) {
            CorpCardStatementsFilterFragment fragment = new CorpCardStatementsFilterFragment();
            Bundle args = new Bundle();
            // The filter screen always gets a filter, an empty one when none is set, together with
            // the accounts to choose from.
            args.putParcelable("corp_card_statements_filter_key", filter != null ? filter : new CorpCardStatementsFilter());
            args.putParcelableArrayList("json/getAccounts", accounts);
            fragment.setArguments(args);
            fragment.setPageNameExtra("corp-card-requests-filter-page", null);
            innerClick(fragment);
            return true;
        }
        return false;
    }

    /**
     * Called with the filter the filter screen applied, or with the one left after a chip was
     * closed. A null filter shows every request.
     */
    public void onFilter(CorpCardStatementsFilter filter) {
        // A filter that getIfDefined reduces to null removes filtering, and every request is shown
        // again.
        this.filter = filter != null ? filter.getIfDefined() : null;
        showStatements();
    }

    @Override
    public void onFilterChanged(CorpCardStatementsFilter filter) {
        onFilter(filter);
    }

    @Override
    public void onItemClick(CorpCardStatement statement) {
        Account account = null;
        // A request with a null account id matches no account. accounts may also be null, and the
        // popup then gets a null account.
        if (accounts != null) {
            for (Account a : accounts) {
                if (statement.getAccountId() != null && a.id == statement.getAccountId()) {
                    account = a;
                    break;
                }
            }
        }
        CorpCardStatementPopupFragment fragment = new CorpCardStatementPopupFragment();
        Bundle args = new Bundle();
        args.putParcelable("json/card/requests", statement);
        // The popup reads this under the same key that it uses for the request's account.
        args.putParcelable("json/getAccounts", account);
        fragment.setArguments(args);
        fragment.setPageNameExtra("corp-card-request-page", null);
        popupClick(fragment);
    }

    /**
     * Fills the adapter with the requests that pass the filter. With a filter the first row is
     * the header of its chips, so a null entry stands at position 0.
     */
    public final void showStatements() {
        // Nothing has been loaded yet, so the adapter is left as it is.
        if (statements == null) return;
        ArrayList<CorpCardStatement> shown = new ArrayList<>();
        if (filter != null) {
            // The null at position 0 stands for the chip header row and is counted in the size
            // check below.
            shown.add(null);
        }
        for (CorpCardStatement statement : statements) {
            if (isFiltered(statement)) {
                shown.add(statement);
            }
        }
        // The adapter gets the filter and the rows before notifyDataSetChanged, so the header and
        // the rows are redrawn together.
        adapter.filter = filter;
        adapter.statements = shown;
        adapter.notifyDataSetChanged();

        // An empty server list wins over the filter. The filter-empty message appears only when
        // requests exist but none pass. For example, with a filter set, 5 requests and 0 passing,
        // shown is [null], its size 1 equals 1, and filter_empty is shown.
        if (statements.isEmpty()) {
            viewState.setEmptyShow(R.string.corp_card_statements_empty);
        } else if (shown.size() == (filter != null ? 1 : 0)) {
            viewState.setEmptyShow(R.string.corp_card_statements_filter_empty);
        } else {
            viewState.setContentShow();
        }
    }

    /**
     * Each criterion is checked only when the filter sets it, and the first one that fails rejects
     * the request. A request passes the account criterion only if its id is among the chosen
     * accounts. The card tail criterion is a substring match: "34" passes "1234" but not "4312".
     */
    public final boolean isFiltered(CorpCardStatement statement) {
        if (filter == null) return true;
        List<Account> filterAccounts = filter.getAccounts();
        if (filterAccounts != null && !filterAccounts.isEmpty()) {
            boolean found = false;
            for (Account account : filterAccounts) {
                if (statement.getAccountId() != null && account.id == statement.getAccountId()) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        String panTail = filter.getPanTail();
        if (panTail != null && !panTail.isEmpty()
                && (statement.getPanTail() == null || !statement.getPanTail().contains(panTail))) {
            return false;
        }
        if (filter.getStatementType() != null && !statement.hasType(filter.getStatementType())) {
            return false;
        }
        // A request is rejected only when compareTime puts its date before dateFrom or after
        // dateTo, so a date equal to either bound passes.
        if (TimeUtils.compareTime(statement.getDocDate(), filter.getDateFrom()) < 0
                || TimeUtils.compareTime(statement.getDocDate(), filter.getDateTo()) > 0) {
            return false;
        }
        // The state check comes last and decides the result for a request that passed everything
        // else.
        return filter.isStateFiltered(statement.getState());
    }
}
