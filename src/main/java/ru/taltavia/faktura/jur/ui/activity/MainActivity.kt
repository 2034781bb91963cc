/*
 * Hosts the app's single content frame and drives fragment navigation, the hand-off after login,
 * logout cleanup and Play in-app updates. onCreate either builds the first screen from a launcher
 * or shortcut intent, or, after recreation, restores session flags, cookies and BanksHelper data
 * that onSaveInstanceState wrote under the same keys. Fragments are swapped into
 * R.id.content_frame through onNavigationItemSelected and onNavigationFragmentSelected, and each
 * change records a dump of fragment states for crash reports. Update progress, local broadcasts
 * and document picker results reach fragments and view models through fragment results, local
 * broadcasts and DownloadFileViewModel.
 */
package ru.taltavia.faktura.jur.ui.activity

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.TargetFragmentUsageViolation
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.tasks.TaskExecutors
import com.google.gson.Gson
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.profile.Attribute
import com.yandex.metrica.profile.UserProfile
import java.net.CookieHandler
import java.net.CookieManager
import java.net.URI
import java.util.regex.Pattern
import ru.taltavia.faktura.jur.api.db.LocationDbHelper
import ru.taltavia.faktura.jur.api.network.RequestManager
import ru.taltavia.faktura.jur.api.network.request.ObjectsLocationUpdate
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.datamanager.PaymentDraftStorage
import ru.taltavia.faktura.jur.map.MapSearchFragment
import ru.taltavia.faktura.jur.model.Bank
import ru.taltavia.faktura.jur.model.LoginInfo
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.NavigationHelper
import ru.taltavia.faktura.jur.ui.OnLogoutAction
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.ui.dialog.UpdateDialogFragment
import ru.taltavia.faktura.jur.ui.fragment.TestFragment
import ru.taltavia.faktura.jur.ui.fragment.WelcomeFragment
import ru.taltavia.faktura.jur.utils.Analytics
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.NotificationSystemStatus
import ru.taltavia.faktura.jur.utils.checkApiAvailability
import ru.taltavia.faktura.jur.viewmodel.DownloadFileViewModel
import ru.taltavia.faktura.jur.viewmodel.InnCheckViewModel
import ru.taltavia.faktura.jur.viewmodel.WhiteAccountStatusViewModelKt
import ru.taltavia.faktura.network.AbstractSession
import ru.taltavia.faktura.network.ParcelableCookie
import ru.taltavia.faktura.network.exception.ConnectionException
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.exception.DataException
import ru.taltavia.faktura.network.request.Request
import ru.taltavia.faktura.network.service.RequestService
import ru.taltavia.faktura.jur.api.network.request.LogoutRequest
import ru.taltavia.faktura.utils.FakturaLog

class MainActivity : BaseActivity() {

    @JvmField
    var shortcut: String? = null
    /**
     * Kept so that onDestroy can remove the same listener instance that onCreate added.
     */
    var onBackStackChangedListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Created in onCreate; onDestroy records an exception instead of throwing when it is still
     * null.
     */
    var appUpdateManager: AppUpdateManager? = null

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    val receiver: UpdateReceiver = UpdateReceiver()

    lateinit var whiteAccountStatusViewModel: WhiteAccountStatusViewModelKt

    /**
     * Set in onCreate. downloadFileLauncher passes it the chosen URI, and onLogout clears its url
     * and fileName.
     */
    lateinit var downloadFileViewModel: DownloadFileViewModel

    /**
     * Registered in onCreate, because registerForActivityResult must be called before the activity
     * is started. A returned URI is rebroadcast locally.
     */
    lateinit var createDocumentLauncher: ActivityResultLauncher<Intent>

    lateinit var downloadFileLauncher: ActivityResultLauncher<Intent>

