/*
 * What kind of screen element a UI breadcrumb is about.
 */
package com.zomato.chatsdk.chatcorekit.tracking

@Suppress("ClassName")
object UI_TYPE {
    const val ACTIVITY = "activity"
    const val FRAGMENT = "fragment"
    const val DEEPLINK = "deeplink"
}
