/*
 * The chat API's endpoints and the flow switches that shape them. Every endpoint is a path
 * relative to the network kit's base address, built on each read as [prefix/][omni/]path: prefix
 * is the flow the open screen runs ("" for plain chat, "ticketing", "builder", or the payload's
 * flowType), and the omni segment is added while omniTicketingConfig is on. The screens set both
 * before their first request, so every later request of any service follows them. The services
 * take these paths as their @Url defaults; the repositories also tag failure logs with them.
 */
package com.zomato.chatsdk.chatcorekit.network.service

object ChatCoreApiServiceEndPoints {

    private const val OMNI_SEGMENT = "omni"

    @get:JvmName("getPrefixProp")
    var prefix: String = ""

    fun getPrefix(): String = prefix

    var omniTicketingConfig: Boolean = false

    fun isOmniTicketingFlow(): Boolean = omniTicketingConfig

    private fun path(endpoint: String): String {
        val segments = ArrayList<String>()
        prefix.trim('/').takeIf { it.isNotEmpty() }?.let { segments.add(it) }
        if (omniTicketingConfig) segments.add(OMNI_SEGMENT)
        segments.add(endpoint)
        return segments.joinToString("/")
    }

    val GET_APP_CONFIG: String get() = path("app-config")
    val DEFERRED_APP_CONFIG: String get() = path("app-config/deferred")
    val GET_USER_DETAILS: String get() = path("user/details")
    val GET_PUB_SUB_CONFIG: String get() = path("pubsub/config")
    val GET_PAYLOAD_TOKEN: String get() = path("payload-token")
    val GET_CREATE_SESSION: String get() = path("session")
    val GET_USER_MESSAGE: String get() = path("messages")
    val GET_USER_POLL_MESSAGE: String get() = path("messages/poll")
    val SEND_MESSAGE: String get() = path("messages/send")
    val SEND_MESSAGES: String get() = path("messages/send-multiple")
    val SEND_MULTIMEDIA_MESSAGE: String get() = path("messages/multimedia")
    val SEND_EMAIL_MESSAGE: String get() = path("messages/email")
    val SEND_NEW_BOT_FLOW_MULTIMEDIA_MESSAGE: String get() = path("bot-flow/messages/multimedia")
    val SEND_NEW_BOT_FLOW_MULTIMEDIA_MESSAGE_TICKETING: String get() = path("bot-flow/ticketing/messages/multimedia")
    val POST_BOT: String get() = path("bot/submit")
    val SEND_EVENT_RECEIPT: String get() = path("messages/receipts")
    val GET_READ_RECEIPT: String get() = path("messages/read-receipts")
    val GET_MEDIA_URL: String get() = path("media/url")
    val INITIATE_UPLOAD: String get() = path("media/upload/initiate")
    val UPLOAD_PART: String get() = path("media/upload/parts")
    val COMPLETE_UPLOAD: String get() = path("media/upload/complete")
    val GET_LOCATION_IMAGE: String get() = path("location/image")
    val GET_PARTICIPANT_INFO: String get() = path("participants")
    val USER_CSAT_FORM: String get() = path("csat/form")
    val USER_SUBMIT_CSAT: String get() = path("csat/submit")
    val GENERIC_CSAT_FORM: String get() = path("feedback/form")
    val GENERIC_SUBMIT_CSAT: String get() = path("feedback/submit")
    val GET_NEW_TICKET_FORM: String get() = path("ticket/form")
    val POST_RAISE_NEW_TICKET: String get() = path("ticket/raiseTicket")
    val GET_CREATE_CALLBACK: String get() = path("callback/session")
    val POST_CANCEL_CALLBACK: String get() = path("callback/cancel")
    val POST_REQUEST_CALL_AGAIN: String get() = path("callback/call-again")
    val FETCH_PAGE: String get() = path("page/fetch")
    val SUPPORT_HUB: String get() = path("support-hub")
    val SYNC_FCM_TOKEN: String get() = path("notifications/fcm-token")
}
