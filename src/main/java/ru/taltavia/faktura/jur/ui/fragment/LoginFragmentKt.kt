/*
 * A login screen that checks the two input fields, handles a stored bank selection that belongs to
 * a different user, saves the login and passes the credentials to LoginViewModel. onViewCreated
 * must run before login() can be called, because it assigns both EditText fields. It also fills in
 * the last saved login, sets up the optional bottom actions from resource flags, and collects
 * loginData while the view is STARTED. A successful result applies the session and hands control
 * to MainActivity. An error with code -99 clears the instance id and retries.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.regex.Pattern
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.datamanager.Session
import ru.taltavia.faktura.jur.map.GoogleMapFragment
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.LoginInfo
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.NavigationHelper
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.utils.ActionUtils
import ru.taltavia.faktura.jur.utils.clearRandom
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.hideKeyboard
import ru.taltavia.faktura.jur.viewmodel.LoginViewModel
import ru.taltavia.faktura.network.exception.CustomRequestException

class LoginFragmentKt : BaseFragmentKt() {
    val viewModel: LoginViewModel by viewModels()
    lateinit var loginView: EditText
    lateinit var passwordView: EditText

    /**
     * confirmationInfo is null for a plain sign-in; onConfirm supplies it when the same login is
     * repeated with confirmation data.
     */
    fun login(confirmationInfo: StringBuilder? = null) {
        val login = loginView.text.toString()
        val password = passwordView.text

        // -1 means no error. For example, an empty login with a filled password gives
        // login_alert_hint, and both fields empty gives no_login_and_password.
        val errorMessageRes = when {
            login.isEmpty() && password.isEmpty() -> R.string.no_login_and_password
            login.isEmpty() -> R.string.login_alert_hint
            password.isEmpty() -> R.string.password_alert_hint
            else -> -1
        }

        // On a validation error only the dialog is shown; the keyboard, prefs and view model are
        // left untouched.
        if (errorMessageRes != -1) {
            SimpleDialogFragment.createBuilder(this)
                .apply { mMessageId = errorMessageRes }
                .show()
            return
        }

        activity?.hideKeyboard()

        // Saved bank selection is reset when the login (without the "f2b-" prefix) differs from the stored one
        val isAnotherUser = Session.getInstanceId()?.takeIf { it.isNotEmpty() } == null ||
                !(Pattern.compile("f2b-").matcher(login).replaceFirst("")
                        .equals(
                            FakturaApp.getPrefs().getString("fragment_login", "")
                                ?.replaceFirst("f2b-", ""),
                            ignoreCase = true
                        ))
        // A missing or empty instance id always counts as another user. Otherwise the first "f2b-"
        // is removed from both logins and they are compared ignoring case: typed "IVAN" and stored
        // "f2b-ivan" match. The removal is case-sensitive, so "F2B-ivan" keeps its prefix and does
        // not match.
        if (isAnotherUser) {
            FakturaApp.getPrefs().edit()
                .remove("selected_gro_id")
                .remove("selected_bank_id")
                .apply()
        }

        // The save must come after the comparison above, which reads the previous value of
        // "fragment_login".
        FakturaApp.getPrefs().edit {
            putString(
                "fragment_login", login
            )
        }
        viewModel.login(login, password, isAnotherUser, confirmationInfo)
    }

    /**
     * This re-enters login() with the confirmation data, so validation and the user check run
     * again on the current field contents.
     */
    override fun onConfirm(info: StringBuilder?) {
        login(info)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)

        // The icon_logo resource flag decides whether the logo or the bank name is shown, never
        // both.
        if (resources.getBoolean(R.bool.icon_logo)) {
            view.findViewById<View>(R.id.logo).visibility = View.VISIBLE
            view.findViewById<View>(R.id.bank_name).visibility = View.GONE
        } else {
            view.findViewById<View>(R.id.logo).visibility = View.GONE
            view.findViewById<View>(R.id.bank_name).visibility = View.VISIBLE
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loginView = view.findViewById(R.id.login)
        passwordView = view.findViewById(R.id.password)

        // The saved login is only filled in on a fresh start, so a recreated view keeps whatever
        // the user had typed.
        if (savedInstanceState == null) {
            val lastLogin = FakturaApp.getPrefs().getString("fragment_login", "")
            if (!lastLogin.isNullOrEmpty()) {
                loginView.setText(lastLogin)
                val actionKey = arguments?.getString("action_key")
                // Focus moves to the password only when there is no action_key or the action is
                // "create_payment".
                if (actionKey == null || actionKey == "create_payment") {
                    passwordView.requestFocus()
                }
            }
        }

        InsetUtils.applyInsets(view, true, true, true)

        NavigationHelper.openShortcut(this)

        if ("dev" == "prod") {
            view.findViewById<View>(R.id.menu_testing).setOnClickListener {
                innerClick(TestFragment())
            }
        }
        view.findViewById<View>(R.id.action_currency_bg).also { currencyView ->
            if (resources.getBoolean(R.bool.show_courses)) {
                currencyView.setOnClickListener {
                    popupClick(
                        CoursesFragment.newInstance(
                            "ContactsPopup",
                            false
                        )
                    )
                }
            } else {
                currencyView.visibility = View.GONE
                // The view is also removed from the Group, because the Group's visibility is set
                // below and would otherwise show the hidden action again.
                view.findViewById<Group>(R.id.bottom_actions).removeView(currencyView)
            }
        }
        view.findViewById<View>(R.id.action_map_bg).also { mapView ->
            if (resources.getBoolean(R.bool.show_map)) {
                mapView.setOnClickListener {
                    innerClick(GoogleMapFragment.newInstance())
                }
            } else {
                mapView.visibility = View.GONE
                view.findViewById<Group>(R.id.bottom_actions).removeView(mapView)
            }
        }
        view.findViewById<View>(R.id.action_contacts_bg).setOnClickListener {
            popupClick(ContactsFragment.newPopupInstance())
        }
        // hasBanksInfo controls both the bottom actions and the swipe transition. The cast
        // requires the root of fragment_login to be a MotionLayout.
        view.findViewById<Group>(R.id.bottom_actions).visibility =
            if (BanksHelper.hasBanksInfo()) View.VISIBLE else View.GONE
        (view as MotionLayout).getTransition(R.id.swipe).setEnable(BanksHelper.hasBanksInfo())

        view.findViewById<View>(R.id.forgot_password_link).setOnClickListener {
            // An empty recovery URL opens the static recovery fragment; otherwise the web view
            // version opens.
            val url = FakturaApp.getContext().getString(R.string.password_recovery_url)
            if (url.isNullOrEmpty()) {
                innerClick(RecoverLoginFragment().apply {
                    setPageNameExtra("restore-password-static-page", null)
                })
            } else {
                innerClick(RestorePasswordWebViewFragment().apply {
                    setPageNameExtra("restore-password-webview-page", null)
                })
            }
        }

        val registrationUrl = getString(R.string.registration_url)
        view.findViewById<View>(R.id.registration).apply {
            // The registration link is hidden when registration_url is empty.
            isVisible = registrationUrl.isNotEmpty()
            setOnClickListener {
                ActionUtils.actionView(activity, registrationUrl)
            }
        }

        view.findViewById<View>(R.id.sign_in).setOnClickListener {
            login()
        }

        passwordView.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login()
            }
            // Returning false leaves the editor action unconsumed, so default IME handling still
            // runs.
            false
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // flowWithLifecycle stops collecting below STARTED and starts again when the view
            // returns, so results are not handled while the view is in the background.
            viewModel.loginData.data.flowWithLifecycle(
                viewLifecycleOwner.lifecycle,
                Lifecycle.State.STARTED
            ).collect {
                when (it) {
                    is DataResult.Success -> {
                        // This assumes a successful result always carries a LoginInfo and that the
                        // host activity is a MainActivity; anything else throws a
                        // ClassCastException.
                        val loginInfo = it.data as LoginInfo
                        passwordView.clearRandom()
                        Session.apply(loginInfo.session)
                        (activity as MainActivity).onLogin(
                            loginInfo, SetPinFragmentKt.isShowSetPin()
                        )
                    }

                    is DataResult.Error -> {
                        val e = it.exception
                        // Errors that are not a CustomRequestException with code -99 go to the
                        // base error handler with the view model's confirmation info.
                        if (!(e is CustomRequestException && e.errorCode == -99)) {
                            onBaseError(e, viewModel.confirmationInfo)
                        } else {
                            Session.clearInstanceId()
                            // This retry calls login() without confirmation info and reads the
                            // current field values again.
                            login()
                        }
                    }

                    else -> {}
                }
            }
        }

        // The view model's progress flag shows and hides the progress dialog for the lifetime of
        // the view.
        viewModel.isProgressVisible.observe(viewLifecycleOwner, Observer {
            setProgressDialog(it)
        })
    }
}
