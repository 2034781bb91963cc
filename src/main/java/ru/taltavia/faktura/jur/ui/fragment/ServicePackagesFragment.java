/*
 * Shows the service packages available for one account in a two-column grid, along with the
 * account's current package and the package planned for the future. newInstance packs the account
 * and an optional future package into the arguments, and onCreate unpacks them. On first creation
 * the fragment requests the package list and, when no future package was passed, the future
 * package as well. Each listener stores its result and calls showData, which builds the adapter
 * once no request is pending. After recreation both values come from saved state instead.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetFutureServicePackageRequest;
import ru.taltavia.faktura.jur.api.network.request.GetServicePackagesRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.jur.model.ServicePackage;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.ServicePackageAdapter;
import ru.taltavia.faktura.jur.ui.inner.SpanPaddingItemDecoration;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.network.request.Request;

public class ServicePackagesFragment extends DataDroidFragment implements ServicePackageAdapter.ClickListener {

    public Account account;
    public AccountServicePackage futurePackage;
    public GridLayoutManager layoutManager;
    public View header;
    public RecyclerView recyclerView;
    public ServicePackage currentPackage;
    public ArrayList<ServicePackage> servicePackages;
    public ViewState viewState;

    /**
     * Number of grid columns, and also the span a full-width item takes in showData.
     */
    public int spanCount = 2;

    public ServicePackagesFragment() {
    }

    public static ServicePackagesFragment newInstance(Account account, AccountServicePackage futurePackage) {
        ServicePackagesFragment fragment = new ServicePackagesFragment();
        Bundle args = new Bundle();
        args.putParcelable("json/getAccount", account);
        args.putParcelable("json/servicePackage/accountProducts/getFuture", futurePackage);
        fragment.setArguments(args);
        fragment.setPageNameExtra("tariff-select-page", null);
        return fragment;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = getArguments().getParcelable("json/getAccount");
            futurePackage = getArguments().getParcelable("json/servicePackage/accountProducts/getFuture");
            // Reads account without a null check, so the arguments must carry one. The current
            // package is worked out from the arguments on every creation, so it is not part of
            // saved state.
            currentPackage = account.getCurrentAccountServicePackage();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_service_packages, container, false);
        viewState = new ViewState(root, savedInstanceState, true, R.drawable.empty_tariff);

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) getActivity().onBackPressed();
        });
        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(root.findViewById(R.id.view));

        recyclerView = root.findViewById(R.id.content);

        layoutManager = new GridLayoutManager(inflater.getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // The decoration gets the same column count as the layout manager.
        recyclerView.addItemDecoration(new SpanPaddingItemDecoration(spanCount, 0, Metrics.dpToPx(10)));

        if (savedInstanceState == null) {
            Request request = new GetServicePackagesRequest(account.id);
            request.listener = new ServicePackagesRequestListener(this);
            sendRequest(request);
            // Fetched only when the caller supplied no future package, so the screen waits on
            // either one response or two.
            if (futurePackage == null) {
                Request request1 = new GetFutureServicePackageRequest(account.id);
                request1.listener = new AccountServicePackagesRequestListener(this);
                sendRequest(request1);
            }
        } else {
            // The package list and a fetched futurePackage are saved; otherwise futurePackage comes from the arguments.
            servicePackages = savedInstanceState.getParcelableArrayList("json/servicePackage/products/getList");
            if (savedInstanceState.containsKey("json/servicePackage/accountProducts/getFuture"))
                futurePackage = savedInstanceState.getParcelable("json/servicePackage/accountProducts/getFuture");
            showData();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is saved only when present. A future package that was never saved falls back
        // to the one onCreate read from the arguments.
        if (servicePackages != null)
            outState.putParcelableArrayList("json/servicePackage/products/getList", servicePackages);
        if (futurePackage != null)
            outState.putParcelable("json/servicePackage/accountProducts/getFuture", futurePackage);
    }

    public final void showData() {
        // Wait until all pending requests have finished
        if (!requestList.isEmpty()) return;
        // Built from whatever the fields hold at this point; a null or empty list ends in the
        // empty state below.
        ServicePackageAdapter servicePackageAdapter = new ServicePackageAdapter(this, servicePackages, futurePackage, currentPackage);
        recyclerView.setAdapter(servicePackageAdapter);

        // Items of view type 0 fill a whole row and all other items take one column. With
        // spanCount 2, a type-0 item at position 0 spans 2, and the next two items share the row
        // after it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return servicePackageAdapter.getItemViewType(position) == 0 ? spanCount : 1;
            }
        });

        if (servicePackages == null || servicePackages.isEmpty())
            viewState.setEmptyShow(R.string.no_service_packages);
        else
            viewState.setContentShow();
    }

    public static class ServicePackagesRequestListener extends InsteadOfContentRequestListener<ServicePackagesFragment> {
        public ServicePackagesRequestListener(ServicePackagesFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Stores the list, possibly null, before showData checks whether the other request is
            // still pending.
            fragment.servicePackages = bundle.getParcelableArrayList("json/servicePackage/products/getList");
            fragment.showData();
        }

    }

    public static class AccountServicePackagesRequestListener extends InsteadOfContentRequestListener<ServicePackagesFragment> {
        public AccountServicePackagesRequestListener(ServicePackagesFragment fragment) {
            super(fragment, null);
        }

        @Override
        public void setBundle(Bundle bundle) {
            ArrayList<AccountServicePackage> accountServicePackages = bundle.getParcelableArrayList("json/servicePackage/accountProducts/getFuture");
            // Only the first entry of the response is used. An empty or missing list leaves
            // futurePackage null, and the adapter receives null.
            fragment.futurePackage = accountServicePackages != null && !accountServicePackages.isEmpty() ? accountServicePackages.get(0) : null;
            fragment.showData();
        }

    }

}
