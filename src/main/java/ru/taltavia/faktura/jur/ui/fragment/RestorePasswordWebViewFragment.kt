/*
 * Shows the password recovery page in a WebView. Back navigation walks the page history before
 * leaving the screen. onCreateView sets the toolbar title, enables JavaScript and DOM storage,
 * disables file and content access and caching, and then loads the recovery URL from resources.
 * The inner client and customBackBehaviour share the webView field. When the page navigates to a
 * URL ending in "/main", the client cancels that load and triggers the activity's back press.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.BackInterface
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.InsetUtils

open class RestorePasswordWebViewFragment : BaseFragment(), BackInterface {
    /**
     * This stays null until onCreateView, so customBackBehaviour returns false before the view
     * exists.
     */
    private var webView: WebView? = null

    /**
     * Returns true after stepping back one page, so the back action counts as handled. Returns
     * false when there is no WebView or no history, leaving the normal back action to proceed.
     */
    override fun customBackBehaviour(): Boolean {
        webView?.let {
            if (it.canGoBack()) {
                it.goBack()
                return true
            }
        }
        return false
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_webview, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar).also {
            it.setTitle(R.string.restore_password)
            it.setNavigationOnClickListener { activity?.onBackPressed() }
        }
        InsetUtils.applyTopInset(toolbar)
        webView = view.findViewById<WebView>(R.id.web_view).also {
            it.settings.javaScriptEnabled = true
            it.settings.domStorageEnabled = true
            it.settings.apply {
                allowContentAccess = false
                allowFileAccess = false
                // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
            it.webViewClient = WebViewClientWithBackUrl()
            it.webChromeClient = WebChromeClient()
        }
        InsetUtils.applyBottomInset(view)
        // The map passed as the second argument is sent as additional HTTP request headers.
        webView?.loadUrl(
            FakturaApp.getContext().getString(R.string.password_recovery_url),
            HashMap<String, String>().apply { put("source", "mobile") }
        )
        return view
    }

    private inner class WebViewClientWithBackUrl : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Only the exact suffix matches. A URL ending in /main matches, while one ending in
            // /main?x=1 does not.
            return if (url.endsWith("/main")) {
                // Posting defers the back press until this callback has returned, and returning
                // true stops the WebView from loading the page.
                webView?.post {
                    (activity as MainActivity?)?.onBackPressed()
                }
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }
    }
}
