/*
 * Builds the dashboard screen: an event list, a score status card, a promo card and a pager of
 * balance pages grouped by currency. `requestData` sends the dashboard request and asks for
 * accounts. `ScoringRequestListener` stores the parsed `DashboardInfo` and calls `showContent`
 * once refreshing stops, while the `setAccounts` override stores the account list. `showContent`
 * binds every view from the `dashboardInfo` and `accounts` fields; the same fields are written to
 * and read back from the saved-state bundle. A local broadcast receiver is registered in
 * `onCreateView` and unregistered in `onDestroyView`, and it adjusts event counts in the cached
 * `DashboardInfo` between full reloads.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.yandex.metrica.YandexMetrica

import java.math.BigDecimal
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener
import ru.taltavia.faktura.jur.api.network.request.GetDashboardRequest
import ru.taltavia.faktura.jur.api.network.request.GetEventCountRequest
import ru.taltavia.faktura.jur.api.network.request.GetNotificationChannelsRequest
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.Account
import ru.taltavia.faktura.jur.model.AccountList
import ru.taltavia.faktura.jur.model.AdviseType
import ru.taltavia.faktura.jur.model.ClientNotification
import ru.taltavia.faktura.jur.model.Currency
import ru.taltavia.faktura.jur.model.DashboardEvent
import ru.taltavia.faktura.jur.model.DashboardInfo
import ru.taltavia.faktura.jur.model.EventType
import ru.taltavia.faktura.jur.model.ScoreStatus
import ru.taltavia.faktura.jur.model.Turnover
import ru.taltavia.faktura.jur.model.TurnoverInfo
import ru.taltavia.faktura.jur.model.WhiteAccountingPromoAdviseFactory
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.NavigationHelper
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.adapter.DashboardAdapterKt
import ru.taltavia.faktura.jur.ui.animation.AnimUtils
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout
import ru.taltavia.faktura.jur.ui.view.IndicatorSeekBar
import ru.taltavia.faktura.jur.ui.view.SwipeRefreshExtendLayout
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface
import ru.taltavia.faktura.jur.utils.Analytics
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.NumberUtils
import ru.taltavia.faktura.jur.utils.TimeUtils
import ru.taltavia.faktura.jur.utils.UiUtils
import ru.taltavia.faktura.jur.utils.getDividerDecoration
import ru.taltavia.faktura.jur.utils.setDefaultColorSchemeResources
import ru.taltavia.faktura.network.request.Request
import ru.taltavia.faktura.utils.CoreApp

/**
 * Представление баланса счетов и основной информации по клиенту вместе с событиями.
 */
