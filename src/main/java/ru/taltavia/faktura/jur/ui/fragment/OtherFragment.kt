/*
 * Builds the "other" screen: three page views (products, info and settings) are inflated by hand,
 * and each menu row either opens a child fragment through innerClick or is hidden according to the
 * current bank settings, resource flags and user rights. The page views go to an inner
 * PagerAdapter that reattaches the same instances, and the tab layout is bound to that pager.
 * Fragment result listeners registered in onCreate react to the fingerprint removal dialog and to
 * a settings refresh request by reloading the white accounting view models. Loading flags from two
 * view models drive one progress state through ViewState, and onHiddenChanged syncs the PIN and
 * fingerprint rows each time the fragment is shown.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.datamanager.BiometricModule
import ru.taltavia.faktura.jur.map.GoogleMapFragment
import ru.taltavia.faktura.jur.model.BankContactsType
import ru.taltavia.faktura.jur.model.BankSettings
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.NavigationHelper
import ru.taltavia.faktura.jur.ui.UnavailableWithoutSessionDelegate
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout
import ru.taltavia.faktura.jur.ui.view.SelectedWidthSpinner
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.UiUtils
import ru.taltavia.faktura.jur.viewmodel.AccountListViewModel
import ru.taltavia.faktura.jur.viewmodel.WhiteAccountStatusViewModelKt
import ru.taltavia.faktura.jur.viewmodel.WhiteAccountingSettingsViewModel
import ru.taltavia.faktura.network.AbstractSession

/**
 * Acts as an AbstractSession.AvailableHost and answers availableWithoutSession through the
 * delegate field below.
 */
class OtherFragmentKt : BaseFragment(), AbstractSession.AvailableHost {
    /**
     * Wraps the root ConstraintLayout and switches it between progress and content. It is assigned
     * in onViewCreated before the progress collector is launched, which uses it.
     */
    private lateinit var viewState: ViewState

    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout
    /**
     * The three page fields hold the views inflated once in onViewCreated. The adapter adds and
     * removes these same instances, so each page has at most one parent at a time.
     */
    private lateinit var infoPage: ViewGroup
    private lateinit var settingsPage: ViewGroup
    private lateinit var productsPage: ViewGroup
    private lateinit var whiteAccountingView: View
    /**
     * Null until onViewCreated assigns it, and onHiddenChanged returns early while it is still
     * null.
     */
    private var setPinView: View? = null
    private var fingerprintView: View? = null
    /**
     * Assigned in onViewCreated, so updateFingerprintText must only run after that point.
     */
    private lateinit var fingerprintText: TextView

    private val unavailableWithoutSessionDelegate = UnavailableWithoutSessionDelegate()

    /**
     * With biometrics available, the label offers "disable" when a PIN is saved and "enable"
     * otherwise. Without biometrics the row is hidden, and nothing here shows it again;
     * onHiddenChanged sets the visibility first and then calls this.
     */
    private fun updateFingerprintText() {
        if (BiometricModule.available(context)) {
            fingerprintText.setText(if (BiometricModule.hasSavedPin()) R.string.fingerprint_disable else R.string.fingerprint_enable)
        } else {
            fingerprintView?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key matches setButtonKey in the setFinger click handler. Passing this as the
        // lifecycle owner ties the listener to the fragment's lifecycle.
        parentFragmentManager.setFragmentResultListener(
            "other_settings_remove_fingerprint",
            this,
            { key, bundle ->
                val buttonId = SimpleDialogFragment.buttonFromResult(bundle)
                // The request code 1234 is the one set on the dialog in the setFinger handler, so
                // a result with another code under the same key is ignored.
                val requestCode = SimpleDialogFragment.requestCodeFromResult(bundle)
                // Only the positive button of the fingerprint removal dialog clears the saved PIN
                if (buttonId == SimpleDialogFragment.BUTTON_POSITIVE && requestCode == 1234) {
                    BiometricModule.clearSavedPin()
                    updateFingerprintText()
                }
            }
        )

        // Refresh request: with a bank client, the client's entry is dropped from the shared
        // scores map, the progress flag is raised and the score is loaded again. The settings view
        // model is updated whether or not there is a client.
        parentFragmentManager.setFragmentResultListener(
            "OtherFragmentSettingsRefreshKey",
            this, { key, bundle ->
                val client = BanksHelper.getInstance().bankClient
                if (client != null) {
                    whiteAccountingStatusViewModel.apply {
                        _isProgressVisible.value = true
                        scores.remove(client)
                        loadScore(client)
                    }
                }
                whiteAccountingSettingsViewModel.update()

            })
    }

    /**
     * Scoped to the activity, so the scores map is shared with other fragments of the same
     * activity and outlives this fragment's view.
     */
    private val whiteAccountingStatusViewModel: WhiteAccountStatusViewModelKt
            by activityViewModels()

    /**
     * The factory lambda runs only when the view model is first created, using the bank client at
     * that moment. With no client, or a null field on the path, each argument becomes an empty
     * string; for example, no client gives four empty strings.
     */
    private val whiteAccountingSettingsViewModel: WhiteAccountingSettingsViewModel
            by viewModels {
        val client = BanksHelper.getInstance().bankClient
        WhiteAccountingSettingsViewModel.ViewModelFactory(
            client?.organization?.inn ?: "",
            client?.organization?.name ?: "",
            client?.organization?.regNumber ?: "",
            client?.bank?.bic ?: ""
        )
    }

    /**
     * Scoped to this fragment; its accounts feed the service package popup and its progress flag
     * feeds the shared spinner.
     */
    private val accountsViewModel: AccountListViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_other, container, false)


