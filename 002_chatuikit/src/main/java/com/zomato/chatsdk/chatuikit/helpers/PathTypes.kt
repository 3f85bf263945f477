/*
 * Keys of the message-level colours of a custom theme. A ColorData carries one of them in its
 * path so that the themed colour for the owner can be looked up.
 */
package com.zomato.chatsdk.chatuikit.helpers

/**
 * path is the name of the colour in the theme's message colours (bubbleBg, accentColor,
 * titleColor, subTitleColor).
 */
enum class PathTypes(val path: String) {
    BUBBLE_BG("bubbleBg"),
    ACCENT_COLOR("accentColor"),
    TITLE_COLOR("titleColor"),
    SUBTITLE_COLOR("subTitleColor")
}
