/*
 * Shows a popup with the details of one operation, read from the "detail_operation_key" argument,
 * along with the actions the user may run on it. A true "is_payment_key" argument switches it to
 * payment mode: the operation is cast to Payment, its status history is fetched or restored, and
 * sign, send, edit, copy, delete and revoke buttons appear as the payment allows. onCreateView
 * fills the account, budget, own-account and purpose parts, hiding each one whose data is null,
 * while onViewCreated binds the share ViewModel, whose PDF result is sent out through a chooser.
 * Confirming an action waits for commission data: hasEnoughConfirmationInfo parks the request
 * until onCommissionReceived arrives, and then the confirm screen opens with the commission text
 * added. The status list is filled on the first tap, and the section arrows are turned to match
 * after state restore.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider

import ru.taltavia.faktura.jur.api.network.RequestManager
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener
import ru.taltavia.faktura.jur.api.network.request.DeletePayment
import ru.taltavia.faktura.jur.api.network.request.GetStatesRequest
import ru.taltavia.faktura.jur.appMessage
import ru.taltavia.faktura.jur.model.Action
import ru.taltavia.faktura.jur.model.CommissionInfo
import ru.taltavia.faktura.jur.model.ConfirmationInfo
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.Motion
import ru.taltavia.faktura.jur.model.Operation
import ru.taltavia.faktura.jur.model.Payment
import ru.taltavia.faktura.jur.model.PaymentConfirmationInfo
import ru.taltavia.faktura.jur.model.PaymentStateGroup
import ru.taltavia.faktura.jur.model.State
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.OnLogoutAction
import ru.taltavia.faktura.jur.ui.PropsHelper
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.animation.AnimUtils
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout
import ru.taltavia.faktura.jur.ui.view.StateView
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface
import ru.taltavia.faktura.jur.utils.NumberUtils
import ru.taltavia.faktura.jur.utils.UiUtils
import ru.taltavia.faktura.jur.utils.fixBottomMargin
import ru.taltavia.faktura.jur.utils.tint
import ru.taltavia.faktura.jur.viewmodel.SharePaymentViewModel
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.request.Request

open class OperationPopupFragment : PopupFragment(), CommissionInfo.Listener, OnLogoutAction {
    /**
     * Set in onCreateView from the arguments; because the property is lateinit, any method that
     * reads it before then throws.
     */
    lateinit var operation: Operation

    /**
     * Looked up in onCreateView only when the operation has another account or a budget; otherwise
     * they stay null, which is why onViewStateRestored checks them for null.
     */
    private var accountDetailsView: ExpandableLayout? = null
    private var paymentDetailsView: ExpandableLayout? = null
    /**
     * History list from the server or from saved state. Null means it has not arrived or nothing
     * was saved, and then inflateStateList hides the whole status block.
     */
    private var states: ArrayList<State>? = null
    private var stateList: ExpandableLayout? = null
    private lateinit var stateHistory: View
    private lateinit var details: ViewGroup
    private lateinit var actions: Flow
    override lateinit var viewState: ViewState
    /**
     * Set true by onCommissionReceived and cleared again whenever a confirmation uses the
     * commission.
     */
    var isCommissionReady = false
    var commissionInfo: CommissionInfo? = null
    /**
     * Copy of the confirmation bundle parked by hasEnoughConfirmationInfo while commission is
     * pending; onCommissionReceived consumes it and sets it back to null.
     */
    var confirmBundle: Bundle? = null
    lateinit var sharePaymentViewModel: SharePaymentViewModel
    private lateinit var shareProgress: ProgressBar



    /**
     * Builds a TransferListener for the given action only in payment mode, wrapping the operation
     * as Payment together with this class's simple name. For other operations it returns null, so
     * a request given this result has no listener.
     */
    fun createListener(action: Action): TransferFragment.TransferListener? {
        return if (isPayment()) TransferFragment.TransferListener(this,
                PaymentConfirmationInfo(operation as Payment, action,
                        javaClass.simpleName))
        else null
    }

    /**
     * Read from the arguments on each call; with no arguments, or no "is_payment_key" entry, the
     * result is false.
     */
    fun isPayment(): Boolean {
        return arguments != null && arguments!!.getBoolean("is_payment_key", false)
    }

    /**
     * Asks the share ViewModel to delete its file before the parent class decides what back does.
     */
    override fun customBackBehaviour(): Boolean {
        sharePaymentViewModel.deleteFile()
        return super.customBackBehaviour()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Each header reads isExpanded before toggling, so the 300 ms arrow rotation points to
            // the state the section is moving to.
            R.id.account_clicker -> {
                AnimUtils.rotate(details.findViewById(R.id.arrow_account),
                        !accountDetailsView!!.isExpanded, 300)
                accountDetailsView!!.toggle()
            }
            R.id.payment_clicker -> {
                AnimUtils.rotate(details.findViewById(R.id.arrow_payment),
                        !paymentDetailsView!!.isExpanded, 300)
                paymentDetailsView!!.toggle()
            }
            R.id.state_group -> {
                val stateListTemp = stateList
                // On the first tap after states arrive, the list has no rows yet. It is filled,
                // and the scroll to the bottom is posted so it runs after layout and the new rows
                // are in view. Later taps only expand or collapse the list.
                if (states != null && stateListTemp!!.childCount == 0) {
                    inflateStateList()
                    stateListTemp.post { (scrollingView as NestedScrollView).fullScroll(ScrollView.FOCUS_DOWN) }
                } else {
                    stateListTemp!!.toggle()
                }
                // isExpanded flips only when the toggle animation ends, so here it still holds the
                // old state and the arrow turns to the new one, as for the other sections.
                AnimUtils.rotate(details.findViewById(R.id.arrow_state),
                        !stateListTemp.isExpanded, 300)
            }
            else -> super.onClick(view)
        }
    }

    /**
     * Adds one item_state row per State to stateList in list order, each taking the last child
     * slot. For three states it inflates three StateView rows and hides the loading spinner.
     * Existing rows are not removed, so it relies on the list being empty, as the tap path checks
     * with childCount. If states or stateList is null, the whole history block is hidden instead.
     */
    fun inflateStateList() {
        if (states == null || stateList == null) {
            setStateHistoryVisibility(GONE)
            return
        }
        setStateHistoryVisibility(VISIBLE)
        content.findViewById<View>(R.id.state_progress).visibility = GONE
        val inflater = LayoutInflater.from(stateList!!.context)
        var i = 0
        val s = states!!.size
        while (i < s) {
            inflater.inflate(R.layout.item_state, stateList)
            val stateView = stateList!!.getChildAt(stateList!!.childCount - 1) as StateView
            stateView.setState(states!![i])
            i++
        }
    }

    /**
     * Inflates the button with details as the parent for layout params without attaching it, then
     * adds it to details and registers it with the actions Flow, which arranges it. The Action is
     * kept as the view tag, and each tap creates a new OperationPopupClickListener for this
     * fragment.
     */
    fun addAction(layoutId: Int, action: Action) {
        val actionView = LayoutInflater.from(requireContext()).inflate(layoutId,
                details, false) as ViewGroup
        details.addView(actionView)
        actions.addView(actionView)
        actionView.setOnClickListener { v: View ->
            OperationPopupClickListener(this).onClick(v)
        }
        actionView.tag = action
    }

    /**
     * Returns false while commission is not ready, after showing progress and copying the bundle
     * into confirmBundle for onCommissionReceived to finish. Once ready, it writes the commission
     * text and title into the bundle's "need_confirm" ConfirmationInfo and returns true.
     */
    override fun hasEnoughConfirmationInfo(bundle: Bundle): Boolean {
        //ждем результатов получения информации о коммисии
        if (!isCommissionReady) {
            viewState.progressShow()
            confirmBundle = Bundle()
            confirmBundle!!.putAll(bundle)
            return false
        }

        //обновляем дополнительное сообщение о размере комисси
        val infoString = commissionInfo?.getDisplayValue(operation.currencyCode)
        // When commissionInfo is null the extra text becomes null, while the commission title is
        // still set.
        val info = bundle.getParcelable<ConfirmationInfo>("need_confirm")
        if (info != null) {
            info.extraInfo = infoString
            info.extraTitle = R.string.payment_commission
        }
        // Clearing the flag makes the next confirmation wait for a new commission result instead
        // of reusing this one.
        isCommissionReady = false
        viewState.progressHide()
        return true
    }

    /**
     * Stores the result and marks it ready. The parked confirmation is finished only if a bundle
     * is waiting and the fragment has an activity; otherwise the flag stays set for the next
     * hasEnoughConfirmationInfo call.
     */
    override fun onCommissionReceived(commissionInfo: CommissionInfo?) {
        this.commissionInfo = commissionInfo
        isCommissionReady = true
        val mainActivity = activity as MainActivity?
        if (isCommissionReady && confirmBundle != null && mainActivity != null) {

            //обновляем дополнительное сообщение о размере комисси
            val infoString = this.commissionInfo?.getDisplayValue(operation.currencyCode)
            val info = confirmBundle!!.getParcelable<ConfirmationInfo>("need_confirm")
            if (info != null) {
                info.extraInfo = infoString
                info.extraTitle = R.string.payment_commission
            }
            // The parked bundle is published under "need_confirm" before ConfirmFragmentKt opens,
            // and the confirm page name comes from the ConfirmationInfo analyticsName. Afterwards
            // the flag, the bundle and the progress are reset, so the popup is idle again.
            parentFragmentManager.setFragmentResult("need_confirm", confirmBundle!!)
            if (confirmRequest != null) setConfirmResultListener()
            val fragment: BaseFragment = ConfirmFragmentKt()
            val confirmInfo = confirmBundle?.getParcelable<ConfirmationInfo>("need_confirm")
            fragment.setPageNameExtra("confirm-page", confirmInfo?.analyticsName)
            innerClick(fragment)
            isCommissionReady = false
            confirmBundle = null
            viewState.progressHide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delete confirmation dialog posts its button under "deletion_key" with its request code.
        parentFragmentManager.setFragmentResultListener("deletion_key", this, { _, result ->
            onPositiveButtonClicked(result.getInt("code"))
        })
    }

    /**
     * Inflates the operation layout into content inside the parent's view and reads the operation
     * argument, which must be present or the !! throws. It then fills each section in turn; the
     * state and action parts depend on payment mode.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        inflater.inflate(R.layout.fragment_popup_operation, content!!, true)
        operation = arguments?.getParcelable<Operation>("detail_operation_key")!!
        viewState = ViewState(view, savedInstanceState, false)
        details = content!!.findViewById(R.id.details)
        shareProgress = view.findViewById(R.id.progress)

        //TITLE
        val title = content!!.findViewById<TextView>(R.id.title)
        val currentState = content!!.findViewById<TextView>(R.id.current_state)
        // Payments show their state name, with a check icon when the state code counts as
        // processed and the title text colour otherwise. Other operations put the document name in
        // the title and hide the state line.
        if (isPayment()) {
            title.text = getString(R.string.payment_with_number_and_from_date,
                    operation.number, operation.date)
            currentState.visibility = VISIBLE
            val state = (operation as Payment).state
            currentState.text = state.name
            if (PaymentStateGroup.isProcessed(state.code)) {
                currentState.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_check, 0)
            } else {
                currentState.setTextColor(resources.getColor(R.color.title_text))
            }
        } else {
            title.text = getString(R.string.operation_type_number_with_date,
                    operation.docName, operation.number, operation.date)
            currentState.visibility = GONE
        }

        //ACCOUNT
        val otherAccount = operation.otherAccount
        val accountGroup = view.findViewById<Group>(R.id.account_group)
        if (otherAccount != null) {
            // For a debit the other account is titled as payee, for a credit as payer; its inn,
            // kpp, account and bank values become four rows in the collapsible details.
            val titleId = if (operation.isDebit) R.string.payment_payee else R.string.payment_payer
            content!!.findViewById<TextView>(R.id.account_title).setText(titleId)
            content!!.findViewById<View>(R.id.account_clicker).setOnClickListener(this)
            content!!.findViewById<TextView>(R.id.account_name).text = otherAccount.name
            accountDetailsView = content!!.findViewById(R.id.account_details)
            PropsHelper.addPropsView(accountDetailsView!!.context
                    .getString(R.string.operation_inn), otherAccount.inn,
                    accountDetailsView!!)
            PropsHelper.addPropsView(accountDetailsView!!.context
                    .getString(R.string.operation_kpp), otherAccount.kpp,
                    accountDetailsView!!)
            PropsHelper.addPropsView(accountDetailsView!!.context
                    .getString(R.string.operation_account), otherAccount.account,
                    accountDetailsView!!)
            PropsHelper.addPropsView(accountDetailsView!!.context
                    .getString(R.string.operation_bank), otherAccount.bank,
                    accountDetailsView!!)
        }
        accountGroup.visibility = if (otherAccount != null) VISIBLE else GONE

        //PAYMENT
        val paymentGroup = content!!.findViewById<Group>(R.id.payment_group)
        val budget = operation.budget
        // Ten budget rows are added through a PropsHelper bound to the payment details; the
        // payment group is hidden when budget is null.
        if (budget != null) {
            content!!.findViewById<View>(R.id.payment_clicker).setOnClickListener(this)
            paymentDetailsView = content!!.findViewById(R.id.payment_details)
            val propsHelper = PropsHelper(paymentDetailsView!!)
            propsHelper.addPropsView(R.string.operation_sender_status, budget.payerType)
            propsHelper.addPropsView(R.string.operation_kbk, budget.budgetCode)
            propsHelper.addPropsView(R.string.operation_oktmo, budget.regionCode)
            propsHelper.addPropsView(R.string.operation_payment_reason, budget.paymentReason)
            propsHelper.addPropsView(R.string.operation_tax_period, budget.taxPeriod)
            propsHelper.addPropsView(R.string.operation_document_number, budget.docNumber)
            propsHelper.addPropsView(R.string.operation_document_date, budget.docDate)
            propsHelper.addPropsView(R.string.operation_code_of_customs_authority, budget.paymentType)
            propsHelper.addPropsView(R.string.operation_uin, budget.uin)
            propsHelper.addPropsView(R.string.operation_budget_code, budget.code)
        }
        paymentGroup.visibility = if (budget != null) VISIBLE else GONE
        val paymentAccount = operation.ownAccount
        val paymentAccountTitle = content!!.findViewById<TextView>(R.id.payment_account_title)
        val paymentAccountName = content!!.findViewById<TextView>(R.id.payment_account_name)
        val paymentAccountNumber = content!!.findViewById<TextView>(R.id.payment_account_number)
        if (paymentAccount != null) {
            // The own account is labelled as the source for a debit and as the target for a
            // credit; with no own account, its three views are hidden.
            paymentAccountTitle.setText(if (operation.isDebit) R.string.account_from else R.string.account_to)
            paymentAccountName.text = paymentAccount.name
            paymentAccountNumber.text = paymentAccount.account
        } else {
            paymentAccountTitle.visibility = GONE
            paymentAccountName.visibility = GONE
            paymentAccountNumber.visibility = GONE
        }

        //PURPOSE
        val purpose = content!!.findViewById<TextView>(R.id.purpose_value)
        val purposeName = content!!.findViewById<TextView>(R.id.purpose_name)
        // The purpose label and value are shown or hidden together.
        if (operation.purpose != null) {
            purposeName.visibility = VISIBLE
            purpose.visibility = VISIBLE
            purpose.text = operation.purpose
        } else {
            purposeName.visibility = GONE
            purpose.visibility = GONE
        }
        actions = content!!.findViewById(R.id.actions)
        val sumView = content!!.findViewById<TextView>(R.id.sum)

        //STATE LIST
        stateList = content!!.findViewById(R.id.state_list)
        stateHistory = content!!.findViewById(R.id.state_group)
        if (isPayment()) {
            val payment = operation as Payment
            content!!.findViewById<ProgressBar>(R.id.state_progress)
                    .tint(R.color.color_accent)
            // A fresh fragment requests the payment history by docId and keeps the request in
            // requestList. A recreated one takes the list saved by onSaveInstanceState under the
            // same key and fills the rows at once without a network call, hiding the block if null
            // was saved.
            if (savedInstanceState == null) { //не пересоздаем фрагмент
                val docId = payment.id
                val request: Request = GetStatesRequest("json/getPaymentHistory")
                request.appendParameter("docId", docId)
                request.listener = StatesRequestListener(this)
                requestList.add(request)
                RequestManager.getInstance().execute(request)
            } else {
                setStates(savedInstanceState.getParcelableArrayList("json/getPaymentHistory"))
                inflateStateList()
            }
            // Buttons are added in a fixed order: sign or send, change, share, copy, delete,
            // revoke. For example, a payment that needs signing and may be edited and deleted gets
            // sign, change, share and delete. Share is the only payment button added
            // unconditionally.
            val signOrSend = payment.sendOrSignAction
            if (signOrSend === Action.SIGN)
                addAction(R.layout.item_action_sign, signOrSend)
            if (signOrSend === Action.SEND)
                addAction(R.layout.item_action_send, signOrSend)
            if (payment.isEditingAllowed)
                addAction(R.layout.item_action_change, Action.EDIT)
            addAction(R.layout.item_action_share, Action.SHARE)
            if (payment.isCopyingAllowed)
                addAction(R.layout.item_action_copy, Action.COPY)
            if (payment.isDeletionAllowed)
                addAction(R.layout.item_action_delete, Action.DELETE)
            if (payment.isRevocationAllowed)
                addAction(R.layout.item_action_revoke, Action.REVOKE)
            // Payments use formatSumCurWithSpan in the primary text colour, while other operations
            // use the signed formatter with a colour taken from the amount.
            sumView.text = NumberUtils.formatSumCurWithSpan(payment.amount, payment.currencyCode)
            sumView.setTextColor(UiUtils.PRIMARY_TEXT)
        } else {
            setStateHistoryVisibility(GONE)
            sumView.text = NumberUtils.formatSignedSumCurWithSpan(
                    operation.amount, operation.currencyCode)
            sumView.setTextColor(UiUtils.getSumColor(operation.amount))
            // Non-payment operations must be Motion, or this cast throws. A repeatable debit gets
            // a retry button and a repeatable credit a reply button, both before the share button
            // wired to EXPORT.
            if ((operation as Motion).isCanRepeatPay) {
                if (operation.isDebit)
                    addAction(R.layout.item_action_retry, Action.REPEAT)
                else
                    addAction(R.layout.item_action_payment_reply, Action.REPLY)
            }
            addAction(R.layout.item_action_share, Action.EXPORT)
        }
        // The actions strip and its top divider are made visible only when the Flow references at
        // least one button.
        if (actions.referencedIds.isNotEmpty()) {
            content!!.findViewById<View>(R.id.actions_top).visibility = VISIBLE
            actions.visibility = VISIBLE
        }
        fixBottomMargin(actions, content!!)
        setHasOptionsMenu(false)
        return view
    }

    override fun onLogout() {
        sharePaymentViewModel.deleteFile()
    }

    /**
     * Handles the delete dialog's positive button, which arrives through the "deletion_key" result
     * with code action_btn, by sending DeletePayment for this operation. In non-payment mode
     * createListener gives null, so the request has no listener; other codes go to the parent
     * class.
     */
    override fun onPositiveButtonClicked(dialogId: Int): Boolean {
        return if (dialogId == R.id.action_btn) {
            val request: Request = DeletePayment(operation.id)
            request.listener = createListener(Action.DELETE)
            sendRequest(request)
            true
        } else {
            super.onPositiveButtonClicked(dialogId)
        }
    }

    /**
     * Saves the history under the key that the request result also uses, so a recreated popup can
     * skip the network call; a null list is stored as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("json/getPaymentHistory", states)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With this fragment as owner, the ViewModel survives configuration changes and is built
        // by its factory for this operation's id and number.
        sharePaymentViewModel = ViewModelProvider(
            this,
            SharePaymentViewModel.ViewModelFactory(operation.id, operation.number)
        )[SharePaymentViewModel::class.java]
        sharePaymentViewModel._shareData.observe(viewLifecycleOwner) { shareResult ->
            when (shareResult) {
                is DataResult.Success -> {
                    // The PDF URI goes out with ACTION_SEND inside a chooser. It is also set as
                    // clip data so the read and write grant flags reach the receiving app. The
                    // subject repeats the payment title, and the body adds the automatic-mail
                    // note.
                    val fileUri = shareResult.data

                    val subject = getString(R.string.payment_with_number_and_from_date,
                        operation.number, operation.date)
                    val text = "$subject\n\n${getString(R.string.automatic_mail)}"
                    // The extra title names the counterparty account only when there is one;
                    // otherwise it is null.
                    val title = if (operation.otherAccount != null) {
                        operation.otherAccount!!.account
                        getString(R.string.account_props_number_with_value,
                            operation.otherAccount!!.account)
                    } else null

                    val c = requireContext()
                    val shareIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_STREAM, fileUri)
                        type = "application/pdf"
                        clipData = ClipData.newRawUri("", fileUri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        putExtra(Intent.EXTRA_TITLE, title)
                        putExtra(Intent.EXTRA_SUBJECT, subject)
                        putExtra(Intent.EXTRA_TEXT, text)
                    }
                    val chooser = Intent.createChooser(shareIntent, null)
                    ContextCompat.startActivity(c, chooser, null)
                }
                is DataResult.Error -> {
                    // A CustomRequestException gets the custom error dialog; any other exception
                    // is turned into a message by appMessage and shown in a simple dialog.
                    val ex = shareResult.exception
                    if (ex is CustomRequestException)
                        showCustomErrorDialog(ex, null, 1)
                    else {
                        SimpleDialogFragment.createBuilder(this).setMessage(
                            ex.appMessage(
                                requireContext()
                            ) { false }
                        ).show()
                    }
                }
                else -> { }
            }
        }
        // The share spinner follows the ViewModel's progress flag while the view exists.
        sharePaymentViewModel.isProgressVisible.observe(viewLifecycleOwner) {
            shareProgress.visibility = if (it) VISIBLE else GONE
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // After view state is restored, each section that exists has its arrow set with duration
        // 0, so it matches isExpanded without animating.
        if (accountDetailsView != null) {
            AnimUtils.rotate(content!!.findViewById(R.id.arrow_account),
                    accountDetailsView!!.isExpanded, 0)
        }
        if (paymentDetailsView != null) {
            AnimUtils.rotate(content!!.findViewById(R.id.arrow_payment),
                    paymentDetailsView!!.isExpanded, 0)
        }
        if (stateList != null) {
            AnimUtils.rotate(content!!.findViewById(R.id.arrow_state),
                    stateList!!.isExpanded, 0)
        }
    }

    /**
     * Показывает или скрывает блок истории статусов операции.
     */
    fun setStateHistoryVisibility(visibility: Int) {
        // Needs stateList to be set, which onCreateView does before any caller runs; the four
        // views of the status block change together.
        stateHistory.visibility = visibility
        stateList!!.visibility = visibility
        content!!.findViewById<View>(R.id.state).visibility = visibility
        content!!.findViewById<View>(R.id.state_progress).visibility = visibility
    }

    /**
     * A null list only hides the spinner. A non-empty list makes the history header clickable and
     * shows its arrow, while an empty one leaves the header without a click listener. Any non-null
     * list, even an empty one, also calls isSettlingState and posts an empty "status_changed"
     * result to the parent fragment manager.
     */
    fun setStates(states: ArrayList<State>?) {
        this.states = states
        if (states != null) {
            if (states.size > 0) {
                stateHistory.setOnClickListener(this)
                content!!.findViewById<View>(R.id.arrow_state).visibility = VISIBLE
            }
            isSettlingState()
            parentFragmentManager.setFragmentResult("status_changed", Bundle())
        }
        content!!.findViewById<View>(R.id.state_progress).visibility = GONE
    }

    /**
     * Passes the history list from the response bundle, under "json/getPaymentHistory", to
     * setStates on the fragment it was created for; the list may be null.
     */
    class StatesRequestListener(fragment: OperationPopupFragment) : OverContentRequestListener<OperationPopupFragment>(fragment) {
        override fun setBundle(bundle: Bundle) {
            val states = bundle.getParcelableArrayList<State>("json/getPaymentHistory")
            fragment.setStates(states)
        }
    }
}
