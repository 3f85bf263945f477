// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.snippets

import java.io.Serializable

/** What a screen reader reads out for an element. */
data class AccessibilityVoiceOverData(
    val accessibilityTextToRead: String? = null
) : Serializable
