/*
 * Holds the messages whose times fall in a one-day window starting at baseTimeStamp, and sections
 * sort by that start time. Insert methods return the message's index within the section. Lookups,
 * updates and deletes find messages by message id or by internal id.
 */
package com.zomato.chatsdk.chatuikit.chatwindow

import com.zomato.chatsdk.chatuikit.data.ChatCollectionData

class MessageSection(val baseTimeStamp: Long) : Comparable<MessageSection> {
    private val messages = ArrayList<MessageSectionItem>()

    // One day in milliseconds
    private val sectionDurationMs = 86400000

    val messageList: List<MessageSectionItem>
        get() = messages

    /**
     * The range is half-open: baseTimeStamp itself is inside, and baseTimeStamp + 86400000 starts
     * the next day.
     */
    fun isInSectionTime(time: Long) = time >= baseTimeStamp && time < baseTimeStamp + sectionDurationMs

    fun isSectionEmpty(): Boolean = messages.size == 0

    fun addMessageAtBottom(chatData: MessageSectionItem): Int {
        messages.add(chatData)
        return messages.size - 1
    }

    /**
     * Re-sorts by MessageSectionItem order after each insert. indexOf returns the first equal
     * item, which can be an earlier duplicate.
     */
    fun addMessageWithTimeSort(chatData: MessageSectionItem): Int {
        messages.add(chatData)
        messages.sort()
        return messages.indexOf(chatData)
    }

    fun getMessage(messageId: String): MessageSectionItem? = messages.firstOrNull { it.chatCollectionData.messageId == messageId }

    fun updateContentInAllMessageList(
        msgId: String,
        updatedCollectionData: ChatCollectionData,
    ) {
        val indexOfMessage = messages.indexOfFirst { it.chatCollectionData.messageId == msgId }
        if (indexOfMessage != -1) {
            // The replacement is a new item with no snippets.
            messages[indexOfMessage] = MessageSectionItem(updatedCollectionData)
        }
    }

    fun getMessageWithInternalId(internalMessageId: String): MessageSectionItem? =
        messages.firstOrNull { it.chatCollectionData.internalMessageId == internalMessageId }

    /**
     * Returns false when no message has this id, and removes only the first match.
     */
    fun delete(messageId: String): Boolean {
        val msg = getMessage(messageId)

        return if (msg != null) {
            messages.remove(msg)
        } else {
            false
        }
    }

    operator fun contains(messageId: String) = getMessage(messageId) != null

    override fun compareTo(other: MessageSection): Int {
        return this.baseTimeStamp.compareTo(other.baseTimeStamp)
    }
}
