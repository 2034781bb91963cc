/*
 * Unlocks the app with a four-digit PIN or a biometric prompt, and offers rates, map and contacts
 * actions before login. Digit taps fill the PinCodeBlock, and a complete PIN goes to the view
 * model's loginByPin. Results come back through the loginData flow and are handled only while the
 * view is started: success applies the session and hands off to MainActivity, while an error flips
 * the block back. The biometric path decrypts the saved PIN and submits it the same way. The view
 * model flags isBiometricHidden and needToResetBiometric carry state between the prompt callbacks,
 * the lifecycle hooks and the result handler.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import javax.crypto.Cipher
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.datamanager.BiometricModule
import ru.taltavia.faktura.jur.datamanager.BiometricUiHelper
import ru.taltavia.faktura.jur.datamanager.NeedToResetBiometricException
import ru.taltavia.faktura.jur.datamanager.Session
import ru.taltavia.faktura.jur.map.GoogleMapFragment
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.NavigationHelper
import ru.taltavia.faktura.jur.ui.activity.BaseActivity
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.dialog.ISimpleDialogListener
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.ui.view.PinCodeBlock
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.viewmodel.LoginByPinViewModel
import ru.taltavia.faktura.network.exception.CustomRequestException

/**
 * Needs viewModel, biometricModule and biometricUiHelper together: the helper's callbacks read and
 * write the view model flags and call back into the module.
 */
