/*
 * Wraps one chat message with optional snippets. Items sort by their ChatCollectionData order, and
 * data-class equality compares both fields.
 */
package com.zomato.chatsdk.chatuikit.chatwindow

import com.zomato.chatsdk.chatuikit.data.ChatCollectionData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

data class MessageSectionItem(
    val chatCollectionData: ChatCollectionData,
    val snippets: List<UniversalRvData>? = null,
) : Serializable,
    Comparable<MessageSectionItem> {
    override fun compareTo(other: MessageSectionItem) = this.chatCollectionData.compareTo(other.chatCollectionData)
}
