/*
 * Runs a one-time-code confirmation screen: it passes each entered code up to the parent fragment
 * manager as the "OTP_CODE" fragment result, and it takes back confirmation data, errors and codes
 * from push messages as the results "need_confirm", "confirm_error", "whole_message" and
 * "other_error". Incoming results are written into ConfirmViewModel's mutable fields, and the
 * observers set up in onViewCreated turn that view model's live data into titles, countdown, error
 * text, retry and push-code buttons and the progress indicator. The lateinit view fields are bound
 * in onViewCreated, so the dialog listener registered in onCreate relies on the view existing when
 * it fires. Sending a code turns progress on, and only an error result turns it off.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import ru.taltavia.faktura.jur.api.fcm.message.OtpMessage
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.dialog.ISimpleDialogListener
import ru.taltavia.faktura.jur.ui.view.OtpCodeView
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.requestFocusAndShowKeyboard
import ru.taltavia.faktura.jur.viewmodel.ConfirmViewModel
import java.util.Locale
import java.util.concurrent.TimeUnit

class ConfirmFragmentKt : BaseFragment() {
    lateinit var messageView: TextView
    lateinit var errorView: TextView
    lateinit var countdownView: TextView
    lateinit var otpCodeView: OtpCodeView
    lateinit var retryButton: View
    lateinit var otpFromPush: Button
    lateinit var progress: View
    private val viewModel: ConfirmViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentFragmentManager.setSimpleDialogResultListener(this, object : ISimpleDialogListener {
            override fun onCancelButtonClicked(requestCode: Int): Boolean {
                // Cancel passes an empty "cancel_request" result upward and returns false.
                parentFragmentManager.setFragmentResult("cancel_request", Bundle())
                return false
            }

            override fun onPositiveButtonClicked(requestCode: Int): Boolean {
                // Only request code 1 forces a new code to be fetched and reports the click as
                // handled; any other code returns false.
                if (requestCode == 1) {
                    otpCodeView.forceGetOtp(true)
                    return true
                }
                return false
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_reconfirmation, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Posting delays the focus request until the view is attached and laid out, and a hidden
        // fragment does not grab the keyboard.
        if (!isHidden) otpCodeView.post { otpCodeView.editText.requestFocusAndShowKeyboard() }
    }

    override fun onStop() {
        super.onStop()
        // A stop that is only a trip to the background keeps the pending code result; only removal
        // drops it.
        if (isRemoving) parentFragmentManager.clearFragmentResult("OTP_CODE")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A clickable root keeps taps from falling through to views underneath this screen.
        view.isClickable = true
        InsetUtils.applyTopAndBottomInset(view)
        val actionBarTitle = view.findViewById<TextView>(R.id.action_bar_title)
        val title = view.findViewById<TextView>(R.id.title)
        val operationTitle = view.findViewById<TextView>(R.id.info_title)
        val operationSubtitle = view.findViewById<TextView>(R.id.info)
        val usrMsg = view.findViewById<TextView>(R.id.extra_info)
        messageView = view.findViewById(R.id.message)
        errorView = view.findViewById(R.id.error)
        countdownView = view.findViewById(R.id.countdown)
        otpCodeView = view.findViewById(R.id.otp_code_view)
        retryButton = view.findViewById(R.id.btn_retry)
        otpFromPush = view.findViewById(R.id.set_otp_btn)
        otpFromPush.setOnClickListener {
            // Nothing happens while no push code is stored; otherwise the whole code is typed in
            // and the button hides.
            viewModel.pushOtp.value?.let {
                otpCodeView.editText.setText(it, 0, it.size)
                otpFromPush.isVisible = false
            }
        }
        progress = view.findViewById(R.id.progress)
        otpCodeView.setOnClickListener { otpCodeView.editText.requestFocusAndShowKeyboard() }
        retryButton.setOnClickListener {
            // Retry goes through setCode with a null code, so the parent gets a null "OTP_CODE"
            // value and progress turns on.
            setCode(null, false)
        }
        view.findViewById<View>(R.id.close).setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }
        parentFragmentManager.setFragmentResultListener("need_confirm", viewLifecycleOwner) { _, result ->
            viewModel.setConfirmationData(result)
        }
        parentFragmentManager.setFragmentResultListener("confirm_error", viewLifecycleOwner) { _, result ->
            with(viewModel) {
                // A missing or non-Throwable entry gives null, which then clears the error view
                // unless the code has expired.
                _errorText.value = (result.getSerializable("confirm_error") as? Throwable)?.message
                _isProgressVisible.value = false
            }
        }
        parentFragmentManager.setFragmentResultListener("whole_message", viewLifecycleOwner) { _, result ->
            with(viewModel) {
                otpMessage =
                    result.getParcelable<OtpMessage>("whole_message")
                otpMessage?.let { otpMsg ->
                    if (otpMsg.reqRef.toString() == confirmData.value?.reqRef) {
                        _pushOtp.value = otpMessage?.otp
                    }
                }
            }
        }
        parentFragmentManager.setFragmentResultListener("other_error", viewLifecycleOwner) { _, _ -> viewModel._isProgressVisible.value = false }
        // Text that is null or empty hides the view instead of leaving a blank gap.
        fun setTextAndVisibility(view: TextView, text: String?) {
            view.text = text
            view.isVisible = !text.isNullOrEmpty()
        }
        with(viewModel) {
            confirmData.observe(viewLifecycleOwner) { confirmation ->
                title.text = confirmation?.getConfirmTitle(context)
                setTextAndVisibility(actionBarTitle, confirmation?.getActionTitle(context))
                setTextAndVisibility(operationTitle, confirmation?.getConfirmInfoTitle(context))
                setTextAndVisibility(operationSubtitle, confirmation?.getConfirmInfo(context))
                // Extra info appears only when it is non-null and extraTitle is not -1, and it is
                // formatted into the extraTitle string resource.
                val usrMsgString = confirmation?.extraInfo?.takeIf { confirmation.extraTitle != -1 }?.let {
                    context?.getString(confirmation.extraTitle, confirmation.extraInfo)
                }
                setTextAndVisibility(usrMsg, usrMsgString)
            }
            message.observe(viewLifecycleOwner) {
                messageView.text = it ?: getString(R.string.reconfirmation_common)
            }
            expired.observe(viewLifecycleOwner) { expired ->
                if (expired) {
                    setTextAndVisibility(errorView, getString(R.string.otp_expired))
                }
            }
            timerLeftMillis.observe(viewLifecycleOwner) { left ->
                fun Long.toTimeString(): String {
                    val m = TimeUnit.MILLISECONDS.toMinutes(this)
                    // Seconds are what is left after whole minutes, e.g. 125000 ms gives m = 2 and
                    // s = 125 - 120 = 5, shown as "02:05".
                    val s = TimeUnit.MILLISECONDS.toSeconds(this) - TimeUnit.MINUTES.toSeconds(m)
                    return String.format(Locale.ENGLISH, "%02d:%02d", m, s)
                }
                // Zero or a negative value hides the countdown.
                if (left > 0L) {
                    countdownView.text = getString(R.string.retry_message, left.toTimeString())
                    countdownView.isVisible = true
                } else {
                    countdownView.isVisible = false
                }
            }
            canRetry.observe(viewLifecycleOwner) {
                retryButton.isVisible = it
            }
            otpLength.observe(viewLifecycleOwner) {
                // Each new length rebuilds the code view and its listener, so a finished entry
                // always reaches setCode.
                otpCodeView.setupCodeView(it, object : OtpCodeView.OtpCodeListener {
                    override fun onCodeEntered(code: CharArray?, isSmsCodeSource: Boolean) {
                        setCode(code, isSmsCodeSource)
                    }
                })
                otpCodeView.editText.requestFocusAndShowKeyboard()
            }
            errorText.observe(viewLifecycleOwner) {
                // An empty error leaves the expiry message in place once the code has expired, and
                // clears the error view otherwise.
                if (it.isNullOrEmpty()) {
                    if (expired.value != true) {
                        setTextAndVisibility(errorView, it)
                    }
                } else {
                    setTextAndVisibility(errorView, it)
                    // mark every entered digit as erroneous before clearing the code
                    for (i in 0 until otpCodeView.digitsLayout.childCount) {
                        OtpCodeView.setDigitViewState(otpCodeView.digitsLayout.getChildAt(i), 2)
                    }
                    // The 200 ms delay keeps the error marking visible briefly before the digits
                    // are wiped and focus comes back for a new try.
                    otpCodeView.postDelayed({
                        otpCodeView.clear()
                        otpCodeView.editText.requestFocusAndShowKeyboard()
                    }, 200)
                }
            }
            pushOtp.observe(viewLifecycleOwner) {
                // Copying into a builder makes the format string show the digits rather than the
                // array's identity; a null code gives an empty text.
                val buffer = StringBuilder().also { sb ->
                    it?.let { chars -> sb.append(chars) }
                }
                otpFromPush.text = getString(R.string.notifications_set_from_push, buffer)
                otpFromPush.visibility = if (it == null || it.isEmpty()) View.GONE else View.VISIBLE
            }
            isProgressVisible.observe(viewLifecycleOwner) {
                progress.isVisible = it
            }
        }
    }

    private fun setCode(code: CharArray?, isSmsCodeSource: Boolean) {
        // A null code stays null in the bundle; otherwise the characters go in as a StringBuilder,
        // which is a CharSequence.
        val buffer = code?.let { chars ->
            StringBuilder().also { buffer -> buffer.append(chars) }
        }
        parentFragmentManager.setFragmentResult(
            "OTP_CODE",
            bundleOf(
                Pair("OTP_CODE", buffer),
                Pair("force_send_verified_request", isSmsCodeSource)
            )
        )
        // Progress stays on until a "confirm_error" or "other_error" result turns it off.
        viewModel._isProgressVisible.value = true
    }
}
