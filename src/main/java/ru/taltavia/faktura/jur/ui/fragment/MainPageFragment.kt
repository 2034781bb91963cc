/*
 * Shows the main page: a pager of account cards in the app bar, and below it a three-tab pager of
 * the selected account's operations (all, income, write-offs). Accounts arrive through
 * setAccounts, which requests restrictions, while requestCorpCards fetches corporate cards on its
 * own path; both listeners call showContent, which waits until no request is pending (or one has
 * failed) before building the account pager. Each account selection runs onAccountChanged, which
 * builds a fresh operations adapter sharing the tag array in savedTags, re-attaches the tab
 * mediator and may resume the corporate-card tip walkthrough. Filters come back as a fragment
 * result and reach the live operations pages through an item-change payload, and the loaded data,
 * pager position and tip step are saved and restored with the instance state.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnChildScrollUpCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener
import ru.taltavia.faktura.jur.api.network.request.GetAccountRestrictionsRequest
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardsRequest
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.Account
import ru.taltavia.faktura.jur.model.AccountList
import ru.taltavia.faktura.jur.model.AccountRestriction
import ru.taltavia.faktura.jur.model.CorporateCard
import ru.taltavia.faktura.jur.model.Currency
import ru.taltavia.faktura.jur.model.Filter
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.NavigationHelper
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.animation.AnimUtils
import ru.taltavia.faktura.jur.ui.dialog.TipView
import ru.taltavia.faktura.jur.ui.fragment.FilterFragment.OnFilterListener
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout
import ru.taltavia.faktura.jur.ui.view.FocusView
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface
import ru.taltavia.faktura.jur.utils.Analytics
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.Metrics
import ru.taltavia.faktura.jur.utils.NumberUtils
import ru.taltavia.faktura.jur.utils.UiUtils
import ru.taltavia.faktura.jur.utils.setDefaultColorSchemeResources
import kotlin.math.abs

/**
 * Фрагмент главной страницы с аккаунтами и операциями
 */
