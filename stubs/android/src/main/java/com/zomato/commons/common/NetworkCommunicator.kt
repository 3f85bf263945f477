// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.common

import android.content.Context
import android.os.Bundle
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * The host's answers to the network kit: app identity, retry policy, cookies, extra headers,
 * token refresh, logging and performance traces.
 */
interface NetworkCommunicator {
    fun shouldLogJsonResponse(): Boolean
    fun logAndPrintException(error: Throwable?)
    fun logMessage(message: String?)
    fun getIsCharlesProxyEnabled(): Boolean
    fun shouldEnableHappyEyeBalls(): Boolean
    fun reInitNetworkKit()
    fun openLogin(source: String)
    fun openLogin(context: Context, bundle: Bundle, source: String)
    fun getPageName(url: HttpUrl): String
    fun onNetworkCallAuthenticationFailed()
    fun retryEnabled(): Boolean
    fun tokenRefreshInterceptor(tag: String): Interceptor?
    fun shouldUseParsingLogicV2(): Boolean
    fun parsingFailureDetected(e: Throwable)
    fun shouldEnableCURLLogging(): Boolean
    fun shouldAddResponseToCurlLogger(): Boolean
    fun startFirebasePerfTrace(request: Request)
    fun stopFirebasePerfTrace(request: Request, response: Response)

    val appType: String
    val appVersion: String
    val componentName: String
    val countryId: Int
    val currentScreenInfo: String
    val latitudeForHeaders: Double
    val locationAccuracy: Int
    val longitudeForHeaders: Double
    val maxRetryCount: Int
    val baseRetryBackoffTime: Int
    val loginCookieJar: CookieJar?
    val runtimeHeaders: HashMap<String, String>?
    val retryAdapterEnabled: Boolean
    val isPinningDisabled: Boolean
    val isCronetDisabled: Boolean
    val isDynamicOAuthRenewTokenFlowEnabled: Boolean
}
