/*
 * How the chat window looks and behaves: retries of its retry screen, the input kind
 * ("ticketing" or chat), the watermark, whether ticks, times and day headers show, whether emails
 * may be sent, whether deferred settings are fetched, its template ("chat_v2") and bubble kind,
 * the typing bubble, the background picture, and the banners for blocked sending and failed
 * messages.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.image.AnimationData
import com.zomato.ui.atomiclib.data.image.ImageData
import java.io.Serializable

data class ChatWindowConfig(
    @SerializedName("retry_screen_retries_count")
    val retryScreenRetriesCount: Int? = null,
    @SerializedName("input_snippet_type")
    val inputSnippetType: String? = null,
    @SerializedName("watermark_bottom_view")
    val watermarkBottomView: WatermarkBottomViewData? = null,
    @SerializedName("blue_tick_display_enabled")
    val blueTickDisplayEnabled: Boolean? = null,
    @SerializedName("timestamp_display_enabled")
    val timestampDisplayEnabled: Boolean? = null,
    @SerializedName("should_display_day_section_header")
    val shouldDisplayDaySectionHeader: Boolean? = null,
    @SerializedName("allow_email_message")
    val allowEmailMessage: Boolean? = null,
    @SerializedName("should_call_deferred_app_config")
    val shouldCallDeferredAppConfig: Boolean? = null,
    @SerializedName("template_type")
    val templateType: String? = null,
    @SerializedName("bubble_type")
    val bubbleType: String? = null,
    @SerializedName("typing_bubble")
    val typingBubble: TypingBubble? = null,
    @SerializedName("chat_bg_image")
    val chatBgImage: ChatBgImage? = null,
    @SerializedName("disable_send_message_banner_data")
    val disableSendMessageBannerData: DisableSendMessageBannerData? = null,
    @SerializedName("failed_message_banner_data")
    val failedMessageBannerData: DisableSendMessageBannerData? = null
) : Serializable {

    data class TypingBubble(
        @SerializedName("owner_image")
        val ownerImage: ImageData? = null,
        @SerializedName("typing_animation")
        val typingAnimation: AnimationData? = null
    ) : Serializable

    data class ChatBgImage(
        @SerializedName("place_holder_color")
        val placeHolderColor: ColorData? = null,
        @SerializedName("url")
        val url: String? = null
    ) : Serializable
}
