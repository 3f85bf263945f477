/*
 * Payload that shows or hides the interactive options (children) of a Zia bubble without
 * rebinding the whole bubble.
 */
package com.zomato.chatsdk.chatuikit.data

enum class ZiaChildVisibility {
    VISIBLE,
    GONE
}
