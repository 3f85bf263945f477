/*
 * WebView client returning false for every request, so the WebView loads each URL itself rather
 * than the app handling it.
 */
package com.zomato.chatsdk.chatsdk;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class UrlPassThroughWebViewClient extends WebViewClient {
    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return false;
    }
}
