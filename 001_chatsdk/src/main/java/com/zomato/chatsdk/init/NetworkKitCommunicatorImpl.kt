/*
 * Singleton that gives the chat SDK's fixed answers to the network kit's NetworkCommunicator
 * callbacks. Most members return constants: no retries, no login or auth-failure handling, no
 * cookies, empty runtime headers, zero location and country, and pinning reported as disabled,
 * while cURL logging with responses is on. Exceptions go to ZChatSDKLogger, the version comes from
 * getAppVersionCode, and getPageName maps request paths to screen names.
 */
package com.zomato.chatsdk.init

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle

import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.getAppVersionCode
import com.zomato.commons.common.NetworkCommunicator
import com.zomato.commons.helpers.getSafely
import com.zomato.commons.network.retrofit.RetrofitHelper

import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object NetworkKitCommunicatorImpl : NetworkCommunicator {

    override fun shouldLogJsonResponse(): Boolean = false

    override fun logAndPrintException(error: Throwable?) {
        ZChatSDKLogger.logAndPrintException(error)
    }

    override fun logMessage(message: String?) = Unit

    override fun getIsCharlesProxyEnabled(): Boolean = false

    override val appType: String
        get() = "zomato_android_v2"

    /**
     * Falls back to an empty string when getAppVersionCode yields null, so the property is never
     * null.
     */
    override val appVersion: String
        get() = getAppVersionCode() ?: ""

    override fun shouldEnableHappyEyeBalls(): Boolean {
        return false
    }

    @SuppressLint("VisibleForTests")
    override fun reInitNetworkKit() {
        // Re-initialises the kit under the same "CHAT" tag that componentName reports and that
        // ChatSdkNetworkCommunicator checks.
        RetrofitHelper.initialiseTag(tag = "CHAT")
    }

    override val componentName: String
        get() = "CHAT"
    override val countryId: Int
        get() = 0
    override val currentScreenInfo: String
        get() = ""
    override val latitudeForHeaders: Double
        get() = 0.0
    override val locationAccuracy: Int
        get() = 0
    override val longitudeForHeaders: Double
        get() = 0.0
    override val maxRetryCount: Int
        get() = 0

    override val baseRetryBackoffTime: Int
        get() = 0

    override fun openLogin(source: String) {

    }
    override fun openLogin(context: Context, bundle: Bundle, source: String) {

    }

    /**
     * Scans path segments in order and returns at the first match, so whichever of "support-hub"
     * or "raiseTicket" comes first wins. For /a/raiseTicket/support-hub the result is
     * new_ticket_screen, and a URL with neither falls back to ChatMainWindowFragment.
     */
    override fun getPageName(url: HttpUrl): String {
        url.pathSegments.indices.forEach {
            val pathPart: String? = url.pathSegments getSafely it
            if (pathPart == "support-hub") {
                return "ChatGenericListingFragment"
            } else if (pathPart == "raiseTicket") {
                return "new_ticket_screen"
            }
        }
        return "ChatMainWindowFragment"
    }

    override fun onNetworkCallAuthenticationFailed() = Unit

    override val loginCookieJar: CookieJar?
        get() = CookieJar.NO_COOKIES
    /**
     * The getter builds a new empty map on each read, so entries put into a returned map are not
     * kept.
     */
    override val runtimeHeaders: HashMap<String, String>?
        get() = HashMap()
    override val retryAdapterEnabled: Boolean
        get() = false
    override fun retryEnabled(): Boolean {
        return false
    }

    /**
     * Reported as true, matching reinitNetworkKit's initialisation without pinning.
     */
    override val isPinningDisabled: Boolean
        get() = true

    override fun tokenRefreshInterceptor(tag: String): Interceptor? {
        return null
    }

    override val isCronetDisabled: Boolean
        get() = false

    override val isDynamicOAuthRenewTokenFlowEnabled: Boolean
        get() = false


    override fun shouldUseParsingLogicV2(): Boolean {
        return false
    }

    override fun parsingFailureDetected(e: Throwable) = Unit

    override fun shouldEnableCURLLogging() : Boolean {
        return true
    }

    override fun shouldAddResponseToCurlLogger() : Boolean {
        return true
    }

    override fun startFirebasePerfTrace(request: Request) = Unit

    override fun stopFirebasePerfTrace(request: Request, response: Response) = Unit

}
