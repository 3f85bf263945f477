/*
 * Builds the connectivity error banner shown in chat, choosing icon, message and button from the
 * isInternetAvailable flag. Both states tint the icon and the button outline with the same title
 * color and use the same background color from ChatColorProvider. The retry label comes from
 * string resources, using the context from ContextHolder and falling back to
 * ChatSdk.applicationContext. createOutlineButton is public, so callers can build buttons styled
 * the same way.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatuikit.data.ErrorStateBannerData
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData

/**
 * Builds [ErrorStateBannerData] for connectivity errors (no internet vs MQTT).
 */
object ErrorBannerFactory {

    /**
     * @param isInternetAvailable false for the no-internet state, true for the MQTT error state
     * @param shouldAddRetryBtn whether to include a retry button in the MQTT error state
     * @param noInternetBannerText no-internet error message TextData
     * @param mqttBannerText MQTT error message TextData
     */
    fun buildErrorBanner(
        isInternetAvailable: Boolean,
        shouldAddRetryBtn: Boolean,
        noInternetBannerText: TextData,
        mqttBannerText: TextData
    ): ErrorStateBannerData {
        // Each state gets its own icon code, both tinted with the banner title color.
        val errorIcon = if (isInternetAvailable) {
            IconData(
                code = "e82c",
                color = ChatColorProvider.errorBannerTitleColor
            )
        } else {
            IconData(
                code = "e9b5",
                color = ChatColorProvider.errorBannerTitleColor
            )
        }
        return if (isInternetAvailable) {
            // In the MQTT state the retry button depends on shouldAddRetryBtn; in the no-internet
            // state it is always added.
            val buttonData = if (shouldAddRetryBtn) {
                val context = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
                // If no context can be obtained, the button is still built, with an empty label.
                val retryBtnText = context?.resources?.getString(R.string.chat_sdk_retry) ?: ""
                createOutlineButton(retryBtnText)
            } else null

            ErrorStateBannerData(
                key = 100,
                bannerText = mqttBannerText,
                leftIconData = errorIcon,
                rightButtonData = buttonData,
                backgroundColor = ChatColorProvider.errorBannerBgColor
            )
        } else {
            val context = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
            val retryBtnText = context?.resources?.getString(R.string.chat_sdk_retry) ?: ""
            ErrorStateBannerData(
                key = 100,
                bannerText = noInternetBannerText,
                leftIconData = errorIcon,
                rightButtonData = createOutlineButton(retryBtnText),
                backgroundColor = ChatColorProvider.errorBannerBgColor
            )
        }
    }

    /**
     * Builds a small outline button whose text and border use the banner title color and whose
     * fill uses the banner background color.
     */
    fun createOutlineButton(text: String): ButtonData = ButtonData().apply {
        type = "outline"
        this.text = text
        color = ChatColorProvider.errorBannerTitleColor
        bgColor = ChatColorProvider.errorBannerBgColor
        borderColor = ChatColorProvider.errorBannerTitleColor
        size = "small"
    }
}
