/*
 * Drives a password-change screen. Each edit of the three password fields is passed to the view
 * model's validate, and observed LiveData toggle the match and mismatch indicators, the button's
 * enabled state and a progress dialog. The change request's outcome arrives on the loginData flow.
 * Success clears the fields, leaves the screen and logs the user in. An error with code 5 and
 * server warnings queues those warnings in the view model, and they are shown one dialog at a time
 * through the dialogWarning flow. Pressing the dialog's button 1 calls onNextClicked, which shows
 * the next warning and retries the change once the queue is empty.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import java.util.Locale
import ru.taltavia.faktura.jur.datamanager.Session
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.WarningKt
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.ui.dialog.WarningDialogFragment
import ru.taltavia.faktura.jur.utils.ActionUtils
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.clearRandom
import ru.taltavia.faktura.jur.utils.hideKeyboard
import ru.taltavia.faktura.jur.viewmodel.ChangePasswordViewModel
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.utils.CoreApp

class ChangePasswordFragmentKt : BaseFragmentKt() {

    /**
     * Created through viewModels(), so the view model is scoped to this fragment and keeps the
     * warning queue and collected parameters across view recreation.
     */
    val viewModel: ChangePasswordViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    /**
     * Left empty: this screen does nothing on confirm.
     */
    override fun onConfirm(builder: StringBuilder?) {}

    /**
     * Advances the server-warning queue held in the view model. For example, with two queued
     * warnings, the first call shows warning one. A dialog press of button 1 shows warning two.
     * The third call finds the queue empty and resends the change request.
     */
    fun onNextClicked() {
        if (viewModel.warnings.isNotEmpty()) {
            // Removing the head before showing it means each warning is shown once and the queue
            // shrinks to empty.
            val warning = viewModel.warnings.removeAt(0)
            viewModel.nextWarning(warning)
            if (!warning.params.isNullOrEmpty()) {
                for (param in warning.params!!) {
                    // Parameter values accumulate across all shown warnings, and a repeated name
                    // overwrites the earlier value.
                    viewModel.warningParameters[param.name] = param.value
                }
            }
        } else {
            // Passes true, unlike the change button's plain call, so the view model can tell a
            // retry after warnings from a first attempt.
            viewModel.changePassword(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)

        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // The toolbar is padded by the top inset, and the root and content views by the bottom
        // inset.
        InsetUtils.applyTopInset(toolbar)

        InsetUtils.applyBottomInset(view, true)
        InsetUtils.applyBottomInset(view.findViewById(R.id.content))

        val oldPassword = view.findViewById<EditText>(R.id.old_password)
        val newPassword = view.findViewById<EditText>(R.id.new_password)
        val repeatPassword = view.findViewById<EditText>(R.id.re_enter_new_password)

        oldPassword.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Each watcher passes only its own field by name, so one validate method serves
                // all three inputs.
                viewModel.validate(oldPasswordInput = editable)
            }

        })
        newPassword.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                viewModel.validate(newPasswordInput = editable)
            }

        })
        repeatPassword.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                viewModel.validate(repeatPasswordInput = editable)
            }

        })
        // The listener returns false, so after hiding the keyboard on the send action the default
        // editor handling still runs and nothing is submitted from here.
        repeatPassword.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                activity?.let { hideKeyboard(it) }
            }
            false
        }


        view.findViewById<View>(R.id.recommendations).setOnClickListener {
            // The isAdded check stops the dialog builder from running when the fragment is no
            // longer attached.
            if (isAdded) {
                SimpleDialogFragment.createBuilder(this)
                        .setTitle(R.string.recommendations_title)
                        .setMessage(getString(R.string.recommendations_text, "%", "<"))
                        .setNegativeButtonText(R.string.positive)
                        .show()
            }
        }

        val positiveResult = view.findViewById<View>(R.id.positive_result)
        val negativeResult = view.findViewById<View>(R.id.negative_result)
        val button = view.findViewById<Button>(R.id.change_password)
        // A plain press sends the first attempt. Whether the button can be pressed is driven by
        // isButtonEnabled below.
        button.setOnClickListener { viewModel.changePassword() }

        viewModel.isPasswordsMatch.observe(viewLifecycleOwner) {
            positiveResult.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.isPasswordsWrong.observe(viewLifecycleOwner) {
            negativeResult.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.isButtonEnabled.observe(viewLifecycleOwner) {
            button.isEnabled = it
        }

        val fragment = this
        // repeatOnLifecycle cancels both collectors when the view drops below STARTED and restarts
        // them when it returns, so no dialogs or navigation happen while the screen is stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.loginData.data.collect {
                        if (it is DataResult.Success) {
                            // The password fields are cleared before the screen is popped.
                            clearRandom(oldPassword)
                            clearRandom(newPassword)
                            clearRandom(repeatPassword)
                            Toast.makeText(context, R.string.change_success, Toast.LENGTH_LONG).show()
                            parentFragmentManager.popBackStack()
                            // The new session is applied before MainActivity's onLogin receives
                            // the login data and the set-PIN flag.
                            Session.apply(it.data.session)
                            (activity as MainActivity).onLogin(it.data, SetPinFragmentKt.isShowSetPin())
                        }
                        if (it is DataResult.Error) {
                            val exception = it.exception
                            if (exception is CustomRequestException) {
                                // Only error code 5 is read for warnings. They come as a
                                // parcelable list under "warnings" in the exception details. A
                                // code 5 without warnings gets a generic server-error dialog.
                                // Other codes and non-request exceptions go to onBaseError.
                                if (exception.errorCode == 5) {
                                    val details = exception.details
                                    val warnings = details.getParcelableArrayList<WarningKt>("warnings")
                                    if (!warnings.isNullOrEmpty()) {
                                        viewModel.warnings = warnings
                                        // Storing the list then calling onNextClicked shows the
                                        // first warning right away.
                                        onNextClicked()
                                    } else {
                                        SimpleDialogFragment.createBuilder(fragment)
                                                .setMessage(R.string.server_error_no_code)
                                                .show()
                                    }
                                } else {
                                    onBaseError(exception, null)
                                }
                            } else {
                                onBaseError(exception, null)
                            }
                        }
                    }
                }
                launch {
                    // One dialog is built per emitted warning with request code 2. Its buttons
                    // come from the warning's own button list.
                    viewModel.dialogWarning.data.collect { warning: WarningKt ->
                        val builder = WarningDialogFragment.WarningDialogBuilder(CoreApp.getAppContext(),
                                fragment.fragmentManager,
                                WarningDialogFragment::class.java)
                                .setRequestCode(2)
                        // warnings with this code carry their own text
                        if (warning.code == -101) {
                            builder.setMessage(warning.message)
                        } else {
                            builder.setMessage(R.string.server_warning_no_code)
                        }
                        for (button in warning.buttons) {
                            // The label defaults to cancel. Titles are upper-cased before
                            // matching, so "continue" also selects the continue label, and an
                            // unknown title keeps the cancel label.
                            @StringRes var id = R.string.server_warning_button_title_cancel
                            if (!TextUtils.isEmpty(button.title)) {
                                when (button.title.uppercase(Locale.getDefault())) {
                                    "REFUSE" -> id = R.string.server_warning_button_title_refuse
                                    "CONTINUE" -> id = R.string.server_warning_button_title_continue
                                    "CONFIRM" -> id = R.string.server_warning_button_title_confirm
                                    "BACK" -> id = R.string.server_warning_button_title_back
                                }
                            }
                            // An empty button type becomes "CANCEL" and, like any type other than
                            // VIEW or PROCEED, is placed on the negative button. VIEW goes on the
                            // neutral button and carries the warning's uri.
                            val type = if (TextUtils.isEmpty(button.type)) "CANCEL" else button.type
                            when (type) {
                                "VIEW" -> builder.setNeutralButtonTextId(id).setUri(button.uri)
                                "PROCEED" -> builder.setPositiveButtonTextId(id)
                                else -> builder.setNegativeButtonTextId(id)
                            }
                        }
                        builder.show()
                    }
                }
            }
        }

        // The progress dialog follows the view model's isProgressVisible state.
        viewModel.isProgressVisible.observe(viewLifecycleOwner) {
            setProgressDialog(it)
        }

        // Handles presses in the warning dialog. Button 1 advances the warning queue, button 2
        // opens the "uri" string from the result bundle, and any other value is ignored.
        parentFragmentManager.setFragmentResultListener("warningDialogButtonClicked", this) { _, bundle ->
            when (WarningDialogFragment.buttonFromResult(bundle)) {
                1 -> {
                    onNextClicked()
                }
                2 -> {
                    val url = bundle.getString("uri")
                    ActionUtils.actionView(activity, url)
                }
            }
        }

    }
}
