/*
 * The two variations a custom chat theme may define; themeName is matched against the theme
 * type of each variation in the colour config.
 */
package com.zomato.chatsdk.chatuikit.helpers

enum class ThemeVariations(val themeName: String) {
    DARK_THEME("dark"),
    LIGHT_THEME("light")
}
