// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The element at [index], or null when the list is null or the index is outside it. */
infix fun <T> List<T>?.getSafely(index: Int): T? =
    if (this != null && index >= 0 && index < size) this[index] else null

/** The string itself, or "" for null. */
fun nonNull(s: String?): String = s ?: ""

/**
 * [prefix] + this + [suffix], with this cut and ended by an ellipsis so that the whole result is
 * at most [maxLength] characters long.
 */
fun String.getEllipsizedPrefixAndSuffixString(prefix: String, suffix: String, maxLength: Int): String {
    val room = maxLength - prefix.length - suffix.length
    val body = when {
        length <= room -> this
        room <= 1 -> take(maxOf(room, 0))
        else -> take(room - 1) + ELLIPSIS
    }
    return prefix + body + suffix
}

private const val ELLIPSIS = "\u2026"

/** The activity this context belongs to, looking through context wrappers; null when there is none. */
fun Context?.activity(): Activity? {
    var current = this
    while (current != null) {
        if (current is Activity) return current
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}
