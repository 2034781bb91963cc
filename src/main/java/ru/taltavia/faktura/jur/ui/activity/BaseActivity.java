/*
 * Base for screens that host fragments in content_frame. It stacks fragments, rechecks the session
 * for each page it shows and logs that page, and it forces a logout on resume when the session has
 * expired or a shown fragment needs a session. On login, loginInit clears the per-login caches,
 * loads the BanksHelper singleton from the LoginInfo, picks the current bank client and stores the
 * LoginInfo as JSON. onLogin then opens either an e-mail gathering page or the subclass's first
 * page. Back presses go first to a fragment implementing BackInterface, then to returnToPrevious.
 */
package ru.taltavia.faktura.jur.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.EmailSettings;
import ru.taltavia.faktura.jur.model.LoginInfo;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.User;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment;
import ru.taltavia.faktura.jur.ui.fragment.GatherEmailFragment;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.UiUtilsKt;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.utils.CoreApp;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set from AbstractSession.logged() in onCreate and cleared in onLogout; no code in this class
     * sets it back to true after a login.
     */
    public boolean isLogged;

    /**
     * True only for an intent whose data URI scheme is exactly "faktura"; a null intent or one
     * without data gives false. onCreate uses it to keep such launches from being finished.
     */
    public static boolean isShortcutIntent(Intent intent) {
        return intent != null && intent.getData() != null && "faktura".equals(intent.getData().getScheme());
    }

    /**
     * Add fragment to backstack and it crucially important to check if session exists by calling Session.checkSession()
     *
     * @param fragment to add;
     */
    public void addPopupToBackStack(Fragment fragment) {
        UiUtilsKt.hideKeyboard(this);

        FragmentManager fm = getSupportFragmentManager();

        // The simple class name is both the fragment tag and the back-stack entry name, so two
        // instances of one class share a tag.
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction ft = fm.beginTransaction();
        // There is no hide step, unlike in addToBackStack, so the previous fragment stays visible
        // beneath the added one.
        ft.add(R.id.content_frame, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();

        // commit() only schedules the transaction, so the session check and the page logging run
        // before the fragment is actually attached.
        Session.checkSession(this, fragment);
        Analytics.logPageEvent(fragment);
    }

    /**
     * Add fragment to backstack and it crucially important to check if session exists by calling Session.checkSession()
     *
     * @param fragment          to add;
     * @param fragmentToBeHiden if fragmentToBeHiden != null this fragment is hidden, otherwise currentVisible is hidden
     */
    public void addToBackStack(Fragment fragment, Fragment fragmentToBeHiden) {
        UiUtilsKt.hideKeyboard(this);

        FragmentManager fm = getSupportFragmentManager();

        String tag = fragment.getClass().getSimpleName();
        // An explicit fragmentToBeHiden wins; otherwise whatever UiUtilsKt.getCurrentFragment
        // reports is hidden, and if that is null the new fragment is simply added on top.
        Fragment currentVisible = fragmentToBeHiden != null ? fragmentToBeHiden : UiUtilsKt.getCurrentFragment(fm);

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content_frame, fragment, tag);
        if (currentVisible != null) {
            // The hide belongs to the same back-stack entry, so popping that entry shows the
            // hidden fragment again.
            ft.hide(currentVisible);
        }
        ft.addToBackStack(tag);
        ft.commit();

        Session.checkSession(this, fragment);
        Analytics.logPageEvent(fragment);
    }

    public boolean isActivityNotCreated() {
        // True when the launch carried FLAG_ACTIVITY_BROUGHT_TO_FRONT; onCreate then finishes this
        // instance unless the intent is a shortcut.
        return getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
    }

    public void loginInit(final LoginInfo nifLoginInfo) {
        // A null or empty LoginInfo only shows the no-organizations dialog; the caches, the
        // BanksHelper state and the saved prefs stay as they were.
        if (nifLoginInfo == null || nifLoginInfo.isEmpty()) {
            SimpleDialogFragment.createBuilder(this)
                    .setMessage(R.string.no_organizations)
                    .show();
        } else {
            // drop data cached for the previous login
            RequestManager requestManager = RequestManager.getInstance();
            // These caches are keyed by Long ids; evicting them keeps the new login from being
            // served the account lists and restrictions of the previous one.
            LruCache<Long, AccountList> accountsCache = requestManager.mAccountsCache;
            if (accountsCache != null) {
                accountsCache.evictAll();
            }
            LruCache<Long, ArrayList<AccountRestriction>> restrictionsCache = requestManager.restrictionsCache;
            if (restrictionsCache != null) {
                restrictionsCache.evictAll();
            }

            BanksHelper banksHelper = BanksHelper.instance;
            banksHelper.organizations = nifLoginInfo.getOrganizations();
            banksHelper.banks = nifLoginInfo.getBanks();
            // bankClient is reset so that the null checks below tell whether this login managed to
            // select a client.
            banksHelper.bankClient = null;
            banksHelper.user = nifLoginInfo.getUser();
            banksHelper.appSettings = nifLoginInfo.getAppSettings();

            // A stored id of 0, the default, means no selection was saved, and the restore step is
            // skipped.
            long saved_org_id = FakturaApp.getPrefs().getLong("selected_gro_id", 0);
            long saved_bank_id = FakturaApp.getPrefs().getLong("selected_bank_id", 0);
            if (saved_org_id != 0) {
                Bank bank = null;
                ArrayList<Organization> organizations = BanksHelper.instance.organizations;
                if (organizations != null) {
                    for (Organization organization : organizations) {
                        // Inside the saved organization, the bank whose id equals the saved bank
                        // id is taken, otherwise its first bank id. Example: organization 5 with
                        // banks [3, 9]; a saved bank 9 gives bank 9, a saved bank 7 gives bank 3.
                        if (saved_org_id == organization.getId()) {
                            ArrayList<Long> banksIds = organization.getBanks();
                            for (Long bid : banksIds) {
                                // Long bid is unboxed here, so ids are compared by value.
                                if (saved_bank_id == bid) {
                                    bank = BanksHelper.getBankById(bid);
                                }
                            }
                            if (bank == null) {
                                bank = BanksHelper.getBankById(banksIds.get(0));
                            }
                            if (bank != null) {
                                BanksHelper.setCurrentClient(new BankClient(organization, bank));
                            }
                            // The loop stops at the first organization with the saved id even if
                            // no bank was resolved, which leaves the choice to the fallback below.
                            break;
                        }
                    }
                }
            }
            if (BanksHelper.instance.bankClient == null) {
                // Fallback when nothing was restored: the first client BanksHelper offers for the
                // spinner.
                ArrayList<BankClient> clients = BanksHelper.getBankClientsForSpinner();
                if (clients != null && !clients.isEmpty()) {
                    BanksHelper.setCurrentClient(clients.get(0));
                }
            }
            if (BanksHelper.instance.bankClient == null) {
                // Having no client is not fatal here: the state is reported with both saved ids
                // and the debug info, and the login continues.
                Analytics.recordException(new RuntimeException("No client selected;"
                        + "saved_org: " + saved_org_id + ", saved_bank: " + saved_bank_id + "; " + BanksHelper.getDebugInfo() + Session.getDebugInfo()));
            }

            // The whole LoginInfo is written as JSON under "saved_nif_li"; apply() writes
            // asynchronously. Analytics is initialised again only after BanksHelper holds the new
            // user and client.
            FakturaApp.getPrefs().edit()
                    .putString("saved_nif_li", new Gson().toJson(nifLoginInfo, LoginInfo.class))
                    .apply();
            ((FakturaApp) CoreApp.instance).initAnalytics(false);
        }
    }

    /**
     * onLogin calls this when there is no redirect; subclasses show their start screen.
     */
    public abstract void loggedAndShowFirstPage();

    @Override
    public void onBackPressed() {
        UiUtilsKt.hideKeyboard(this);

        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = UiUtilsKt.getCurrentFragment(fm);

        // A BackInterface fragment that returns true from customBackBehaviour has handled the
        // press itself, so nothing is popped.
        if (currentFragment instanceof BackInterface && ((BackInterface) currentFragment).customBackBehaviour()) {
            return;
        }

        returnToPrevious(fm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This check runs before setContentView, so a finished duplicate never inflates its
        // layout.
        if (isActivityNotCreated() && !isShortcutIntent(getIntent())) {
            finish();
            return;
        }

        isLogged = AbstractSession.logged();

        final Window window = getWindow();
        // The window is laid out edge to edge. API 30 and later use setDecorFitsSystemWindows;
        // older versions OR the layout flags into the current ones so that earlier flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_main);
    }

    public void onLogin(LoginInfo info, Fragment redirect) {
        // loginInit runs first so that BanksHelper.instance.organizations, read below, already
        // holds this login's organizations.
        loginInit(info);
        // A redirect supplied by the caller skips the e-mail check entirely.
        if (redirect == null && info != null && info.getBanks() != null) {
            // ask for an e-mail if some bank wants it to be gathered
            Bank gatherBank = null;
            // The first bank in list order whose settings ask for e-mail gathering is used, and
            // any later ones are ignored.
            for (Bank bank : info.getBanks()) {
                EmailSettings emailSettings = bank.getSettings() != null ? bank.getSettings().getEmailSettings() : null;
                if (emailSettings != null && emailSettings.isNeedGather()) {
                    gatherBank = bank;
                    break;
                }
            }
            if (gatherBank != null) {
                ArrayList<Organization> organizations = BanksHelper.instance.organizations;
                ArrayList<Long> gatherOrganizations = gatherBank.getSettings().getEmailSettings().getOrganizations();
                ArrayList<String> adminOrganizations = new ArrayList<>();
                User user = info.getUser();
                if (organizations != null) {
                    // Collects the names of organizations that are in that bank's gather list and
                    // where the user is an admin. Example: a gather list [11, 12] with admin
                    // rights only in 12 gives one name, and IS_MULTIPLE_KEY is true.
                    for (Organization organization : organizations) {
                        if (gatherOrganizations.contains(organization.getId())
                                && user.isAdminInOrganization(organization.getId())) {
                            adminOrganizations.add(organization.getName());
                        }
                    }
                }
                GatherEmailFragment gatherEmailFragment = new GatherEmailFragment();
                redirect = gatherEmailFragment;
                Bundle args = new Bundle();
                args.putParcelable("BANK_KEY", gatherBank);
                args.putBoolean("IS_MULTIPLE_KEY", gatherOrganizations.size() > 1);
                args.putStringArray("ADMIN_ORGS_KEY", adminOrganizations.toArray(new String[0]));
                redirect.setArguments(args);
                gatherEmailFragment.setPageNameExtra("gather-email-page", null);
            }
        }
        if (redirect == null) {
            loggedAndShowFirstPage();
        } else {
            // With null as the second argument, whatever fragment is current is hidden under the
            // redirect.
            addToBackStack(redirect, null);
        }
    }

    public void onLogout(boolean sessionWasClosed, boolean isExpired, String message) {
        isLogged = false;

        if (!isExpired) {
            // The message falls back to session_expired. onResume passes !expired as isExpired, so
            // the toast appears when the session has expired and not when a fragment that needs a
            // session forces the logout.
            Toast.makeText(this, message == null ? getString(R.string.session_expired) : message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean expired = AbstractSession.expired();
        boolean needLogout = expired;
        // A session can be absent without having expired; in that case any added AvailableHost
        // fragment that is not available without a session forces a logout.
        if (!expired && !AbstractSession.logged()) {
            // a shown fragment that cannot live without a session forces logout
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isAdded()
                        && fragment instanceof AbstractSession.AvailableHost
                        && !((AbstractSession.AvailableHost) fragment).availableWithoutSession()) {
                    needLogout = true;
                    break;
                }
            }
        }
        if (needLogout) {
            onLogout(true, !expired, null);
        }
        // The session state is read again after onLogout, and the timeout restarts only while a
        // session still exists.
        if (AbstractSession.logged()) {
            AbstractSession.restartTimeoutHandler();
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // The listeners are attached on every resume, after the superclass has resumed the
        // fragments.
        UiUtilsKt.attachFragmentRequestListeners(getSupportFragmentManager());
    }

    public void returnToPrevious(FragmentManager fm) {
        // The OnBackPressedDispatcher performs the actual back step. The session is then checked
        // for the fragment now in content_frame, skipping one no longer attached to an activity.
        getOnBackPressedDispatcher().onBackPressed();

        Fragment visibleFragment = fm.findFragmentById(R.id.content_frame);
        if (visibleFragment != null && visibleFragment.getActivity() != null) {
            Session.checkSession(this, visibleFragment);
        }
    }
}
