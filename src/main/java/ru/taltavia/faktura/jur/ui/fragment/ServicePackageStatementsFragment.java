/*
 * Lists the service package statements with pull-to-refresh. Accounts come from the arguments and
 * are used to put an account number on each statement. The statement list is kept across
 * recreation in saved state. onViewCreated either shows the saved list or calls setRequest, whose
 * StatementsRequestListener passes the response to setData, and every swipe calls setRequest
 * again.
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
import ru.taltavia.faktura.jur.api.network.request.GetServicePackageStatementsRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.ServicePackageStatementsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.request.Request;

public class ServicePackageStatementsFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener, ServicePackageStatementsAdapter.ClickListener {

    public ArrayList<Account> accounts;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeLayout;
    public ArrayList<ServicePackageStatement> statements;

    public ViewState viewState;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before onViewCreated calls setData, so account numbers can be matched on both the
        // saved path and the fetched path.
        accounts = getArguments() != null ? getArguments().getParcelableArrayList("json/getAccounts") : null;

        View view = inflater.inflate(R.layout.fragment_tariff_statements, container, false);
        viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_statements);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });
        InsetUtils.applyTopInset(toolbar);

        recyclerView = view.findViewById(R.id.content);
        recyclerView.setBackgroundResource(R.color.header_bg);
        recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(inflater.getContext(), R.drawable.divider_big));
        InsetUtils.applyBottomInset(recyclerView);

        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

        return view;
    }

    @Override
    public void onRefresh() {
        setRequest();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before a list has arrived, so a recreated fragment finds null and sends
        // the request again.
        if (statements != null) {
            outState.putParcelableArrayList("json/servicePackage/statements/getList", statements);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            statements = savedInstanceState.getParcelableArrayList("json/servicePackage/statements/getList");
        }

        if (statements == null)
            setRequest();
        else
            setData(statements);
    }

    /**
     * This can also be called with a null list when the response has none. In that case the
     * account pass is skipped and the adapter receives null.
     */
    public void setData(ArrayList<ServicePackageStatement> statements) {
        this.statements = statements;

        if (this.statements != null && accounts != null) {
            // Each statement takes the number of the first account whose id equals its account id;
            // if nothing matches, the number stays as it was. Example: a statement with account id
            // 7 and accounts with ids 3 and 7 gets the second account's number.
            for (ServicePackageStatement statement : this.statements) {
                for (Account account : accounts) {
                    if (account.id == statement.getAccountId()) {
                        statement.setAccountNumber(account.getNumber());
                        break;
                    }
                }
            }
        }

        // Each call replaces the old adapter with a new one, so a refresh shows only the latest
        // list. A count of zero switches to the empty state.
        ServicePackageStatementsAdapter adapter = new ServicePackageStatementsAdapter(this, statements);
        recyclerView.setAdapter(adapter);
        if (adapter.getItemCount() == 0) {
            viewState.setEmptyShow(R.string.no_service_package_statements);
        } else {
            viewState.setContentShow();
        }
    }

    public final void setRequest() {
        // Every call, each pull-to-refresh included, sends a new request, and the swipe layout
        // goes to the listener along with it.
        Request request = new GetServicePackageStatementsRequest((Long) null);
        request.listener = new StatementsRequestListener(this, swipeLayout);
        sendRequest(request);
    }

    public static class StatementsRequestListener extends InsteadOfContentRequestListener<ServicePackageStatementsFragment> {

        public StatementsRequestListener(ServicePackageStatementsFragment fragment, SwipeRefreshLayout layout) {
            super(fragment, layout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            ArrayList<ServicePackageStatement> parcelableArrayList
                    = bundle.getParcelableArrayList("json/servicePackage/statements/getList");
            fragment.setData(parcelableArrayList);
        }
    }
}
