/*
 * Groups chat messages into day sections and answers lookups across all of them. Each
 * MessageSection starts at the start of day of its first message's timestamp. A new item goes into
 * the first section whose time range covers its timestamp, or else into a new section added at the
 * end. dynamicNodeContents maps internal message ids to content that findLatestDynamicNodeContent
 * pairs with the newest unhandled message.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.DynamicNodeContent
import com.zomato.chatsdk.chatuikit.chatwindow.MessageSection
import com.zomato.chatsdk.chatuikit.chatwindow.MessageSectionItem
import com.zomato.chatsdk.chatuikit.data.DataMessageBubbleContent
import com.zomato.chatsdk.chatuikit.data.JourneyMessageBubbleData
import com.zomato.chatsdk.chatuikit.helpers.getStartOfDayInMilliSec
import java.util.Date

class MessageSectionManager(chunkSize: Int) {
    /**
     * Sections stay in creation order, not date order, so a late message from an earlier day gets
     * a section after newer ones.
     */
    val sections: MutableList<MessageSection> = mutableListOf()
    /**
     * Written only by callers; a missing key and a null value both come back as null content.
     */
    val dynamicNodeContents = LinkedHashMap<String /** internalMsgId **/, DynamicNodeContent?>()

    /**
     * Returns the section that took the item, or null if the covering section already holds its
     * messageId; the item is always placed at the bottom.
     */
    fun appendMessage(messageSectionItem: MessageSectionItem) : MessageSection? {
        for (section in sections) {
            if (section.isInSectionTime(messageSectionItem.chatCollectionData.timestamp)) {
                // Only the covering section is checked for duplicates, so the same id is added
                // again if its timestamp falls in a different day.
                return if (!section.contains(messageSectionItem.chatCollectionData.messageId)) {
                    section.addMessageAtBottom(messageSectionItem)
                    section
                } else {
                    // item already exists, don't append
                    null
                }

            }
        }
        val section = MessageSection(
            Date(messageSectionItem.chatCollectionData.timestamp).getStartOfDayInMilliSec()
        )
        section.addMessageAtBottom(messageSectionItem)
        sections.add(section)

        return section
    }

    /**
     * Differs from appendMessage only in using addMessageWithTimeSort within an existing section;
     * a new section holds just this item, so nothing needs sorting.
     */
    fun addMessage(messageSectionItem: MessageSectionItem) : MessageSection? {
        for (section in sections) {
            if (section.isInSectionTime(messageSectionItem.chatCollectionData.timestamp)) {
                return if (!section.contains(messageSectionItem.chatCollectionData.messageId)) {
                    section.addMessageWithTimeSort(messageSectionItem)
                    section
                } else {
                    // item already exists, don't append
                    null
                }

            }
        }
        val section = MessageSection(
            Date(messageSectionItem.chatCollectionData.timestamp).getStartOfDayInMilliSec())
        section.addMessageAtBottom(messageSectionItem)
        sections.add(section)

        return section
    }

    fun containsMessage(messageId: String) : Boolean {
        sections.forEach {
            if (it.contains(messageId))
                return true
        }

        return false
    }

    fun findMessageByInternalId(internalMessageId: String) : MessageSectionItem? {
        sections.forEach {
            it.getMessageWithInternalId(internalMessageId)?.let { msg -> return msg  }
        }

        return null
    }

    /**
     * Every section is searched and every match gets the id; an unknown messageId changes nothing.
     */
    fun assignInternalMessageId(messageId: String, internalMessageId: String) {
        sections.forEach {
            val messageSectionItem = it.getMessage(messageId)
            messageSectionItem?.chatCollectionData?.internalMessageId = internalMessageId
        }
    }

    /**
     * @return Pair of the latest internal message id not in [handledInternalMessageIds] and its dynamic node content
     */
    fun findLatestDynamicNodeContent(handledInternalMessageIds: List<String>?) : Pair<String,DynamicNodeContent?>? {
        // iterating in reverse order starting from most-recent-date-section to last
        for (i in sections.size-1 downTo 0) {
            // The scan runs newest-first from the last section and last message. Only data and
            // journey bubbles with an unhandled internal id count, and a null list excludes
            // nothing. Example: ids a, b, c with handled [c] returns b with
            // dynamicNodeContents[b].
            val section = sections[i]
            for (j in section.messageList.size-1 downTo 0) {
                val msg = section.messageList[j]
                val chatCollectionData = msg.chatCollectionData
                (chatCollectionData as? DataMessageBubbleContent)?.internalMessageId
                    ?.takeIf { handledInternalMessageIds?.contains(it) != true }
                    ?.let { return it to dynamicNodeContents[it] }
                (chatCollectionData as? JourneyMessageBubbleData)?.internalMessageId
                    ?.takeIf { handledInternalMessageIds?.contains(it) != true }
                    ?.let { return it to dynamicNodeContents[it] }
            }
        }
        return null
    }
}
