/*
 * Holds the password login screen's state and builds the device-description map sent with login
 * requests. login launches the suspend extension in LoginViewModelLogin on viewModelScope. That
 * extension reads and writes _isProgressVisible, loginData and confirmationInfo on this class.
 * getParameters runs on the IO dispatcher and is also called by LoginByPinViewModel, so both login
 * paths send the same fields.
 */
package ru.taltavia.faktura.jur.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.taltavia.faktura.jur.datamanager.KeyStoreHelper
import ru.taltavia.faktura.jur.datamanager.Session
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.LoginConfirmationInfo
import ru.taltavia.faktura.jur.model.LoginInfo
import ru.taltavia.faktura.jur.utils.Analytics
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.utils.CoreApp

class LoginViewModel : ViewModel() {
    val loginData: SingleShotEventBus<DataResult<LoginInfo>> = SingleShotEventBus()
    /**
     * It is internal rather than private so the login extension can post to it, while the UI only
     * sees the read-only isProgressVisible.
     */
    internal val _isProgressVisible = MutableLiveData<Boolean>()
    val isProgressVisible: LiveData<Boolean> = _isProgressVisible
    /**
     * It is kept across calls so that an OTP confirmation reuses the reqRef of the request that
     * asked for it.
     */
    val confirmationInfo = LoginConfirmationInfo()

    fun login(login: String, password: CharSequence, isNewLogin: Boolean, otpCode: StringBuilder?) {
        // The extension takes otpCode first, so the arguments are reordered here, and the
        // coroutine is cancelled when the ViewModel is cleared.
        viewModelScope.launch { this@LoginViewModel.login(otpCode, login, password, isNewLogin) }
    }

    companion object {
        @SuppressWarnings("MissingPermission")
        @SuppressLint("HardwareIds", "CheckResult")
        suspend fun getParameters(): Map<String, String> = withContext(Dispatchers.IO) {
            val map = mutableMapOf<String, String>()
            val context: Context? = CoreApp.getAppContext()
            try {
                val keyStore = KeyStoreHelper.prepareAppKeyStore()
                val instanceId = Session.getInstanceId()
                // A stored instance id is sent on its own; without one, the application and device
                // identity fields are sent instead.
                if (!TextUtils.isEmpty(instanceId)) {
                    map["instanceId"] = instanceId
                } else {
                    map["applicationId"] = "com.example.bank"
                    map["applicationStage"] = "production"
                    var deviceId = "unknown"
                    // From Q onward deviceId stays "unknown". On O through P the serial is read
                    // only when READ_PHONE_STATE is granted, and below O the static Build.SERIAL
                    // is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            deviceId = Build.SERIAL
                        } else {
                            if (ContextCompat.checkSelfPermission(
                                    context!!,
                                    Manifest.permission.READ_PHONE_STATE
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                deviceId = Build.getSerial()
                            }
                        }
                    }
                    map["deviceId"] = deviceId
                }
                // If getPublicKey returns null, the !! throws into the catch, and publicKey is
                // left out of the map.
                map["publicKey"] = Base64.encodeToString(
                    KeyStoreHelper.getPublicKey(keyStore)!!.encoded,
                    Base64.NO_WRAP
                )
            } catch (e: Exception) {
                Analytics.recordException(e)
            }
            map["applicationCode"] = FakturaApp.applicationCode
            map["deviceType"] = "android"
            // A null context, a null resolver or a null ANDROID_ID all end up as "unknown" in the
            // next step.
            val osId = context?.contentResolver?.let {
                Settings.Secure.getString(it, android.provider.Settings.Secure.ANDROID_ID)
            } ?: ""

            map["osId"] = if (TextUtils.isEmpty(osId)) "unknown" else osId
            map["deviceName"] = Build.MODEL
            map["osVersion"] = Build.VERSION.SDK_INT.toString()
            map["vendor"] = Build.MANUFACTURER
            map["model"] = Build.BOARD
            // Only a SecurityException is caught here; a missing WifiManager or missing connection
            // info yields an empty string instead.
            val wifiMacAddress: String = try {
                val manager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                val info: WifiInfo? = manager?.connectionInfo
                info?.macAddress ?: ""
            } catch (e: SecurityException) {
                e.printStackTrace()
                ""
            }

            map["wifiMacAddress"] = wifiMacAddress
            var imei = "unknown"
            // On Q and later imei stays "unknown"; on earlier versions, a null TelephonyManager or
            // a null deviceId yields an empty string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                imei = try {
                    @SuppressLint("MissingPermission") val tManeger =
                        context?.getSystemService(
                            Context.TELEPHONY_SERVICE
                        ) as TelephonyManager?
                    tManeger?.let {
                        tManeger.deviceId
                    } ?: ""
                } catch (e: SecurityException) {
                    e.printStackTrace()
                    ""
                }
            }

            map["imei"] = imei
            val hasHceModule = try {
                context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION) ?: false
            } catch (e: SecurityException) {
                false
            }

            map["hasHceModule"] = hasHceModule.toString()
            // Each directory is checked for an su file, and the first match ends the loop.
            val paths = arrayOf("/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/")
            var superuser = false
            for (path in paths) {
                if (File("${path}su").exists()) {
                    superuser = true
                    break
                }
            }
            // The value is "true" when any su file or the Superuser.apk file exists, and "false"
            // otherwise.
            map["root"] = (superuser || File("/system/app/Superuser.apk").exists()).toString()
            // As the last expression of withContext, the filled map becomes the function's result.
            map
        }
    }
}
