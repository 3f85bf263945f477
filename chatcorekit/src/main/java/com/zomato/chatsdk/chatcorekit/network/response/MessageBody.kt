/*
 * A chat message as the server sends it (in message lists and MQTT events "message" and
 * "updateMessage"): its ids, time, delivery state, sender, the message it answers, who read it,
 * how its bubble looks, and its content. The class of content.data follows content_type:
 * see contentClassFor.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * Holds a chat message, and the class-level JsonAdapter makes Gson run ContentAdapter for every
 * MessageBody it reads, parentMessage included, so nested replies get typed content too. The plain
 * fields are read from their keys. ContentAdapter.resolve then replaces content.data with an
 * object of the class that contentClassFor returns for contentType. contentType therefore decides
 * the payload's class, and a type the table does not know still yields a value instead of being
 * dropped. The nested classes carry read receipts, sender details, bubble styling and reaction
 * icons.
 */
@JsonAdapter(MessageBody.ContentAdapter::class)
data class MessageBody(
    @SerializedName("message_id")
    val messageId: String? = null,
    @SerializedName("internal_message_id")
    val internalMessageId: String? = null,
    @SerializedName("timestamp")
    val timestamp: Long? = null,
    @SerializedName("delivery_status")
    val deliveryStatus: String? = null,
    @SerializedName("is_read_by_all")
    val isReadByAll: Boolean? = null,
    @SerializedName("display_delay")
    val displayDelay: Long? = null,
    @SerializedName("read_only")
    val readOnly: Boolean? = null,
    @SerializedName("chat_session_id")
    val chatSessionId: String? = null,
    @SerializedName("content_type")
    val contentType: String? = null,
    @SerializedName("content")
    val content: MessageContent? = null,
    @SerializedName("parent_message")
    val parentMessage: MessageBody? = null,
    @SerializedName("events")
    val events: MessageEvents? = null,
    @SerializedName("sender_info")
    val senderInfo: SenderInfo? = null,
    @SerializedName("bubble_properties")
    val bubbleProperties: BubbleProperties? = null,
    @SerializedName("reaction_icon_data")
    val reactionIconData: ReactionIconData? = null,
    @SerializedName("message_extension_data")
    val messageExtensionData: MessageExtensionData? = null,
    @SerializedName("left_icon_pop_up")
    val leftIconPopUp: AlertData? = null,
    @SerializedName("bottom_container")
    val bottomContainer: BubbleBottomContainer? = null
) : Serializable {

    /** The content of a message: its payload (class by the message's content type) and version. */
    data class MessageContent(
        @SerializedName("data")
        var data: Any? = null,
        @SerializedName("version")
        val version: Int? = null
    ) : Serializable

    // Read receipts: each EventUser in readUsers has read the message. The list is null when the
    // server sends no events.
    data class MessageEvents(
        @SerializedName("read_users")
        val readUsers: List<EventUser>? = null
    ) : Serializable

    // Who sent the message. senderClientId is an Int while senderId and senderInfoId are strings,
    // so comparisons must use the matching type.
    data class SenderInfo(
        @SerializedName("sender_client_id")
        val senderClientId: Int? = null,
        @SerializedName("sender_id")
        val senderId: String? = null,
        @SerializedName("sender_info_id")
        val senderInfoId: String? = null,
        @SerializedName("sender_image")
        val senderImage: String? = null,
        @SerializedName("sender_name")
        val senderName: String? = null,
        @SerializedName("header_text")
        val headerText: TextData? = null,
        @SerializedName("designation")
        val designation: String? = null
    ) : Serializable

    // The bubble's own styling: background, border and an optional left icon, each nullable.
    data class BubbleProperties(
        @SerializedName("background_color")
        val backgroundColor: ColorData? = null,
        @SerializedName("border_color")
        val borderColor: ColorData? = null,
        @SerializedName("left_icon")
        val leftIcon: IconData? = null
    ) : Serializable

    // Both the list and its entries are nullable, so a reader must skip null icons inside a
    // present list.
    data class ReactionIconData(
        @SerializedName("reaction_icons")
        val reactionIcons: List<IconData?>? = null
    ) : Serializable

    // The only override here is resolve, which receives the Gson instance, the message's JSON
    // object and the MessageBody built from it.
    internal class ContentAdapter : PolymorphicContentAdapterFactory<MessageBody>(MessageBody::class.java) {
        override fun resolve(gson: Gson, json: JsonObject, value: MessageBody) {
            // Without content there is nothing to fill, so the message keeps a null content.
            val content = value.content ?: return
            // Takes the raw "data" under "content" only when "content" is a JSON object. Otherwise
            // data is null.
            val data = json.member("content")?.takeIf { it.isJsonObject }?.asJsonObject?.member("data")
            // contentType comes from the already parsed message, so the class is chosen before the
            // payload is read.
            val type = contentClassFor(value.contentType)
            // Example: contentType "image" parses data as ImageMessageData. A type missing from
            // the table, or a null contentType, stores a new UnSupportedBubbleType instead, so
            // content.data is never left as an untyped value.
            content.data = if (type == null) UnSupportedBubbleType() else gson.parseAs(data, type)
        }
    }

    // Each constant is a content_type string. contentClassFor matches them exactly, so case or
    // spelling differences fall through to null.
    companion object {
        const val CONTENT_TYPE_TEXT = "text"
        const val CONTENT_TYPE_IMAGE = "image"
        const val CONTENT_TYPE_VIDEO = "video"
        const val CONTENT_TYPE_AUDIO = "audio"
        const val CONTENT_TYPE_DOCUMENT = "document"
        const val CONTENT_TYPE_EMAIL = "email"
        const val CONTENT_TYPE_LOCATION = "location"
        const val CONTENT_TYPE_SYSTEM = "system"
        const val CONTENT_TYPE_SEPARATOR = "separator"
        const val CONTENT_TYPE_ZIA_BOT_CARD = "zia_bot_card"
        const val CONTENT_TYPE_ZIA_BOT_QUESTION = "zia_bot_question"
        const val CONTENT_TYPE_SNIPPET = "snippet"
        const val CONTENT_TYPE_CHAT_SNIPPET = "chat_snippet"
        const val CONTENT_TYPE_INTERACTIVE_JOURNEY = "interactive_journey"
        const val CONTENT_TYPE_DATA = "data"
        const val CONTENT_TYPE_CALL = "call"

        /** The class of a message's content for its content type; null for a type this SDK cannot show. */
        fun contentClassFor(contentType: String?): Class<*>? = when (contentType) {
            CONTENT_TYPE_TEXT -> TextMessageData::class.java
            CONTENT_TYPE_IMAGE -> ImageMessageData::class.java
            CONTENT_TYPE_VIDEO -> VideoMessageData::class.java
            CONTENT_TYPE_AUDIO -> AudioMessageData::class.java
            CONTENT_TYPE_DOCUMENT -> DocumentMessageData::class.java
            CONTENT_TYPE_EMAIL -> EmailMessageData::class.java
            CONTENT_TYPE_LOCATION -> LocationMessageData::class.java
            CONTENT_TYPE_SYSTEM -> SystemMessageTextData::class.java
            CONTENT_TYPE_SEPARATOR -> SeparatorMessageData::class.java
            CONTENT_TYPE_ZIA_BOT_CARD -> ZiaBotCardResponse::class.java
            CONTENT_TYPE_ZIA_BOT_QUESTION -> ZiaBotQuestionResponse::class.java
            CONTENT_TYPE_SNIPPET -> SnippetMessageResponse::class.java
            // "snippet" and "chat_snippet" are distinct types with different payload classes:
            // SnippetMessageResponse and ChatSnippetResponseData.
            CONTENT_TYPE_CHAT_SNIPPET -> ChatSnippetResponseData::class.java
            CONTENT_TYPE_INTERACTIVE_JOURNEY -> InteractiveJourneyMessageResponse::class.java
            CONTENT_TYPE_DATA -> DataMessageResponse::class.java
            CONTENT_TYPE_CALL -> CallMessageResponse::class.java
            else -> null
        }
    }
}
