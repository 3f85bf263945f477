/*
 * Defines what a chat screen must provide so a shared helper can put it into error, retry,
 * downtime and loader states, and holds that helper. ChatErrorStateHelper keeps no state of its
 * own: it reads the failure count, loader flag and no-content view from the host and pushes view
 * data back through the host's methods. Each call that sets new no-content data is followed by
 * notifyStateChanged, so the host is told only after the data is in place. Retry-screen and loader
 * visibility changes are logged only when they differ from the current state.
 */
package com.zomato.chatsdk.chatsdk

import android.view.View
import com.google.android.material.appbar.AppBarLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.init.ChatSdkErrorStates
import com.zomato.chatsdk.chatcorekit.network.response.ChatHeaderData
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.text.TextData

/**
 * Host of the chat no-content (error) view. [ChatErrorStateHelper] drives its error,
 * retry and loader states.
 */
interface ChatNoContentViewHost {
    fun showHeader(header: ChatHeaderData)
    fun clearContent()
    fun showNoContentView(data: ChatSDKNoContentViewData)
    fun setLoaderVisible(visible: Boolean)
    fun prepareErrorLayout()
    fun updateErrorState(isRetryExceeded: Boolean, isWebViewFallback: Boolean)
    fun setRetryState(isVisible: Boolean, isBlocker: Boolean)
    fun notifyStateChanged()
    fun getAppBarLayout(): AppBarLayout?
    fun getNoContentView(): ChatSDKNoContentView?
    fun getFailureCount(): Int
    fun isLoaderVisible(): Boolean
    fun getScreenName(): String
    fun getPageType(): String

    object ChatErrorStateHelper {
        @JvmStatic
        fun handleResponseError(host: ChatNoContentViewHost, errorCode: Int) {
            // Branches are tried in order: a -1 code counts as no internet only while the device
            // is also offline, and a -1 while online falls through to the generic branch.
            when {
                errorCode == -1 && !ChatSDKUtils.isNetworkConnected() -> {
                    // The no-internet state offers a try-again button in the accent color; the
                    // parent app may supply the text and image, otherwise SDK resources are used.
                    host.showNoContentView(
                        ChatSDKNoContentViewData(
                            message = TextData(
                                ChatSDKUtils.getStringResource(
                                    ChatSdk.sdkInitInterface?.getErrorStringFromParentApp(
                                        ChatSdkErrorStates.NO_INTERNET_STATE
                                    ) ?: R.string.chat_sdk_no_internet_retry_text
                                )
                            ),
                            centerImageRes = ChatSdk.sdkInitInterface?.getDrawableFromParentApp(
                                ChatSdkErrorStates.NO_INTERNET_STATE
                            ) ?: R.drawable.no_internet_error_state,
                            centerButtonData = ButtonData().apply {
                                text = ChatSDKUtils.getStringResource(R.string.chat_sdk_try_again)
                                color = ChatUiKit.getAccentColorData()
                            }
                        )
                    )
                    host.notifyStateChanged()
                }
                // The forbidden state's data has no button, unlike the no-internet state.
                errorCode == 403 -> {
                    val errorStringRes = ChatSdk.sdkInitInterface?.getErrorStringFromParentApp(
                        ChatSdkErrorStates.FORBIDDEN_PAGE
                    ) ?: R.string.chat_sdk_forbidden_page_text
                    // Prefer the currently held context, fall back to the application context
                    val context = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
                    host.showNoContentView(
                        ChatSDKNoContentViewData(
                            message = TextData(
                                context?.resources?.getString(errorStringRes) ?: ""
                            ),
                            centerImageRes = ChatSdk.sdkInitInterface?.getDrawableFromParentApp(
                                ChatSdkErrorStates.FORBIDDEN_PAGE
                            ) ?: R.drawable.ncv_something_went_wrong
                        )
                    )
                    host.notifyStateChanged()
                }
                else -> {
                    // Any other code clears the content and hands the host the same two flags that
                    // showDowntimeState branches on.
                    host.clearContent()
                    // The comparison is strictly greater: with retryScreenRetriesCount 3, a
                    // failure count of 3 still allows a retry and 4 marks retries as exceeded.
                    val isRetryExceeded = host.getFailureCount() >
                        ChatSdkSettings.retryScreenRetriesCount
                    // Only codes 500 through 599 inclusive, such as 503, can trigger the web-view
                    // fallback, and only if the parent app opts in; a null init interface counts
                    // as no.
                    val isWebViewFallback = errorCode in 500..599 &&
                        ChatSdk.sdkInitInterface?.shouldTriggerWebViewFallback() == true
                    host.updateErrorState(isRetryExceeded, isWebViewFallback)
                }
            }
            // This runs after every branch, so the retry screen is made visible and non-blocking
            // whatever the error code.
            host.setRetryState(true, false)
        }

