/*
 * The state of a callback request (MQTT event "callbackSession" and the callback APIs): its
 * status and texts, the header and banner to show, the countdown, the agent who will call, the
 * footer button with its action, and the popups for cancelling and for a resolved callback.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * callbackStatus is a plain String, not an enum, so a status value the client has never seen still
 * parses instead of failing, and screens must compare strings. footerButton is an ActionButton,
 * which pairs ButtonData with a ChatBaseAction, so its tap carries a chat action. The two popups
 * are separate AlertData values, one for cancelling and one for a resolved callback. Every field
 * defaults to null, so an event may update only part of the state.
 */
data class CallbackSession(
    @SerializedName("callback_status")
    val callbackStatus: String? = null,
    @SerializedName("header_data")
    val headerData: ChatHeaderData? = null,
    @SerializedName("top_banner")
    val topBanner: TopBannerActionContent? = null,
    @SerializedName("timer_data")
    val timerData: TimerData? = null,
    @SerializedName("callback_status_end_text")
    val callbackStatusEndText: TextData? = null,
    @SerializedName("callback_status_text")
    val callbackStatusText: TextData? = null,
    @SerializedName("agent_details_data")
    val agentDetailsData: AgentDetailsData? = null,
    @SerializedName("callback_resolved_cta")
    val callbackResolvedCta: CallbackResolvedCta? = null,
    @SerializedName("footer_button")
    val footerButton: ActionButton? = null,
    @SerializedName("top_image")
    val topImage: ImageData? = null,
    @SerializedName("cancel_popup")
    val cancelPopup: AlertData? = null,
    @SerializedName("callback_resolved_popup")
    val callbackResolvedPopup: AlertData? = null
) : Serializable {

    /**
     * Holds the card for the agent who will call. The left and right buttons are bare ButtonData
     * with no ChatBaseAction attached, unlike footerButton above. subtitleLottieUrl is a URL
     * string, read as is.
     */
    data class AgentDetailsData(
        @SerializedName("agent_image")
        val agentImage: ImageData? = null,
        @SerializedName("agent_name")
        val agentName: TextData? = null,
        @SerializedName("subtitle")
        val subtitle: TextData? = null,
        @SerializedName("left_action_button")
        val leftActionButton: ButtonData? = null,
        @SerializedName("right_action_button")
        val rightActionButton: ButtonData? = null,
        @SerializedName("subtitle_lottie_url")
        val subtitleLottieUrl: String? = null,
        @SerializedName("message_count")
        val messageCount: UnreadMessageCount? = null
    ) : Serializable

    /**
     * Holds the two texts shown once the callback is resolved. link is TextData, a piece of text
     * to show, not a URL string, so any target it opens must come from elsewhere.
     */
    data class CallbackResolvedCta(
        @SerializedName("message")
        val message: TextData? = null,
        @SerializedName("link")
        val link: TextData? = null
    ) : Serializable
}