    /**
     * Forwards each Play install state to fragments as the "UPDATE_STATUS" fragment result, for
     * any fragment listening on that key. For example, 3 MB of 10 MB downloaded arrives as
     * DOWNLOAD_PROGRESS 3145728 and DOWNLOAD_MAX 10485760. It is registered in onCreate and
     * unregistered on "UPDATE_COMPLETE" and in onDestroy.
     */
    val listener = InstallStateUpdatedListener { state ->
        val installState: Int = state.installStatus()
        val bytesDownloaded: Long = state.bytesDownloaded()
        val totalBytesToDownload: Long = state.totalBytesToDownload()
        supportFragmentManager
                .setFragmentResult(
                        "UPDATE_STATUS",
                        Bundle().apply {
                            putInt("UPDATE_STATUS", installState)
                            putLong("DOWNLOAD_PROGRESS", bytesDownloaded)
                            putLong("DOWNLOAD_MAX", totalBytesToDownload)
                        },
                )
    }

    /**
     * Sets the preference "org_" + id to false for each organization, so id 42 writes "org_42" =
     * false. Nothing is written when organizations is null. loggedAndShowFirstPage calls this
     * after each login.
     */
    fun clearAccountPackagesWarningShowInfo() {
        BanksHelper.instance.organizations?.forEach { bank ->
            FakturaApp.getPrefs().edit().putBoolean("org_" + bank.id, false).apply()
        }
    }

    /**
     * Builds one line per attached fragment, such as "DashboardFragment: isVisible = true,
     * isHidden = false, isResumed = true". The result is stored as "fragments_state" in crash and
     * error reports after back stack changes and navigation commits.
     */
    fun fragmentsToString(): String {
        val fragments = supportFragmentManager.fragments
        val out = StringBuilder()
        for (fragment in fragments) {
            out.append(fragment::class.java.simpleName).append(":")
                    .append(" isVisible = ")
                    .append(fragment.isVisible)
                    .append(", isHidden = ")
                    .append(fragment.isHidden)
                    .append(", isResumed = ")
                    .append(fragment.isResumed)
                    .append("\n")
        }
        return out.toString()
    }