class PinFragmentKt : BaseFragmentKt() {
    private val viewModel: LoginByPinViewModel by viewModels()
    /**
     * Per-fragment instance holding the cipher state that getCryptoObject, resetCipher, encryptPin
     * and getSavedPin operate on.
     */
    private val biometricModule = BiometricModule()
    private lateinit var pinCodeBlock: PinCodeBlock
    private lateinit var fingerprintView: View
    /**
     * Created in onViewCreated, so showBiometricPrompt must not run before the view exists.
     */
    private lateinit var biometricUiHelper: BiometricUiHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_pincode, container, false)

    override fun onHiddenChanged(hidden: Boolean) {
        // The comparison with false excludes both true and null, so the prompt reappears only when
        // it has not been hidden or dismissed.
        if (!hidden && viewModel.isBiometricHidden.value == false) showBiometricPrompt()
    }

    override fun onResume() = super.onResume().also {
        // return@also only leaves the lambda; super.onResume has already run, and the automatic
        // prompt is skipped when a shortcut was opened.
        if (NavigationHelper.openShortcut(this)) return@also
        if (!isHidden && viewModel.isBiometricHidden.value == false) showBiometricPrompt()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = super
        .onViewCreated(view, savedInstanceState).also {
            InsetUtils.applyInsets(view, true, true, true)
            if ("dev" == "prod") {
                view.findViewById<View>(R.id.menu_testing).setOnClickListener {
                    innerClick(TestFragment())
                }
            }

            val actionRatesView = view.findViewById<View>(R.id.action_currency_bg)
            // When the flag is false, the view is also removed from the Group so the visibility
            // set on bottom_actions below cannot show it again.
            val showCourses = resources.getBoolean(R.bool.show_courses)
            if (showCourses) {
                actionRatesView.setOnClickListener {
                    innerClick(
                        CoursesFragment.newInstance("ContactsPopup", false)
                    )
                }
            } else {
                actionRatesView.visibility = View.GONE
                (view.findViewById<View>(R.id.bottom_actions) as Group).removeView(actionRatesView)
            }

            val actionOfficesView = view.findViewById<View>(R.id.action_map_bg)
            val showMap = resources.getBoolean(R.bool.show_map)
            if (showMap) {
                actionOfficesView.setOnClickListener {
                    innerClick(
                        GoogleMapFragment
                            .newInstance()
                    )
                }
            } else {
                actionOfficesView.visibility = View.GONE
                (view.findViewById<View>(R.id.bottom_actions) as Group).removeView(actionOfficesView)
            }

            view.findViewById<View>(R.id.action_contacts_bg).setOnClickListener {
                innerClick(ContactsFragment.newPopupInstance())
            }

            // The swipe transition below uses the same check, so the bottom panel can be neither
            // seen nor swiped to without bank info.
            view.findViewById<View>(R.id.bottom_actions).visibility = if (BanksHelper.hasBanksInfo()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            val motionLayout = view as MotionLayout
            val transition = motionLayout.getTransition(R.id.swipe)
            transition.setEnabled(BanksHelper.hasBanksInfo())

            pinCodeBlock = view.findViewById(R.id.pin_text_block)
            pinCodeBlock.setTransparent()

            // Stays in its layout visibility unless a PIN is saved and biometrics are available,
            // so the button only offers a usable prompt.
            fingerprintView = view.findViewById<View>(R.id.fingerprint).apply {
                if (BiometricModule.hasSavedPin() && BiometricModule.available(this@PinFragmentKt.context)) {
                    visibility = View.VISIBLE
                    setOnClickListener { showBiometricPrompt() }
                }
            }

            biometricUiHelper = BiometricUiHelper(object : BiometricUiHelper.Callback {
                override fun onAuthenticated() {
                    // Makes the next showBiometricPrompt reset the cipher before building a new
                    // crypto object.
                    biometricUiHelper.isAuthenticationSucceeded = true
                    viewModel.isBiometricHidden.value = true
                    // Re-enrolment branch: this prompt was opened in ENCRYPT_MODE after a
                    // successful manual PIN login. The PIN still in the block is encrypted and
                    // saved, the digits are cleared, the outcome is toasted and the first page is
                    // shown.
                    if (viewModel.needToResetBiometric.value == true) {
                        viewModel.needToResetBiometric.value = false
                        biometricUiHelper.isAuthenticationSucceeded = true
                        val success = biometricModule.encryptPin(pinCodeBlock.pin.toString())
                        pinCodeBlock.flip()
                        (activity as BaseActivity?)?.let {
                            pinCodeBlock.clearAllDigits()
                            Toast.makeText(
                                it,
                                if (success) R.string.fingerprint_success else R.string.fingerprint_not_success,
                                Toast.LENGTH_LONG
                            ).show()
                            it.loggedAndShowFirstPage()
                        }
                    } else {
                        // Normal branch: a null or empty decrypted PIN means the saved PIN cannot
                        // be used, so the fingerprint button is hidden. Otherwise the decrypted
                        // PIN is submitted exactly like a typed one.
                        val savedPin = biometricModule.getSavedPin()
                        if (savedPin.isNullOrEmpty()) {
                            activity?.let {
                                SimpleDialogFragment.createBuilder(it)
                                    .setMessage(R.string.fingerprint_error_on_decrpyt)
                                    .show()
                            }
                            fingerprintView.visibility = View.GONE
                        } else {
                            viewModel.loginByPin(savedPin)
                        }
                    }
                }

                override fun onSkipped(skippedSuccessfully: Boolean, needToResetPin: Boolean) {
                    // In the re-enrolment flow, skipping still finishes the login, just without
                    // saving the PIN for biometrics.
                    if (viewModel.needToResetBiometric.value == true) {
                        pinCodeBlock.flip()
                        (activity as MainActivity).loggedAndShowFirstPage()
                        viewModel.needToResetBiometric.value = false
                    } else {
                        // A true value stops onResume and onHiddenChanged from showing the prompt
                        // again.
                        viewModel.isBiometricHidden.value = skippedSuccessfully
                    }
                }
            })


            view.findViewById<View>(R.id.pin_code_cancel).setOnClickListener {
                // The button key matches the fragment result key registered at the end of
                // onViewCreated, so confirming leads to the PIN cancellation handler.
                SimpleDialogFragment.createBuilder(this@PinFragmentKt)
                    .setMessage(R.string.pin_code_cancel_text)
                    .setRequestCode(R.id.pin_code_cancel)
                    .setPositiveButtonText(R.string.text_continue)
                    .setButtonKey("pinCancellation")
                    .show()
            }
            // One handler serves all ten digit keys and uses the key's text as the digit. For
            // example, after taps on 1, 2, 3 and 4, next reaches 4 and the four digits are
            // submitted.
            val onDigitTextViewClicked = View.OnClickListener { v ->
                if (pinCodeBlock.enterDigit((v as TextView).text)) {
                    // Check that we have all the numbers
                    if (pinCodeBlock.next >= 4) {
                        // The pin is complete, try to log in with it
                        viewModel.loginByPin(pinCodeBlock.pin)
                    }
                }
            }
            view.findViewById<TextView>(R.id.digit_one).setOnClickListener(onDigitTextViewClicked)
            view.findViewById<TextView>(R.id.digit_two).setOnClickListener(onDigitTextViewClicked)
            view.findViewById<TextView>(R.id.digit_three).setOnClickListener(onDigitTextViewClicked)
            view.findViewById<TextView>(R.id.digit_four).setOnClickListener(onDigitTextViewClicked)
            view.findViewById<TextView>(R.id.digit_five).setOnClickListener(onDigitTextViewClicked)
            view.findViewById<TextView>(R.id.digit_six).setOnClickListener(onDigitTextViewClicked)
            view.findViewById<TextView>(R.id.digit_seven).setOnClickListener(onDigitTextViewClicked)
            view.findViewById<TextView>(R.id.digit_eight).setOnClickListener(onDigitTextViewClicked)
            view.findViewById<TextView>(R.id.digit_nine).setOnClickListener(onDigitTextViewClicked)
            view.findViewById<TextView>(R.id.digit_zero).setOnClickListener(onDigitTextViewClicked)

            // Removes only the most recently entered digit.
            view.findViewById<View>(R.id.backspace).setOnClickListener { pinCodeBlock.clearDigit() }

            // flowWithLifecycle stops collecting below STARTED and restarts it afterwards, so
            // results are not acted on while the view is stopped.
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.loginData.data
                    .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                    .collect { loginDataResult ->
                        if (loginDataResult is DataResult.Success) {
                            val loginData = loginDataResult.data
                            // The session is applied before branching, so both the re-enrolment
                            // path and the normal login path run with it.
                            Session.apply(loginData.session)
                            // loginInit prepares the login without navigating. Navigation happens
                            // later, from onAuthenticated or onSkipped, after the ENCRYPT_MODE
                            // prompt asks to enable the fingerprint.
                            if (viewModel.needToResetBiometric.value == true) {
                                (activity as MainActivity).loginInit(loginData)
                                if (BiometricModule.available(requireContext())) {
                                    val cryptoObject = biometricModule
                                        .getCryptoObject(Cipher.ENCRYPT_MODE)
                                    biometricUiHelper.showBiometricPrompt(
                                        cryptoObject,
                                        R.string.fingerprint_enable,
                                        this@PinFragmentKt,
                                        true
                                    )
                                }
                            } else {
                                // A normal login flips the block and lets MainActivity's onLogin
                                // take over.
                                pinCodeBlock.flip()
                                (activity as MainActivity).onLogin(loginData, null)
                            }
                        }
                        if (loginDataResult is DataResult.Error) {
                            val exception = loginDataResult.exception
                            pinCodeBlock.flip()
                            onBaseError(exception)
                            // Besides the shared error display, error code -98 also clears the
                            // stored PIN state and logs out.
                            if (exception is CustomRequestException && exception.errorCode == -98) {
                                resetToLoginFragment(activity as BaseActivity?)
                            }
                        }
                    }
            }

            // The progress dialog follows the view model's flag for the lifetime of the view.
            viewModel.isProgressVisible.observe(viewLifecycleOwner) { setProgressDialog(it) }

            val dialogFragmentListener: ISimpleDialogListener = object : ISimpleDialogListener {
                override fun onPositiveButtonClicked(requestCode: Int): Boolean {
                    if (requestCode == R.id.pin_code_cancel) {
                        // deletePin is launched in the activity's scope, so it is not cancelled
                        // when logout removes this fragment. resetToLoginFragment runs without
                        // waiting for it.
                        activity?.lifecycleScope?.launch { viewModel.deletePin() }
                        resetToLoginFragment(activity as BaseActivity?)
                        return true
                    }
                    return false
                }

                override fun onCancelButtonClicked(requestCode: Int) = false
            }
            // A positive result from the cancellation dialog is sent to the same handler, passing
            // the cancel request code so that the PIN deletion branch runs.
            parentFragmentManager.setFragmentResultListener(
                "pinCancellation",
                this
            ) { _, _ -> dialogFragmentListener.onPositiveButtonClicked(R.id.pin_code_cancel) }
        }

    /**
     * Shows the prompt only when a PIN is saved and biometrics are available. After an earlier
     * success, the cipher is reset first so a fresh crypto object is used. The prompt decrypts the
     * saved PIN, and its result arrives in onAuthenticated or onSkipped.
     */
    private fun showBiometricPrompt() {
        if (BiometricModule.hasSavedPin() && BiometricModule.available(context)) {
            if (biometricUiHelper.isAuthenticationSucceeded) {
                biometricModule.resetCipher()
            }
            try {
                biometricUiHelper.showBiometricPrompt(
                    biometricModule.getCryptoObject(Cipher.DECRYPT_MODE),
                    R.string.enter_app,
                    this,
                    false
                )
            } catch (ex: NeedToResetBiometricException) {
                // When the key can no longer be used, the user is told and the fingerprint button
                // is hidden. needToResetBiometric makes the next successful PIN login re-enrol
                // biometrics.
                activity?.let {
                    val errorDialogBuilder = SimpleDialogFragment.createBuilder(it)
                    errorDialogBuilder
                        .setMessage(R.string.fingerprint_fatal_error)
                        .show()
                }
                fingerprintView.visibility = View.GONE
                viewModel.needToResetBiometric.value = true
            }
        }
    }

    companion object {
        @JvmStatic
        fun resetToLoginFragment(activity: BaseActivity?) {
            FakturaApp.getPrefs().edit()
                .putBoolean("has_user_pin_code?", false)
                .apply()
            BiometricModule.clearSavedPin()
            activity?.onLogout(true, true, null)
        }
    }
}
