/*
 * Lets the host app supply chat UI choices: theme type and styling, an error string and drawable
 * for each ChatSdkErrorStates, an optional custom style and an accent colour. It also inherits the
 * dark-mode flag from DarkModeToggleInterface. Only the two error lookups must be implemented,
 * since every other member has a default.
 */
package com.zomato.chatsdk.init

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.init.ChatSdkErrorStates
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.ui.atomiclib.AppThemeType
import com.zomato.ui.atomiclib.data.ColorData

interface ChatSdkUiCommunicator:
    DarkModeToggleInterface {
    fun getResolvedChatThemeTypeFromData(type: String): AppThemeType = AppThemeType.DEFAULT
    fun getChatThemeStylingType(): String? = "default"
    fun getNCVTitle(): String {
        // Prefer the held context, falling back to the application context
        val context = ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext()
        // The method returns an empty string rather than null when neither context is available.
        val noInternetTitle = context?.resources?.getString(R.string.chat_sdk_os_downtime_header_title)
        return noInternetTitle ?: ""
    }
    @StringRes fun getErrorStringFromParentApp(type: ChatSdkErrorStates):  Int
    @DrawableRes fun getDrawableFromParentApp(type: ChatSdkErrorStates):  Int
    fun dropUIBreadCrumb(
        uiName: String?,
        uiType: String,
        uiEventType: String) {}

    @StyleRes fun getCustomTheme(): Int? = null

    fun getAccentColorData(): ColorData  = ColorData("theme", "500")
}