    /**
     * Runs after a successful login. It clears the whole back stack, replaces the content with the
     * initial fragment for the current shortcut and login state, and stacks a WelcomeFragment over
     * it under "welcome_tag". onFirstPageLoaded later finds that fragment and animates it out.
     */
    override fun loggedAndShowFirstPage() {
        Analytics.logEvent(FirebaseAnalytics.Event.LOGIN, null)
        isLogged = AbstractSession.logged()
        val fragment = NavigationHelper.getFragmentById(NavigationHelper.getInitialFragmentId(shortcut, AbstractSession.logged()), false, shortcut)
        if (fragment != null) {
            val fragmentManager = supportFragmentManager
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so Back cannot return to
            // pre-login screens.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            val transaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.fade_in_fast, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            transaction.replace(R.id.content_frame, fragment, fragment::class.java.simpleName)
            // add rather than replace keeps the first page underneath, where it can load while the
            // welcome screen covers it.
            transaction.add(R.id.content_frame, WelcomeFragment(), "welcome_tag")
            transaction.commit()
            Analytics.logPageEvent(fragment)
            // Drops any result still stored under "welcome_tag" before the new WelcomeFragment can
            // receive it.
            fragmentManager.clearFragmentResult("welcome_tag")
        }
        // The return value is ignored; the call only makes sure the draft storage exists for the
        // new session, after onLogout set it to null.
        PaymentDraftStorage.getInstance()
        // whiteAccountStatusViewModel is assigned in onCreate, so this method must not run before
        // onCreate has completed.
        whiteAccountStatusViewModel.loadScores()
        clearAccountPackagesWarningShowInfo()
        val innCheckViewModel = ViewModelProvider(this)[InnCheckViewModel::class.java]
        innCheckViewModel.clearResult();
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            APP_UPDATE_REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    Analytics.logEvent("update_start", null)
                    UpdateDialogFragment.showDialog(supportFragmentManager)
                } else {
                    Analytics.logEvent("update_cancel", null)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //     Activiti создастся только в случае если запускается с лаунчера или
        //     приходим из шортката для веб-ссылки
        if (isActivityNotCreated() && !isShortcutIntent(intent)) {
            Analytics.recordException(RuntimeException("Activity was brought to front and not created"))
            return
        }

        // Each back stack change writes the current fragment dump to Crashlytics and the Yandex
        // Metrica error environment, so crash reports show which screens were open.
        onBackStackChangedListener = FragmentManager.OnBackStackChangedListener {
            val info = fragmentsToString()
            FirebaseCrashlytics.getInstance().setCustomKey("fragments_state", info)
            YandexMetrica.putErrorEnvironmentValue("fragments_state", info)
        }
        supportFragmentManager.addOnBackStackChangedListener(onBackStackChangedListener!!)

        // BanksHelper is rebuilt only when its static instance is null, for example after the
        // process was restarted.
        if (BanksHelper.instance == null) {
            BanksHelper.instance = BanksHelper()
            // Восстанавливаем при необходимости LoginInfo из настроек
            val json = FakturaApp.getPrefs().getString("saved_nif_li", null)
            if (!TextUtils.isEmpty(json)) {
                val loginInfo = Gson().fromJson(json, LoginInfo::class.java)
                BanksHelper.instance.banks = loginInfo.banks
            }
            // Single-bank builds with no restored banks get one Bank built from string resources.
            // Phones, notes and emails are split on ";" or ",", so "a;b,c" gives three entries.
            if (BanksHelper.instance.banks.isNullOrEmpty() && BanksHelper.isSingleBank()) {
                val ctx = FakturaApp.getContext()
                val name = ctx.getString(R.string.single_bank_name)
                val bic = ctx.getString(R.string.single_bank_bic)
                val phones = Pattern.compile("[;,]").split(ctx.getString(R.string.single_bank_phone)).asList()
                val noteBefore = Pattern.compile("[;,]").split(ctx.getString(R.string.single_bank_note)).asList()
                val emails = Pattern.compile("[;,]").split(ctx.getString(R.string.single_bank_emails)).asList()
                val singleBank = Bank(name, bic, true, phones, noteBefore, emails)
                // The list can still be null at this point, so it is created before the single
                // bank is added.
                if (BanksHelper.instance.banks == null) {
                    BanksHelper.instance.banks = ArrayList()
                }
                BanksHelper.instance.banks!!.add(singleBank)
            }
        }
        TestFragment.setSelectedUrl(this)

        // A null bundle means a fresh start. A non-null bundle means recreation and takes the
        // restore branch below.
        if (savedInstanceState == null) {
            // the location DB is usable only when it has the supported version
            var db: SQLiteDatabase? = null
            // With CREATE_IF_NECESSARY, a missing file yields a new database whose version is not
            // 20 instead of throwing. An SQLiteException counts as unusable. The finally block
            // closes the handle whether the version check returned or threw.
            val locationDbExists = try {
                val database = SQLiteDatabase.openDatabase(LocationDbHelper.DB_PATH, null, SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.CREATE_IF_NECESSARY)
                db = database
                database.version == 20
            } catch (e: SQLiteException) {
                FakturaLog.w(LocationDbHelper.LOG_TAG, e.message)
                false
            } finally {
                db?.close()
            }
            // Without a usable database, the stored update date and max version are removed, so
            // checkNeedRequest below does not read markers for a database that is absent or has
            // another version.
            if (!locationDbExists) {
                FakturaApp.getPrefs().edit()
                        .remove("LAST_UPDATE_DATE_OF_LOCATION_DB")
                        .remove("MAX_DB_VERSION_OF_LOCATION_DB")
                        .apply()
            }
            ObjectsLocationUpdate.checkNeedRequest(FakturaApp.getPrefs(), RequestManager.getInstance())
            val intent = intent
            if (intent != null) {
                // A shortcut intent with ACTION_VIEW and data takes its name from the last path
                // segment; a path ending in /payments gives "payments". Any other action leaves
                // shortcut null.
                if (isShortcutIntent(intent)) {
                    val uri = intent.data
                    shortcut = if (uri != null && Intent.ACTION_VIEW == intent.action) uri.lastPathSegment else null
                } else {
                    // Other intents go to onNewIntent, so an "n_p" intent that launched the
                    // activity still shows its message dialog.
                    onNewIntent(intent)
                }
            }

            // Opens the first fragment. It reads shortcut, so it must run after shortcut has been
            // parsed above.
            onNavigationItemSelected(NavigationHelper.getInitialFragmentId(shortcut, AbstractSession.logged()))
        } else {
            // Restores the session values and cookies that onSaveInstanceState wrote under the
            // same keys. This is skipped when there is no session instance.
            AbstractSession.instance?.let {
                it.expirationTime = savedInstanceState.getLong("session_expiration")
                it.logged = savedInstanceState.getBoolean("session_logged")
                it.timeout = savedInstanceState.getInt("session_timeout")

                val cookies = savedInstanceState.getParcelableArrayList<ParcelableCookie>("session_cookies")
                val cookieManager = CookieHandler.getDefault()
                // Cookies are put back only when the default handler is a java.net.CookieManager,
                // and all of them go under the Request.baseUrl URI they were read from.
                if (cookieManager is CookieManager && cookies != null) {
                    val cookieStore = cookieManager.cookieStore
                    val uri = URI.create(Request.baseUrl)
                    for (cookie in cookies) {
                        cookieStore.add(uri, cookie.cookie)
                    }
                }
            }

            // These fields are overwritten from the bundle, which also replaces any single-bank
            // list built earlier in this method.
            if (BanksHelper.instance != null) {
                BanksHelper.instance.banks = savedInstanceState.getParcelableArrayList("banks")
                BanksHelper.instance.organizations = savedInstanceState.getParcelableArrayList("organizations")
                BanksHelper.instance.bankClient = savedInstanceState.getParcelable("bankClient")
                BanksHelper.instance.user = savedInstanceState.getParcelable("user")
                BanksHelper.instance.appSettings = savedInstanceState.getParcelable("appSettings")
            }
            PaymentDraftStorage.getInstance()
        }
        window.setBackgroundDrawable(null)
        // The receiver gets only local broadcasts whose action is "p_c_d"; CATEGORY_DEFAULT is
        // added to the filter as well.
        val filter = IntentFilter("p_c_d")
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        // The view models are looked up after both branches above, so nothing earlier in onCreate
        // may use them.
        whiteAccountStatusViewModel = ViewModelProvider(this).get(WhiteAccountStatusViewModelKt::class.java)
        downloadFileViewModel = ViewModelProvider(this)[DownloadFileViewModel::class.java]
        // The install listener is registered before update info is requested, so progress from a
        // flow started here reaches fragments.
        appUpdateManager = AppUpdateManagerFactory.create(this).apply {
            registerListener(listener)

            appUpdateInfo.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { info ->
                if (info.updateAvailability() == 2) {
                    // A flow starts only when availability equals 2 and type 0 is allowed, and at
                    // most once per START_UPDATE_INTERVAL. A missing "LAST_UPDATE_START" reads as
                    // 0, so the first check passes.
                    if (info.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(0))) {
                        val lastStart = FakturaApp.getPrefs().getLong("LAST_UPDATE_START", 0)
                        val currentTime = System.currentTimeMillis()
                        // Example: with lastStart = T and currentTime = T + START_UPDATE_INTERVAL
                        // + 1, T < T + 1 holds and the flow starts. At exactly one interval after
                        // T, the check fails.
                        val now = lastStart < currentTime - UpdateDialogFragment.START_UPDATE_INTERVAL
                        if (now) {
                            // The start time is saved before the flow is launched, so a launch
                            // that throws still counts toward the interval.
                            FakturaApp.getPrefs().edit().putLong("LAST_UPDATE_START", currentTime).apply()
                        }
                        if (now) {
                            try {
                                // The result of the flow comes back in onActivityResult under
                                // APP_UPDATE_REQUEST_CODE.
                                appUpdateManager!!.startUpdateFlowForResult(
                                        info,
                                        0,
                                        this@MainActivity,
                                        APP_UPDATE_REQUEST_CODE,
                                )
                            } catch (e: IntentSender.SendIntentException) {
                                Analytics.recordException(e)
                            }
                        }
                    }
                }
            }
        }

