/*
 * Gives fragments shared helpers: a tag-based progress dialog, a hook for an OTP code delivered as
 * a fragment result, and one place to handle request errors by their error code. onBaseError sends
 * plain exceptions to a dialog callback. For CustomRequestException it picks a logout, a
 * credential wipe, a password-change screen, a confirmation screen or a message dialog. The
 * confirmation flow runs through parentFragmentManager results "need_confirm" and "confirm_error",
 * so an already open ConfirmFragmentKt gets later errors instead of a second copy opening.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import ru.taltavia.faktura.jur.appMessage
import ru.taltavia.faktura.jur.datamanager.BiometricModule
import ru.taltavia.faktura.jur.datamanager.Session
import ru.taltavia.faktura.jur.model.ConfirmationInfo
import ru.taltavia.faktura.jur.ui.activity.BaseActivity
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.dialog.ProgressDialogFragment
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.network.exception.CustomRequestException

abstract class BaseFragmentKt : BaseFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A clickable root consumes touches, so they do not fall through to views underneath.
        view.isClickable = true
        // The ktx extension registers on parentFragmentManager; a value that is not a
        // StringBuilder becomes null.
        setFragmentResultListener("OTP_CODE") { _, result ->
            val code = result.getCharSequence("OTP_CODE") as? StringBuilder
            onConfirm(code)
        }
    }

    /**
     * Does nothing by default; subclasses override it to use the code.
     */
    open fun onConfirm(code: StringBuilder?) {

    }

    /**
     * Only "show while absent" adds and only "hide while present" removes; other calls commit
     * nothing, so repeated calls are harmless. Synchronous commits let the next findFragmentByTag
     * see the change at once.
     */
    fun setProgressDialog(show: Boolean) {
        val progressDialogFragment = childFragmentManager.findFragmentByTag("progress")
        childFragmentManager.beginTransaction().apply {
            if (progressDialogFragment == null && show) {
                add(ProgressDialogFragment(), "progress")
                commitNowAllowingStateLoss()
            } else if (progressDialogFragment != null && !show) {
                remove(progressDialogFragment)
                commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * Built per call so the lambda captures this fragment for the builder and context.
     */
    private fun showErrorDialog(): (Throwable) -> Unit = {
        SimpleDialogFragment.createBuilder(this)
                .setMessage(it.appMessage(requireContext()))
                .show()
    }

    fun onBaseError(
            error: Throwable,
            confirmInfo: ConfirmationInfo? = null,

            showError: (error: Throwable) -> Unit = showErrorDialog()
    ) {
        // Any error other than CustomRequestException goes straight to showError and no code
        // dispatch happens.
        if (error !is CustomRequestException)
            return showError(error)
        // Decides below whether to open a confirmation screen or forward the error to the one
        // already shown.
        val isActiveConfirmationFragment = parentFragmentManager
                .findFragmentByTag(ConfirmFragmentKt::class.simpleName) != null
        when (error.errorCode) {
            -103, 3 -> {
                (activity as? MainActivity)?.onLogout(true, false, error.message)
            }

            -99 -> {
                // Forget the saved login and PIN, then log out
                FakturaApp.getPrefs().edit {
                    remove("fragment_login")
                }
                Session.clearInstanceId()
                val baseActivity = activity as BaseActivity?
                FakturaApp.getPrefs().edit {
                    putBoolean("has_user_pin_code?", false)
                }
                BiometricModule.clearSavedPin()
                baseActivity?.onLogout(true, true, null)

            }

            -102 -> {
                SimpleDialogFragment.createBuilder(this)
                        .setMessage(error.message)
                        .show()
            }

            9 -> {
                (activity as? MainActivity)?.apply {
                    ChangePasswordFragmentKt().also {
                        it.setPageNameExtra("security-password-reset-page", null)
                        // Pops the current top entry first, so the password screen replaces it
                        // rather than stacking above it.
                        supportFragmentManager.popBackStackImmediate()
                        addToBackStack(it, null)
                    }
                }
            }

            1 -> {
                // The result is posted even when a confirmation screen is already open, so that
                // screen gets the new info and error; a new screen is only created when none
                // exists.
                val bundle = bundleOf(
                        "need_confirm" to confirmInfo,
                        "confirm_error" to error
                ).also {
                    parentFragmentManager.setFragmentResult("need_confirm", it)
                }
                if (!isActiveConfirmationFragment) {
                    ConfirmFragmentKt().apply {
                        setPageNameExtra(
                                "confirm-page",
                                bundle.getParcelable<ConfirmationInfo>("need_confirm")?.analyticsName
                        )
                    }.also {
                        innerClick(it)
                    }
                }
            }

            -98 -> {
                error.run {
                    // Inside run, message is error.message.
                    SimpleDialogFragment.createBuilder(this@BaseFragmentKt)
                            .setMessage(message)
                            .show()
                }
            }

            else -> {
                // With a confirmation screen open, other errors go to it as a result instead of a
                // dialog here.
                if (!isActiveConfirmationFragment) {
                    showError(error)
                } else {
                    bundleOf("confirm_error" to error)
                            .also {
                                parentFragmentManager.setFragmentResult("confirm_error", it)
                            }
                }
            }
        }
    }

}
