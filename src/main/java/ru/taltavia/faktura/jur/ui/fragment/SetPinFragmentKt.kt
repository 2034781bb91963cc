/*
 * Runs the screen where a user creates a PIN, or confirms an existing one before fingerprint login
 * is enabled, either inside settings or as a step of the login flow. Each digit tap goes into a
 * PinCodeBlock, and once four digits are entered the PIN is handed to SetPinViewModel for setting
 * or verifying. The view model answers through two channels: setState, which changes the hint
 * text, and resultData, which reports success or error. On success, a fingerprint prompt is shown
 * through BiometricUiHelper when the view model has a crypto object; otherwise the screen finishes
 * straight away. The two mode flags are read from the arguments when the view model is first
 * created, so they must be set through newInstance beforehand.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.datamanager.BiometricUiHelper
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.BackInterface
import ru.taltavia.faktura.jur.ui.activity.BaseActivity
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.ui.view.PinCodeBlock
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.UiUtils
import ru.taltavia.faktura.jur.viewmodel.SetPinViewModel

class SetPinFragmentKt : BaseFragmentKt(), BackInterface {

    /**
     * The factory reads the flags lazily, on the first access to viewModel. If arguments are
     * missing, both flags default to false, which gives login-flow PIN setup.
     */
    val viewModel by viewModels<SetPinViewModel> {
        val settingsMode = arguments?.getBoolean(SETTINGS_MODE) ?: false
        val verifyMode = arguments?.getBoolean(VERIFY_MODE) ?: false
        SetPinViewModel.ViewModelFactory(settingsMode, verifyMode)
    }

    /**
     * Skips PIN setup and moves on into the app. Writing turn_on_pin_code as false makes
     * isShowSetPin return null on later checks, so this screen is not offered again.
     */
    fun continueLogin() {
        if (activity != null) {
            (activity as MainActivity).loggedAndShowFirstPage()
            FakturaApp.getPrefs().edit {
                putBoolean("turn_on_pin_code", false)
            }
            Toast.makeText(activity, R.string.pin_code_skip_toast, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * In settings mode, returning false leaves back handling to the host. In the login flow, back
     * counts as a skip, and returning true marks the event as consumed.
     */
    override fun customBackBehaviour(): Boolean {
        if (viewModel.settingsMode) {
            return false
        } else {
            continueLogin()
            return true
        }
    }

    /**
     * Assigned in onViewCreated before any listener or callback that uses it is registered.
     */
    private lateinit var pinCodeBlock: PinCodeBlock

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pincode_set, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        InsetUtils.applyTopInset(toolbar)
        InsetUtils.applyBottomInset(view, true)

        pinCodeBlock = view.findViewById(R.id.pin_text_block)
        val pinHint = view.findViewById<TextView>(R.id.pin_text_hint)
        val pinWarning = view.findViewById<TextView>(R.id.pin_text_warning)

        // Settings mode gets accent and theme colours. The login flow instead shows a close icon
        // and a cancel button that skips setup the same way back does.
        if (viewModel.settingsMode) {
            toolbar.setBackgroundColor(UiUtils.ACCENT_COLOR)
            view.setBackgroundResource(R.color.fr_bg)
            pinWarning.setTextColor(UiUtils.SECONDARY_TEXT)
            pinHint.setTextColor(UiUtils.PRIMARY_TEXT)
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_close)
            pinCodeBlock.setTransparent()
            val pinCancel = view.findViewById<View>(R.id.pin_code_cancel)
            pinCancel.visibility = View.VISIBLE
            pinCancel.setOnClickListener { continueLogin() }
        }

        if (viewModel.verifyMode) {
            toolbar.setTitle(R.string.fingerprint_enable)
            pinWarning.setText(R.string.fingerprint_enter_pin)
        }

        // Must be assigned before the resultData collector starts, because the Success branch
        // calls showBiometricPrompt on it.
        biometricUiHelper = BiometricUiHelper(object : BiometricUiHelper.Callback {
            override fun onAuthenticated() {
                // The PIN is encrypted only after fingerprint authentication succeeds. The toast
                // reports whether encryption worked, and then the screen either returns to
                // settings or enters the app.
                biometricUiHelper.isAuthenticationSucceeded = true
                val encrypted = viewModel.encryptPin()
                val activity: BaseActivity? = activity as BaseActivity?
                if (activity != null) {
                    pinCodeBlock.clearAllDigits()
                    Toast.makeText(activity,
                        if (encrypted) R.string.fingerprint_success else R.string.fingerprint_not_success,
                        Toast.LENGTH_LONG)
                        .show()

                    if (viewModel.settingsMode) {
                        activity.onBackPressed()
                    } else {
                        activity.loggedAndShowFirstPage()
                    }
                }
            }

            // In settings mode, skipping always shows a toast and goes back. In the login flow,
            // the app opens only when encrypted is true; otherwise the screen stays where it is.
            override fun onSkipped(needShowToast: Boolean, encrypted: Boolean) {
                if (viewModel.settingsMode) {
                    Toast.makeText(activity,
                        if (needShowToast) R.string.fingerprint_skip_toast else R.string.fingerprint_not_success,
                        Toast.LENGTH_LONG).show()
                    activity?.onBackPressed()
                } else {
                    if (encrypted) {
                        (activity as? MainActivity)?.loggedAndShowFirstPage()
                    }
                }
            }
        })

        //number buttons
        val digitListener = View.OnClickListener { v ->
            val enteredDigit = (v as TextView).text
            // Nothing happens unless enterDigit accepts the digit. next is then the digit count,
            // so the fourth accepted tap makes it 4 and submits pin. The activity check stops
            // submission after the fragment is detached.
            if (pinCodeBlock.enterDigit(enteredDigit)) {
                val digits = pinCodeBlock.next
                val activity: FragmentActivity? = activity
                if (digits >= 4 && activity != null) {
                    if (viewModel.verifyMode) {
                        viewModel.verifyPin(pinCodeBlock.pin)
                    } else {
                        viewModel.setPin(pinCodeBlock.pin)
                    }
                }
            }
        }
        view.findViewById<TextView>(R.id.digit_one).setOnClickListener(digitListener)
        view.findViewById<TextView>(R.id.digit_two).setOnClickListener(digitListener)
        view.findViewById<TextView>(R.id.digit_three).setOnClickListener(digitListener)
        view.findViewById<TextView>(R.id.digit_four).setOnClickListener(digitListener)
        view.findViewById<TextView>(R.id.digit_five).setOnClickListener(digitListener)
        view.findViewById<TextView>(R.id.digit_six).setOnClickListener(digitListener)
        view.findViewById<TextView>(R.id.digit_seven).setOnClickListener(digitListener)
        view.findViewById<TextView>(R.id.digit_eight).setOnClickListener(digitListener)
        view.findViewById<TextView>(R.id.digit_nine).setOnClickListener(digitListener)
        view.findViewById<TextView>(R.id.digit_zero).setOnClickListener(digitListener)

        view.findViewById<View>(R.id.backspace).setOnClickListener { pinCodeBlock.clearDigit() }

        // The emitted values are string resource ids that serve both as state codes and as the
        // hint text. The repeat state calls flip on the block. The wrong state resets the hint to
        // the set prompt, calls flip and shows the message in a dialog.
        viewModel.setState.observe(viewLifecycleOwner) { integer ->
            when (integer) {
                R.string.pin_code_hint_enter,
                R.string.pin_code_hint_enter_set -> pinHint.setText(integer)
                R.string.pin_code_hint_enter_repeat -> {
                    pinHint.setText(integer)
                    pinCodeBlock.flip()
                }
                R.string.pin_code_hint_enter_wrong -> {
                    pinHint.setText(R.string.pin_code_hint_enter_set)
                    pinCodeBlock.flip()
                    SimpleDialogFragment.createBuilder(this)
                        .setMessage(integer)
                        .show()
                }
            }
        }

        // Collection runs only while the view is at least STARTED, so a result that arrives in the
        // background is handled once the screen is visible again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.resultData.data.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect {
                    when (it) {
                        is DataResult.Success -> {
                            Toast.makeText(context, R.string.pin_code_success, Toast.LENGTH_LONG).show()
                            val cryptoObject = viewModel.cryptoObject
                            // Thanks to the && short-circuit, the prompt is requested only when a
                            // crypto object exists. fingerPrintShow is false if there is no object
                            // or if showBiometricPrompt returns false. The last argument is true
                            // only outside verify mode.
                            val fingerPrintShow = cryptoObject != null &&
                                    biometricUiHelper.showBiometricPrompt(viewModel.cryptoObject,
                                        R.string.fingerprint_enable, this@SetPinFragmentKt,
                                        !viewModel.verifyMode)
                            // With no prompt shown, the flow ends here. The same settings/login
                            // split as in the biometric callback decides between going back and
                            // opening the first page.
                            if (!fingerPrintShow) {
                                pinCodeBlock.clearAllDigits()
                                val mainActivity = activity as? MainActivity
                                if (viewModel.settingsMode) {
                                    mainActivity?.onBackPressed()
                                } else {
                                    mainActivity?.loggedAndShowFirstPage()
                                }
                            }
                        }
                        is DataResult.Error -> {
                            // After the error is passed to the shared base handler, the block is
                            // flipped.
                            onBaseError(it.exception)
                            pinCodeBlock.flip()
                        }
                        else -> {}
                    }
                }
        }
        // Mirrors the view model's progress flag into the base fragment's progress dialog.
        viewModel.isProgressVisible.observe(viewLifecycleOwner) { isVisible: Boolean -> setProgressDialog(isVisible) }
    }

    companion object {

        /**
         * Both preference reads fall back to defaults when the key is absent. On a fresh install,
         * isPinCodeOn is true and isUserPincode is false, so a login-flow instance is returned.
         * After continueLogin stores false, or once a user PIN is recorded, the result is null.
         */
        fun isShowSetPin(): SetPinFragmentKt? {
            val isPinCodeOn = FakturaApp.getPrefs().getBoolean("turn_on_pin_code", true)
            val isUserPincode = FakturaApp.getPrefs().getBoolean("has_user_pin_code?", false)
            return if (isPinCodeOn && !isUserPincode) {
                newInstance(false, false)
            } else {
                null
            }
        }

        const val SETTINGS_MODE = "settings_mode"
        const val VERIFY_MODE = "verify_mode"

        /**
         * Puts both flags into the arguments, which the viewModels factory reads later, and tags
         * the page name used by the base fragment.
         */
        fun newInstance(settingsMode: Boolean, verifyMode: Boolean): SetPinFragmentKt {
            val fragment = SetPinFragmentKt()
            fragment.arguments = bundleOf(SETTINGS_MODE to settingsMode,
                VERIFY_MODE to verifyMode)
            fragment.setPageNameExtra("set-pin-page", null)

            return fragment
        }
    }

    /**
     * Set in onViewCreated. It is read from the biometric callback and from the Success branch of
     * the result collector.
     */
    lateinit var biometricUiHelper: BiometricUiHelper

}