        // When a fragment posts "UPDATE_COMPLETE", completeUpdate installs the downloaded update
        // and the progress listener is removed. With this activity as lifecycle owner, the result
        // is delivered only while the activity is at least started.
        supportFragmentManager
                .setFragmentResultListener(
                        "UPDATE_COMPLETE",
                        this,
                ) { requestKey: String, _: Bundle? ->
                    if ("UPDATE_COMPLETE" == requestKey) {
                        appUpdateManager!!.completeUpdate()
                        appUpdateManager!!.unregisterListener(listener)
                        Analytics.logEvent("update_complete", null)
                    }
                }

        // A successful result carrying a URI is rebroadcast locally as "c_d_a" with extra "uri". A
        // cancelled result or missing data sends nothing.
        createDocumentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                it.data?.data?.let { uri ->
                    val intent = Intent("c_d_a")
                    intent.putExtra("uri", uri)
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                }
            }
        }

        // The chosen URI goes to downloadFileViewModel, which keeps url and fileName until
        // onLogout clears them.
        downloadFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                it.data?.data?.let { uri ->
                    downloadFileViewModel.downloadFile(uri)
                }
            }
        }

        // Fragment strict mode: violations go to the listener,
        // target fragment usage is allowed for MapSearchFragment
        val policyBuilder = FragmentStrictMode.Policy.Builder()
        policyBuilder.detectFragmentReuse()
        policyBuilder.detectFragmentTagUsage()
        policyBuilder.detectRetainInstanceUsage()
        policyBuilder.detectSetUserVisibleHint()
        policyBuilder.detectTargetFragmentUsage()
        policyBuilder.detectWrongFragmentContainer()
        // Detected violations are not thrown; each one is passed to Analytics.recordException.
        policyBuilder.penaltyListener { violation -> Analytics.recordException(violation) }
        policyBuilder.allowViolation(MapSearchFragment::class.java, TargetFragmentUsageViolation::class.java)

        supportFragmentManager.strictModePolicy = policyBuilder.build()

        // обновляем информацию о статусе уведомлений
        val notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // Before API 26 there are no notification channels, so only the global switch counts. When
        // notifications are on and there are 3 channels, 1 channel with IMPORTANCE_NONE gives
        // PartiallyDisabled with its id, 0 give AllEnabled and 3 give AllDisabled. Several
        // disabled ids are joined with ", ". With no channels at all, both counts are 0 and the
        // first branch gives AllDisabled.
        val status: NotificationSystemStatus = if (Build.VERSION.SDK_INT < 26) {
            if (notificationsEnabled) NotificationSystemStatus.AllEnabled else NotificationSystemStatus.AllDisabled
        } else if (!notificationsEnabled) {
            NotificationSystemStatus.AllDisabled
        } else {
            val notificationChannels = (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notificationChannels
            // channels switched off by the user
            val disabledChannels = notificationChannels.filter { it.importance == NotificationManager.IMPORTANCE_NONE }
            when {
                disabledChannels.size == notificationChannels.size -> NotificationSystemStatus.AllDisabled
                disabledChannels.isEmpty() -> NotificationSystemStatus.AllEnabled
                else -> NotificationSystemStatus.PartiallyDisabled(disabledChannels.joinToString { it.id })
            }
        }
        // The same status string goes to Firebase Analytics and to the Yandex Metrica profile, so
        // both report one value.
        Analytics.instance?.setUserProperty("notifications_enabled", status.toString())
        YandexMetrica.reportUserProfile(
                UserProfile.newBuilder()
                        .apply(
                                Attribute.customString("notifications_enabled")
                                        .withValue(status.toString()),
                        ).build(),
        )
        // Статус наличия гугл сервисов
        val isGmsAvailable = checkApiAvailability(this, false)
        // Yields either "gms available" or "gms not available".
        val gmsStatus = "gms" + if (isGmsAvailable) " available" else " not available"
        Analytics.instance?.setUserProperty("mobile_services_status", gmsStatus)
        YandexMetrica.reportUserProfile(
                UserProfile.newBuilder()
                        .apply(
                                Attribute.customString("mobile_services_status")
                                        .withValue(gmsStatus),
                        ).build(),
        )
    }

    /**
     * Undoes what onCreate registered: the local receiver, the back stack listener and the install
     * listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unregister the broadcast receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        onBackStackChangedListener?.let { supportFragmentManager.removeOnBackStackChangedListener(it) }
        // When the manager is null, the elvis branch records an exception instead of throwing.
        appUpdateManager?.unregisterListener(listener) ?: Analytics.recordException(RuntimeException("App update manager is null"))

        //Чистим куки
        android.webkit.CookieManager.getInstance().removeAllCookies(null)
    }

    /**
     * Called once the first page has loaded. Returns false when no WelcomeFragment is tagged
     * "welcome_tag". The exit animation runs only if the enter animation has finished and exit was
     * not yet called. isExitCalled is set either way, so later calls never start the animation
     * again.
     */
    fun onFirstPageLoaded(isNeedPushActivate: Boolean): Boolean {
        val fragment: WelcomeFragment? =
            supportFragmentManager.findFragmentByTag("welcome_tag") as WelcomeFragment?

        return if (fragment != null) {
            fragment.isNeedPushActivate = isNeedPushActivate

            if (fragment.isEnterCompleted && !fragment.isExitCalled) fragment.runExitAnimation()

            fragment.isExitCalled = true

            true
        } else {
            false
        }
    }

    /**
     * @param goToFirstPage whether to open the first page afterwards
     * @param logoutOnServer whether to call logout service on server
     */
    override fun onLogout(goToFirstPage: Boolean, logoutOnServer: Boolean, errorMessage: String?) {
        // Drafts are saved while the old storage instance still exists; then the reference is
        // cleared.
        super.onLogout(goToFirstPage, logoutOnServer, errorMessage)
        PaymentDraftStorage.save()
        PaymentDraftStorage.instance = null

        // Clears the previous user's white-account clients and sets clientsSize to 0 to match.
        whiteAccountStatusViewModel.bankClients?.clear()
        whiteAccountStatusViewModel.clientsSize = 0

        // With logoutOnServer, the request runs on a background thread. The session is reset only
        // after the request returns or fails with one of the caught exceptions. Otherwise the
        // session is reset immediately on this thread.
        if (logoutOnServer) {
            // send logout information to server
            Thread {
                try {
                    val request = LogoutRequest()
                    AbstractSession.updateSessionTimeout()
                    RequestService.syncCall(request)
                } catch (e: DataException) {
                    e.printStackTrace()
                } catch (e: ConnectionException) {
                    e.printStackTrace()
                } catch (e: CustomRequestException) {
                    e.printStackTrace()
                }
                // server session has been destroyed, reset app data
                AbstractSession.resetSession()
            }.start()
        } else {
            // server session already destroyed, reset app data
            AbstractSession.resetSession()
        }

        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments
        // Each added dialog is dismissed and each OnLogoutAction fragment is notified before the
        // back stack is popped.
        for (f in fragments) {
            if (f is DialogFragment && f.isAdded) {
                f.dismiss()
            }
            if (f is OnLogoutAction) {
                f.onLogout()
            }
        }
        // clear backstack
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // goToFirstPage passes 0 to onNavigationItemSelected; nothing is shown if NavigationHelper
        // returns null for it.
        if (goToFirstPage) {
            onNavigationItemSelected(0)
        }
        // Cleared so that download details do not carry over to the next login.
        downloadFileViewModel.url = null
        downloadFileViewModel.fileName = null
    }

    /**
     * Replaces the content with the given fragment, tagged with its simple class name;
     * returnToPrevious looks up "DashboardFragment" by this kind of tag.
     * commitNowAllowingStateLoss runs the transaction synchronously and does not throw after state
     * was saved. runOnCommit then records the fragment dump.
     */
    fun onNavigationFragmentSelected(fragment: Fragment) {
        val tag = fragment::class.java.simpleName

        supportFragmentManager
                .beginTransaction()
                .runOnCommit {
                    val info = fragmentsToString()
                    FirebaseCrashlytics.getInstance().setCustomKey("fragments_state", info)
                    YandexMetrica.putErrorEnvironmentValue("fragments_state", info)
                }
                .replace(R.id.content_frame, fragment, tag)
                .commitNowAllowingStateLoss()

        Analytics.logPageEvent(fragment)
    }

    /**
     * @param itemId R.id.navigationItemId
     */
    fun onNavigationItemSelected(itemId: Int) {
        val fragment = NavigationHelper.getFragmentById(itemId, false, shortcut)
        if (fragment != null) {
            onNavigationFragmentSelected(fragment)
        }
    }

    /**
     * Shows a SimpleDialogFragment with the "text" extra when the action is "n_p". onCreate also
     * calls this for the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if ("n_p" == intent.action) {
            val fragment = SimpleDialogFragment.createBuilder(this)
            fragment.mMessage = intent.getStringExtra("text")
            fragment.show()
        }
    }

    override fun onResume() {
        super.onResume()

        // Each return to the foreground requests update info again and shows UpdateDialogFragment
        // when availability equals 3. It relies on appUpdateManager having been created in
        // onCreate.
        appUpdateManager!!.appUpdateInfo.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { info ->
            if (info.updateAvailability() == 3) {
                // Show the UpdateDialogFragment when the activity returns to the foreground
                UpdateDialogFragment.showDialog(supportFragmentManager)
            }
        }
    }

    /**
     * Writes the keys that onCreate reads back after recreation, after saving drafts. Cookies are
     * written only for Request.baseUrl and only when the default handler is a
     * java.net.CookieManager.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        PaymentDraftStorage.save()

        val session = AbstractSession.instance
        if (session != null) {
            outState.putLong("session_expiration", session.expirationTime)
            outState.putBoolean("session_logged", session.logged)
            outState.putInt("session_timeout", session.timeout)

            val cookieManager = CookieHandler.getDefault()
            if (cookieManager is CookieManager) {
                val uri = URI.create(Request.baseUrl)
                val rawCookies = cookieManager.cookieStore.get(uri)
                if (rawCookies != null) {
                    val cookies = ArrayList<ParcelableCookie>()
                    for (cookie in rawCookies) {
                        cookies.add(ParcelableCookie(cookie))
                    }
                    outState.putParcelableArrayList("session_cookies", cookies)
                }
            }
        }

        // BanksHelper data is written whether or not a session exists, matching the restore branch
        // in onCreate.
        outState.putParcelableArrayList("banks", BanksHelper.instance.banks)
        outState.putParcelableArrayList("organizations", BanksHelper.instance.organizations)
        outState.putParcelable("bankClient", BanksHelper.instance.bankClient)
        outState.putParcelable("user", BanksHelper.instance.user)
        outState.putParcelable("appSettings", BanksHelper.instance.appSettings)
    }

    override fun onStop() {
        super.onStop()
        // Drafts are also saved on every stop, in addition to onSaveInstanceState and onLogout.
        PaymentDraftStorage.save()
    }

    /**
     * With an empty back stack, a logged-in user who is not on the dashboard is sent to
     * R.id.menu_dashboard and the method returns. In every other empty-stack case, the session is
     * reset before the base class handles Back. With entries on the stack, only the base class
     * runs.
     */
    override fun returnToPrevious(fragmentManager: FragmentManager) {
        if (fragmentManager.backStackEntryCount == 0) {
            val dashboard = fragmentManager.findFragmentByTag("DashboardFragment")
            if (isLogged && dashboard == null) {
                onNavigationItemSelected(R.id.menu_dashboard)
                return
            }
            AbstractSession.resetSession()
        }
        super.returnToPrevious(fragmentManager)
    }

    /**
     * Clears shortcut when the opened name matches it ignoring case, so "Payments" matches
     * "payments". A different name, or a null current shortcut, leaves it unchanged.
     */
    fun setShortcutOpened(shortcut: String) {
        if (shortcut.equals(this.shortcut, ignoreCase = true)) {
            this.shortcut = null
        }
    }

    /**
     * Inner so it can reach supportFragmentManager. It forwards the broadcast extras as the
     * "whole_message" fragment result and ignores broadcasts with another action or no extras.
     */
    inner class UpdateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if ("p_c_d" == intent.action && intent.extras != null) {
                supportFragmentManager.setFragmentResult("whole_message", intent.extras!!)
            }
        }
    }

    companion object {
        /**
         * Links the update flow started in onCreate to its branch in onActivityResult.
         */
        private const val APP_UPDATE_REQUEST_CODE = 2002
    }
}
