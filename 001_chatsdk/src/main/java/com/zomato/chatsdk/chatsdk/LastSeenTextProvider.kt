/*
 * Builds a subtitle TextData that joins the last-seen label with a phrase, chosen by how
 * getDateInString classifies the timestamp.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatuikit.helpers.TODAY
import com.zomato.chatsdk.chatuikit.helpers.YESTERDAY
import com.zomato.chatsdk.chatuikit.helpers.createReadableTimeString
import com.zomato.chatsdk.chatuikit.helpers.getDateInString
import com.zomato.ui.atomiclib.data.text.TextData

object LastSeenTextProvider {

    @JvmStatic
    fun getLastSeenText(lastSeenTime: Long): TextData {
        val lastSeenText = ChatSDKUtils.getStringResource(R.string.chat_sdk_last_seen)

        // TODAY gives the time of day via createReadableTimeString, YESTERDAY uses the classified
        // string itself, and any other value goes into the last-seen-on format.
        val lastSeen: String = when (lastSeenTime.getDateInString()) {
            TODAY -> ChatSDKUtils.getFormattedString(
                R.string.chat_sdk_last_seen_at,
                createReadableTimeString(lastSeenTime)
            )

            YESTERDAY -> {
                lastSeenTime.getDateInString()
            }

            else -> {
                ChatSDKUtils.getFormattedString(
                    R.string.chat_sdk_last_seen_on,
                    lastSeenTime.getDateInString()
                )
            }
        }
        // Plain concatenation, so any spacing between the two parts must come from the string
        // resources.
        val subtitle = lastSeenText.plus(lastSeen)

        return TextData(text = subtitle)
    }
}
