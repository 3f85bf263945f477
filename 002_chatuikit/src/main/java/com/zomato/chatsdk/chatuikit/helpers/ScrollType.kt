/*
 * How ChatWindow.scrollToBottom moves to the last item: a jump, a smooth scroll, or the
 * smoother scroll that first jumps close to the target.
 */
package com.zomato.chatsdk.chatuikit.helpers

enum class ScrollType {
    NONE,
    SMOOTH,
    BETTER_SMOOTH
}
