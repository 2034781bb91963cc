/*
 * Serves as a base for screens that may need the account list before showing content.
 * onViewCreated either sends a GetAccountsRequest or calls showContent directly. The request's
 * listener passes the accounts to setAccounts and may then show a service package screen. It calls
 * showContent once the refresh indicator is removed. shouldBeReplaced is saved across recreation,
 * so a screen marked for replacement loads accounts again instead of showing saved content.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetAccountsRequest;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.network.request.Request;

public abstract class PreloadAccountsFragment extends DataDroidFragment {
    /**
     * Set when the service package screen has replaced this screen in the activity's navigation.
     */
    public boolean shouldBeReplaced;
    public abstract void setAccounts(AccountList body);

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SHOULD_BE_REPLACED", shouldBeReplaced);
    }

    public abstract void showContent(Bundle state);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean restored = savedInstanceState != null;
        shouldBeReplaced = restored && savedInstanceState.getBoolean("SHOULD_BE_REPLACED");
        // Loads accounts when preload is requested on a fresh creation, or whenever the restored
        // replacement flag is set. Otherwise content is shown at once from the saved state.
        if (getArguments() != null && getArguments().getBoolean("NEED_PRELOAD") && !restored || shouldBeReplaced) {
            requestAccounts(getArguments() != null && getArguments().getBoolean("CACHE_ENABLED"));
        } else {
            showContent(savedInstanceState);
        }
    }
    public void requestAccounts(boolean cacheEnabled) {
        Request r = new GetAccountsRequest(cacheEnabled);
        r.listener = new AccountsRequestListener(this);
        sendRequest(r);
    }
    /**
     * Lets subclasses hand the listener their refresh layout. The default is null.
     */
    @Nullable
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return null;
    }

    public static class AccountsRequestListener extends InsteadOfContentRequestListener<PreloadAccountsFragment> {
        public AccountsRequestListener(PreloadAccountsFragment fragment) {
            super(fragment, fragment.getSwipeRefreshLayout());
        }

        // Shows the service package screen once the back stack is empty; returns whether it was shown.
        private boolean tryShowServicePackage(MainActivity act, AccountsServicePackageFragment serviceFragment) {
            // Acts only when the activity back stack is empty. Mode 2 switches navigation to the
            // service screen on the next pass of the main loop and marks this screen for
            // replacement. Any other mode pushes it as a popup.
            if (act.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                if (serviceFragment.getMode() == 2) {
                    act.onFirstPageLoaded(false);
                    new Handler().post(() -> act.onNavigationFragmentSelected(serviceFragment));
                    fragment.shouldBeReplaced = true;
                } else {
                    act.addPopupToBackStack(serviceFragment);
                }
                return true;
            }
            return false;
        }

        @Override
        public void removeSwipeRefreshing() {
            super.removeSwipeRefreshing();
            // Content is shown with no saved state once the request's refresh indicator is
            // cleared.
            fragment.showContent(null);
        }

        @Override
        public void setBundle(Bundle b) {
            AccountList accounts = b.getParcelable("json/getAccounts");
            fragment.setAccounts(accounts);
            MainActivity act = (MainActivity) fragment.getActivity();
            // Null when no service package screen is needed.
            AccountsServicePackageFragment serviceFragment =
                    AccountsServicePackageFragment.newInstanceIfRequired(accounts);
            if (serviceFragment != null && act != null) {
                FragmentManager manager = act.getSupportFragmentManager();
                // If the back stack is not empty, a back stack listener retries on every change
                // and removes itself after the first success.
                FragmentResultListener callback = (requestKey, result) -> {
                    if (!tryShowServicePackage(act, serviceFragment)) {
                        FragmentManager.OnBackStackChangedListener listener = new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                if (tryShowServicePackage(act, serviceFragment)) {
                                    manager.removeOnBackStackChangedListener(this);
                                }
                            }
                        };
                        manager.addOnBackStackChangedListener(listener);
                    }
                };
                // While a welcome fragment is present, the check waits for its result. Otherwise
                // it runs now with an empty bundle.
                if (manager.findFragmentByTag("welcome_tag") != null) {
                    manager.setFragmentResultListener(
                            "welcome_tag",
                            fragment.getViewLifecycleOwner(),
                            callback);
                } else {
                    callback.onFragmentResult("welcome_tag", Bundle.EMPTY);
                }

            }
        }
    }
}
