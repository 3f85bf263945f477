// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.data.action

import java.io.Serializable

/** Payload of a "copy_to_clipboard" action: the [text] to copy. */
data class CopyToClipboardData(
    val text: String? = null
) : Serializable
