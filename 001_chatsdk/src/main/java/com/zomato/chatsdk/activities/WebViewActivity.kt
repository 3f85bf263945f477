/*
 * Shows a screen with a titled header above a WebView whose content comes from the launching
 * intent's extras. onCreate binds the header from HEADER_TEXT, enables JavaScript and DOM storage,
 * and sends page navigation through UrlPassThroughWebViewClient. HTML_CONTENT, when present, takes
 * priority over URL and is loaded as Base64 data. With neither extra, the WebView is hidden. Every
 * path ends by applying insets to the parent layout and WebView.
 */
package com.zomato.chatsdk.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatHeaderData
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.ChatBaseActivity
import com.zomato.chatsdk.chatsdk.UrlPassThroughWebViewClient
import com.zomato.ui.atomiclib.data.text.TextData
import kotlin.text.Charsets

class WebViewActivity : ChatBaseActivity() {

    @JvmField
    var webView: WebView? = null

    @JvmField
    var parentLayout: LinearLayout? = null

    companion object {
        @JvmField
        var instanceCount: Int = 0
    }

    override fun setupLayout() {
        // No-op: the layout is set up in onCreate
    }

    override fun shouldShowHeader(): Boolean {
        return true
    }

    override fun getScreenName(): String {
        return "WEB_VIEW_ACTIVITY"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_webview)
        appBarLayout = findViewById(R.id.appBarLayout)
        toolbar = findViewById(R.id.appbar_layout_tool_bar)
        webView = findViewById(R.id.web_view)
        parentLayout = findViewById(R.id.parent_layout)
        setFitSystemWindowsForViews(arrayListOf<View?>(toolbar), true)
        // A missing intent or extra gives an empty header title rather than null.
        val headerText = intent?.extras?.getString("HEADER_TEXT") ?: ""
        bindHeader(ChatHeaderData(TextData(headerText), null, null, null))
        setHeaderVisible(true)

        // settings for view
        webView?.settings?.useWideViewPort = false
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true

        // The client is set before any load call, so the first page load already goes through it.
        webView?.webViewClient = UrlPassThroughWebViewClient()
        val htmlContent = intent?.extras?.getString("HTML_CONTENT")
        if (htmlContent != null) {
            // If a local html is specified
            webView?.visibility = View.VISIBLE
            // Encoding the HTML as Base64 keeps loadData from reading characters such as '#' or
            // '%' in the raw markup as URL syntax.
            val encodedHtmlContent: String = try {
                val byteArray: ByteArray = htmlContent.toByteArray(Charsets.UTF_8)
                // NO_PADDING drops the trailing '=' signs, so the two bytes "ab" encode as "YWI"
                // instead of "YWI=".
                Base64.encodeToString(byteArray, Base64.NO_PADDING)
            } catch (ex: Exception) {
                ZChatSDKLogger.logAndPrintException(ex, true)
                webView?.visibility = View.GONE
                // The return below skips the handleInsets call at the end of onCreate, so insets
                // are applied here on the failure path.
                handleInsets(parentLayout, null, webView)
                return
            }
            webView?.loadData(
                encodedHtmlContent,
                "text/html",
                "base64"
            )
        } else {
            val url = intent?.extras?.getString("URL")
            if (url != null) {
                webView?.loadUrl(url)
            } else {
                // Insets are still applied below even when nothing is loaded.
                webView?.visibility = View.GONE
            }
        }
        handleInsets(parentLayout, null, webView)
    }
}