    /**
     * Reads isHidden rather than the parameter, so the call from onViewCreated with false still
     * checks the real state. The setPinView null check skips calls that come before the views
     * exist.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (isHidden || setPinView == null) {
            return
        }
        val sp = FakturaApp.getPrefs()
        // The preference decides which row is offered: with a user PIN, "set PIN" is hidden and
        // the fingerprint row is shown; without one, the reverse.
        val hasUserPin = sp.getBoolean("has_user_pin_code?", false)
        setPinView?.visibility = if (hasUserPin) View.GONE else View.VISIBLE
        fingerprintView?.visibility = if (hasUserPin) View.VISIBLE else View.GONE
        updateFingerprintText()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A clickable root consumes taps on empty areas, so they do not reach views underneath.
        view.isClickable = true

        val navigationView: BottomNavigationLayout = view.findViewById(R.id.bottom_navigation)
        // The layout root must be a ConstraintLayout, or this cast throws a ClassCastException.
        val rootView: ConstraintLayout = view as ConstraintLayout
        val orgSpinner: SelectedWidthSpinner = view.findViewById(R.id.org_spinner)
        tabLayout = view.findViewById(R.id.tab_layout)
        val toolbar : Toolbar = view.findViewById(R.id.toolbar)

        viewPager = view.findViewById(R.id.view_pager)
        navigationView.selectedItemId=R.id.menu_other
        // Nothing happens when the fragment is detached (activity null) or when NavigationHelper
        // returns no fragment for the selected id.
        navigationView.setListener {
            val activity = activity as MainActivity?
            if (activity != null) {
                val fragment =
                    NavigationHelper.getFragmentById(it, false, activity.shortcut)
                if (fragment != null) {
                    activity.onNavigationFragmentSelected(fragment)
                }
            }
        }
        InsetUtils.applyBottomInset(navigationView)
        InsetUtils.applyTopInset(toolbar)
        UiUtils.setupClientSpinner(orgSpinner, this, R.id.menu_other)
        viewState = ViewState(rootView, null, false)
        val currentBank = BanksHelper.getCurrentBank()
        // Settings are null without a current bank; every `== true` check below then yields false,
        // so each row gated on settings is hidden.
        val settings: BankSettings? = currentBank?.settings

        val layoutInflater: LayoutInflater = layoutInflater
        // The page is inflated against viewPager for its layout params but not attached;
        // instantiateItem adds it to the pager later.
        val pInflater = layoutInflater.inflate(R.layout.item_other_products, viewPager, false)
        val bankProducts = pInflater.findViewById<LinearLayout>(R.id.menu_bank_products)
        val bankServices = pInflater.findViewById<LinearLayout>(R.id.menu_bank_services)
        val corpCards = pInflater.findViewById<LinearLayout>(R.id.menu_corp_cards)
        val deposits = pInflater.findViewById<LinearLayout>(R.id.menu_deposits)
        val loans = pInflater.findViewById<LinearLayout>(R.id.menu_loans)
        val qrConfig = pInflater.findViewById<LinearLayout>(R.id.menu_qr)
        // The hasProducts check below relies on the products rows being direct children of this
        // LinearLayout.
        productsPage = pInflater as LinearLayout
        deposits.setOnClickListener {
            innerClick(DepositsFragment().apply { setPageNameExtra("deposit-page", null) })
        }
        deposits.visibility = if (settings?.isShowDeposit==true) View.VISIBLE else View.GONE
        loans.setOnClickListener {
            innerClick(LoansFragment().apply { setPageNameExtra("credit-page", null) })
        }
        loans.visibility = if (settings?.isShowLoans==true) View.VISIBLE else View.GONE
        corpCards.setOnClickListener {
            innerClick(
                CorporateCardsFragment.newInstance()
            )
        }
        // Corporate cards need both the bank setting and the resource flag. For example, if the
        // setting is true but show_corp_cards is false, the row is GONE.
        corpCards.visibility =
            if (settings?.isShowCorpCards == true && resources.getBoolean(R.bool.show_corp_cards)) View.VISIBLE else View.GONE
        qrConfig.setOnClickListener {
            innerClick(QrPaymentsSettingsFragment().apply { setPageNameExtra("qr-payments", null) })
        }
        val user = BanksHelper.getInstance().user
        // QR settings are shown only to an admin of the current organization when QR is allowed.
        // An admin whose bank has null settings still gets GONE.
        qrConfig.visibility =
            if (user != null && user.isAdminInOrganization(BanksHelper.getCurrentOrgId()) && settings?.isQrAllowed==true) View.VISIBLE else View.GONE
        bankProducts.setOnClickListener {
            innerClick(MarketGroupsFragment().apply { setPageNameExtra("showcase-page", null) })
        }
        bankProducts.visibility = if (settings?.isShowMarketplace==true) View.VISIBLE else View.GONE
        bankServices.setOnClickListener {
            innerClick(
                BankServicesWebViewFragment().apply {
                    arguments = Bundle().apply {
                        // The visibility rule below hides this row when the URL string is empty,
                        // so the click never opens an empty URL.
                        putString("URL_KEY", FakturaApp.getContext().getString(R.string.bank_services_url))
                        putInt("TITLE_KEY", R.string.menu_bank_services)
                    }
                    setPageNameExtra("partner-offers-page", null)
                }
            )
        }
        bankServices.visibility =
            if (resources.getBoolean(R.bool.show_bankservices) && FakturaApp.getContext()
                    .getString(R.string.bank_services_url).isNotEmpty()
            ) View.VISIBLE else View.GONE
        // The info page follows the same inflate-then-wire pattern. The contacts and about rows
        // get no visibility rule and keep their inflated state.
        val iInflater = layoutInflater.inflate(R.layout.item_other_info, viewPager, false)
        val aboutApp = iInflater.findViewById<LinearLayout>(R.id.menu_about)
        val banknotes = iInflater.findViewById<LinearLayout>(R.id.menu_banknotes)
        val contacts = iInflater.findViewById<LinearLayout>(R.id.menu_contacts)
        val currencies = iInflater.findViewById<LinearLayout>(R.id.menu_courses)
        val freeDoc = iInflater.findViewById<LinearLayout>(R.id.menu_free_doc)
        val map = iInflater.findViewById<LinearLayout>(R.id.menu_map)
        infoPage = iInflater as ScrollView
        freeDoc.setOnClickListener {
            innerClick(
                FreeDocGroupsFragment()
            )
        }
        freeDoc.visibility = if (BanksHelper.isCanViewFreeDoc()) View.VISIBLE else View.GONE
        currencies.setOnClickListener {
            innerClick(
                CoursesFragment.newInstance(
                    "Courses",
                    false
                )
            )
        }
        currencies.visibility = if (resources.getBoolean(R.bool.show_courses)) View.VISIBLE else View.GONE
        map.setOnClickListener {
            innerClick(
                GoogleMapFragment.newInstance()
            )
        }
        map.visibility = if (resources.getBoolean(R.bool.show_map)) View.VISIBLE else View.GONE
        banknotes.setOnClickListener {
            innerClick(BanknotesFragment().apply { setPageNameExtra("banknotes-page", null) })
        }
        banknotes.visibility = if (resources.getBoolean(R.bool.show_banknotes)) View.VISIBLE else View.GONE
        contacts.setOnClickListener {
            innerClick(
                ContactsFragment.newInstance(
                    "Contacts",
                    BankContactsType.TECH_SUPPORT,
                    false
                )
            )
        }
        aboutApp.setOnClickListener {
            innerClick(
                AboutAppFragment().apply { setPageNameExtra("about-page", null) }
            )
        }
        val sInflater = layoutInflater.inflate(R.layout.item_other_settings, viewPager, false)
        val logout = sInflater.findViewById<LinearLayout>(R.id.menu_logout)
        val notifications = sInflater.findViewById<LinearLayout>(R.id.menu_notifications)
        val tariffs = sInflater.findViewById<LinearLayout>(R.id.menu_packages)
        val setFinger = sInflater.findViewById<LinearLayout>(R.id.menu_set_finger)
        val setPin = sInflater.findViewById<LinearLayout>(R.id.menu_set_pin)
        val whiteAccounting = sInflater.findViewById<LinearLayout>(R.id.menu_white_account)
        // Takes the first view with id text inside the settings page as the fingerprint row's
        // label.
        val fingerprint = sInflater.findViewById<TextView>(R.id.text)
        // The settings layout root must be a FrameLayout for this cast.
        settingsPage = sInflater as FrameLayout
        // These fields let onHiddenChanged and updateFingerprintText change the rows after
        // onViewCreated returns.
        setPinView = setPin
        fingerprintView = setFinger
        fingerprintText = fingerprint
        setPin.setOnClickListener {
            innerClick(
                SetPinFragmentKt.newInstance(
                    true,
                    false
                )
            )
        }

        // With a saved PIN, a confirmation dialog opens whose result reaches the listener
        // registered in onCreate. Otherwise the PIN screen opens with true as its second argument,
        // unlike the setPin row.
        setFinger.setOnClickListener {
            if (BiometricModule.hasSavedPin()) {
                val builder =
                    SimpleDialogFragment.createBuilder(this)
                        .setTitle(R.string.fingerprint_remove)
                        .setMessage(R.string.fingerprint_skip_toast)
                        .setRequestCode(1234)
                builder.setPositiveButtonText(R.string.disable)
                builder.setButtonKey("other_settings_remove_fingerprint")
                builder.show()
            } else {
                innerClick(
                    SetPinFragmentKt.newInstance(
                        true,
                        true
                    )
                )
            }
        }

        tariffs.setOnClickListener {
            innerClick(
                AccountsServicePackageFragment().apply { setPageNameExtra("tariff-page", null) }
            )
        }
        tariffs.visibility = if (settings?.isShowServicePackages==true) View.VISIBLE else View.GONE
        notifications.setOnClickListener {
            innerClick(
                PushActivateFragment().apply {
                    setPageNameExtra("settings-notifications-page", null)
                }
            )
        }
        notifications.visibility = if (settings?.isPushNotificationAllowed==true) View.VISIBLE else View.GONE
        // Logout goes through MainActivity; when the fragment is detached the safe call makes this
        // a no-op.
        logout.setOnClickListener {
            (activity as MainActivity?)?.onLogout(
                true, true, null
            )
        }
        // The client is captured once, so the click handler below keeps using it even if the bank
        // client changes later, and it returns early when the client was null.
        val client = BanksHelper.getInstance().bankClient
        whiteAccountingView = whiteAccounting
        whiteAccounting.setOnClickListener {
            client ?: return@setOnClickListener
            innerClick(
                WhiteAccountingSettingsFragment().apply {
                    arguments = bundleOf(
                        "reg_number" to
                                client.organization.regNumber,
                        "bic" to client.bank.bic,
                        "name" to client.organization.name,
                        "inn" to client.organization.inn,
                    )
                    setPageNameExtra("whitelabelaccount-settings-page", null)
                }
            )
        }

        // The initial visibility comes from the shared scores map. After that, the observer shows
        // the row on Success and hides it on Error; any other result leaves it unchanged.
        whiteAccounting.isVisible = whiteAccountingStatusViewModel.scores[client] != null
        whiteAccountingSettingsViewModel.subscriptionData.observe(
            viewLifecycleOwner,
            Observer {
                if (it is DataResult.Success) {
                    whiteAccounting.isVisible = true
                }
                if (it is DataResult.Error) {
                    whiteAccounting.isVisible = false
                }
            }
        )
        // The collector runs in the view lifecycle scope and is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val whiteAccountingLoadingFlow =
                whiteAccountingSettingsViewModel.isProgressVisible
                    .asFlow()

            val accountsLoadingFlow = accountsViewModel.isProgressVisible.asFlow()
            // combine takes the latest value of each flow (LiveData may drop a quickly replaced
            // value, so pairing the n-th values could wait for ever), and it is their OR: progress
            // stays shown while either side reports loading.
            whiteAccountingLoadingFlow.combine(accountsLoadingFlow, Boolean::or)
                .collect {
                    // While loading, the empty view and the content are hidden and progress is
                    // shown. For example, settings true with accounts false gives true, so
                    // progress shows; only false with false shows the content.
                    if (it) {
                        viewState.apply {
                            emptyHide()
                            if (content.visibility == View.VISIBLE) {
                                content.visibility = View.GONE
                            }
                            progressShow()
                        }
                    } else {
                        viewState.setContentShow()
                    }
                }
        }

        // On a successful account load, newInstanceIfRequired may return a package fragment. Mode
        // 2 is posted to the main looper, so navigation runs after this observer callback returns;
        // any other mode is pushed as a popup.
        accountsViewModel.accounts.observe(viewLifecycleOwner,
            Observer { result ->
                if (result is DataResult.Success) {
                    val fragment = AccountsServicePackageFragment.newInstanceIfRequired(result.data)
                    if (fragment != null) {
                        if (fragment.mode==2) {
                            Handler(Looper.getMainLooper()).post {
                                (activity as MainActivity).onNavigationFragmentSelected(
                                    fragment
                                )
                            }
                        } else {
                            (activity as MainActivity).addPopupToBackStack(fragment)
                        }
                    }
                }
            })

        // With at most three pages, a limit of 3 keeps every page instantiated, so swiping does
        // not detach and reattach the page views.
        viewPager.offscreenPageLimit = 3
        // The products tab is shown only if at least one of its items is visible
        var hasProducts: Boolean = false
        // Only direct children are checked. If there are no children the range 0..-1 is empty and
        // hasProducts stays false, which drops the products tab.
        for (x: Int in 0..(productsPage.childCount - 1)) {
            if (productsPage.getChildAt(x).visibility == View.VISIBLE) {
                hasProducts = true
                break
            }
        }
        // The titles array must line up index by index with the pages array, because getPageTitle
        // reads titles[position].
        val adapter: OtherPagerAdapter = if (!hasProducts) {
            OtherPagerAdapter(
                arrayOf(
                    infoPage,
                    settingsPage
                ),
                intArrayOf(
                    R.string.info_title,
                    R.string.settings
                )
            )
        } else {
            OtherPagerAdapter(
                arrayOf(productsPage, infoPage, settingsPage),
                intArrayOf(
                    R.string.products_title,
                    R.string.info_title,
                    R.string.settings
                )
            )
        }
        viewPager.adapter = adapter
        // Creates one tab per adapter page, named by getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
        // Syncs the PIN and fingerprint rows now that setPinView is assigned; the argument is not
        // read.
        onHiddenChanged(false)
        // Runs last, when the pages and the adapter are in place.
        NavigationHelper.openShortcut(this)
    }

    override fun availableWithoutSession(): Boolean = unavailableWithoutSessionDelegate.availableWithoutSession()

    /**
     * Serves the fixed page views owned by the fragment. destroyItem only detaches a view, and
     * instantiateItem reattaches the same instance and returns it as the page key.
     */
    private inner class OtherPagerAdapter(
        private val pages: Array<ViewGroup>,
        private val titles: IntArray
    ) :
        PagerAdapter() {

        // The key returned by instantiateItem is the page view itself, so identity comparison
        // matches a view to its page.
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun getCount(): Int = pages.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(pages[position])
            return pages[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        // getString resolves through the enclosing fragment, which this inner class can reach.
        override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
    }
}
