/*
 * Base fragment that sends `Request` objects through the `RequestManager` singleton and turns
 * their failures into retry dialogs, on-screen messages, an OTP confirmation flow, a
 * warning-by-warning flow or a logout. Every request sent is kept in `requestList`. Entries
 * flagged `returnWithError` are re-executed by the repeat button or by the positive button of the
 * retry dialog, which uses request code 1. `requestList`, `warningExceptionRequest` and
 * `confirmRequest` are saved in `onSaveInstanceState` and restored in `onCreate`, where each
 * restored `FragmentListener` is pointed back at this instance. Dialogs and the confirm fragment
 * report back through `parentFragmentManager` fragment results keyed by strings. `onCreate` must
 * run before any other member is used, because `mRequestManager` and `requestList` are `lateinit`.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import ru.taltavia.faktura.jur.api.network.RequestManager
import ru.taltavia.faktura.jur.api.network.Resource
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler
import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener
import ru.taltavia.faktura.jur.api.network.listener.FragmentListener
import ru.taltavia.faktura.jur.datamanager.BiometricModule
import ru.taltavia.faktura.jur.datamanager.Session
import ru.taltavia.faktura.jur.model.ConfirmationInfo
import ru.taltavia.faktura.jur.model.Warning
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.BaseActivity
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.dialog.ISimpleDialogListener
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.ui.dialog.WarningDialogFragment
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.network.AbstractSession
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.request.Request

abstract class DataDroidFragment : BaseFragment(), ISimpleDialogListener, AbstractSession.AvailableHost {

    /**
     * Set in onCreate from RequestManager.getInstance(); any use before onCreate throws because it
     * is lateinit.
     */
    private lateinit var mRequestManager: RequestManager

    /**
     * Filled by error code 5 in showCustomErrorDialog; onNextClicked shows and removes entries
     * from the front, one per call. Not written to the saved instance state, unlike
     * warningExceptionRequest.
     */
    private var warnings: MutableList<Warning>? = null
    /**
     * Request that gathers each shown warning's params and finally sure=true before onNextClicked
     * sends it; saved and restored across recreation.
     */
    private var warningExceptionRequest: Request? = null

    /**
     * Every request accepted by sendRequest stays here after execution; entries with
     * returnWithError set are the ones retried. Only onCancelButtonClicked with code 1 removes an
     * entry.
     */
    lateinit var requestList: ArrayList<Request>

    /**
     * Запрос, ожидающий подтверждения
     */
    @JvmField
    var confirmRequest: Request? = null

    /**
     * Called before each execute or re-execute; does nothing while viewState is null.
     */
    protected open fun addProgress() {
        viewState?.setProgressAdd()
    }

    /**
     * Hides progress, then picks by code: -2 passes resource.exception to showCustomErrorDialog
     * with no request and showErrMethod 2, so the error may appear in the view state; -1 shows the
     * retry dialog with resource.message. Any other code only hides progress.
     */
    protected open fun <O> handleErrors(resource: Resource<O>) {
        viewState!!.progressHide()
        val errorCode = resource.code

        if (errorCode == -2) {
            // custom error
            showCustomErrorDialog(resource.exception, null, 2)
        } else if (errorCode == -1) {
            // HTTP, Network error
            showRequestErrorDialog(resource.message)
        }
    }

    /**
     * Re-executes only the first failed request whose listener type equals requestCode, clearing
     * its flag so hasFailedRequests no longer counts it; if none matches, nothing is sent and no
     * progress is added.
     */
    protected fun findFailedRequest(requestCode: Int) {
        for (request in requestList) {
            if (request.returnWithError) {
                val listener = request.listener
                if (listener != null && listener.type == requestCode) {
                    request.returnWithError = false
                    mRequestManager.execute(request)
                    addProgress()
                    break
                }
            }
        }
    }

    /**
     * showCustomErrorDialog and showRequestErrorDialog use this to route errors to the open
     * confirmation fragment.
     */
    fun hasConfirmFragment(): Boolean {
        return parentFragmentManager.findFragmentByTag("ConfirmFragmentKt") != null
    }

    protected open fun hasFailedRequests(): Boolean {
        for (r in requestList) {
            if (r.returnWithError) {
                return true
            }
        }
        return false
    }

    override fun availableWithoutSession(): Boolean {
        return false
    }

    /**
     * For code 1, drops the first failed request whose listener type is 1, so neither the repeat
     * button nor findFailedRequest retries it. The break is required because the for-each iterator
     * would throw on its next step after the list is changed. Returns true only for code 1.
     */
    override fun onCancelButtonClicked(requestCode: Int): Boolean {
        if (requestCode == 1) {
            for (request in requestList) {
                if (request.returnWithError) {
                    val listener = request.listener
                    if (listener != null && listener.type == requestCode) {
                        requestList.remove(request)
                        break
                    }
                }
            }
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRequestManager = RequestManager.getInstance()

        // No saved state means a fresh, empty list.
        if (savedInstanceState == null) {
            requestList = ArrayList()
        } else {
            val savedRequestList = savedInstanceState.getParcelableArrayList<Request>(SAVED_STATE_REQUEST_LIST)
            if (savedRequestList != null) {
                requestList = savedRequestList
                for (request in savedRequestList) {
                    // восстанавливаем фрагмент, из которого был послан запрос.
                    // в противном случае у восстановленного слушателя на запрос, фрагмент - null
                    val listener = request.listener
                    if (listener is FragmentListener<*>) {
                        (listener as FragmentListener<DataDroidFragment>).fragment = this
                    }
                }
            }

            // Both are null when the saved bundle lacks them, and confirmRequest is only written
            // when non-null.
            warningExceptionRequest = savedInstanceState.getParcelable(SAVED_CUSTOM_EXCEPTION_REQUEST)
            confirmRequest = savedInstanceState.getParcelable(CONFIRM_REQUEST)
        }

        // With this fragment as lifecycle owner, results are delivered only while it is started,
        // and the listener is dropped when it is destroyed.
        parentFragmentManager.setFragmentResultListener(
            "simpleDialogButtonClicked",
            this
        ) { _: String?, bundle: Bundle -> parseDialogResult(bundle) }

        parentFragmentManager.setFragmentResultListener(
            "warningDialogButtonClicked",
            this
        ) { _, bundle ->
            when (WarningDialogFragment.buttonFromResult(bundle)) {
                1 -> {
                    onNextClicked()
                }

                2 -> {
                    val uri = bundle.getString("uri")
                    if (!TextUtils.isEmpty(uri)) {
                        startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri)))
                    }
                }
            }
        }

        // A confirmation was pending before recreation, so the OTP and cancel listeners are
        // registered again.
        if (confirmRequest != null) {
            setConfirmResultListener()
        }
    }

    /**
     * Positive goes to the retry path and every other button to the cancel path, both with the
     * dialog's request code.
     */
    private fun parseDialogResult(bundle: Bundle) {
        if (SimpleDialogFragment.buttonFromResult(bundle) == SimpleDialogFragment.BUTTON_POSITIVE) {
            onPositiveButtonClicked(SimpleDialogFragment.requestCodeFromResult(bundle))
        } else {
            onCancelButtonClicked(SimpleDialogFragment.requestCodeFromResult(bundle))
        }
    }

    /**
     * Detaches each request's listener from the manager's synchronous listeners while paused; the
     * requests themselves stay in requestList.
     */
    override fun onPause() {
        super.onPause()
        for (request in requestList) {
            mRequestManager.removeSynchronousListener(request.listener)
        }
    }

    /**
     * Code 1 comes from the retry dialog built in showRequestErrorDialog.
     */
    override fun onPositiveButtonClicked(requestCode: Int): Boolean {
        if (requestCode == 1) {
            findFailedRequest(requestCode)
            return true
        }

        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(SAVED_CUSTOM_EXCEPTION_REQUEST, warningExceptionRequest)
        outState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST, requestList)
        if (viewState != null) {
            viewState!!.saveState(outState)
        }
        if (confirmRequest != null) {
            outState.putParcelable(CONFIRM_REQUEST, confirmRequest)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // block view from touches outside
        view.isClickable = true

        val vs = viewState
        // Retries every failed request regardless of listener type, then calls addProgress once
        // for all of them.
        if (vs != null && vs.repeatBtn != null) {
            vs.repeatBtn.setOnClickListener {
                for (request in requestList) {
                    if (request.returnWithError) {
                        request.returnWithError = false
                        mRequestManager.execute(request)
                    }
                }
                addProgress()
            }
        }
    }

    /**
     * Пытается отправить запрос
     *
     * @param request - запрос.
     */
    open fun sendRequest(request: Request?) {
        // A null request or one already in the list, compared by equals, is ignored: nothing is
        // executed and no progress is shown.
        if (request != null && !requestList.contains(request)) {
            addProgress()
            requestList.add(request)
            mRequestManager.execute(request)
        }
    }

    /**
     * When null, addProgress does nothing and showErrorInDialogOrViewState falls back to a dialog;
     * handleErrors requires it non-null.
     */
    abstract val viewState: ViewStateInterface?

    protected fun setConfirmResultListener() {
        // The OTP result arrives as a CharSequence cast to StringBuilder. With
        // force_send_verified_request set, it retries the failed type-1 request instead. Otherwise
        // it removes any existing verificationCode parameter so only one is present, appends the
        // new code and passes the request to sendRequest. The listener's fragment is reset first
        // so callbacks reach this instance.
        parentFragmentManager.setFragmentResultListener(RESULT_OTP_CODE, this) { _, bundle ->
            val code = bundle.getCharSequence(RESULT_OTP_CODE) as StringBuilder?
            val forceVerifiedRequest: Boolean =
                bundle.getBoolean("force_send_verified_request")

            confirmRequest?.let { request ->
                (request.listener as? FragmentListener<DataDroidFragment>)?.let { it.fragment = this@DataDroidFragment }

                if (forceVerifiedRequest) {
                    findFailedRequest(1)
                } else {
                    if (!TextUtils.isEmpty("verificationCode")) {
                        val iterator = request.parameters.iterator()
                        while (iterator.hasNext()) {
                            val parameter = iterator.next()
                            if ("verificationCode" == parameter.name) {
                                request.parameters.remove(parameter)
                                break
                            }
                        }
                    }
                    request.appendParameter("verificationCode", code?.toString())
                    sendRequest(request)
                }
            }
        }

        // Cancelling confirmation is treated like the cancel button of a retry dialog with code 1.
        parentFragmentManager.setFragmentResultListener(
            "cancel_request",
            this
        ) { _: String?, _: Bundle -> onCancelButtonClicked(1) }
    }

    /**
     * Shows the first warning, merges its params into the request and drops it. Once the list is
     * empty or null, it sends the request with sure=true. Example: two warnings means two clicks
     * show them, and a third click sends the request. Warnings that came without a request (a
     * load handled by handleErrors) are only shown, and nothing is sent.
     */
    protected open fun onNextClicked() {
        warnings?.takeIf { it.isNotEmpty() }?.also {
            Warning.showDialog(warnings!![0], this)
            val warningParams = warnings!![0].params
            for (key in warningParams.keys) {
                warningExceptionRequest?.appendParameter(key, warningParams[key])
            }
            warnings!!.removeAt(0)
        } ?: run {
            warningExceptionRequest?.appendParameter("sure", true.toString())
            sendRequest(warningExceptionRequest)
        }
    }

    /**
     * Показывает фрагмент подтверждения операции
     *
     * @param bundle
     */
    protected fun showConfirmFragment(bundle: Bundle) {
        // The bundle is published under "need_confirm" on every call. A new confirmation fragment
        // is created only when none is present, so repeated confirmation errors do not stack
        // fragments.
        parentFragmentManager.setFragmentResult("need_confirm", bundle)

        if (confirmRequest != null) {
            setConfirmResultListener()
        }

        if (parentFragmentManager.findFragmentByTag("ConfirmFragmentKt") == null) {
            val fragment = ConfirmFragmentKt()
            val info = bundle.getParcelable<ConfirmationInfo>("need_confirm")
            if (info != null) {
                fragment.setPageNameExtra("confirm-page", info?.analyticsName)
            } else {
                fragment.setPageNameExtra("confirm-page", null)
            }
            innerClick(fragment)
        }
    }

    /**
     * Hook for subclasses to suppress the confirmation screen; by default it is always shown.
     */
    protected open fun hasEnoughConfirmationInfo(bundle: Bundle): Boolean {
        return true
    }

    /**
     * Returns false when there is no activity or exception. Also returns false for code 1 without
     * a request or without a ConfirmationRequestListener. Otherwise returns true.
     */
    open fun showCustomErrorDialog(
        e: CustomRequestException?,
        warningExceptionRequest: Request?,
        showErrMethod: Int
    ): Boolean {
        if (activity == null || e == null) {
            return false
        }

        // While a confirmation fragment is open, codes -101 and 1 are forwarded to it as
        // "confirm_error" and handled no further. Other codes notify it with "other_error" and
        // then continue below.
        if (hasConfirmFragment()) {
            if (e.errorCode == -101 || e.errorCode == 1) {
                val bundle = Bundle()
                bundle.putSerializable("confirm_error", e)
                parentFragmentManager.setFragmentResult("confirm_error", bundle)
                return true
            } else {
                parentFragmentManager.setFragmentResult("other_error", Bundle())
            }
        }

        when (e.errorCode) {
            -99 -> {
                // Code -99 removes the saved "fragment_login" entry, clears the session instance
                // id, the PIN flag and the saved biometric PIN, then calls onLogout(true, true,
                // null).
                val prefs = FakturaApp.getPrefs()
                val ed = prefs.edit()
                ed.remove("fragment_login")
                ed.apply()

                // текущие сессии тоже сбрасываем, логинимся заново
                Session.clearInstanceId()
                val activity = activity as BaseActivity?
                FakturaApp.getPrefs().edit().putBoolean("has_user_pin_code?", false).apply()
                BiometricModule.clearSavedPin()
                if (activity != null) {
                    activity.onLogout(true, true, null)
                }

                return true
            }

            // требуется подтверждение операции
            1 -> {
                // Code 1 stores the request as confirmRequest before checking its listener;
                // without a ConfirmationRequestListener it returns false. reqRef is taken from
                // reqId, and info!! throws if the listener has no confirmationInfo.
                val b = Bundle()
                this.confirmRequest = warningExceptionRequest
                val listener = warningExceptionRequest?.listener as ConfirmationRequestListener<*>? ?: return false
                val info = listener.confirmationInfo
                info!!.reqRef = warningExceptionRequest.reqId.toString()
                b.putParcelable("need_confirm", info)
                b.putSerializable("confirm_error", e)
                if (hasEnoughConfirmationInfo(b)) {
                    showConfirmFragment(b)
                }
                return true
            }

            5 -> {
                // Code 5 starts the warning sequence; a missing or empty list shows a generic
                // server error instead.
                this.warnings = e.details.getParcelableArrayList<Warning>("warnings")
                if (warnings == null || warnings!!.isEmpty()) {
                    // Если по какой-то причине null приходит - кидаем стандартную ошибку.
                    SimpleDialogFragment.createBuilder(this)
                        .setMessage(R.string.server_error_no_code)
                        .show()
                } else {
                    this.warningExceptionRequest = warningExceptionRequest
                    onNextClicked()
                }
                return true
            }

            // Codes 3 and -103 both log out; -103 also passes the exception message and needs the
            // activity to be a MainActivity.
            3 -> {
                (activity as BaseActivity)
                    .onLogout(true, false, null)
                return true
            }

            -103 -> {
                (activity as MainActivity)
                    .onLogout(true, false, e.message)
                return true
            }

            -102 -> {
                // -102 shows the server message as is, while other codes get their text from
                // ErrorHandler.
                showErrorInDialogOrViewState(this, viewState, showErrMethod, e.message)
                return true
            }

            else -> {
                val errorText = ErrorHandler.getTextError(context, e.errorCode, e.message)
                showErrorInDialogOrViewState(this, viewState, showErrMethod, errorText)
                return true
            }
        }
    }

    /**
     * Запускает диалог oшибки
     */
    open fun showRequestErrorDialog(errMessage: String?) {
        // Request code 1 links the retry button to onPositiveButtonClicked(1), which leads to
        // findFailedRequest(1).
        if (activity == null) return
        SimpleDialogFragment.createBuilder(this)
            .setPositiveButtonText(R.string.button_retry)
            .setRequestCode(1)
            .setMessage(errMessage)
            .show()

        if (hasConfirmFragment()) parentFragmentManager.setFragmentResult(
                "other_error",
                Bundle()
            )
    }

    companion object {
        const val RESULT_OTP_CODE: String = "OTP_CODE"

        private const val SAVED_STATE_REQUEST_LIST = "saved_state_request_list"
        private const val SAVED_CUSTOM_EXCEPTION_REQUEST = "saved_custom_exception_request"
        private const val CONFIRM_REQUEST = "confirmRequest"

        @JvmStatic
        fun showErrorInDialogOrViewState(
            fragment: Fragment,
            vsi: ViewStateInterface?,
            type: Int,
            mMessage: String?
        ) {
            // Only type 2 with a ViewState shows the message on screen; any other case, including
            // a null vsi, shows a dialog.
            if (type == 2 && vsi is ViewState) { // 2 - не очень-то и значимая константа, добавим её в ViewState
                val vs = vsi
                // показываем ошибку прямо на экране
                if (vs.empty?.visibility == View.VISIBLE && vs.repeatBtn?.visibility != View.VISIBLE) {
                    // чтобы не скрывало другие сообщения, сделаем более сложную дополнялку
                    val textView = vs.emptyText
                    if (textView != null && !TextUtils.isEmpty(mMessage)) {
                        val str = textView.text.toString()
                        if (TextUtils.isEmpty(str)) {
                            textView.text = mMessage
                        } else if (str != mMessage) {
                            textView.text = String.format("%s\n\n%s", str, mMessage)
                        }
                    }
                } else {
                    // Otherwise the text is replaced and setEmptyShowWithoutText(View.GONE,
                    // View.VISIBLE) is called.
                    val textView = vs.emptyText
                    textView?.text = mMessage

                    vs.setEmptyShowWithoutText(View.GONE, View.VISIBLE)
                }
            } else {
                SimpleDialogFragment.createBuilder(fragment)
                    .setMessage(mMessage)
                    .show()
            }
        }
    }
}
