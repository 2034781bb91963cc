/*
 * Provides a testing screen that switches the server the app talks to and runs a few diagnostics.
 * Preset scheme URLs appear as radio buttons next to a free-text custom URL with its own button.
 * Choosing either passes the URL to selectUrl, which validates it, stores it in preferences and
 * calls setBaseUrl. setBaseUrl writes the base URL into Request and ApiService and rebuilds the
 * OkHttp client, Gson and Retrofit API, so later requests go to the new host. setSelectedUrl runs
 * before the list is built, because each button's checked state is read from Request.baseUrl.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.util.PatternsCompat

import com.google.gson.GsonBuilder

import java.net.CookieHandler
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

import javax.net.ssl.X509TrustManager

import okhttp3.CertificatePinner
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import ru.taltavia.faktura.jur.BuildConfig
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.api.network.RequestManager
import ru.taltavia.faktura.jur.api.network.listener.NotVisibleRequestListener
import ru.taltavia.faktura.jur.api.network.request.GetServerInfo
import ru.taltavia.faktura.jur.api.network.request.ObjectsLocationUpdate
import ru.taltavia.faktura.jur.datamanager.BiometricModule
import ru.taltavia.faktura.jur.datamanager.Session
import ru.taltavia.faktura.jur.model.FreeDocField
import ru.taltavia.faktura.jur.model.InnerResponse
import ru.taltavia.faktura.jur.model.UnwrapConverterFactory
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.hideKeyboard
import ru.taltavia.faktura.jur.utils.requestFocusAndShowKeyboard
import ru.taltavia.faktura.network.AbstractSession
import ru.taltavia.faktura.network.impl.NetworkConnectionImpl
import ru.taltavia.faktura.network.request.Request

class TestFragment : BaseFragment(), AbstractSession.AvailableHost {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setSelectedUrl(inflater.context)

        val setupView = inflater.inflate(R.layout.fragment_test, container, false)

        val gitCommitInfo = setupView.findViewById<TextView>(R.id.git_commit_info)
        gitCommitInfo.text = ""

        val schemes = resources.getStringArray(R.array.schemes)
        // When no custom URL has been saved, the field starts with the prefix string resource
        // instead.
        val customUrl = FakturaApp.getPrefs().getString("CUSTOM_URL", getString(R.string.test_custom_url_prefix))
        val schemesGroup = setupView.findViewById<RadioGroup>(R.id.schemes_group)
        val customUrlBtn = setupView.findViewById<RadioButton>(R.id.custom_url_btn)
        val customUrlText = setupView.findViewById<EditText>(R.id.custom_url)
        // Blank entries in the schemes array are skipped, so they produce no button.
        schemes.forEach { scheme ->
            if (!TextUtils.isEmpty(scheme)) {
                inflater.inflate(R.layout.item_test_url, schemesGroup)
                // The new button is taken as the group's last child because the inflate call above
                // appends it to schemesGroup.
                val button = (schemesGroup.getChildAt(schemesGroup.childCount - 1)) as RadioButton
                button.isChecked = scheme == Request.baseUrl
                // Only "dev-new" URLs get a marker: port 9185 and port 9189 each get their own
                // emoji, and any other dev-new URL gets the moon. The label may carry the emoji,
                // but the tag set below keeps the bare URL for selectUrl.
                button.text = if (scheme.contains("dev-new")) {
                    if (scheme.contains(":9185")) {
                        "$scheme \uD83C\uDF4B" // LEMON
                    } else if (scheme.contains(":9189")) {
                        "$scheme \uD83C\uDF4A" // ORANGE
                    } else {
                        "$scheme \uD83C\uDF11" // MOON
                    }
                } else scheme
                button.tag = scheme
            }
        }
        // Registered after the loop, so the initial isChecked assignments above do not trigger
        // selectUrl.
        schemesGroup.setOnCheckedChangeListener { group, checkedId ->
            val button = if (checkedId != View.NO_ID) group.findViewById<RadioButton>(checkedId) else null
            if (button != null && button.isChecked) {
                customUrlBtn.isChecked = false
                // hotPatch is false for preset schemes, so CUSTOM_URL is left alone and the
                // PIN-removal prompt in selectUrl may appear.
                selectUrl(button.tag as String, false)
            }
        }
        // Set before the TextWatcher is attached, so loading the saved text does not call
        // selectUrl.
        customUrlText.setText(customUrl)
        customUrlText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                v.parent.bringChildToFront(customUrlBtn)
                hideKeyboard(requireActivity())
            }
            // Returning false leaves the default IME action handling in place.
            false
        }
        customUrlText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Runs on every edit, whichever button is checked: each keystroke saves CUSTOM_URL
                // and, once the text is a valid URL, rebuilds the API client.
                selectUrl(customUrlText.text.toString(), true)
            }
        })
        customUrlBtn.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Selecting the custom button applies the current text immediately and then
                // unchecks every preset scheme.
                selectUrl(customUrlText.text.toString(), true)
                schemesGroup.clearCheck()
                customUrlText.parent.bringChildToFront(customUrlText)
                customUrlText.setSelection(customUrlText.length())
                requestFocusAndShowKeyboard(customUrlText)
            } else {
                customUrlText.parent.bringChildToFront(customUrlBtn)
                hideKeyboard(requireActivity())
            }
        }

        // Because the listener above is already attached, a match here checks the button,
        // reapplies the URL, focuses the field and shows the keyboard.
        customUrlBtn.isChecked = Request.baseUrl == customUrl

        setupView.findViewById<View>(R.id.reload_map)
            .setOnClickListener {
                clearObjectsLocations()
            }

        // shows the server info in a dialog
        setupView.findViewById<View>(R.id.info_btn)
            .setOnClickListener {
                requestServerInfo()
            }

        setupView.findViewById<View>(R.id.qrpos_btn)
            .setOnClickListener {
                val fpsId = setupView.findViewById<EditText>(R.id.fpsId).text.toString()
                val deviceId = setupView.findViewById<EditText>(R.id.deviceId).text.toString()
                if (fpsId.isNotEmpty() && deviceId.isNotEmpty()) {
                    val uri = Uri.parse("qrpos://bank.example/").buildUpon()
                    uri.appendQueryParameter("fpsId", fpsId)
                    uri.appendQueryParameter("deviceId", deviceId)
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW).setData(uri.build()))
                    } catch (e: Exception) {
                    }
                }
            }

        val toolbar = setupView.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        InsetUtils.applyTopInset(toolbar)
        InsetUtils.applyBottomInset(setupView.findViewById(R.id.view))

        return setupView
    }

    private fun clearObjectsLocations() {
        val requestManager = RequestManager.getInstance()
        val prefs = FakturaApp.getPrefs()
        // Dropping the stored update date means checkNeedRequest finds no previous date for the
        // location database.
        prefs.edit().remove("LAST_UPDATE_DATE_OF_LOCATION_DB").apply()
        ObjectsLocationUpdate.checkNeedRequest(prefs, requestManager)
    }

    private fun requestServerInfo() {
        val requestManager = RequestManager.getInstance()
        requestManager.execute(GetServerInfo().apply {
            listener = object : NotVisibleRequestListener() {
                override fun setBundle(bundle: Bundle?) {
                    // The server info text is read from the bundle under the "saved_bundle_data"
                    // key.
                    val serverInfo = bundle!!.getString("saved_bundle_data")
                    AlertDialog.Builder(activity).setMessage(serverInfo).show()
                }

                override fun onError(request: Request?) {
                    AlertDialog.Builder(activity).setMessage(R.string.error_server).show()
                }
            }
        })
    }

    /**
     * Persists and applies a base URL; hotPatch is true for custom-field input and false for
     * preset schemes.
     */
    fun selectUrl(url: String, hotPatch: Boolean) {
        val prefs = FakturaApp.getPrefs().edit()
        if (hotPatch) {
            prefs.putString("CUSTOM_URL", url)
        }

        // toHttpUrl accepts only http and https URLs and throws IllegalArgumentException
        // otherwise, which is mapped to null here.
        val selectedUrl: HttpUrl? = try {
            url.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            null
        }

        val isSelectedUrlValid: Boolean = selectedUrl != null &&
                PatternsCompat.WEB_URL.matcher(url).matches() && url.endsWith(
            "/"
        )
        if (isSelectedUrlValid) {
            setBaseUrl(url)
            prefs.putString("selectedUrl", url).apply()
            // Only a preset choice made while an instance id is stored asks to remove the PIN.
            // Confirming clears the instance id, the PIN flag and the saved biometric PIN, then
            // logs out.
            if (!hotPatch && !TextUtils.isEmpty(Session.getInstanceId())) {
                val builder =
                    AlertDialog.Builder(activity)
                        .setMessage(R.string.test_message_delete_pin)
                        .setPositiveButton(R.string.remove) { _, _ ->
                            Session.clearInstanceId()
                            FakturaApp.getPrefs().edit().putBoolean("has_user_pin_code?", false)
                                .apply()
                            BiometricModule.clearSavedPin()
                            (activity as MainActivity?)?.onLogout(true, true, null)
                        }
                builder.show()
            }
        } else {
            // An invalid URL is still saved as CUSTOM_URL when hotPatch is true, but the stored
            // selection is dropped.
            prefs.remove("selectedUrl").apply()
            if (TextUtils.isEmpty(url)) {
                prefs.remove("CUSTOM_URL").apply()
            }
        }
    }

    override fun availableWithoutSession() = true

    companion object {

        @JvmStatic
        fun setSelectedUrl(context: Context) {
            if (Request.START_WITH_TESTING_URL) {
                val selectedUrl = FakturaApp.getPrefs().getString("selectedUrl", context.getString(R.string.serviceUrl))
                if (!selectedUrl.isNullOrEmpty()) {
                    setBaseUrl(selectedUrl)
                }
            } else {
                setBaseUrl(context.getString(R.string.serviceUrl))
            }
        }

        @JvmStatic
        fun setBaseUrl(selectedUrl: String) {
            Request.baseUrl = selectedUrl
            ApiService.baseUrl = selectedUrl

            val builder = OkHttpClient.Builder()

            // The header values are read each time a request passes through, so the Authorization
            // header follows the current session.
            builder.addInterceptor {
                    it.proceed(it.request().newBuilder()
                            .addHeader("Release", Request.releaseVersion)
                            .addHeader("Platform", Request.osVersion)
                            .addHeader("UUID", ApiService.uid)
                            .addHeader("Authorization", Session.getBasicAuth())
                            .build())
            }



            // In OkHttp a zero timeout means no limit, which leaves the three-minute call timeout
            // as the only bound.
            builder.connectTimeout(0, TimeUnit.MINUTES)
            builder.writeTimeout(0, TimeUnit.MINUTES)
            builder.readTimeout(0, TimeUnit.MINUTES)
            // Apply the specified overall timeout for complete calls
            builder.callTimeout(3, TimeUnit.MINUTES)

            builder.cookieJar(JavaNetCookieJar(CookieHandler.getDefault()))
            if ("prod" == "dev") {
                // dev builds only: accepts any server certificate
                builder.sslSocketFactory(NetworkConnectionImpl.getAllHostsValidSocketFactory(), object : X509TrustManager {
                    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                    }

                    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                    }

                    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
                })
                builder.hostnameVerifier(NetworkConnectionImpl.getAllHostsValidVerifier())
            }
            // Pinning is configured here only below Android N (API 24). Each entry in
            // BuildConfig.CERT_PINS becomes one sha256 pin for mobile.bank.example.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                val pinsList = mutableListOf<CertificatePinner.Pin>()
                for (certPin in BuildConfig.CERT_PINS) {
                    val signature = "sha256/$certPin"
                    for (current in arrayOf(signature)) {
                        pinsList.add(CertificatePinner.Pin("mobile.bank.example", current))
                    }
                }
                val pinner = CertificatePinner.Builder().apply {
                    pinsList.forEach {
                        pins.add(it)
                    }
                }.build()
                builder.certificatePinner(pinner)
            }
            ApiService.okHttpClient = builder.build()

            val gson = GsonBuilder()
                .registerTypeAdapter(FreeDocField::class.java, FreeDocField.Deserializer())
                .registerTypeAdapter(InnerResponse::class.java, InnerResponse.Deserializer<Any>())
                .create()

            // Retrofit asks converter factories in order: UnwrapConverterFactory gets the first
            // chance, and the plain Gson factory handles types it declines.
            val client = Retrofit.Builder()
                    .baseUrl(ApiService.baseUrl)
                .client(ApiService.okHttpClient)
                    .addConverterFactory(UnwrapConverterFactory(GsonConverterFactory.create(gson)))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
            ApiService.api = client.create(ApiService::class.java)

        }
    }
}
