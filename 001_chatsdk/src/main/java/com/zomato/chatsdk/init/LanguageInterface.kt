/*
 * Language hook whose default returns null for the language type.
 */
package com.zomato.chatsdk.init

import com.zomato.chatsdk.utils.helpers.LanguageTypes

interface LanguageInterface {
    fun getLanguageType() : LanguageTypes? {
        return null
    }
}
