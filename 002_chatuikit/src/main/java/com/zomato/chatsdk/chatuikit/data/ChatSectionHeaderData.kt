/*
 * Chat window row that marks a date section, holding the date string and a top-margin flag and
 * turning the date into text data for display.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.text.TextData

data class ChatSectionHeaderData(
    var date: String,
    var shouldAddTopMargin: Boolean = false,
) : ChatWindowData {

    /**
     * Computed on every read rather than stored, so a later change to the mutable date shows up;
     * only the first argument and the last two are non-null.
     */
    val dateTextData: TextData
        get() = TextData(
            date,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            1,
            2
        )

}