        /**
         * Chooses among three views: downtime with a header and button when retries are exceeded
         * and the fallback applies, retry-exceeded data when retries are exceeded alone, and plain
         * retry data otherwise.
         */
        @JvmStatic
        fun showDowntimeState(host: ChatNoContentViewHost, isRetryExceeded: Boolean, isWebViewFallback: Boolean) {
            if (isRetryExceeded) {
                if (isWebViewFallback) {
                    // Only the fallback path prepares the error layout, reveals the app bar and
                    // sets a header titled from the parent app's NCV title.
                    host.prepareErrorLayout()
                    host.getAppBarLayout()?.visibility = View.VISIBLE
                    host.showHeader(ChatHeaderData(
                        TextData(ChatSdk.sdkInitInterface?.getNCVTitle()), null, null, null
                    ))
                    host.showNoContentView(
                        ChatSDKNoContentViewData(
                            message = TextData(
                                ChatSDKUtils.getStringResource(
                                    ChatSdk.sdkInitInterface?.getErrorStringFromParentApp(
                                        ChatSdkErrorStates.OS_DOWNTIME
                                    ) ?: R.string.chat_sdk_os_downtime_error
                                )
                            ),
                            centerImageRes = ChatSdk.sdkInitInterface
                                ?.getDrawableFromParentApp(ChatSdkErrorStates.OS_DOWNTIME)
                                ?: R.drawable.no_internet_error_state,
                            centerButtonData = ButtonData().apply {
                                text = ChatSDKUtils.getStringResource(R.string.chat_sdk_os_downtime)
                                color = ColorData("white", "500")
                                type = "solid"
                                size = "medium"
                                layoutConfig = LayoutConfigData(R.dimen.sushi_spacing_base)
                            }
                        )
                    )
                    host.notifyStateChanged()
                } else {
                    host.showNoContentView(NoContentViewDataFactory.getRetryExceededNoContentData())
                    host.notifyStateChanged()
                }
            } else {
                host.showNoContentView(NoContentViewDataFactory.getRetryNoContentData())
                host.notifyStateChanged()
            }
        }

        @JvmStatic
        fun updateRetryVisibility(host: ChatNoContentViewHost, isVisible: Boolean, isBlocker: Boolean) {
            // With a null view the comparison becomes null != isVisible, which is always true, so
            // the change is still logged.
            val ncv = host.getNoContentView()
            if (ncv?.getRetryScreenVisibility() != isVisible) {
                // Blocker screens log one fixed event with no payload, whether the screen is being
                // shown or hidden.
                if (isBlocker) {
                    ZChatSDKLogger.trackJumboLogs("BLOCKER_SCREEN_VISIBLE")
                } else {
                    val payload = HashMap<String, String>()
                    payload["screen_name"] = host.getScreenName()
                    // Calling toString on a null result records the text "null" when there is no
                    // view.
                    payload["retryButtonEnabled"] = host.getNoContentView()?.getRefreshButtonVisibility().toString()
                    ZChatSDKLogger.trackJumboLogs(
                        if (isVisible) "RETRY_SCREEN_VISIBLE" else "RETRY_SCREEN_GONE",
                        payload
                    )
                }
            }
            // Visibility is applied on every call, even when unchanged; only the logging depends
            // on a change.
            host.getNoContentView()?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        @JvmStatic
        fun updateLoaderVisibility(host: ChatNoContentViewHost, shouldShow: Boolean) {
            // The early return stops repeated calls with the same value from logging duplicate
            // loader events.
            if (shouldShow == host.isLoaderVisible()) return
            host.setLoaderVisible(shouldShow)
            ZChatSDKLogger.trackJumboLogs(
                if (shouldShow) "ACTIVITY_LOADER_VISIBLE" else "ACTIVITY_LOADER_GONE",
                pageType = host.getPageType(),
                screenName = host.getScreenName()
            )
        }
    }
}