class MainPageFragment : PreloadAccountsFragment(), OnChildScrollUpCallback, OnRefreshListener,
    View.OnClickListener, OnFilterListener {
    /**
     * Restrictions for every loaded account, filtered per account by getRestrictionsForAccount;
     * null until the response arrives and again after a refresh.
     */
    private var restrictions: ArrayList<AccountRestriction>? = null
    /**
     * Corporate cards; null means not loaded yet, which is the only case in which requestCorpCards
     * sends a request.
     */
    private var cards: ArrayList<CorporateCard>? = null
    private lateinit var accountTabs: TabLayout
    private lateinit var swipeLayout: SwipeRefreshLayout
    private lateinit var frame: ViewGroup
    private lateinit var accountPager: ViewPager
    private lateinit var operationsPager: ViewPager2
    private var accounts: ArrayList<Account>? = null
    private var filter: Filter? = null
    private lateinit var bottomNavigation: BottomNavigationLayout
    private lateinit var toolbar: Toolbar
    /**
     * True only when the fragment starts without saved state; showContent uses it once to jump to
     * the requested account and notify the activity, then clears it.
     */
    private var isFirstLoading = false
    /**
     * Account page to restore, read from saved state or captured in onRefresh; 0 means nothing to
     * restore.
     */
    private var accountPagerPosition = 0
    private var currency: Currency? = null
    private lateinit var pageChangeCallback: OnPageChangeCallback
    private var tabMediator: TabLayoutMediator? = null
    /**
     * Fragment tags of the three operations pages, indexed like the tabs (0 all, 1 income, 2
     * write-offs). The same array instance is handed to each new OperationsAdapter, so tags
     * reported by child fragments survive account switches.
     */
    private var savedTags: Array<String?> = arrayOfNulls(3)
    /**
     * Tip lists keyed by account pager position, each holding three TipView in step order; filled
     * in AccountsPagerAdapter.instantiateItem only for accounts with corporate cards.
     */
    private var tips: SparseArray<List<TipView>>? = null
    /**
     * Highlight views with the same keys and indexes as tips, so step n of an account uses element
     * n - 1 of both lists.
     */
    private var focusViews: SparseArray<List<FocusView>>? = null
    /**
     * Last scroll state reported by either pager; both write the same field.
     */
    private var scrollState = 0
    /**
     * App bar offset from OnOffsetChangedListener; 0 means fully expanded, negative values mean
     * partly collapsed.
     */
    private var verticalOffset = 0
    override lateinit var viewState: ViewState

    /**
     * Шаг отображения типа для корп. карты. Если =-1 - тип не отображался, значит можно его отобразить
     */
    private var corpCardTipStep = -1

    /**
     * While pull-to-refresh is already showing its spinner, the base progress indicator is not
     * added, so a refresh shows only one indicator.
     */
    override fun addProgress() {
        if (!swipeLayout.isRefreshing) super.addProgress()
    }

    /**
     * Blocks pull-to-refresh while either pager is being dragged or settling, or while the app bar
     * is not fully expanded; for example an offset of -40 returns true and the gesture goes to
     * scrolling instead of a refresh.
     */
    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
        return scrollState != ViewPager.SCROLL_STATE_IDLE || verticalOffset != 0
    }

    /**
     * Without arguments this yields -1; with arguments that lack the key, Bundle.getLong returns
     * 0, which showContent treats the same as -1.
     */
    val accountId: Long
        /**
         * @return идентификатор счета, который нужно открыть, иначе -1
         */
        get() {
            val args = arguments
            return args?.getLong("json/getAccount") ?: -1L
        }

    /**
     * Linear scan over the loaded restrictions that returns a new list, empty when restrictions
     * are not loaded or none match. The account popup and the red marking of account pages both
     * rely on it.
     */
    fun getRestrictionsForAccount(id: Long): ArrayList<AccountRestriction> {
        val list = ArrayList<AccountRestriction>()
        if (restrictions != null) {
            for (restriction in restrictions!!) if (restriction.accountId == id) list.add(
                restriction
            )
        }
        return list
    }

    override fun getSwipeRefreshLayout(): SwipeRefreshLayout {
        return swipeLayout
    }


    /**
     * True while a walkthrough step is recorded; onHide in the tip listener resets the step to -1.
     */
    val isCorpCardTipsShown get() =  corpCardTipStep != -1

    /**
     * Positions beyond the loaded list are ignored. Otherwise the account's currency goes into the
     * filter, the operations pager gets a new adapter for that account, the tab mediator is
     * re-attached, the previous tab index is restored, and the tip walkthrough may be scheduled.
     */
    private fun onAccountChanged(position: Int) {
        if (!isAdded) return

        if (accounts != null && accounts!!.size > position) {
            val account = accounts!![position]
            currency = account.currency

            if (filter != null) filter!!.currency = currency
            // при смене аккаунта обновляем адаптер операций
            if (context != null) {
                // The tab index is read before the adapter is replaced, so switching accounts
                // keeps the user on the same operations tab.
                val currentPos = operationsPager.currentItem
                val adapter = OperationsAdapter(this, account)
                adapter.tags = savedTags
                operationsPager.adapter = adapter
                val tabs = swipeLayout.findViewById<TabLayout>(R.id.tabs)
                // The previous mediator is detached before a new one is attached to the same
                // TabLayout, so only the new adapter drives the tab titles.
                tabMediator?.detach()
                val mediator = TabLayoutMediator(
                    tabs, operationsPager
                ) { tab: TabLayout.Tab, tabPosition: Int ->
                    when (tabPosition) {
                        1 -> tab.text = getString(R.string.income)
                        2 -> tab.text = getString(R.string.write_offs)
                        else -> tab.text = getString(R.string.all_operations)
                    }
                }
                mediator.attach()
                tabMediator = mediator
                operationsPager.currentItem = currentPos
            }

            // With no walkthrough in progress, it starts only if the preference still allows it
            // and this account has tips built by instantiateItem. A walkthrough already in
            // progress skips these checks and resumes at its stored step.
            if (!isCorpCardTipsShown) {
                val prefs = FakturaApp.getPrefs()
                if (!prefs.getBoolean("corp_cards_tips_key", true)) return
                if (tips == null || tips!![position] == null) return
            }
            // если не отображался тип - значит отображаем, иначе идем на тот шаг что был
            accountPager.postDelayed({
                showTips(position, if (isCorpCardTipsShown) corpCardTipStep else 1)
            }, 300)
        }
    }

    /**
     * Each account page carries its Account under tag_account, set in instantiateItem. The popup
     * receives that account plus only the restrictions matching its id.
     */
    override fun onClick(v: View) {
        val account = v.getTag(R.id.tag_account) as Account
        val restrictionList = getRestrictionsForAccount(account.id)
        val fragment = AccountPopupFragment()
        val bundle = Bundle()
        bundle.putParcelable("account_key", account)
        bundle.putParcelableArrayList("json/getAccountRestrictions", restrictionList)
        fragment.arguments = bundle
        fragment.setPageNameExtra("account-balance-page", null)
        popupClick(fragment)
    }

    /**
     * Both result listeners use this fragment as lifecycle owner. Filters applied elsewhere arrive
     * from the parent manager, and operations pages report their tag and type through the child
     * manager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        parentFragmentManager.setFragmentResultListener(
            "appliedFilter", this
        ) { requestKey, result ->
            onFilter(result.getParcelable("filter_key"))
        }

        childFragmentManager.setFragmentResultListener(
            "motion_tab_added_key", this
        ) { requestKey, result ->
            val tag = result.getString("tag_key")
            val typeStr = result.getString("type_key")
            // A result without a type is ignored, so its tag is not stored.
            if (typeStr == null) return@setFragmentResultListener

            // Maps the type back to a tab index, mirroring getTypeByPosition; for example
            // "INCOMING" stores the tag at index 1, and "ALL" or any unknown type stores it at
            // index 0.
            val pos = when (typeStr) {
                "OUTCOMING" -> 2
                "INCOMING" -> 1
                else -> 0
            }
            (operationsPager.adapter as OperationsAdapter?)?.tags?.set(pos, tag)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        val v = inflater.inflate(R.layout.fragment_main_page, container, false)

        viewState = ViewState(v, savedInstanceState, true, 200L, R.drawable.empty_accounts)
        swipeLayout = v.findViewById(R.id.swipe_refresh_layout)
        swipeLayout.setOnRefreshListener(this)
        swipeLayout.setOnChildScrollUpCallback(this)
        swipeLayout.setDefaultColorSchemeResources()

        val appBar = swipeLayout.findViewById<AppBarLayout>(R.id.accounts_appbar)
        // The offset is stored for canChildScrollUp.
        appBar.addOnOffsetChangedListener(object : OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                this@MainPageFragment.verticalOffset = verticalOffset
            }
        })
        accountPager = appBar.findViewById(R.id.account_pager)
        accountPager.pageMargin = Metrics.dpToPx(10)
        // The page position is 0 for the centred page and ±1 for a full neighbour. Past 0.1 the
        // statement views fade once beyond half-way and the page dims to 1 - offset / 2, so 0.5 at
        // a neighbour. The vertical shift is offset × (top + bg / 4), kept at least top + 2 dp.
        // With a 300 px pager, a 200 px page and an 80 px bg, top is 100, so offset 1 gives 120
        // and offset 0 gives the floor of 100 px plus 2 dp.
        accountPager.setPageTransformer(false) { view: View, position: Float ->
            val positionOffset = abs(position)
            val delta = 0.5f
            if (positionOffset > 0.1f) {
                AnimUtils.fade(
                    view.findViewById(R.id.statement_info),
                    positionOffset > delta, false, AnimUtils.SHORT_DURATION
                )
                AnimUtils.fade(
                    view.findViewById(R.id.img_statement),
                    positionOffset > delta, false, AnimUtils.SHORT_DURATION
                )
                view.alpha = 1 - positionOffset / 2
            } else {
                view.findViewById<View>(R.id.statement_info).alpha = 1f
                view.findViewById<View>(R.id.img_statement).alpha = 1f
                view.alpha = 1f
            }
            val top = accountPager.height - view.height
            val bottom = positionOffset * (top + (view.findViewById<View>(R.id.bg).height / 4f).toInt())
            view.translationY = bottom.coerceAtLeast((Metrics.dpToPx(2) + top).toFloat())
        }
        accountTabs = appBar.findViewById(R.id.account_tabs)
        // With autoRefresh set to true, the indicator tabs are rebuilt whenever the pager's
        // adapter changes.
        accountTabs.setupWithViewPager(accountPager, true)
        accountPager.addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
            }

            // onAccountChanged is posted instead of run inline, so it executes after the pager
            // finishes handling the selection.
            override fun onPageSelected(position: Int) {
                accountPager.post({ onAccountChanged(position) })
            }
        })

        operationsPager = swipeLayout.findViewById(R.id.pager)
        // With three pages and a limit of 2, all operations pages stay alive whatever tab is
        // shown.
        operationsPager.offscreenPageLimit = 2
        pageChangeCallback = object : OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
            }

            override fun onPageSelected(position: Int) {
                if (position == 0) Analytics.logPageEvent("statement-page", null, false)
                else if (position == 1) Analytics.logPageEvent("statement-credit-page", null, false)
                else if (position == 2) Analytics.logPageEvent("statement-debet-page", null, false)
            }
        }
        operationsPager.registerOnPageChangeCallback(pageChangeCallback)

        // Restored tags are read before any adapter exists; onAccountChanged then passes this
        // array to each adapter.
        savedTags = savedInstanceState?.getStringArray("motions_tags_key") ?: arrayOfNulls(3)

        bottomNavigation = v.findViewById(R.id.bottom_navigation)
        bottomNavigation.selectedItemId = R.id.menu_main_page
        toolbar = v.findViewById(R.id.toolbar)
        toolbar.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item: MenuItem ->
            if (item.itemId == R.id.filter_btn) {
                // The filter screen gets the current filter, or a new one built for the selected
                // account's currency.
                innerClick(FilterFragment.newInstance(filter ?: Filter(true, currency)))
                return@OnMenuItemClickListener true
            }

            false
        })
        val spinner = toolbar.findViewById<AppCompatSpinner>(R.id.org_spinner)
        UiUtils.setupClientSpinner(spinner, this, R.id.menu_main_page)
        // accounts here still holds whatever this fragment instance kept, because saved state is
        // read only below; showContent sets the visibility again once data is shown.
        toolbar.menu.findItem(R.id.filter_btn)?.isVisible = accounts?.isNotEmpty() == true

        frame = v.findViewById(R.id.main_page)

        InsetUtils.applyBottomInset(bottomNavigation, true)
        InsetUtils.applyTopInset(toolbar)

        // Saved state brings back accounts, restrictions, cards, filter, pager position and tip
        // step, so the data does not have to be loaded again.
        isFirstLoading = savedInstanceState == null
        if (savedInstanceState != null) {
            accounts = savedInstanceState.getParcelableArrayList(KEY_ACCOUNTS)
            restrictions =
                savedInstanceState.getParcelableArrayList("json/getAccountRestrictions")
            cards = savedInstanceState.getParcelableArrayList("json/card/list")
            filter = savedInstanceState.getParcelable("filter_key")
            accountPagerPosition = savedInstanceState.getInt("account_pager_position")
            corpCardTipStep = savedInstanceState.getInt(STEP_KEY)
        }
        // After a restore with cards saved, this sends nothing, because cards is no longer null.
        requestCorpCards()

        return v
    }

    /**
     * If tips were built, every tip window of every account is dismissed. The step read before
     * dismissal is written back afterwards, so a walkthrough in progress (or -1) survives whatever
     * the dismissal changes, and the rebuilt view can resume it.
     */
    override fun onDestroyView() {
        if (tips != null) {
            var lastShownTipStep = -1
            if (isCorpCardTipsShown) {
                lastShownTipStep = corpCardTipStep
                // While a walkthrough is in progress, the preference is set back to true so
                // instantiateItem rebuilds the tips for the new view.
                FakturaApp.getPrefs().edit()
                    .putBoolean("corp_cards_tips_key", true).apply()
            }

            for (j in 0 until tips!!.size()) {
                for (tip in tips!![tips!!.keyAt(j)]) {
                    tip.tipWindow?.dismiss()
                }
            }

            corpCardTipStep = lastShownTipStep
        }

        // The callback is registered again in onCreateView, so it is removed here, before the view
        // goes away.
        operationsPager.unregisterOnPageChangeCallback(pageChangeCallback)

        super.onDestroyView()
    }

    /**
     * Stores the filter and marks all three pages changed with a non-empty payload.
     * onBindViewHolder sees that payload and hands the filter to the existing MotionsFragment
     * instead of creating a new page.
     */
    override fun onFilter(filter: Filter?) {
        this.filter = filter
        // при смене фильтра поменялся только список => обновим только его
        operationsPager.adapter?.notifyItemRangeChanged(0, 3, Any())
    }

    /**
     * Clearing the cached lists lets requestCorpCards send again and makes setAccounts request
     * fresh restrictions. The current account page is remembered so showContent can return to it.
     */
    override fun onRefresh() {
        accounts = null
        cards = null
        restrictions = null
        accountPagerPosition = accountPager.currentItem
        requestAccounts(false)
        requestCorpCards()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(KEY_ACCOUNTS, accounts)
        outState.putParcelableArrayList("json/getAccountRestrictions", restrictions)
        outState.putParcelableArrayList("json/card/list", cards)
        outState.putParcelable("filter_key", filter)
        // The live pager position is saved, not accountPagerPosition, so the page shown at save
        // time is restored.
        outState.putInt("account_pager_position", accountPager.currentItem)
        outState.putInt(STEP_KEY, corpCardTipStep)
        val adapter = operationsPager.adapter as OperationsAdapter?
        if (adapter != null) {
            // The adapter's tag array is saved and comes back as savedTags in onCreateView.
            outState.putStringArray("motions_tags_key", adapter.tags)
        }
    }

    /**
     * Cards are requested only when the current bank's settings enable them, the show_corp_cards
     * resource is true, and no cards are held yet.
     */
    private fun requestCorpCards() {
        // поддерживаются ли корп. карты вообще и включено ли отображение для конкретного банка
        val current = BanksHelper.getCurrentBank()
        val settings = current?.settings
        val isFeatureAvailable = (
                settings != null && settings.isShowCorpCards
                &&
                resources.getBoolean(R.bool.show_corp_cards))
        if (cards == null && isFeatureAvailable) {
            val request = GetCorpCardsRequest(false)
            request.listener = CorpCardListListener(this)
            sendRequest(request)
        }
    }

    override fun setAccounts(accountList: AccountList?) {
        // Only open managed accounts are kept; a null list leaves accounts null and sends no
        // restrictions request.
        accounts = accountList?.openManagedAccounts

        // The restrictions request covers all kept accounts at once; its listener then calls
        // showContent.
        if (accounts != null && !accounts!!.isEmpty()) {
            val request = GetAccountRestrictionsRequest(accounts!!)
            request.listener = RestrictionsRequestListener(this)
            sendRequest(request)
        }
    }

    /**
     * Both request listeners call this with null. It returns early while requests are still listed
     * unless one has failed, so the page is built once the last response is handled.
     */
    override fun showContent(savedInstanceState: Bundle?) {
        if (requestList.isNotEmpty() && !hasFailedRequests()) {
            // Не показываем, т.к. ещё не пришли все данные
            return
        }

        val openOnId = accountId
        // Bottom navigation asks NavigationHelper for the fragment of the tapped item and hands it
        // to MainActivity; nothing happens if the fragment is detached or no fragment matches.
        bottomNavigation.setListener { item: Int ->
            if (activity != null) {
                val fragment =
                    NavigationHelper.getFragmentById(item, false,
                        (activity as MainActivity).shortcut
                    )
                if (fragment != null) {
                    val ma = activity as MainActivity
                    ma.onNavigationFragmentSelected(fragment)
                }
            }
        }

        if (accounts?.isNotEmpty() == true) {
            // устанавливаем флаг hasCorporateCards со списка карт, если нужно
            if (accounts != null && cards != null) {
                for (account in accounts!!) {
                    for (card in cards!!) {
                        if (card.accountId == account.id) {
                            account.isHasCorporateCards = true
                            break
                        }
                    }
                }
            }

            val adapter = AccountsPagerAdapter(accounts!!)
            // Keeping every account page alive lets the eye toggle find each page by its position
            // tag and keeps each account's tip anchors in place.
            accountPager.offscreenPageLimit = accounts!!.size
            accountPager.adapter = adapter
            // Setting a non-zero position fires onPageSelected, which in turn calls
            // onAccountChanged.
            if (accountPagerPosition > 0) {
                accountPager.currentItem = accountPagerPosition
            }
            accountTabs.visibility = if (accounts!!.size == 1) View.GONE else View.VISIBLE
            viewState.setContentShow()

            // Only when the pager stays at position 0 can no selection event arrive, so the
            // branches below post onAccountChanged(0) themselves.
            if (accountPagerPosition == 0) {
                if (accountId == 0L || accountId == -1L) {
                    // пейджер остается на позиции 0, onPageSelected не будет вызван
                    accountPager.post({ onAccountChanged(0) })
                } else {
                    // если нужный счет первый, позиция пейджера не изменится
                    val accNumber = accountId
                    var index = -1
                    if (accounts != null) {
                        for (i in accounts!!.indices) {
                            if (accounts!![i].id == accNumber) {
                                index = i
                                break
                            }
                        }
                    }
                    // If the requested account is first or not found, the pager does not move and no
                    // selection event fires; any other index is selected below and fires onPageSelected.
                    if (index <= 0) accountPager.post({ onAccountChanged(0) })
                }
            }

            // On first load the pager jumps to the account whose id matches the argument; index 0
            // needs no move. For ids [5, 7, 9] and openOnId 9, currentItem becomes 2.
            if (isFirstLoading) {
                for (i in 1 until accounts!!.size) {
                    if (accounts!![i].id == openOnId) accountPager.currentItem = i
                }
            }
        } else {
            viewState.setEmptyShow(R.string.no_accounts)
        }

        // The activity is told about the first load only once; the id is passed on as a string.
        if (isFirstLoading) {
            isFirstLoading = false
            val ma = activity as MainActivity?
            if (ma != null) {
                ma.onFirstPageLoaded(false)
                ma.setShortcutOpened(openOnId.toString())
            }
        }
        toolbar.menu.findItem(R.id.filter_btn)?.isVisible = accounts?.isNotEmpty() == true
    }

    /**
     * Steps are 1-based. Nothing happens if the frame is detached, the account has no tips, or the
     * step is past the last tip (for example step 4 of 3), in which case corpCardTipStep keeps its
     * last value. Otherwise the step is recorded, its tip is shown, and the matching highlight
     * replaces any FocusView already in the frame.
     */
    private fun showTips(accountPosition: Int, step: Int) {
        val tipsForAccount = if (tips != null) tips!![accountPosition] else null
        if (!frame.isAttachedToWindow || tipsForAccount == null || step > tipsForAccount.size) return

        corpCardTipStep = step
        val tip = tips!![accountPosition][step - 1]
        tip.show()
        // Like the tip it replaces, a highlight still shown goes.
        for (i in frame.childCount - 1 downTo 0) if (frame.getChildAt(i) is FocusView) frame.removeViewAt(i)
        frame.addView(focusViews!![accountPosition][step - 1])
    }

    /**
     * Stores the card list and rebuilds the page through showContent, which marks the accounts
     * that have cards.
     */
    private class CorpCardListListener(fragment: MainPageFragment) : InsteadOfContentRequestListener<MainPageFragment>(fragment, fragment.swipeLayout) {
        override fun setBundle(bundle: Bundle) {
            fragment.cards = bundle.getParcelableArrayList("json/card/list")
            fragment.showContent(null)
        }
    }

    /**
     * setBundle only stores the restrictions; showContent is triggered from the
     * removeSwipeRefreshing hook instead.
     */
    private class RestrictionsRequestListener (
        fragment: MainPageFragment,
    ) : InsteadOfContentRequestListener<MainPageFragment>(fragment, fragment.swipeLayout) {
        override fun removeSwipeRefreshing() {
            val fragment = fragment
            fragment.showContent(null)
        }

        override fun setBundle(bundle: Bundle) {
            fragment.restrictions =
                bundle.getParcelableArrayList("json/getAccountRestrictions")
        }
    }

    /**
     * Inflates one page per account. The Integer position tag set on each page is how the eye
     * toggle finds pages with findViewWithTag.
     */
    private inner class AccountsPagerAdapter(private var accounts: ArrayList<Account>) :
        PagerAdapter() {
        /**
         * Read once when the adapter is created and shared by all its pages; the eye toggle flips
         * it and writes it back.
         */
        private var isHideSum = FakturaApp.getKeysPrefs().getBoolean("is_hide_balance", false)

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return accounts.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context).inflate(
                R.layout.item_pager_account, container, false
            ) as ViewGroup
            val account = accounts[position]
            (view.findViewById<TextView>(R.id.name)).text = account.name
            // Accounts with restrictions get red names and a warning icon; this works only if
            // restrictions were loaded before the page was built.
            if (getRestrictionsForAccount(account.id).isNotEmpty()) {
                view.findViewById<TextView>(R.id.name).setTextColor(UiUtils.DEBIT_TEXT)
                view.findViewById<View>(R.id.ic_restriction).visibility = View.VISIBLE
            }
            (view.findViewById<View>(R.id.number) as TextView).text = account.number
            // For accounts with corporate cards, and only while the tips preference is true, three
            // tips and three highlights are built for this page's position, replacing any built
            // earlier for it.
            if (account.isHasCorporateCards) {
                view.findViewById<View>(R.id.ic_card).visibility = View.VISIBLE

                val prefs = FakturaApp.getPrefs()
                if (prefs.getBoolean("corp_cards_tips_key", true)) {
                    if (tips == null) tips = SparseArray()
                    if (focusViews == null) focusViews = SparseArray()

                    val listener: TipView.NextListener = object : TipView.NextListener {
                        // Removes the current step's highlight and moves to the next step; after
                        // step 3, showTips returns without showing anything.
                        override fun onNext() {
                            frame.removeView(focusViews!![position][corpCardTipStep - 1])
                            showTips(position, corpCardTipStep + 1)
                        }

                        // Ends the walkthrough and removes the highlights of all accounts from the
                        // frame.
                        override fun onHide() {
                            corpCardTipStep = -1
                            for (j in 0 until focusViews!!.size()) {
                                for (focusView in focusViews!![focusViews!!.keyAt(j)]) {
                                    frame.removeView(focusView)
                                }
                            }
                        }
                    }

                    // Tips anchor in turn on the card icon, the balance and the bottom navigation;
                    // the two numbers give the step and the total of 3.
                    val tipViews: MutableList<TipView> = ArrayList(3)
                    tipViews.add(
                        TipView(
                            view.findViewById(R.id.ic_card), R.layout.item_corp_card_tip_1,
                            listener, 1, 3, true, Gravity.BOTTOM
                        )
                    )
                    tipViews.add(
                        TipView(
                            view.findViewById(R.id.sum), R.layout.item_corp_card_tip_2,
                            listener, 2, 3, true, Gravity.BOTTOM
                        )
                    )
                    tipViews.add(
                        TipView(
                            bottomNavigation, R.layout.item_corp_card_tip_3,
                            listener, 3, 3, false, Gravity.BOTTOM or Gravity.END
                        )
                    )
                    tips!!.put(position, tipViews)

                    // Built in the same order as tipViews; the third highlights the icon inside
                    // menu_other, shifted by 4 dp.
                    val viewList: MutableList<FocusView> = ArrayList()
                    createFocusView(view, viewList, R.id.ic_card, 0)
                    createFocusView(view, viewList, R.id.sum, 0)
                    createFocusView(
                        bottomNavigation.findViewById(R.id.menu_other), viewList,
                        R.id.icon, Metrics.dpToPx(4)
                    )
                    focusViews!!.put(position, viewList)
                }
            }
            if (account.isTransit) {
                view.findViewById<View>(R.id.transit).visibility = View.VISIBLE
            }

            // Both statement views are shown only when the account has a statement state.
            val statement = account.statementState
            (view.findViewById<View>(R.id.statement_info)).visibility =
                if (statement != null) View.VISIBLE else View.GONE
            (view.findViewById<View>(R.id.img_statement)).visibility =
                if (statement != null) View.VISIBLE else View.GONE
            if (statement != null) {
                var updatedAt: String? = null
                if (account.isStatementUpdateTimeSet) {
                    updatedAt = getString(
                        R.string.account_statement_last_update,
                        statement.lastStatementUpdate
                    )
                }
                // An expired statement shows the update time and the refresh hint on two lines, or
                // the hint alone if no time is set; a statement that has not expired shows only
                // the update time, which may be null.
                val refresh = getString(R.string.account_statement_refresh)
                (view.findViewById<View>(R.id.statement_info) as TextView).text =
                    if (account.isStatementExpired) (if (updatedAt != null) "$updatedAt\n$refresh" else refresh)
                    else updatedAt
            }

            showHideSum(
                view,
                NumberUtils.formatSumCur(account.saldo, account.currencyCode), isHideSum
            )
            // Flips the shared hide flag, saves it, and redraws every account page found by its
            // position tag, not just this one.
            view.findViewById<View>(R.id.eye)!!.setOnClickListener({ v: View? ->
                isHideSum = !isHideSum
                FakturaApp.getKeysPrefs().edit().putBoolean("is_hide_balance", isHideSum)
                    .apply()
                for (i in accounts.indices) {
                    val a = accounts[i]
                    val sum = NumberUtils.formatSumCur(a.saldo, a.currencyCode)
                    showHideSum(accountPager.findViewWithTag(i), sum, isHideSum)
                }
            })

            // tag_account feeds onClick; the plain tag holds the position for findViewWithTag.
            view.setTag(R.id.tag_account, account)
            view.tag = position
            view.setOnClickListener(this@MainPageFragment)
            container.addView(view)
            return view
        }

        /**
         * Wraps the target view found in the given page into a new FocusView with a generated id
         * and adds it to the list.
         */
        private fun createFocusView(
            view: ViewGroup,
            viewList: MutableList<FocusView>,
            targetView: Int,
            shift: Int,
        ) {
            val focusView = FocusView(context)
            focusView.setFocusedView(view.findViewById(targetView))
            focusView.setVerticalShift(shift)
            focusView.id = View.generateViewId()
            viewList.add(focusView)
        }

        /**
         * A hidden sum shows as bullets. An empty sum makes the sum invisible while keeping its
         * space, and removes the eye entirely.
         */
        private fun showHideSum(v: View, sum: String?, hide: Boolean) {
            val sumView = v.findViewById<TextView>(R.id.sum)
            val eyeView = v.findViewById<ImageView>(R.id.eye)
            sumView.text = if (hide) "••••" else sum
            sumView.visibility = if (TextUtils.isEmpty(sum)) View.INVISIBLE else View.VISIBLE
            eyeView.visibility = if (TextUtils.isEmpty(sum)) View.GONE else View.VISIBLE
            eyeView.setImageResource(if (hide) R.drawable.ic_close_eye else R.drawable.ic_open_eye)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * Three MotionsFragment pages for one account; a new instance is built on each account switch.
     */
    private inner class OperationsAdapter(
        fragment: Fragment,
        var account: Account,
    ) : FragmentStateAdapter(fragment) {
        var tags: Array<String?> = arrayOfNulls(3)
        /**
         * Computed once per adapter; when statements are not allowed, pages get neither a type nor
         * a filter.
         */
        private var isStatementAllowed =
            account.settings != null && account.settings.isStatementRequestAllow

        override fun createFragment(position: Int): Fragment {
            val type = getTypeByPosition(position)
            val accId = account.id
            // The filter is read when the page is created, so pages created later pick up the
            // latest filter.
            val filterArg = if (isStatementAllowed) this@MainPageFragment.filter else null
            return MotionsFragment.newInstance(type, 0, accId, filterArg)
        }

        private fun getTypeByPosition(position: Int): String? {
            if (!isStatementAllowed) return null

            return when (position) {
                1 -> "INCOMING"
                2 -> "OUTCOMING"
                else -> "ALL"
            }
        }

        override fun getItemCount(): Int {
            return 3
        }

        /**
         * Binding always goes through super without payloads. When the bind came from onFilter's
         * payload and statements are allowed, the existing fragment found by its saved tag gets
         * the current filter instead.
         */
        override fun onBindViewHolder(
            holder: FragmentViewHolder,
            position: Int,
            payloads: MutableList<Any>,
        ) {
            super.onBindViewHolder(
                holder,
                position
            )
            val motionsFragment =
                childFragmentManager.findFragmentByTag(tags[position])
            if (isStatementAllowed && motionsFragment != null && !payloads.isEmpty()) {
                (motionsFragment as MotionsFragment).onFilter(filter)
            }
        }
    }

    companion object {
        private const val STEP_KEY = "corp_card_tip_step_key"
        private const val KEY_ACCOUNTS = "accounts_key"
    }
}
