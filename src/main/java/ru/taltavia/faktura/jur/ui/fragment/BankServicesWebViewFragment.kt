/*
 * Shows a web page passed in the arguments inside a WebView, with a toolbar whose title follows
 * the page history. The scheme and host of the starting URL form a base prefix. Links that start
 * with it load in the WebView, and all others are handed to ActionUtils.actionView. The back
 * action first walks back through the WebView history and only then lets the host handle it.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import java.net.URI
import java.net.URISyntaxException
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.BackInterface
import ru.taltavia.faktura.jur.utils.ActionUtils
import ru.taltavia.faktura.jur.utils.InsetUtils

open class BankServicesWebViewFragment : BaseFragment(), BackInterface {

    private var webView: WebView? = null
    private var baseUrl: String? = null
    private var toolbar: Toolbar? = null

    /**
     * Returns true when it consumed the back action by going back in the WebView history, and
     * false when there is no history left.
     */
    override fun customBackBehaviour() : Boolean {
        val webView = this.webView
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_webview, container, false)

        // Setting up toolbar
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        this.toolbar = toolbar
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // Without a TITLE_KEY argument, the default bank products title is used; an absent key in
        // present arguments reads as 0.
        toolbar.setTitle(arguments?.getInt("TITLE_KEY") ?: R.string.menu_bank_products)
        InsetUtils.applyTopInset(toolbar)

        val url = arguments?.getString("URL_KEY")

        // Links starting with scheme and host of the url stay inside the WebView
        val baseUrl = if (!TextUtils.isEmpty(url)) {
            try {
                val uri = URI(url)
                uri.scheme + "://" + uri.host
            } catch (e: URISyntaxException) {
                url
            }
        } else {
            url
        }
        this.baseUrl = baseUrl

        val webView = rootView.findViewById<WebView>(R.id.web_view)
        this.webView = webView

        // Configuring WebView
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        val settings = webView.settings
        // File and content access are turned off and caching is disabled, so every page is loaded
        // fresh from the network.
        settings.allowContentAccess = false
        settings.allowFileAccess = false
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.webViewClient = WebViewClientWithBackUrl()
        webView.webChromeClient = WebChromeClient()

        // Insets
        InsetUtils.applyBottomInset(webView)

        // Loading url
        webView.loadUrl(url)

        return rootView
    }

    inner class WebViewClientWithBackUrl : WebViewClient() {

        /**
         * Once navigation has produced history, the toolbar shows the page's own title; on the
         * first page it falls back to the argument title.
         */
        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            toolbar?.let {
                if (view?.canGoBack() == true) {
                    it.setTitle(view.title)
                } else {
                    it.setTitle(arguments?.getInt("TITLE_KEY") ?: R.string.menu_bank_products)
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            return if (url.startsWith(baseUrl!!)) {
                super.shouldOverrideUrlLoading(view, url)
            } else {
                ActionUtils.actionView(activity, url)
                true
            }
        }

    }

}
