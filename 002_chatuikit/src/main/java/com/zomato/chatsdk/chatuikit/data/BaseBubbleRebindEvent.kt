/*
 * Payload for a partial refresh of a chat bubble: only the views of the named part are updated
 * (see BaseChatBubble.processBaseBubbleEvent).
 */
package com.zomato.chatsdk.chatuikit.data

enum class BaseBubbleRebindEvent {
    UPDATE_MESSAGE_BODY,
    UPDATE_DELIVERY_STATUS,
    UPDATE_TAIL_AND_MARGIN
}
