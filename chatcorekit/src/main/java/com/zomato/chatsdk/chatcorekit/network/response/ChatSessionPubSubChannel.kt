/*
 * A chat session as the server describes it (in API answers and MQTT event "session"): its
 * conversation, who answers (status) and whether it is new, what the chat window allows, and
 * everything drawn around the messages for it: header, status bar, banners, closing call to
 * action, feedback form, blocker popup, call banner and the participant switch.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.TextSizeData
import java.io.Serializable

/**
 * Every field defaults to null, so a key missing from the JSON leaves that field null, and readers
 * must treat null as "not sent". The class is Serializable, so each nested type declared here is
 * Serializable too. Several fields (status, chatWindowState, feedback, closingCta,
 * statusBarConfig, customBottomBannerData) use types declared elsewhere.
 */
data class ChatSessionPubSubChannel(
    @SerializedName("status")
    val status: CreateIssueStatusType? = null,
    @SerializedName("session_type")
    val sessionType: String? = null,
    @SerializedName("conversation_id")
    val conversationId: String? = null,
    @SerializedName("is_reply_box_visible")
    val isReplyBoxVisible: Boolean? = null,
    @SerializedName("chat_window_state")
    val chatWindowState: ChatWindowState? = null,
    @SerializedName("header_data")
    val headerData: ChatHeaderData? = null,
    @SerializedName("feedback")
    val feedback: Feedback? = null,
    @SerializedName("closing_cta")
    val closingCta: ClosingCta? = null,
    @SerializedName("status_bar_config")
    val statusBarConfig: StatusBarConfig? = null,
    @SerializedName("custom_bottom_banner_data")
    val customBottomBannerData: CustomBottomBannerData? = null,
    @SerializedName("should_show_blocker_popup")
    val shouldShowBlockerPopup: Boolean? = null,
    @SerializedName("blocker_popup")
    val blockerPopup: BlockerPopup? = null,
    @SerializedName("closing_cta_type1")
    val closingCtaType1: ClosingCtaType1? = null,
    @SerializedName("issue_resolved_cta")
    val issueResolvedCta: IssueResolvedCta? = null,
    @SerializedName("top_expandable_banner")
    val topExpandableBanner: TopExpandableBanner? = null,
    @SerializedName("bottom_actionable_banners")
    val bottomActionableBanners: List<BottomActionableBanner>? = null,
    @SerializedName("call_visibility_banner")
    val callVisibilityBanner: CallVisibilityBanner? = null,
    @SerializedName("switch_participants_data")
    val switchParticipantsData: SwitchParticipantsData? = null
) : Serializable {

    // sessionType is stored as a raw String, not as this enum. To test it, compare the string with
    // a constant's type; a value that matches no constant is simply not recognised.
    enum class SessionType(val type: String) {
        /**
         * For example, a session sent with "session_type": "new" has sessionType equal to NEW.type
         * and counts as a new session.
         */
        NEW("new")
    }

    // Holds only what the blocker popup shows, with a single neutral button. Whether it is shown
    // comes from the session's separate shouldShowBlockerPopup flag.
    data class BlockerPopup(
        @SerializedName("title")
        val title: TextData? = null,
        @SerializedName("message")
        val message: TextData? = null,
        @SerializedName("image")
        val image: ImageData? = null,
        @SerializedName("neutral_action")
        val neutralAction: ButtonData? = null
    ) : Serializable

    // A closing call to action kept separately from closingCta. Its type and alignment arrive as
    // raw strings, and it lists buttons that each carry a subtitle.
    data class ClosingCtaType1(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("type")
        val type: String? = null,
        @SerializedName("alignment")
        val alignment: String? = null,
        @SerializedName("title")
        val title: TextData? = null,
        @SerializedName("buttons")
        val buttons: List<ButtonWithSubtitle>? = null
    ) : Serializable

    // Pairs one ActionButton with a line of text shown beneath it; either part may be absent.
    data class ButtonWithSubtitle(
        @SerializedName("action_button")
        val actionButton: ActionButton? = null,
        @SerializedName("subtitle")
        val subtitle: TextData? = null
    ) : Serializable

    // Only two texts, the message and the call-to-action label. No action is carried in this type.
    data class IssueResolvedCta(
        @SerializedName("content_data")
        val contentData: TextData? = null,
        @SerializedName("cta_text_data")
        val ctaTextData: TextData? = null
    ) : Serializable

    // isExpandable and heightRatio are nullable like every other field, so a view built from this
    // needs its own default when they are absent.
    data class TopExpandableBanner(
        @SerializedName("header_data")
        val headerData: BannerHeaderData? = null,
        @SerializedName("body")
        val body: TextData? = null,
        @SerializedName("is_expandable")
        val isExpandable: Boolean? = null,
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("border_color")
        val borderColor: ColorData? = null,
        @SerializedName("height_ratio")
        val heightRatio: Float? = null
    ) : Serializable

    // Title and subtitle of the top expandable banner's header; its body text lives on the banner
    // itself.
    data class BannerHeaderData(
        @SerializedName("title")
        val title: TextData? = null,
        @SerializedName("subtitle")
        val subtitle: TextData? = null
    ) : Serializable

    // The session holds a list of these, so several bottom banners can arrive at once. bannerType
    // is an unparsed string.
    data class BottomActionableBanner(
        @SerializedName("title")
        val title: TextData? = null,
        @SerializedName("action_button")
        val actionButton: ActionButton? = null,
        @SerializedName("background_color")
        val backgroundColor: ColorData? = null,
        @SerializedName("banner_type")
        val bannerType: String? = null
    ) : Serializable

    // A banner about a call: its title, picture, colours and border, an end title, and a seconds
    // count whose styling comes from durationConfig.
    data class CallVisibilityBanner(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("title_data")
        val titleData: TextData? = null,
        @SerializedName("bg_color")
        val bgColor: ColorData? = null,
        @SerializedName("image")
        val image: ImageData? = null,
        @SerializedName("end_title")
        val endTitle: TextData? = null,
        @SerializedName("duration_config")
        val durationConfig: DurationConfig? = null,
        @SerializedName("border")
        val border: Border? = null
    ) : Serializable

    // seconds is a whole number of seconds; color and font style how that number is drawn.
    data class DurationConfig(
        @SerializedName("seconds")
        val seconds: Int? = null,
        @SerializedName("color")
        val color: ColorData? = null,
        @SerializedName("font")
        val font: TextSizeData? = null
    ) : Serializable

    // defaultClientId is an Int, unlike the String ids used elsewhere in this file. clickAction is
    // the chat action tied to the switch.
    data class SwitchParticipantsData(
        @SerializedName("default_client_id")
        val defaultClientId: Int? = null,
        @SerializedName("title")
        val title: TextData? = null,
        @SerializedName("chat_bubble_title")
        val chatBubbleTitle: TextData? = null,
        @SerializedName("click_action")
        val clickAction: ChatBaseAction? = null
    ) : Serializable
}
