/*
 * The metadata column of a tracking row: ids of the conversation, client and message, network and
 * notification state, and an API call's latency and edge request id. toMap gives the set fields
 * (plus any extra entries) as the column's text map.
 */
package com.zomato.chatsdk.chatcorekit.tracking

data class ChatJumboEventMetadata(
    val conversationId: String? = null,
    val clientId: String? = null,
    val messageId: String? = null,
    val internalMessageId: String? = null,
    val isNetworkAvailable: String? = null,
    val isValidNotificationData: String? = null,
    val shouldSyncFCMNotificationToServer: String? = null,
    val latency: String? = null,
    val akamaiRequestId: String? = null
) {

    fun toMap(extra: HashMap<String, String>? = null): HashMap<String, String> {
        val map = HashMap<String, String>()
        conversationId?.let { map["conversation_id"] = it }
        clientId?.let { map["client_id"] = it }
        messageId?.let { map["message_id"] = it }
        internalMessageId?.let { map["internal_message_id"] = it }
        isNetworkAvailable?.let { map["is_network_available"] = it }
        isValidNotificationData?.let { map["is_valid_notification_data"] = it }
        shouldSyncFCMNotificationToServer?.let { map["should_sync_fcm_notification_to_server"] = it }
        latency?.let { map["latency"] = it }
        akamaiRequestId?.let { map["akamai_request_id"] = it }
        extra?.let { map.putAll(it) }
        return map
    }
}
