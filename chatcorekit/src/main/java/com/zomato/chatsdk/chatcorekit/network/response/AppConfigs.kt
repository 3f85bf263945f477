/*
 * The chat's settings as the server sends them: message info and replies, attachments, read
 * receipts, the chat window, messages, colours, presence, rate limiting, the input, MQTT,
 * typing indicators, permission texts, HTML rendering, and whether messages may be edited or
 * earlier ones hidden.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppConfigs(
    @SerializedName("message_info_config")
    val messageInfoConfig: MessageInfoConfig? = null,
    @SerializedName("message_reply_config")
    val messageReplyConfig: MessageReplyConfig? = null,
    @SerializedName("attachment_config")
    val attachmentConfig: AttachmentConfig? = null,
    @SerializedName("read_receipt_config")
    val readReceiptConfig: ReadReceiptConfig? = null,
    @SerializedName("chat_window_config")
    val chatWindowConfig: ChatWindowConfig? = null,
    @SerializedName("message_config")
    val messageConfig: MessageConfig? = null,
    @SerializedName("color_config")
    val colorConfig: ColorConfig? = null,
    @SerializedName("presence_config")
    val presenceConfig: PresenceConfig? = null,
    @SerializedName("rate_limiting_config")
    val rateLimitingConfig: RateLimitingConfig? = null,
    @SerializedName("message_input_snippet_config")
    val messageInputSnippetConfig: MessageInputSnippetConfig? = null,
    @SerializedName("mqtt_app_config")
    val mqttAppConfig: MqttAppConfig? = null,
    @SerializedName("typing_indicator_config")
    val typingIndicatorConfig: TypingIndicatorConfig? = null,
    @SerializedName("permission_strings")
    val permissionStrings: PermissionStrings? = null,
    @SerializedName("html_config")
    val htmlConfig: HtmlConfig? = null,
    @SerializedName("should_allow_content_updation")
    val shouldAllowContentUpdation: Boolean? = null,
    @SerializedName("should_hide_previous_messages")
    val shouldHidePreviousMessages: Boolean? = null
) : Serializable {

    // Holds only a switch for replying to a message. isEnabled is Boolean?, so a section sent as
    // {} parses to isEnabled == null, which is not the same as false. A reader that tests
    // isEnabled == true treats both null and false as off, while one that tests isEnabled != false
    // treats null as on.
    data class MessageReplyConfig(
        @SerializedName("is_enabled")
        val isEnabled: Boolean? = null
    ) : Serializable

    /** Every attachment source, and limits on picking and uploading. */
    data class AttachmentConfig(
        @SerializedName("image_flow_attachment_config")
        val imageFlowAttachmentConfig: ImageFlowAttachmentConfig? = null,
        @SerializedName("audio_config")
        val audioConfig: AudioAttachmentConfig? = null,
        @SerializedName("pdf_attachment_config")
        val pdfAttachmentConfig: PdfAttachmentConfig? = null,
        @SerializedName("doc_attachment_config")
        val docAttachmentConfig: DocAttachmentConfig? = null,
        @SerializedName("camera_config")
        val cameraConfig: AttachmentIconConfig? = null,
        @SerializedName("library_config")
        val libraryConfig: AttachmentIconConfig? = null,
        @SerializedName("contact_config")
        val contactConfig: AttachmentIconConfig? = null,
        @SerializedName("location_config")
        val locationConfig: LocationAttachmentConfig? = null,
        @SerializedName("voice_to_text")
        val voiceToText: VoiceToTextAttachmentConfig? = null,
        @SerializedName("image_video_max_selectable")
        val imageVideoMaxSelectable: Int? = null,
        @SerializedName("file_upload_chunk_size")
        val fileUploadChunkSize: Int? = null,
        @SerializedName("video_flow_attachment_config")
        val videoFlowAttachmentConfig: VideoFlowAttachmentConfig? = null
    ) : Serializable

    /** Images: whether received ones download by themselves, their largest side (px) and compression. */
    data class ImageFlowAttachmentConfig(
        @SerializedName("auto_download_enabled")
        val autoDownloadEnabled: Boolean? = null,
        @SerializedName("max_dimen")
        val maxDimen: Int? = null,
        @SerializedName("compression_ratio")
        val compressionRatio: Int? = null
    ) : Serializable

    /** Videos: the longest and shortest allowed (ms) and the width they are compressed to. */
    data class VideoFlowAttachmentConfig(
        @SerializedName("max_duration")
        val maxDuration: Long? = null,
        @SerializedName("min_duration")
        val minDuration: Long? = null,
        @SerializedName("compression_max_width")
        val compressionMaxWidth: Int? = null
    ) : Serializable

    /** How many read events are buffered, and for how long (ms), before they are sent. */
    data class ReadReceiptConfig(
        @SerializedName("max_event_buffer_size")
        val maxEventBufferSize: Int? = null,
        @SerializedName("max_event_buffer_reset_time")
        val maxEventBufferResetTime: Long? = null
    ) : Serializable

    // Holds MQTT connection settings, all optional. The two counts are Int: mqttRetriesCount for
    // the connection and topicSubscriptionRetryCount for topic subscriptions. The three times are
    // Long: how long the disconnected and connected banners stay and how long to wait for a
    // connection. Their unit is not fixed by this class. updateChatWindowOnDisconnect is a
    // Boolean?, so an absent key gives null rather than false. A count of zero or a negative time
    // passes parsing untouched, because nothing here checks ranges.
    data class MqttAppConfig(
        @SerializedName("mqtt_retries_count")
        val mqttRetriesCount: Int? = null,
        @SerializedName("mqtt_disconnected_banner_timeout")
        val mqttDisconnectedBannerTimeout: Long? = null,
        @SerializedName("mqtt_connected_banner_timeout")
        val mqttConnectedBannerTimeout: Long? = null,
        @SerializedName("mqtt_connection_waiting_time")
        val mqttConnectionWaitingTime: Long? = null,
        @SerializedName("topic_subscription_retry_count")
        val topicSubscriptionRetryCount: Int? = null,
        @SerializedName("update_chat_window_on_disconnect")
        val updateChatWindowOnDisconnect: Boolean? = null
    ) : Serializable

    // Holds the typing indicator settings. typingFeatureEnabled switches the feature, and the two
    // throttles are Long values, one named for subscribing and one for publishing, so each
    // direction has its own limit. A config without this section leaves typingIndicatorConfig
    // null. A section with none of these keys gives an object whose three fields are all null, so
    // callers have two empty cases to handle.
    data class TypingIndicatorConfig(
        @SerializedName("typing_feature_enabled")
        val typingFeatureEnabled: Boolean? = null,
        @SerializedName("typing_feature_subscription_throttle")
        val typingFeatureSubscriptionThrottle: Long? = null,
        @SerializedName("typing_feature_publishing_throttle")
        val typingFeaturePublishingThrottle: Long? = null
    ) : Serializable

    /** The texts shown when a permission is missing, denied or needs explaining. */
    data class PermissionStrings(
        @SerializedName("media_not_given")
        val mediaNotGiven: String? = null,
        @SerializedName("camera_not_given")
        val cameraNotGiven: String? = null,
        @SerializedName("location_not_given")
        val locationNotGiven: String? = null,
        @SerializedName("audio_not_given")
        val audioNotGiven: String? = null,
        @SerializedName("audio_for_video_not_given")
        val audioForVideoNotGiven: String? = null,
        @SerializedName("camera_audio_not_given")
        val cameraAudioNotGiven: String? = null,
        @SerializedName("media_denied")
        val mediaDenied: String? = null,
        @SerializedName("camera_denied")
        val cameraDenied: String? = null,
        @SerializedName("location_denied")
        val locationDenied: String? = null,
        @SerializedName("audio_denied")
        val audioDenied: String? = null,
        @SerializedName("camera_message")
        val cameraMessage: String? = null,
        @SerializedName("storage_message")
        val storageMessage: String? = null,
        @SerializedName("camera_rationale")
        val cameraRationale: String? = null,
        @SerializedName("storage_rationale")
        val storageRationale: String? = null,
        @SerializedName("never_again_message")
        val neverAgainMessage: String? = null
    ) : Serializable

    /** HTML messages: the tags left out and how many lines show before "more". */
    data class HtmlConfig(
        @SerializedName("tags_to_exclude")
        val tagsToExclude: List<String>? = null,
        @SerializedName("max_lines")
        val maxLines: Int? = null
    ) : Serializable
}
