/*
 * Builds a Context whose resources resolve in a chosen language by copying the base configuration
 * with a new locale and wrapping it with createConfigurationContext.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Helper to create a Context localized to the provided language code.
 */
class LocaleContextHelper {
    companion object {
        /**
         * Create a context localized according to the provided languageCode.
         * This context can be used to inflate views in the desired locale.
         */
        fun createLocalizedContext(base: Context, languageCode: String): Context {
            val locale = Locale(languageCode)
            // Also changes the process-wide default Locale, which affects later
            // Locale.getDefault() callers beyond the returned context.
            Locale.setDefault(locale)

            // Copying keeps the other configuration fields and leaves the base context's own
            // configuration untouched.
            val config = Configuration(base.resources.configuration)
            config.setLocale(locale)

            // createConfigurationContext ensures the returned context uses the custom configuration
            return base.createConfigurationContext(config)
        }
    }
}
