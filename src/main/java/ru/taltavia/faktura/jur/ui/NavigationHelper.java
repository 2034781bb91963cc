/*
 * Builds the screen fragment for a menu id plus an optional shortcut action, and later lets the
 * opened fragment carry that action out. getInitialFragmentId maps the registration state and the
 * action string to a menu id, and getFragmentById turns that id into a fragment whose arguments
 * hold the preload flag and, for some screens, the action under "action_key". openShortcut reads
 * that key back from a fragment's arguments and may push a map, courses or contacts screen. The
 * pending shortcut lives in the activity's shortcut field, which openShortcut clears once the
 * matching action has been handled.
 */
package ru.taltavia.faktura.jur.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;

import kotlin.Pair;

import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.model.BankContactsType;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.ContactsFragment;
import ru.taltavia.faktura.jur.ui.fragment.CoursesFragment;
import ru.taltavia.faktura.jur.ui.fragment.DashboardFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoginFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.MainPageFragment;
import ru.taltavia.faktura.jur.ui.fragment.NewDocumentFragment;
import ru.taltavia.faktura.jur.ui.fragment.OtherFragmentKt;
import ru.taltavia.faktura.jur.ui.fragment.PaymentsTabFragment;
import ru.taltavia.faktura.jur.ui.fragment.PinFragmentKt;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.network.AbstractSession;

public class NavigationHelper {

    /**
     * Argument keys shared by the builders. ACTION_KEY has the same value as the "action_key"
     * literal used with bundleOf, so openShortcut finds the action whichever builder stored it.
     */
    private static final String NEED_PRELOAD = "NEED_PRELOAD";
    private static final String SELECTED_TAB = "SELECTED_TAB";
    private static final String ACTION_KEY = "action_key";
    private static final String CACHE_ENABLED = "CACHE_ENABLED";

    /**
     * forceReload is true when the caller asks for a reload or when any non-empty action is
     * present, so a screen opened from a shortcut preloads. Only the payments and new-document
     * cases use it. Any id not listed here returns null.
     */
    public static Fragment getFragmentById(int id, boolean isReload, String action) {
        boolean forceReload = isReload || !TextUtils.isEmpty(action);
        switch (id) {
            // Id 0 is what getInitialFragmentId returns for unregistered users, and it leads to
            // the PIN or login screen.
            case 0:
                return fragmentLogin(action);
            case R.id.menu_dashboard:
                DashboardFragment dashboard = new DashboardFragment();
                Bundle dashboardBundle = new Bundle();
                // The dashboard always preloads and ignores both forceReload and the action.
                dashboardBundle.putBoolean(NEED_PRELOAD, true);
                dashboard.setArguments(dashboardBundle);
                dashboard.setPageNameExtra("main-page", null);
                return dashboard;
            case R.id.menu_main_page:
                // For this id the action is read as an account id: "42" opens the statement for
                // account 42.
                return isExtract(action);
            case R.id.menu_payments:
                // Here the action is read as a Filter.State name, and that state picks the initial
                // tab index.
                Filter.State selectedList = Filter.State.getByName(action);
                PaymentsTabFragment payments = new PaymentsTabFragment();
                Bundle paymentsBundle = new Bundle();
                paymentsBundle.putBoolean(NEED_PRELOAD, forceReload);
                paymentsBundle.putInt(SELECTED_TAB, PaymentsTabFragment.getTabIndex(selectedList));
                payments.setArguments(paymentsBundle);
                return payments;
            case R.id.menu_new_document:
                return isNewDocument(forceReload, action);
            case R.id.menu_other:
                OtherFragmentKt otherFragment = new OtherFragmentKt();
                otherFragment.setArguments(BundleKt.bundleOf(new Pair<>("action_key", action)));
                otherFragment.setPageNameExtra("other-page", null);
                return otherFragment;
        }

        return null;
    }

    /**
     * Despite its name, this builds the new-document fragment, with e as the preload flag. The
     * second setPageName argument is true only when an action was given.
     */
    private static Fragment isNewDocument(boolean e, String action) {
        NewDocumentFragment newDocument = new NewDocumentFragment();
        Bundle paymentsBundle = new Bundle();
        paymentsBundle.putBoolean(NEED_PRELOAD, e);
        paymentsBundle.putString(ACTION_KEY, action);
        newDocument.setArguments(paymentsBundle);
        newDocument.setPageName("create-document-page", action != null);
        return newDocument;
    }

    private static Fragment isExtract(String action) {
        // -1 is the fallback handed to tryParseLong, and fragmentEx treats it as "no account".
        long accountId = NumberUtils.tryParseLong(action, -1);
        BaseFragment extract = fragmentEx(accountId);
        extract.setPageNameExtra("statement-page", null);
        return extract;
    }

