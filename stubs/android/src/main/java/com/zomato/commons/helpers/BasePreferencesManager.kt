// Stand-in for the outside network and helper kit com.zomato.commons (not served by any registry): written from this project's callers.
package com.zomato.commons.helpers

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value settings of the app, kept in one SharedPreferences file.
 */
object BasePreferencesManager {

    private const val PREFERENCES_NAME = "base_preferences"

    @Volatile
    private var preferences: SharedPreferences? = null

    @Suppress("FunctionName")
    fun Initialize(context: Context) {
        ResourceUtils.init(context)
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    fun putInt(key: String, value: Int) {
        requirePreferences().edit().putInt(key, value).apply()
    }

    fun putLong(key: String, value: Long) {
        requirePreferences().edit().putLong(key, value).apply()
    }

    fun putString(key: String, value: String?) {
        requirePreferences().edit().putString(key, value).apply()
    }

    fun getString(key: String, default: String?): String? = requirePreferences().getString(key, default)

    /**
     * A copy of the stored set, so the caller may change it freely.
     */
    fun getStringSet(key: String, default: Set<String>): Set<String> =
        HashSet(requirePreferences().getStringSet(key, default) ?: default)

    fun putStringSet(key: String, value: Set<String>) {
        requirePreferences().edit().putStringSet(key, HashSet(value)).apply()
    }

    fun remove(key: String) {
        requirePreferences().edit().remove(key).apply()
    }

    private fun requirePreferences(): SharedPreferences =
        checkNotNull(preferences) { "BasePreferencesManager.Initialize was not called" }
}
