/*
 * Dark mode reports off unless an implementer overrides it.
 */
package com.zomato.chatsdk.init

interface DarkModeToggleInterface {
    fun isDarkModeEnabled() = false
}