class DashboardFragment : PreloadAccountsFragment(), DashboardAdapterKt.Listener,
    SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback {
    /**
     * Event list adapter; it is handed the current `DashboardInfo` again after every change, from
     * `showContent`, `EventCountRequestListener` and `UpdateReceiver`.
     */
    private lateinit var dashboardAdapter: DashboardAdapterKt
    private lateinit var receiver: UpdateReceiver
    lateinit var toolbar: Toolbar
    private lateinit var swipeLayout: SwipeRefreshExtendLayout
    /**
     * Last offset reported by the app bar listener; zero means the bar is fully expanded, and
     * `canChildScrollUp` uses any other value to block pull-to-refresh.
     */
    private var verticalOffset = 0
    private lateinit var amlView: View
    private lateinit var whiteAccountingPromoView: View
    private lateinit var accountsView: View
    private lateinit var accountPager: ViewPager
    private lateinit var accountTabs: TabLayout
    private lateinit var bottomNavigation: BottomNavigationLayout
    override lateinit var viewState: ViewState
    /**
     * Open managed accounts from the last account response; null until `setAccounts` runs, and
     * cleared again by `onRefresh`.
     */
    private var accounts: ArrayList<Account>? = null
    /**
     * Parsed dashboard response shared by the listeners, the receiver and `showContent`; null
     * means no data yet, or a refresh is in progress.
     */
    private var dashboardInfo: DashboardInfo? = null
    /**
     * True when the notification channels response had no push-type channel; it decides whether
     * the push activation popup is offered, and it survives recreation through the saved state.
     */
    private var isNeedPushActivate = false
    /**
     * Latest `ViewPager` scroll state, kept so a horizontal page drag does not also start a
     * vertical refresh.
     */
    private var scrollState = 0
    /**
     * Skips the base progress indicator while the swipe layout is already showing its own refresh
     * spinner.
     */
    override fun addProgress() {
        if (!swipeLayout.isRefreshing) {
            super.addProgress()
        }
    }

    /**
     * Returning true tells `SwipeRefreshLayout` the child can still scroll up, which suppresses
     * pull-to-refresh. For example, while the account pager is being dragged (state not IDLE), or
     * while the app bar is partly collapsed (offset such as -120), the gesture is left to the
     * child.
     */
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean =
        ((scrollState != ViewPager.SCROLL_STATE_IDLE)
                || (verticalOffset != 0))


    /**
     * Wires up all views and listeners. It then either starts the network requests (fresh start)
     * or restores cached data from the bundle. The broadcast receiver is registered at the end, so
     * every created view is paired with the unregistration in `onDestroyView`.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_dashboard, container, false)
        // `ViewState` switches the screen between content and empty states; `showContent` later
        // calls `setContentShow` or `setEmptyShow` on it.
        viewState = ViewState(view, savedInstanceState, true, 200, R.drawable.empty_motions)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.addItemDecoration(getDividerDecoration(inflater.context))
        dashboardAdapter = DashboardAdapterKt(this)
        recyclerView.adapter = dashboardAdapter
        toolbar = view.findViewById(R.id.toolbar)
        // Returns true for the two handled menu items and false for any other item, so unhandled
        // clicks fall through to the default handling.
        toolbar.setOnMenuItemClickListener { mi: MenuItem ->
            if (mi.itemId == R.id.chat_item) {
                // The chat screen is opened for the current bank and organization; a missing
                // organization passes null INN and name.
                val bank = BanksHelper.getCurrentBankId()
                val org = BanksHelper.getCurrentOrganization()
                val inn = org?.inn
                val orgName = org?.name
                innerClick(ChatFragment.newInstance(bank, inn, orgName))
                return@setOnMenuItemClickListener true
            }
            if (mi.itemId == R.id.white_accounting_item) {
                // Nothing opens while dashboard data is absent, but the click is still consumed.
                // With no score but with client params, the promo screen gets the advise type
                // chosen by the factory. In every other case the full events screen opens.
                if (dashboardInfo != null) {
                    val scoreInfo = dashboardInfo?.scoreInfo
                    if (scoreInfo?.score == null && scoreInfo?.clientParams != null) {
                        val advise = WhiteAccountingPromoAdviseFactory().getAdvise(scoreInfo.clientParams)
                        innerClick(WhiteAccountingPromoEventsFragment().apply {
                            arguments = bundleOf("advise_type" to advise?.adviseType)
                            setPageNameExtra("whitelabelaccount-page", null)
                        })
                    } else if (scoreInfo != null) {
                        innerClick(
                            WhiteAccountingFullEventsFragment().apply {
                                setPageNameExtra("whitelabelaccount-page", null)
                            }
                        )
                    } else {
                        innerClick(WhiteAccountingFullEventsFragment().apply {
                            setPageNameExtra("whitelabelaccount-page", null)
                        })
                    }
                }
                return@setOnMenuItemClickListener true
            }
            false
        }
        val spinner = toolbar.findViewById<AppCompatSpinner>(R.id.org_spinner)
        // The organization spinner is bound to this fragment with the dashboard menu id.
        UiUtils.setupClientSpinner(spinner, this, R.id.menu_dashboard)
        val currentBank = BanksHelper.getCurrentBank()
        // The chat item is made visible only when the current bank's settings enable chat.
        if (currentBank?.settings != null && currentBank.settings.isChatEnabled) {
            val chatItem = toolbar.menu.findItem(R.id.chat_item)
            chatItem.isVisible = true
        }
        val appBarLayout = view.findViewById<AppBarLayout>(R.id.accounts_appbar)
        // Records the app bar offset on every change for `canChildScrollUp`.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
                verticalOffset = i
            }
        })
        swipeLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeLayout.setOnRefreshListener(this)
        // Lets this fragment veto the refresh gesture through `canChildScrollUp`.
        swipeLayout.setOnChildScrollUpCallback(this)
        swipeLayout.setDefaultColorSchemeResources()
        amlView = view.findViewById(R.id.aml)
        whiteAccountingPromoView = view.findViewById(R.id.white_account_promo)
        accountsView = view.findViewById(R.id.accounts_view)
        accountPager = view.findViewById(R.id.view_pager)
        accountTabs = view.findViewById(R.id.tabs)
        // Tabs are bound to the pager with auto-refresh on, so the dots follow each new adapter
        // that `showContent` installs.
        accountTabs.setupWithViewPager(accountPager, true)
        bottomNavigation = view.findViewById(R.id.bottom_navigation)
        bottomNavigation.setSelectedItemId(R.id.menu_dashboard)
        accountPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
            }
        })
        // A fresh start triggers network loads. A recreated fragment restores the three cached
        // fields under the same keys written in `onSaveInstanceState`, and sends no requests.
        if (savedInstanceState == null) {
            requestData()
            var isRequestNeeded = true
            // When push activation is already required, channels are requested every time.
            // Otherwise the request is throttled through a stored timestamp.
            if (!PushActivateFragment.isPushActivateRequired) {
                // Push state is refreshed no more often than once per PUSH_STATE_UPDATE_INTERVAL
                val lastUpdate = FakturaApp.getPrefs().getLong("is_push_update_time", 0)
                val timeNow = System.currentTimeMillis()
                // With no stored value the default 0 is always older than the interval, so the
                // first launch requests and stores the current time. A later launch within the
                // interval skips the request.
                if (lastUpdate < timeNow - Analytics.PUSH_STATE_UPDATE_INTERVAL) {
                    FakturaApp.getPrefs().edit().putLong("is_push_update_time", timeNow).apply()
                } else {
                    isRequestNeeded = false
                }
            }
            if (isRequestNeeded) {
                val request: Request = GetNotificationChannelsRequest()
                request.listener = NotificationChannelsListener(this)
                sendRequest(request)
            }
        } else {
            accounts = savedInstanceState.getParcelableArrayList("json/getAccount")
            dashboardInfo = savedInstanceState.getParcelable("json/dashboard/getAll")
            isNeedPushActivate = savedInstanceState.getBoolean("json/notifications/getList")
        }
        // The receiver listens for one action per `EventType` name plus the dashboard refresh
        // action; `onReceive` tells them apart by the action string.
        receiver = UpdateReceiver()
        val intentFilter = IntentFilter()
        val types = EventType.values()
        for (type in types) {
            intentFilter.addAction(type.name)
        }
        intentFilter.addAction("json/dashboard/")
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        // Registered against the application context, so it must be removed explicitly;
        // `onDestroyView` does this with the same receiver instance.
        LocalBroadcastManager.getInstance(CoreApp.getAppContext())
            .registerReceiver(receiver, intentFilter)
        InsetUtils.applyTopInset(toolbar)
        InsetUtils.applyBottomInset(bottomNavigation)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the receiver created in `onCreateView`; a new one is registered when the
        // view is created again.
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).unregisterReceiver(receiver)
    }

    /**
     * Clears pending requests and both cached results before reloading. This way `showContent`
     * waits for fresh responses, and the old data is not rebound in the meantime.
     */
    override fun onRefresh() {
        requestList.clear()
        dashboardInfo = null
        accounts = null
        requestData()
    }

    /**
     * Saves the cached data under the same keys that `onCreateView` reads back; null values are
     * simply not written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        dashboardInfo?.let { outState.putParcelable("json/dashboard/getAll", it) }
        accounts?.let { outState.putParcelableArrayList("json/getAccount", it) }
        outState.putBoolean("json/notifications/getList", isNeedPushActivate)
    }

    /**
     * Sends the dashboard request and asks for accounts. The scoring listener receives the swipe
     * layout, so it can end the refresh animation when the response is handled.
     */
    private fun requestData() {
        val request: Request = GetDashboardRequest()
        request.listener = ScoringRequestListener(this, swipeLayout)
        sendRequest(request)
        requestAccounts(false)
    }

    /**
     * Keeps only the open managed accounts; a null list leaves `accounts` null, and `showContent`
     * then hides the balance pager.
     */
    override fun setAccounts(accountList: AccountList?) {
        accounts = accountList?.openManagedAccounts
    }

    /**
     * Called from several listeners as each request finishes, so it can run repeatedly. Every view
     * is therefore rebound from the cached fields each time, rather than updated incrementally.
     */
    override fun showContent(bundle: Bundle?) {
        (activity as MainActivity?)?.let {
            // Tells the activity the first page has loaded, without asking for push activation,
            // when activation is not required.
            if (!PushActivateFragment.isPushActivateRequired) {
                it.onFirstPageLoaded(false)
            }
        }
        // Returns early while the request list still has entries and none has failed. Binding then
        // happens after the last entry is gone, or as soon as a request has failed.
        if (requestList.isNotEmpty() && !hasFailedRequests()) {
            return
        }
        // Bottom navigation items are resolved to fragments, using the activity's shortcut; ids
        // that map to no fragment are ignored.
        bottomNavigation.setListener(object : BottomNavigationLayout.Listener {
            override fun onNavigationItemSelected(id: Int) {
                if (activity != null) {
                    val activity1 = activity as MainActivity
                    val fragment: Fragment? =
                        NavigationHelper.getFragmentById(id, false, activity1.shortcut)
                    if (fragment != null) {
                        activity1.onNavigationFragmentSelected(
                            fragment
                        )
                    }
                }
            }
        })
        if (dashboardInfo != null) {
            dashboardAdapter.setDashboardInfo(dashboardInfo!!)
            viewState.setContentShow()
            val scoreInfo = dashboardInfo?.scoreInfo
            // A missing score is mapped through -1. The card itself is hidden below in that case,
            // but the status is still logged.
            val status = ScoreStatus.forScore(scoreInfo?.score ?: -1)
            amlView.findViewById<TextView>(R.id.status).setText(status.text)
            amlView.findViewById<ImageView>(R.id.icon_bg)
                .setImageResource(status.iconBackground)
            amlView
                .findViewById<ImageView>(R.id.icon)
                .setImageResource(status.dashboardIcon)
            amlView.visibility = if (scoreInfo?.score != null) View.VISIBLE else View.GONE
            // Tapping the status card opens the full events screen and logs the status name.
            amlView.setOnClickListener {
                val fragment = WhiteAccountingFullEventsFragment()
                fragment.setPageNameExtra("whitelabelaccount-page", null)
                innerClick(fragment)
                val extras = Bundle()
                extras.putString("status", status.name)
                Analytics.logEvent("main_page_whitelabelaccount", extras)
            }
            val extras = Bundle()
            extras.putString("status", status.name)
            // The show event is logged on every `showContent` pass that has dashboard data, not
            // just once.
            Analytics.logEvent("main_page_whitelabelaccount_show", extras)

            var timeNow = System.currentTimeMillis()
            // The promo is visible only with no score, with client params, and when its last close
            // is older than `WHITE_ACCOUNT_PROMO_SHOW_INTERVAL`. For example, closed 10 days ago
            // gives GONE, closed 15 days ago gives VISIBLE, and never closed (default 0) gives
            // VISIBLE.
            whiteAccountingPromoView.visibility =
                (if (
                    scoreInfo?.score == null
                    && scoreInfo?.clientParams != null
                    && FakturaApp.getPrefs()
                        .getLong("white_account_promo_show", 0) < timeNow - WHITE_ACCOUNT_PROMO_SHOW_INTERVAL
                ) View.VISIBLE else View.GONE)
            // The promo content is bound whenever the score/params condition holds, even if the
            // close interval keeps the view hidden.
            if (scoreInfo?.score == null && scoreInfo?.clientParams != null) {
                val titleView: TextView = whiteAccountingPromoView.findViewById(R.id.title)
                val advise = WhiteAccountingPromoAdviseFactory().getAdvise(scoreInfo.clientParams)
                if (advise != null) {
                    titleView.setText(advise.title)
                    val indicatorSeekBar: IndicatorSeekBar =
                        whiteAccountingPromoView.findViewById(R.id.indicator)
                    indicatorSeekBar.visibility = View.VISIBLE
                    indicatorSeekBar.setMode(advise.mode!!)
                    // The indicator shows whole numbers for the natural-person transfer advice and
                    // one decimal place for all other advice types.
                    indicatorSeekBar.fractionDigits = if (advise.adviseType == AdviseType.TRANSFER_NATURAL_PERSON) 0 else 1
                    whiteAccountingPromoView.setOnClickListener {
                        val advise = advise.adviseType
                        innerClick(WhiteAccountingPromoEventsFragment().apply {
                            arguments = bundleOf("advise_type" to advise)
                            setPageNameExtra("whitelabelaccount-page", null)
                        }
                        )
                    }
                    // Closing fades the promo out, hides it and stores the close time. The
                    // visibility check above then keeps it hidden until the interval has passed.
                    whiteAccountingPromoView.findViewById<ImageView>(R.id.close).setOnClickListener {
                        Analytics.logEvent("WhiteAccountingPromoClose", null)
                        YandexMetrica.reportEvent("WhiteAccountingPromoClose")
                        AnimUtils.fade(
                            whiteAccountingPromoView,
                            true,
                            true,
                            AnimUtils.LONG_DURATION
                        )
                        whiteAccountingPromoView.visibility = View.GONE
                        timeNow = System.currentTimeMillis()
                        FakturaApp.getPrefs().edit()
                            .putLong("white_account_promo_show", timeNow)
                            .apply()
                    }
                }
            }
            // The menu icon shows the active state only when a score exists; the item is visible
            // whenever score info is present at all.
            val menuItem = toolbar.menu.findItem(R.id.white_accounting_item)
            menuItem.setIcon(if (scoreInfo?.score != null) R.drawable.ic_white_label_active else R.drawable.ic_white_label_disabled)
            menuItem.isVisible = scoreInfo != null
        } else {
            viewState.setEmptyShow(R.string.no_objects)
        }
        // Without accounts the pager is hidden, and the refresh spinner is switched to its other
        // scale setting.
        if (accounts.isNullOrEmpty()) {
            accountsView.visibility = View.GONE
            swipeLayout.setProgressViewScale(false)
        } else {
            // A new adapter is built on every pass. The current page index is read first and set
            // again after the swap, so a reload keeps the user on the same currency page.
            val adapter = AccountsPagerAdapter(accounts!!, dashboardInfo)
            // The limit equals the account count, which is never less than the number of currency
            // pages, so every page stays attached. The eye toggle relies on this, since it only
            // updates pages present in the container.
            accountPager.offscreenPageLimit = accounts!!.size
            val item = accountPager.currentItem
            accountPager.adapter = adapter
            accountPager.currentItem = item
            // Tabs are hidden when all accounts share one currency, giving a single page.
            accountTabs.visibility = if (adapter.count == 1) View.GONE else View.VISIBLE

            accountsView.visibility = View.VISIBLE
            swipeLayout.setProgressViewScale(true)
        }
    }

    /**
     * Shows a one-time tip per event type: a preference keyed by the type's name starts true and
     * is cleared on the first call.
     */
    fun showTips(type: EventType) {
        val prefs = FakturaApp.getPrefs()
        if (prefs.getBoolean(type.name, true)) {
            prefs.edit().putBoolean(type.name, false).apply()
            val activity = activity as MainActivity? ?: return
            activity.addPopupToBackStack(
                TipsPopupFragment.newInstance(
                    "dashboard-read-all",
                    R.string.dashboard_onboarding_title,
                    R.string.dashboard_onboarding_text
                )
            )
        }
    }

    /**
     * Handles the dashboard response in place of the content, and shows the result after the swipe
     * refresh ends.
     */
    class ScoringRequestListener internal constructor(
        fragment: DashboardFragment,
        refreshLayout: SwipeRefreshLayout?
    ) :
        InsteadOfContentRequestListener<DashboardFragment?>(fragment, refreshLayout) {
        /**
         * Service events are added only when the bank's settings show the client check. A missing
         * parcel stores null, which `showContent` turns into the empty state.
         */
        override fun setBundle(bundle: Bundle) {
            val dashboardInfo: DashboardInfo? =
                bundle.getParcelable("json/dashboard/getAll")
            val currentBank = BanksHelper.getCurrentBank()
            val bankSettings = currentBank?.settings
            if (dashboardInfo != null && bankSettings != null && bankSettings.isShowClientCheck) {
                dashboardInfo.addServiceEvents()
            }
            fragment!!.dashboardInfo = dashboardInfo
        }

        /**
         * Content is shown after the base listener has stopped the refresh animation.
         */
        override fun removeSwipeRefreshing() {
            super.removeSwipeRefreshing()
            fragment!!.showContent(null)
        }
    }

    /**
     * Applies the answer of a `GetEventCountRequest`. The event type comes from the response
     * bundle and the count comes from its `COUNT_SET` string.
     */
    private class EventCountRequestListener(fragment: DashboardFragment) :
        OverContentRequestListener<DashboardFragment>(fragment) {
        override fun getType(): Int {
            return 4
        }

        /**
         * An unknown type, or a missing cached dashboard, leaves the counts unchanged.
         */
        override fun setBundle(bundle: Bundle) {
            val type = EventType.getByName(bundle.getString("json/dashboard/"))
            val countValue = bundle.getString("COUNT_SET")
            if (type != null
                && fragment!!.dashboardInfo != null
                && fragment!!.dashboardAdapter != null
            ) {
                fragment!!.dashboardInfo!!.setEventCount(type, DashboardEvent.getIntCount(countValue))
                fragment!!.dashboardAdapter.setDashboardInfo(fragment!!.dashboardInfo!!)
            }
        }
    }

    /**
     * Handles the notification channels response and decides whether push activation should be
     * offered.
     */
    private class NotificationChannelsListener(fragment: DashboardFragment?) :
        InsteadOfContentRequestListener<DashboardFragment?>(fragment, null) {
        override fun setBundle(bundle: Bundle) {
            val clientNotifications =
                bundle.getParcelableArrayList<ClientNotification>("json/notifications/getList")
            var isAnyPushOn = false
            // Only the first notification's channels are examined; an empty or null list leaves
            // `isAnyPushOn` false, so activation is considered needed.
            if (!clientNotifications.isNullOrEmpty()) {
                val clientNotification = clientNotifications[0]
                val channels = clientNotification.channels
                if (!channels.isNullOrEmpty()) {
                    Analytics.logPushState(channels)
                    // Stops at the first push-type channel; a single one is enough to mark push as
                    // on.
                    for (channel in channels) {
                        if (channel.isPushType) {
                            isAnyPushOn = true
                            break
                        }
                    }
                }
            }
            fragment!!.isNeedPushActivate = !isAnyPushOn
        }

        /**
         * The popup is opened only when the activity reports false from `onFirstPageLoaded` and
         * activation is needed. Content is shown afterwards in every case.
         */
        override fun removeSwipeRefreshing() {
            super.removeSwipeRefreshing()
            val activity = fragment!!.activity as MainActivity?
            if (activity != null && !activity.onFirstPageLoaded(fragment!!.isNeedPushActivate)) {
                if (fragment!!.isNeedPushActivate) {
                    fragment!!.innerClick(PushActivateFragment.newPopupInstance())
                }
            }
            fragment!!.showContent(null)
        }

    }

    /**
     * Pager adapter with one page per currency. Each page sums the balances and turnovers of that
     * currency's accounts, and all pages share one hide-balance flag.
     */
    private inner class AccountsPagerAdapter(
        accounts: ArrayList<Account>,
        dashboardInfo: DashboardInfo?
    ) :
        PagerAdapter() {
        /**
         * Currency groups in display order: RUB, USD and EUR first when present, then the
         * remaining currencies in map order.
         */
        private val summaryList: ArrayList<Pair<Currency, ArrayList<Pair<Account, Turnover?>>>>
        /**
         * Assigned before the init block runs, which matters because the grouping there looks up
         * each account's turnover through it.
         */
        val motionsInfo: TurnoverInfo? = dashboardInfo?.motionsInfo
        /**
         * Turnover title: the "today" string when the turnover start date is today, otherwise the
         * "from date" string with that start date.
         */
        var date =
            if (TimeUtils.isSameDay(
                    TimeUtils.formatServerDate(TimeUtils.getToday()),
                    motionsInfo?.dateFrom
                )
            )
                FakturaApp.getContext().getString(R.string.today) else
                FakturaApp.getContext().getString(R.string.from_date, motionsInfo?.dateFrom)

        /**
         * Shared by all pages and persisted, so hiding balances on one page hides them on every
         * page and across launches.
         */
        var isHidden =
            FakturaApp.getKeysPrefs().getBoolean("is_hide_balance", false)

        /**
         * The key object returned by `instantiateItem` is the page root itself, so identity
         * comparison matches.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return (view === `object`)
        }

        override fun getCount(): Int {
            return summaryList.size
        }

        @SuppressLint("SetTextI18n")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(container.context)
            val root = inflater
                .inflate(
                    R.layout.item_accounts_summary,
                    container,
                    false
                ) as ViewGroup
            val accountsContainer = root.findViewById<ExpandableLayout>(R.id.accounts)
            val pair = summaryList[position]
            val rows: List<Pair<Account, Turnover?>> = pair.second ?: emptyList()
            // A group with a null currency gets an empty currency code for formatting.
            val currencyCode = pair.first?.code ?: ""
            var saldo = BigDecimal.ZERO
            // Non-null only for a page with exactly one account. Such a page lists no rows, and
            // tapping its amount opens that account directly.
            val onlyAccount = if (rows.size == 1) rows[0].first else null
            var debitSum = BigDecimal.ZERO
            var creditSum = BigDecimal.ZERO
            var isUpdateNeeded = false
            for (row in rows) {
                val account = row.first
                val turnover = row.second
                if (account == null) {
                    continue
                }
                val child =
                    inflater.inflate(
                        R.layout.item_account_with_turnover,
                        root,
                        false
                    )
                child.findViewById<TextView>(R.id.number).setText(account.number)
                child.findViewById<TextView>(R.id.name).setText(account.name)
                // The formatted balance is kept as a view tag rather than as text, so
                // `setHiddenState` can switch between the mask and the real value.
                run {
                    val current = NumberUtils.formatSumCur(account.saldo, currencyCode).orEmpty()
                    child.findViewById<View>(R.id.current).setTag(
                        R.id.tag_req_key,
                        NumberUtils.setFractionSpan(current, R.style.Fractional_Regular)
                    )
                }
                // Accounts without a balance add nothing. For example, balances 100 and 50.25 give
                // a page total of 150.25.
                account.saldo?.let { saldo = it.plus(saldo) }
                turnover?.also {
                    val debit = it.debitAmount
                    val credit = it.creditAmount
                    // Zero or null amounts leave the row's text empty; `setHiddenState` later
                    // hides these views because their text length is 0.
                    if (debit != null && BigDecimal.ZERO.compareTo(debit) != 0) {
                        debitSum = debitSum.plus(debit)
                        val d = NumberUtils.formatSignedSumCur(debit, currencyCode)
                        child.findViewById<TextView>(R.id.debit_sum).text = d
                    }
                    if (credit != null && BigDecimal.ZERO.compareTo(credit) != 0) {
                        creditSum = creditSum.plus(credit)
                        val c = NumberUtils.formatSignedSumCur(credit, currencyCode)
                        child.findViewById<TextView>(R.id.credit_sum).text = c
                    }
                }
                // Rows are added, and made clickable, only on multi-account pages; the click
                // stores the account id as the activity shortcut and switches to the main page.
                if (onlyAccount == null) {
                    child.setOnClickListener {
                        if (activity != null) {
                            val activity = activity as MainActivity?
                            activity!!.shortcut = account.id.toString()
                            activity.onNavigationItemSelected(R.id.menu_main_page)
                        }
                    }
                    accountsContainer.addView(child)
                }
                if (account.isStatementUpdateTimeSet && onlyAccount == null) {
                    val lastUpdate = child.findViewById<TextView>(R.id.statement_state_last_update)
                    lastUpdate.visibility = View.VISIBLE
                    lastUpdate.text = getString(
                        R.string.account_statement_last_update,
                        account.statementState.lastStatementUpdate
                    )
                }
                // Becomes true if any account on the page has an expired statement.
                isUpdateNeeded = isUpdateNeeded or account.isStatementExpired
            }
            val updateInfo = root.findViewById<TextView>(R.id.statement_info)
            val updateIcon = root.findViewById<ImageView>(R.id.img_statement)
            // `&&` binds tighter than `||`, so the statement line shows when any statement is
            // expired, or when a single account has a statement state.
            val showStatementState =
                isUpdateNeeded || onlyAccount != null && onlyAccount.statementState != null
            updateInfo.visibility = if (showStatementState) View.VISIBLE else View.GONE
            updateIcon.visibility = if (showStatementState) View.VISIBLE else View.GONE
            // A multi-account page always uses the refresh message. A single account shows its
            // last update time, with the refresh message on a second line when its statement is
            // expired, or the refresh message alone if no time is set.
            var info = if (onlyAccount != null && onlyAccount.isStatementUpdateTimeSet)
                getString(
                    R.string.account_statement_last_update,
                    onlyAccount.statementState.lastStatementUpdate
                )
            else null
            val refreshMsg = getString(R.string.account_statement_refresh)
            if (onlyAccount == null) {
                info = refreshMsg
            } else if (onlyAccount.isStatementExpired) {
                info = if (info == null) refreshMsg else "$info\n$refreshMsg"
            }
            updateInfo.text = info
            run {
                val current = NumberUtils.formatSumCur(saldo, currencyCode).orEmpty()
                root.findViewById<View>(R.id.amount)
                    .setTag(
                        R.id.tag_req_key,
                        NumberUtils.setFractionSpan(current, R.style.Fractional_Thin)
                    )
            }
            val balanceTitle = root.findViewById<TextView>(R.id.amount_title)
            // One currency page gets the generic title; otherwise rubles get their own title, and
            // other currencies get a template filled with the code.
            if (summaryList.size == 1) {
                balanceTitle.setText(R.string.single_balance)
            } else if (Currency.isRu(currencyCode)) {
                balanceTitle.setText(R.string.ruble_balance)
            } else {
                balanceTitle.text = getString(R.string.currency_balance, currencyCode)
            }
            root.findViewById<TextView>(R.id.turnover_title).text = date
            // When both sums are zero, the visible turnover block is removed from the layout.
            // `setHiddenState` detects this through a null lookup.
            val isEmpty = BigDecimal.ZERO.compareTo(debitSum) == 0
                    && BigDecimal.ZERO.compareTo(creditSum) == 0
            if (isEmpty) {
                root.removeView(root.findViewById<View>(R.id.turnover_visible))
            } else {
                // Totals are shown as absolute values; signs appear only in the per-row amounts.
                var debit = NumberUtils.formatSumCur(debitSum.abs(), currencyCode)
                root.findViewById<TextView>(R.id.debit_amount).text = debit
                debit = NumberUtils.formatSumCur(creditSum.abs(), currencyCode)
                root.findViewById<TextView>(R.id.credit_amount).text = debit
            }
            root.findViewById<TextView>(R.id.turnover_hidden)
                .setText(
                    if (isEmpty) R.string.accounts_no_motions
                    else R.string.accounts_has_motions
                )
            val arrow = root.findViewById<View>(R.id.arrow)
            arrow.visibility = if (onlyAccount != null) View.GONE else View.VISIBLE
            // Tapping the amount rotates the arrow towards the new state and toggles the account
            // list. The divider mode is switched 100 ms later.
            root.findViewById<View>(R.id.amount).setOnClickListener {
                AnimUtils.rotate(arrow, !accountsContainer.isExpanded, 300)
                accountsContainer.toggle()
                val mode =
                    if (accountsContainer.isExpanded) LinearLayout.SHOW_DIVIDER_NONE else LinearLayout.SHOW_DIVIDER_MIDDLE
                accountsContainer.postDelayed({ accountsContainer.setShowDividers(mode) }, 100)
            }
            val eye = root.findViewById<ImageView>(R.id.eye)
            // Flips the shared flag, stores it, and reapplies it to every page currently attached
            // to the pager, identified by having an eye view.
            eye.setOnClickListener {
                isHidden = !isHidden
                FakturaApp.getKeysPrefs().edit().putBoolean("is_hide_balance", isHidden).apply()
                for (i in 0 until container.childCount) {
                    val page = container.getChildAt(i)
                    if (page is ViewGroup && page.findViewById<View>(R.id.eye) != null) {
                        setHiddenState(page)
                    }
                }

            }
            // A single-account page replaces the expand click with navigation to that account, and
            // centers the eye vertically on the amount.
            if (onlyAccount != null) {
                root.findViewById<View>(R.id.amount)
                    .setOnClickListener {
                        if (activity != null) {
                            val activity = activity as MainActivity?
                            activity!!.shortcut = onlyAccount.id.toString()
                            activity.onNavigationItemSelected(R.id.menu_main_page)
                        }
                    }
                val params = eye.layoutParams as ConstraintLayout.LayoutParams
                params.bottomToBottom = R.id.amount
                params.topToTop = R.id.amount
            }
            setHiddenState(root)
            // The page is inserted at its position when the container already has that many
            // children, otherwise appended.
            if (position < container.childCount) {
                container.addView(root, position)
            } else {
                container.addView(root)
            }
            return root
        }

        /**
         * Applies the shared hide flag to one page. Balances are replaced by dots, row debit and
         * credit are hidden, and a row shows its "turnover hidden" text only when it has motions.
         * The eye icon and the turnover blocks follow the flag.
         */
        fun setHiddenState(root: ViewGroup) {
            val accountsContainer = root.findViewById<ViewGroup>(R.id.accounts)
            var hiddenText: CharSequence = "••••"
            var i = 0
            while (i < accountsContainer.childCount) {
                val row = accountsContainer.getChildAt(i) as ViewGroup
                val currentView = row.findViewById<TextView>(R.id.current)
                // Reads the tag set in `instantiateItem`, so it must only run on pages built
                // there; an empty balance hides the view whether masked or not.
                val currentValue = currentView.getTag(R.id.tag_req_key) as CharSequence
                currentView.visibility =
                    if (currentValue.length == 0) View.GONE else View.VISIBLE
                currentView.text = if (isHidden) hiddenText else currentValue

                // Debit value
                val debitView = row.findViewById<TextView>(R.id.debit_sum)
                debitView.visibility =
                    if (debitView.length() != 0 && !isHidden) View.VISIBLE else View.GONE

                // Credit value
                val creditView = row.findViewById<TextView>(R.id.credit_sum)
                creditView.visibility =
                    if (creditView.length() != 0 && !isHidden) View.VISIBLE else View.GONE

                // Motions not shown
                val motionsHiddenText = row.findViewById<View>(R.id.turnover_text)
                motionsHiddenText.visibility =
                    if ((debitView.length() != 0 || creditView.length() != 0)
                        && isHidden
                    ) View.VISIBLE else View.GONE
                i++
            }
            val eye = root.findViewById<ImageView>(R.id.eye)
            eye.setImageResource(
                if (isHidden) R.drawable.ic_close_eye
                else R.drawable.ic_open_eye
            )

            val amountView = root.findViewById<TextView>(R.id.amount)
            val total =
                if (isHidden) hiddenText else amountView.getTag(R.id.tag_req_key) as CharSequence
            amountView.text = total
            val turnoverVisible = root.findViewById<View>(R.id.turnover_visible)
            // Pages with no motions lack this block, so the hidden-turnover text, carrying the
            // no-motions string, stays visible regardless of the flag.
            if (turnoverVisible != null) {
                turnoverVisible.visibility = if (isHidden) View.GONE else View.VISIBLE
                root.findViewById<View>(R.id.turnover_hidden)
                    .visibility =
                    if (isHidden) View.VISIBLE else View.GONE
            } else {
                root.findViewById<View>(R.id.turnover_hidden)
                    .visibility = View.VISIBLE
            }
        }

        /**
         * Groups accounts by currency, pairing each with its turnover from `motionsInfo`, or null
         * when absent. Known currencies are then taken out in a fixed order, and any leftovers are
         * appended.
         */
        init {
            // Группируем счета по валюте
            summaryList = ArrayList()
            val currencyGroups: ArrayMap<Currency?, ArrayList<Pair<Account, Turnover?>>?> =
                ArrayMap()
            for (account in accounts) {
                var list = currencyGroups[account.currency]
                if (list == null) {
                    list = ArrayList()
                    currencyGroups[account.currency] = list
                }
                list.add(Pair(account, motionsInfo?.getTurnover(account.id)))
            }
            // Removing each known key also keeps it out of the leftover loop, so no currency
            // appears twice.
            for (key in arrayOf(Currency.RUB, Currency.USD, Currency.EUR)) {
                val list = currencyGroups.remove(key)
                if (!list.isNullOrEmpty()) {
                    summaryList.add(Pair(key, list))
                }
            }
            for (i in 0 until currencyGroups.size) {
                val key = currencyGroups.keyAt(i)
                val list = currencyGroups.valueAt(i)
                if (!list.isNullOrEmpty()) {
                    summaryList.add(Pair(key, list))
                }
            }
        }

        /**
         * Removes the page root that `instantiateItem` returned.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Keeps the cached event counts in step with local broadcasts while the fragment shows data.
     */
    private inner class UpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val type = EventType.getByName(intent.action)
            // Broadcasts are ignored when the fragment is detached, or when no dashboard data is
            // cached yet.
            if (!isAdded || dashboardInfo == null || dashboardAdapter == null) {
                return
            }
            // The dashboard action pops one pending refresh type and asks the server for its
            // count; with none pending nothing is sent.
            if ("json/dashboard/" == intent.action) {
                val refreshType = dashboardInfo?.popRefreshType()
                if (refreshType != null) {
                    val request: Request = GetEventCountRequest(refreshType)
                    request.listener = EventCountRequestListener(this@DashboardFragment)
                    sendRequest(request)
                }
                return
            }
            if (type == null) {
                return
            }
            // An explicit count (`COUNT_SET`, -1 when absent) wins over a delta. For example, set
            // 5 makes the count 5, while a change of -1 without a set value decrements the current
            // count by one, and 0 does nothing.
            val change = intent.getIntExtra("COUNT_CHANGE", 0)
            var rewrite = intent.getIntExtra("COUNT_SET", -1)
            if (rewrite != -1) {
                dashboardInfo!!.setEventCount(type, rewrite)
                dashboardAdapter.setDashboardInfo(dashboardInfo!!)
            } else if (change != 0) {
                dashboardInfo!!.changeEventCount(type, change)
                dashboardAdapter.setDashboardInfo(dashboardInfo!!)
            }
        }
    }

    /**
     * Opens or closes an expandable row (an account restriction) when it is tapped.
     */
    class ExpandedListener(private val layout: ExpandableLayout) : View.OnClickListener {
        override fun onClick(v: View) {
            layout.toggle()
        }
    }

    companion object {
        /**
         * Fourteen days in milliseconds (1,209,600,000); the promo card stays hidden for this long
         * after it is closed.
         */
        val WHITE_ACCOUNT_PROMO_SHOW_INTERVAL = TimeUnit.DAYS.toMillis(14)
    }
}
