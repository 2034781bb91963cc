/*
 * Shows a promotion screen for a subscription service with a feature list, rules, a price and an
 * account chooser, and lets the user subscribe with the chosen account. onCreateView binds the
 * views and fills the feature list from a string array picked by the advise type argument.
 * onViewCreated then wires two view models: the promo model's LiveData fills the rules, price and
 * accounts, and the subscribe model's activation result is collected as a flow while the view is
 * started. The connect button sends the selected account id to the subscribe model, and its
 * enabled state follows whether the account control is filled. Both models drive one shared
 * progress view, so whichever posts last decides whether it shows.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.Account
import ru.taltavia.faktura.jur.model.AccountRestriction
import ru.taltavia.faktura.jur.model.AdviseType
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.forms.AccountComboboxType
import ru.taltavia.faktura.jur.model.forms.AccountsControl
import ru.taltavia.faktura.jur.model.forms.AllowEmptyValues
import ru.taltavia.faktura.jur.model.forms.ValidateControl
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.viewmodel.WhiteAccountingPromoViewModel
import ru.taltavia.faktura.jur.viewmodel.WhiteAccountingSubscribeViewModel

class WhiteAccountingPromoEventsFragment : BaseFragmentKt(), ValidateControl.ChangeEventHost {

    /**
     * Built lazily from the current bank client, with each missing field falling back to an empty
     * string. It is stored in this fragment's ViewModel store under the organization's
     * registration number as key, so a different registration number gets its own instance instead
     * of reusing an existing one.
     */
    val subscribeViewModel by lazy {
        val client = BanksHelper.instance.bankClient
        val orgInn = client?.organization?.inn ?: ""
        val orgName = client?.organization?.name ?: ""
        val orgRegNum = client?.organization?.regNumber ?: ""
        val bic = client?.bank?.bic ?: ""
        val factory: ViewModelProvider.Factory = WhiteAccountingSubscribeViewModel.ViewModelFactory(
            orgInn, orgName, orgRegNum, bic,
        )
        ViewModelProvider(this, factory)[orgRegNum, WhiteAccountingSubscribeViewModel::class.java]
    }
    /**
     * Fragment-scoped under the default key, and built from the registration number and bank code
     * of the same client as the subscribe model.
     */
    private val promoViewModel: WhiteAccountingPromoViewModel by viewModels {
        val client = BanksHelper.instance.bankClient
        val orgRegNum = client?.organization?.regNumber ?: ""
        val bic = client?.bank?.bic ?: ""
        WhiteAccountingPromoViewModel.ViewModelFactory(orgRegNum, bic)
    }

    /**
     * Placeholder until onCreateView reads the argument. It must be set before the feature array
     * is looked up.
     */
    private var adviseType = AdviseType.TAX

    private lateinit var servicePrice: TextView
    private lateinit var extraFeatures: LinearLayout
    private lateinit var progress: View
    private lateinit var rulesLayout: LinearLayout
    private lateinit var accountsControl: AccountsControl
    private lateinit var accountTitle: TextView
    private lateinit var connectButton: Button

    /**
     * Called by the form control when its value changes, so the connect button stays enabled only
     * while an account is selected.
     */
    override fun onChangeEvent(formControlName: String?, formatClear: Boolean): Boolean {
        connectButton.isEnabled = !accountsControl.isNotFilled
        return true
    }

    override fun isUpdatingForm(): Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(R.layout.fragment_white_accounting_promo, container, false)
        servicePrice = root.findViewById(R.id.about_service_price)
        extraFeatures = root.findViewById(R.id.about_extra_features)
        rulesLayout = root.findViewById(R.id.rules)
        progress = root.findViewById(R.id.progress)
        val toolbar: Toolbar = root.findViewById(R.id.toolbar)
        accountsControl = root.findViewById(R.id.account)
        accountTitle = root.findViewById(R.id.account_title)
        connectButton = root.findViewById(R.id.connect_btn)

        // A missing argument falls back to TAX, the same as the field's default.
        adviseType = arguments?.getParcelable("advise_type") ?: AdviseType.TAX
        // Guards against a fragment with no activity, where requireActivity would throw.
        toolbar.setNavigationOnClickListener { if (activity != null) requireActivity().onBackPressed() }

        accountsControl.setForceChangeEvent(true)
        // Clears any children before adding rows, so the container holds exactly one row per array
        // entry.
        extraFeatures.removeAllViews()
        val featuresNames = requireContext().resources.getStringArray(adviseType.features)
        featuresNames.forEach {
            // Inflated with no parent, so the row takes default layout params when it is added to
            // the container.
            val view = inflater.inflate(R.layout.item_from_list, null) as TextView
            view.text = it
            extraFeatures.addView(view)
        }

        InsetUtils.applyTopInset(toolbar)
        InsetUtils.applyBottomInset(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // flowWithLifecycle with STARTED pauses collection when the view drops below started
            // and resumes it afterwards. A Success whose body reports success opens the
            // confirmation screen built from the subscribe model's confirmationInfo. A Success
            // that reports failure shows an error dialog with the server message. Any other result
            // type is ignored.
            subscribeViewModel.activateData.data
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect { data ->
                    if (data is DataResult.Success) {
                        val body = data.data
                        if (body.success) {
                            popupClick(ConfirmedFragment.newInstance(subscribeViewModel.confirmationInfo))
                        } else {
                            SimpleDialogFragment.createBuilder(this@WhiteAccountingPromoEventsFragment).let {
                                it.mTitleId = R.string.error
                                it.mMessage = body.message
                                it.show()
                            }
                        }
                    }
                    if (data is DataResult.Error) onBaseError(data.exception)
                }
        }

        // Only Success and Error are handled, and each Success appends one row per rule to
        // rulesLayout.
        promoViewModel.whiteAccountingPromoData.observe(viewLifecycleOwner) { data ->
            if (data is DataResult.Success) {
                val uiInfo = data.data
                val rules = uiInfo.rules
                if (rules.isNullOrEmpty()) {
                    rulesLayout.visibility = View.GONE
                } else {
                    val layoutInflater = LayoutInflater.from(requireContext())
                    rules.forEach {
                        val rule = layoutInflater.inflate(R.layout.item_white_account_description, rulesLayout, false)
                        rulesLayout.addView(rule)
                        val text: TextView = rule.findViewById(R.id.description)
                        val check: TextView = rule.findViewById(R.id.status)
                        val name: TextView = rule.findViewById(R.id.title)
                        it.setAml(check, name, text, rule)
                    }
                }

                val client = BanksHelper.instance.bankClient
                // True only when a client exists and its bank settings allow managing this
                // subscription. It controls the button's visibility, not its enabled state.
                val isEnabled = client != null && client.bank.settings.isSupportsManageWhiteAccountSubscription

                val price: Number? = uiInfo.info.price
                val accounts = uiInfo.info.availableAccounts
                val restrictions = uiInfo.info.restrictions
                if (price != null) {
                    // The price is truncated to an Int and used both to pick the plural form and
                    // as the shown amount, so 1499.9 is displayed as 1499.
                    val priceText = price.toInt().let { sum ->
                        val sumRub = requireContext().resources.getQuantityString(R.plurals.sum_rub, sum, sum)
                        requireContext().getString(R.string.white_accounting_price, sumRub)
                    }

                    servicePrice.visibility = View.VISIBLE
                    servicePrice.text = priceText
                } else {
                    servicePrice.visibility = View.GONE
                }

                // The chooser is hidden only when there are no accounts and subscribing is
                // allowed. When subscribing is not allowed, the chooser is still configured but
                // the button is hidden further below.
                if (accounts.isNullOrEmpty() && isEnabled) {
                    hideConnection()
                } else {
                    accountsControl.setValuesMode(AllowEmptyValues(R.string.form_select_account, false))
                    accountsControl.setChooserType(AccountComboboxType.ALL)
                    accountsControl.fragment = this
                    val accountInfo = accounts as ArrayList<Account>?
                    val restrictionsInfo = restrictions as ArrayList<AccountRestriction>?

                    accountsControl.chooser.setAccountsInfo(accountInfo, restrictionsInfo, false)
                }
                connectButton.visibility = if (isEnabled) View.VISIBLE else View.GONE
                // Sets the starting state, because onChangeEvent only runs after a value changes.
                connectButton.isEnabled = !accountsControl.isNotFilled
                connectButton.setOnClickListener {
                    // Reads the account id at click time, so the current selection is used, not
                    // the one at bind time.
                    val accountRegId = accountsControl.accountId
                    subscribeViewModel.subscribe(accountRegId)
                }
            }
            // On a load error the base handler reports it and the chooser, title and button are
            // hidden.
            if (data is DataResult.Error) {
                onBaseError(data.exception)
                hideConnection()
            }
        }
        // Both models write to the same progress view, so one model hiding it can hide it while
        // the other is still loading.
        promoViewModel.isProgressVisible.observe(viewLifecycleOwner) { progress.visibility = if (it) View.VISIBLE else View.GONE }
        subscribeViewModel.isProgressVisible.observe(viewLifecycleOwner) { progress.visibility = if (it) View.VISIBLE else View.GONE }
    }

    /**
     * Hides only the account controls and the button. The price and rules keep their current
     * visibility.
     */
    fun hideConnection() {
        accountsControl.visibility = View.GONE
        connectButton.visibility = View.GONE
        accountTitle.visibility = View.GONE
    }

    override fun stealNextAction(control: ValidateControl?): Boolean = false
}
