/*
 * Base activity for chat screens that sets the language, theme and status bar before any content
 * is shown. attachBaseContext runs first and wraps the incoming context in one localized to the
 * SDK's configured language, or the device language if none is set. onCreate then sets a light or
 * dark base appearance from DarkModeChecker and overlays a dark style when the SDK's resolved chat
 * theme is DARK. Finally it styles the status bar through configureStatusBar, the
 * StatusBarConfigurer hook. Subclasses may call enableEdgeToEdge and override onBackIconClicked.
 */
package com.zomato.chatsdk.chatsdk

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.activity.enableEdgeToEdge as applyEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.sushilib.utils.theme.ResourceThemeResolver
import com.zomato.ui.atomiclib.AppThemeType
import com.zomato.ui.atomiclib.data.StatusBarConfig
import com.zomato.ui.atomiclib.data.StatusBarConfigurer
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.BaseThemeUtils
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import java.lang.ref.WeakReference
import java.util.Locale

open class ChatThemedActivity :
    AppCompatActivity(),
    StatusBarConfigurer,
    WindowInsetsHandler {
    /**
     * Computed once on first access and cached; componentName is only set once the activity is
     * attached, so it is not read during construction.
     */
    private val shortClassName: String by lazy {
        readShortClassName(
            this,
        )
    }

    companion object {
        /**
         * ComponentName.shortClassName drops the package prefix and keeps a leading dot, so class
         * com.app.ui.Chat in package com.app gives ".ui.Chat"; a class outside the package keeps
         * its full name.
         */
        fun readShortClassName(activity: ChatThemedActivity): String = activity.componentName.shortClassName
    }

    fun getClassName(): String = shortClassName

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Base appearance follows the dark mode setting
        if (DarkModeChecker.isDarkModeActive()) {
            BaseThemeUtils.setBaseAppAppearance(AppThemeType.DARK)
        } else {
            BaseThemeUtils.setBaseAppAppearance(AppThemeType.LIGHT)
        }

        // Any failure while resolving or applying the chat theme is logged as handled, and the
        // activity keeps the base appearance set above.
        try {
            ChatSdk
                .sdkInitInterface
                ?.getChatThemeStylingType()
                ?.let { themeStylingType ->
                    val resolvedTheme = ChatSdk.sdkInitInterface?.getResolvedChatThemeTypeFromData(themeStylingType)

                    // Only a DARK result maps to a style overlay; any other result, including null
                    // when no SDK init interface exists, leaves the theme as is.
                    when (resolvedTheme) {
                        AppThemeType.DARK -> {
                            R.style.GreenThemeType1
                        }

                        else -> {
                            null
                        }
                    }?.let { themeResId ->
                        this.theme?.applyStyle(themeResId, true)
                    }
                }
        } catch (t: Throwable) {
            ZChatSDKLogger.logAndPrintException(t, isHandled = true)
        }
        // Follows DarkModeChecker rather than the resolved chat theme, so status bar icons match
        // the base appearance.
        applyStatusBarStyle(this, DarkModeChecker.isDarkModeActive())
        ContextHolder.contextRef = WeakReference(this)
        getClassName().removePrefix(".")
    }

    /**
     * Final so that no subclass can skip localization; a null context is passed on unchanged.
     */
    public final override fun attachBaseContext(newBase: Context?) {
        if (newBase == null) {
            super.attachBaseContext(null)
            return
        }

        // Falls back to the device language, such as "en", when the SDK interface or its
        // languageType is absent.
        val lang = ChatSdk.sdkInitInterface?.getLanguageType()?.languageCode ?: Locale.getDefault().language
        val context = LocaleContextHelper.createLocalizedContext(newBase, lang)
        super.attachBaseContext(context)
    }

    fun applyStatusBarStyle(
        activity: FragmentActivity?,
        isDarkMode: Boolean,
    ) {
        // Finishing or destroyed activities are skipped, so their windows are not styled.
        val act = if (activity == null || activity.isFinishing || activity.isDestroyed) null else activity

        act?.run {
            if (isDarkMode) {
                configureStatusBar(StatusBarConfig.TRANSPARENT_DARK, this)
            } else {
                configureStatusBar(StatusBarConfig.TRANSPARENT, this)
            }
        }
    }

    override fun configureStatusBar(
        statusBarConfig: StatusBarConfig,
        context: Activity?,
    ) {
        if (context != null) {
            val windowInsetsController =
                WindowInsetsControllerCompat(context.window, context.window.decorView)

            try {
                // A DARK colour type means a dark bar, so icons are drawn light
                // (isAppearanceLightStatusBars = false); LIGHT gives dark icons.
                when (statusBarConfig.statusBarColorType) {
                    StatusBarConfig.StatusBarColorType.DARK -> {
                        windowInsetsController.isAppearanceLightStatusBars = false
                    }

                    StatusBarConfig.StatusBarColorType.LIGHT -> {
                        windowInsetsController.isAppearanceLightStatusBars = true
                    }
                }

                // An explicit colour int takes priority over the colour resource, which is
                // resolved against the activity's current theme.
                context.window.statusBarColor =
                    statusBarConfig.statusBarColorInt
                        ?: ResourceThemeResolver.getColor(context, statusBarConfig.statusBarColor)
            } catch (t: Throwable) {
                ChatUiKit.chatUiInitInterface?.logChatException(t, true)
            }
        }
    }

    fun enableEdgeToEdge() {
        // Does nothing unless the UI kit bridge exists and reports edge-to-edge as enabled.
        if (AtomicUiKit.getUiKitBridgeProvider()?.isEdgeToEdgeEnabled() == true) {
            applyEdgeToEdge()
        }
    }

    /**
     * Routes the toolbar back icon through onBackPressed, so it follows the same back handling as
     * the system back button.
     */
    open fun onBackIconClicked() {
        onBackPressed()
    }
}
