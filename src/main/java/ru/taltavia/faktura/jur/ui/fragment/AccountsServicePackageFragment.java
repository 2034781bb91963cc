/*
 * Shows the current organization's accounts with their service packages in one of three modes:
 * normal (0), warning and blocking. newInstanceIfRequired uses bank settings and each account's
 * package state to decide whether a warning or blocking screen is needed, and passes the chosen
 * accounts in the arguments. Normal mode has no mode argument and loads accounts itself.
 * requestData sends the accounts and statements requests except in warning mode, and the accounts
 * listener then chains the future-packages request. Each listener stores its result in a field and
 * calls showData, which builds AccountsPackageAdapter from accounts, a per-account statement map
 * and futurePackages. Loaded lists go into the instance state, so a recreated fragment shows them
 * without reloading.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Map;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetAccountsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetFutureServicePackageRequest;
import ru.taltavia.faktura.jur.api.network.request.GetServicePackageStatementsRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.AccountServicePackage;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.BankSettings;
import ru.taltavia.faktura.jur.model.PaymentStateGroup;
import ru.taltavia.faktura.jur.model.ServicePackageStatement;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.adapter.AccountsPackageAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;

public class AccountsServicePackageFragment extends DataDroidFragment implements AccountsPackageAdapter.Listener {

    /**
     * Режимы работы данного фрагмента
     * <li>Окно с предупреждением об отсутствии тарифного пакета на одном или нескольких рассчетных счетах</li>
     * <li>Полноэкранный фрагмент с блокированием работы с приложением до подключения пакета</li>
     */
    private static final int MODE_WARNING = 1;
    private static final int MODE_BLOCKING = 2;
    /**
     * Argument key for the mode. getMode returns 0 (normal screen) when the key or the arguments
     * are absent.
     */
    private static final String MODE_KEY = "MODE_KEY";

    public SwipeRefreshLayout swipeLayout;
    public View button;
    public TextView headerView;

    public RecyclerView recyclerView;

    /**
     * Warning mode receives the accounts with an expired package from the arguments, and blocking
     * mode receives the service-package accounts. Normal mode fills this from the accounts
     * response or from saved state.
     */
    public ArrayList<Account> accounts;
    public ArrayList<ServicePackageStatement> statements;
    public ArrayList<AccountServicePackage> futurePackages;

    public Toolbar toolbar;
    public ViewState viewState;
    public int mode;

    @Nullable
    public static AccountsServicePackageFragment newInstanceIfRequired(AccountList accountList) {
        long orgId = BanksHelper.getCurrentOrgId();
        SharedPreferences prefs = FakturaApp.getPrefs();
        // Once a warning has been created for this organization, this flag makes every later call
        // return null for it, blocking screens included.
        if (prefs.getBoolean("org_" + orgId, false)) return null;

        Bank bank = BanksHelper.getCurrentBank();
        BankSettings bankSettings = bank != null ? bank.getSettings() : null;
        if (bankSettings != null && bankSettings.isShowServicePackages()) {
            int mode;
            ArrayList<Account> packageAccounts = new ArrayList<>();
            // noAccounts stays true only if no account has a current package. packageAccounts
            // collects the accounts whose current package reports isServicePackageExpired.
            boolean noAccounts = true;
            for (Account account : accountList.getAccounts()) {
                if (account.getCurrentAccountServicePackage() != null) {
                    noAccounts = false;
                    if (account.isServicePackageExpired()) {
                        packageAccounts.add(account);
                    }
                }
            }
            // Example with blocking enabled: three accounts and none with a current package gives
            // blocking. If one has an expired package, the result is a warning for that account.
            // If all packages are current, the result is null. With blocking disabled and no
            // packages at all, packageAccounts is empty and null is returned.
            if (bankSettings.isBlockWithoutPackage() && noAccounts) {
                mode = MODE_BLOCKING;
            } else if (!packageAccounts.isEmpty()) {
                mode = MODE_WARNING;
            } else {
                return null;
            }

            AccountsServicePackageFragment fragment = new AccountsServicePackageFragment();
            Bundle args = new Bundle();
            // The same "json/getAccounts" key is read back in onCreate and used for saved state.
            args.putParcelableArrayList("json/getAccounts", mode == MODE_WARNING ? packageAccounts : accountList.getServicePackageAccounts());
            args.putInt(MODE_KEY, mode);
            fragment.setArguments(args);
            fragment.setPageNameExtra("tariff-page-" + (mode == MODE_BLOCKING ? "block" : "warning"), null);
            if (mode != MODE_BLOCKING) {
                // Only the warning is remembered per organization; a blocking screen is created
                // again on every call while its condition holds.
                prefs.edit().putBoolean("org_" + orgId, true).apply();
            }
            return fragment;

        } else {
            return null;
        }
    }

    @Override
    public void addProgress() {
        // Skips the base class progress while the swipe layout is already showing its refreshing
        // state.
        if (!swipeLayout.isRefreshing()) {
            super.addProgress();
        }
    }

    public int getMode() {
        return getArguments() != null ? getArguments().getInt(MODE_KEY, 0) : 0;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mode = getMode();

        // Normal mode restores accounts only from saved state, while warning and blocking modes
        // re-read them from the arguments on every creation.
        switch (mode) {
            case 0:
                if (savedInstanceState != null) {
                    accounts = savedInstanceState.getParcelableArrayList("json/getAccounts");
                }
                break;

            case MODE_WARNING:
            case MODE_BLOCKING:
            default:
                accounts = getArguments() != null ? getArguments().getParcelableArrayList("json/getAccounts") : null;
                break;
        }

        if (savedInstanceState != null) {
            statements = savedInstanceState.getParcelableArrayList("json/servicePackage/statements/getList");
            futurePackages = savedInstanceState.getParcelableArrayList("json/servicePackage/accountProducts/getFuture");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_accounts_tariffs, container, false);

        viewState = new ViewState(view, savedInstanceState, accounts == null, R.drawable.empty_accounts);

        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this::requestData);
        // Warning mode never sends requests, so pull-to-refresh is disabled there.
        swipeLayout.setEnabled(mode != MODE_WARNING);
        UiUtilsKt.setDefaultColorSchemeResources(swipeLayout);

        recyclerView = view.findViewById(R.id.content);

        Context context = inflater.getContext();
        recyclerView.addItemDecoration(UiUtilsKt.getDividerDecoration(context, R.drawable.divider_big));

        // Each mode makes its own toolbar from the layout visible and wires only that one.
        int toolbarId = R.id.toolbar_default;
        if (mode == MODE_BLOCKING) {
            toolbarId = R.id.toolbar_blocking;
        } else if (mode == MODE_WARNING) {
            toolbarId = R.id.toolbar_warning;
        }
        toolbar = view.findViewById(toolbarId);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setOnMenuItemClickListener(new FreeDocClickListener(this));
        toolbar.setNavigationOnClickListener(view1 -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        if (mode == MODE_BLOCKING) {
            AppCompatSpinner orgSpinner = toolbar.findViewById(R.id.org_spinner);
            UiUtils.setupClientSpinner(orgSpinner, this, R.id.menu_dashboard);

            Bank bank = BanksHelper.getCurrentBank();
            // A header exists only in blocking and warning modes; in normal mode headerView stays
            // null and the adapter gets no header.
            headerView = (TextView) inflater.inflate(R.layout.item_account_service_packages_header, recyclerView, false);
            headerView.setText(getString(R.string.service_package_block_title, bank != null ? bank.getName() : ""));
        } else if (mode == MODE_WARNING) {
            headerView = (TextView) inflater.inflate(R.layout.item_account_service_packages_header, recyclerView, false);
            headerView.setText(R.string.service_package_warning_title);
        }

        Button continueButton = view.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener((v) -> onContinueButtonClicked());
        button = view.findViewById(R.id.btn);

        InsetUtils.applyTopInset(toolbar);
        InsetUtils.applyBottomInset(recyclerView);
        InsetUtils.applyBottomInset(button);

        // Warning mode already has its accounts from the arguments, and a recreated fragment has
        // the saved lists, so only a fresh normal or blocking screen loads from the network.
        if (savedInstanceState != null || mode == MODE_WARNING) {
            showData();
        } else {
            requestData();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only normal mode saves accounts; the other modes get them back from the arguments.
        if (mode == 0 && accounts != null) {
            outState.putParcelableArrayList("json/getAccounts", accounts);
        }
        if (statements != null) {
            outState.putParcelableArrayList("json/servicePackage/statements/getList", statements);
        }
        if (futurePackages != null) {
            outState.putParcelableArrayList("json/servicePackage/accountProducts/getFuture", futurePackages);
        }
    }

    private void onContinueButtonClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public final void requestData() {
        // The accounts and statements requests are both outstanding at once, and showData waits
        // until requestList is empty before drawing.
        if (mode != MODE_WARNING) {
            GetAccountsRequest accountsRequest = new GetAccountsRequest(false);
            accountsRequest.listener = new AccountsRequestListener(this);
            sendRequest(accountsRequest);

            GetServicePackageStatementsRequest stmRequest = new GetServicePackageStatementsRequest((Long) null);
            stmRequest.listener = new StatementsRequestListener(this);
            sendRequest(stmRequest);
        }
        // Blocking mode already has accounts from the arguments, so future packages are requested
        // right away. The accounts listener sends the same request again for the accounts it
        // receives.
        if (mode == MODE_BLOCKING && accounts != null) {
            GetFutureServicePackageRequest futureRequest = new GetFutureServicePackageRequest(accounts);
            futureRequest.listener = new AccountServicePackagesRequestListener(this);
            sendRequest(futureRequest);
        }
    }

    @SuppressLint("RestrictedApi")
    public final void showData() {
        // Every listener calls showData, and this early return leaves the list to a call made once
        // requestList is empty.
        if (!requestList.isEmpty()) return;

        if (accounts == null || accounts.isEmpty()) {
            viewState.setEmptyShow(R.string.no_accounts);
            return;
        }
        // В обычном режиме ожидаем информацию по тарифным пакетам
        if ((mode == 0) && (statements == null || futurePackages == null)) {
            viewState.progressHide();
            viewState.emptyShow();
            return;
        }

        // This point is reached only with non-empty accounts, so size is the account count and
        // sets the map's initial capacity.
        int size = accounts != null ? accounts.size() : 0;
        ArrayMap<Long, ServicePackageStatement> statementsMap = new ArrayMap<>(size);
        if (statements != null) {
            for (ServicePackageStatement stm : statements) {
                State state = stm.getState();
                // Outside blocking mode, statements whose state code is PROCESSED are dropped.
                // Blocking mode keeps them, because processed statements drive the button below.
                if (state != null && (mode == MODE_BLOCKING || !PaymentStateGroup.PROCESSED.equals(state.getCode()))) {
                    Long accountId = stm.getAccountId();
                    // The first kept statement for an account wins. Example: statements for
                    // account 5 in states X then Y leave X in the map.
                    if (!statementsMap.containsKey(accountId)) {
                        statementsMap.put(accountId, stm);
                    }
                }
            }
        }
        viewState.setContentShow();

        boolean noHeader = true;
        // In blocking mode, a PROCESSED statement for any account hides the header, shows the
        // bottom button and stops the scan. The header text switches to the wait title whenever
        // the map is non-empty, but it is shown only when no statement was processed.
        if (mode == MODE_BLOCKING && !statementsMap.isEmpty()) {
            for (Map.Entry<Long, ServicePackageStatement> stmEntry : statementsMap.entrySet()) {
                State state = stmEntry.getValue().getState();
                if (state != null && PaymentStateGroup.PROCESSED.equals(state.getCode())) {
                    noHeader = false;
                    button.setVisibility(View.VISIBLE);
                    // The 72dp bottom padding keeps the last row clear of the button. The inset is
                    // applied again after setPadding because setPadding replaces the bottom
                    // padding.
                    recyclerView.setPadding(0, 0, 0, Metrics.dpToPx(72));
                    InsetUtils.applyBottomInset(recyclerView);
                    break;
                }
            }
            headerView.setText(R.string.service_package_block_wait_title);
        }

        // The header is passed only while noHeader is still true.
        AccountsPackageAdapter packageAdapter = new AccountsPackageAdapter(this, recyclerView.getContext(),
                noHeader ? headerView : null,
                accounts, statementsMap, futurePackages);
        recyclerView.setAdapter(packageAdapter);

        // The chosen toolbar's menu may lack the statements item, so it is looked up before being
        // changed.
        if (toolbar.getMenu().findItem(R.id.statements_btn) != null) {
            toolbar.getMenu().findItem(R.id.statements_btn).setVisible(accounts != null && !accounts.isEmpty());
        }

    }

    //--------------------------- Request listeners

    public static class AccountsRequestListener extends InsteadOfContentRequestListener<AccountsServicePackageFragment> {

        /**
         * All three listeners pass the fragment's swipe layout to the base listener.
         */
        public AccountsRequestListener(AccountsServicePackageFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void removeSwipeRefreshing() {
            // The refresh spinner keeps running until no requests remain in requestList, so it
            // stops only after the last of the parallel requests.
            if (fragment.requestList.isEmpty()) {
                super.removeSwipeRefreshing();
            }
        }

        @Override
        public void setBundle(Bundle b) {
            AccountList accountList = b.getParcelable("json/getAccounts");
            // Only service-package accounts are kept. When that list is empty no future request is
            // sent, and showData shows the empty state.
            fragment.accounts = accountList != null ? accountList.getServicePackageAccounts() : null;
            if (fragment.accounts != null && !fragment.accounts.isEmpty()) {
                GetFutureServicePackageRequest futureRequest = new GetFutureServicePackageRequest(fragment.accounts);
                futureRequest.listener = new AccountServicePackagesRequestListener(fragment);
                fragment.sendRequest(futureRequest);
            }

            fragment.showData();
        }
    }

    public static class AccountServicePackagesRequestListener extends InsteadOfContentRequestListener<AccountsServicePackageFragment> {

        public AccountServicePackagesRequestListener(AccountsServicePackageFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void removeSwipeRefreshing() {
            if (fragment.requestList.isEmpty()) {
                super.removeSwipeRefreshing();
            }
        }

        @Override
        public void setBundle(Bundle b) {
            // Replaces futurePackages, which normal mode's showData needs, together with
            // statements, before it builds the list.
            fragment.futurePackages = b.getParcelableArrayList("json/servicePackage/accountProducts/getFuture");

            fragment.showData();
        }
    }

    public static class StatementsRequestListener extends InsteadOfContentRequestListener<AccountsServicePackageFragment> {

        public StatementsRequestListener(AccountsServicePackageFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void removeSwipeRefreshing() {
            if (fragment.requestList.isEmpty()) {
                super.removeSwipeRefreshing();
            }
        }

        @Override
        public void setBundle(Bundle b) {
            // Replaces statements; a later showData call rebuilds the per-account statement map
            // from this list.
            fragment.statements = b.getParcelableArrayList("json/servicePackage/statements/getList");

            fragment.showData();
        }
    }

}