    private static BaseFragment fragmentEx(long accountId) {
        MainPageFragment extract = new MainPageFragment();
        Bundle extractBundle = new Bundle();
        extractBundle.putBoolean(NEED_PRELOAD, true);
        // Only a real account id adds the account key and turns caching on. Otherwise the
        // statement screen opens without an account preset.
        if (accountId != -1) {
            extractBundle.putLong("json/getAccount", accountId);
            extractBundle.putBoolean(CACHE_ENABLED, true);
        }
        extract.setArguments(extractBundle);
        return extract;
    }

    private static Fragment fragmentLogin(String action) {
        SharedPreferences prefs = FakturaApp.getPrefs();
        // The PIN screen is chosen only when a login entry is stored and the PIN flag is set. In
        // every other case the full login screen is used.
        boolean hasLogin = prefs.contains("fragment_login");
        boolean hasPin = prefs.getBoolean("has_user_pin_code?", false);
        BaseFragmentKt fragment = null;
        if (hasLogin && hasPin) {
            fragment = new PinFragmentKt();
            fragment.setArguments(BundleKt.bundleOf(new Pair<>("action_key", action)));
            fragment.setPageNameExtra("login-pin-page", null);
        } else {
            fragment = new LoginFragmentKt();
            fragment.setArguments(BundleKt.bundleOf(new Pair<>("action_key", action)));
            fragment.setPageNameExtra("login-page", null);
        }
        return fragment;
    }

    /**
     * Unregistered users always get 0, the login id. Otherwise "create_payment" maps to the
     * new-document id and the map, courses and contacts actions map to the other tab. Any other
     * action, and an empty or null one, falls back to the dashboard.
     */
    public static int getInitialFragmentId(String action, boolean registered) {
        if (!registered) {
            return 0;
        }
        if (!TextUtils.isEmpty(action)) {
            int actionId = action.equals("create_payment")
                    ? R.id.menu_new_document
                    : action.equals("open_map")
                    ? R.id.menu_other
                    : action.equals("open_courses")
                    ? R.id.menu_other
                    : action.equals("open_contacts")
                    ? R.id.menu_other
                    : R.id.menu_dashboard;

            if (actionId != R.id.menu_dashboard) return actionId;
        }
        return R.id.menu_dashboard;
    }

    /**
     * Returns true when the action stored in the fragment's arguments was handled. Nothing happens
     * unless the activity exists, the action is present and the activity still has a pending
     * shortcut. "create_payment" counts as handled only when logged in and pushes no screen
     * itself. Unknown actions return false.
     */
    public static boolean openShortcut(BaseFragment fragment) {
        boolean openShortcutSuccess = false;
        Bundle bundle = fragment.getArguments();
        String actionKey = bundle != null ? bundle.getString(ACTION_KEY) : null;
        MainActivity activity = (MainActivity) fragment.getActivity();

        if (activity != null && actionKey != null && activity.shortcut != null) {
            switch (actionKey) {
                case "create_payment":
                    if (AbstractSession.logged()) {
                        openShortcutSuccess = true;
                        // The shortcut is cleared only when it names this same action
                        // (case-insensitive), so a different pending shortcut survives.
                        if ("create_payment".equalsIgnoreCase(activity.shortcut)) {
                            activity.shortcut = null;
                        }
                    }
                    break;
                case "open_map":
                    openShortcutSuccess = true;
                    BaseFragment destination = new GoogleMapFragment();
                    destination.setPageName("office-page", true);
                    fragment.innerClick(destination);
                    if ("open_map".equalsIgnoreCase(activity.shortcut)) {
                        activity.shortcut = null;
                    }
                    break;
                case "open_courses":
                    // Login state picks the courses mode: "Courses" when logged in, otherwise
                    // "ContactsPopup".
                    BaseFragment courses = AbstractSession.logged()
                            ? CoursesFragment.Companion.newInstance("Courses", true)
                            : CoursesFragment.Companion.newInstance("ContactsPopup", true);
                    openShortcutSuccess = true;
                    fragment.innerClick(courses);
                    if ("open_courses".equalsIgnoreCase(activity.shortcut)) {
                        activity.shortcut = null;
                    }
                    break;
                case "open_contacts":
                    // Logged-in users get tech-support contacts. Others get the all-banks list in
                    // popup mode.
                    BaseFragment contacts = AbstractSession.logged()
                            ? ContactsFragment.Companion.newInstance("Contacts", BankContactsType.TECH_SUPPORT, true)
                            : ContactsFragment.Companion.newInstance("ContactsPopup", BankContactsType.ALL_BANKS, true);
                    openShortcutSuccess = true;
                    fragment.innerClick(contacts);
                    if ("open_contacts".equalsIgnoreCase(activity.shortcut)) {
                        activity.shortcut = null;
                    }
                    break;
            }
        }
        return openShortcutSuccess;
    }
}
