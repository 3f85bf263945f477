/*
 * Decides which input controls the chat window's input snippet offers, based on the issue status,
 * the session's chat window state and the global ChatConfig media settings. The
 * ChatSDKMainActivityVM supplies the custom reply box and session data through its live data.
 * refreshInputOptions reads that data and pushes the results into chatInputSnippet: left media
 * button visibility, preview attachment icons, the media-mandatory flag and the audio icon state.
 * The view fields must be initialized and issueStatusType set before refreshInputOptions is
 * called, because the ALL_ENABLED path touches chatInputSnippet directly.
 */
package com.zomato.chatsdk.activities.fragments

import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatConfig
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler

/**
 * Chat window fragment that hosts the input snippet, the no-content and error views and the
 * feedback rating view. It also takes part in window insets, MQTT subscription, chat header
 * interaction and media selection through the interfaces it implements.
 */
class ChatMainWindowFragment :
        BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    // ------------------------------------------------------------------------
    // Views
    // ------------------------------------------------------------------------

    lateinit var chatInputSnippet: ChatInputSnippet

    lateinit var noContentView: ChatSDKNoContentView

    lateinit var errorStateBannerView: ErrorStateBannerView

    lateinit var iconFontTextView: ZIconFontTextView

    lateinit var frameLayout: FrameLayout

    lateinit var feedbackRateView: FeedbackRateView

    lateinit var linearLayout: LinearLayout

    lateinit var textView: ZTextView

    // ------------------------------------------------------------------------
    // State Variables
    // ------------------------------------------------------------------------

    var viewModel: ChatSDKMainActivityVM? = null

    var customReplyBoxEnabled = false

    /**
     * Holds the preview icon list built by the most recent ALL_ENABLED refresh, which is the same
     * list handed to the input snippet; it stays null until such a refresh runs.
     */
    var pendingBubbles: ArrayList<AttachmentIconData>? = null

    /**
     * Selects the branch taken in refreshInputOptions; null or any status other than TEXT_ENABLED
     * and ALL_ENABLED leaves the input snippet untouched.
     */
    var issueStatusType: CreateIssueStatusType? = null

    // ------------------------------------------------------------------------
    // Input Options Logic
    // ------------------------------------------------------------------------

    // Refreshes the chat input options from the current issue status,
    // session window state and preview icon configs.
    fun refreshInputOptions() {
        // A null status matches neither named case and falls through to the else branch, which
        // does nothing.
        when (issueStatusType) {
            CreateIssueStatusType.TEXT_ENABLED -> {
                // Every step is null-safe, so a missing view model, an unset live data value or
                // empty reply box content skips configuration silently.
                val box = viewModel?.customReplyBoxData?.value?.customReplyBoxContent
                box?.let { configureChatInputSnippet(it) }
            }
            CreateIssueStatusType.ALL_ENABLED -> {
                val sessionData = viewModel?.sessionLiveData?.value
                // windowState may be null; then every "!= true" check below passes and every "==
                // true" check fails, so only ChatConfig decides what is allowed and nothing is
                // disabled.
                val windowState = sessionData?.chatWindowState

                // Determine if any media buttons are allowed
                val isMediaAllowed =
                    if (windowState?.overridenConfigs != null) {
                        // With overrides present, window-level disable flags are ignored and each
                        // media kind uses a three-way rule. A false override allows the kind even
                        // if ChatConfig has it off, and a null override defers to ChatConfig. For
                        // example, disableAudioMessage = false allows audio while
                        // audioConfig.isEnabled is false. disableDocUpload controls both the pdf
                        // and doc configs. Without overrides, the else branch needs the kind
                        // enabled in ChatConfig and not disabled by the window state.
                        val o = windowState.overridenConfigs
                        (
                            o?.disableCameraUpload == null &&
                                !ChatConfig.cameraConfig.allowedMediaTypes.isNullOrEmpty()
                            ) ||
                            o?.disableCameraUpload == false ||
                            (
                                o?.disableLibraryUpload ==
                                    null &&
                                    !ChatConfig.libraryConfig.allowedMediaTypes.isNullOrEmpty()
                                ) ||
                            o?.disableLibraryUpload == false ||
                            (
                                o?.disableAudioMessage == null &&
                                    ChatConfig.audioConfig.isEnabled == true
                                ) ||
                            o?.disableAudioMessage == false ||
                            (
                                o?.disableLocationMessage == null &&
                                    ChatConfig.locationConfig.isEnabled == true
                                ) ||
                            o?.disableLocationMessage == false ||
                            (
                                o?.disableContactMessage == null &&
                                    ChatConfig.contactConfig.isEnabled == true
                                ) ||
                            o?.disableContactMessage == false ||
                            (
                                o?.disableDocUpload == null &&
                                    ChatConfig.pdfConfig.isEnabled == true
                                ) ||
                            o?.disableDocUpload == false ||
                            (
                                o?.disableDocUpload == null &&
                                    ChatConfig.docConfig.isEnabled ==
                                    true &&
                                    !ChatConfig.docConfig.allowedMediaTypes.isNullOrEmpty()
                                ) ||
                            o?.disableDocUpload == false
                    } else {
                        (
                            !ChatConfig.cameraConfig.allowedMediaTypes.isNullOrEmpty() &&
                                windowState?.disableCameraUpload != true
                            ) ||
                            (
                                ChatConfig.audioConfig.isEnabled ==
                                    true &&
                                    windowState?.disableAudioMessage != true
                                ) ||
                            (
                                ChatConfig.locationConfig.isEnabled ==
                                    true &&
                                    windowState?.disableLocationMessage != true
                                ) ||
                            (
                                ChatConfig.contactConfig.isEnabled ==
                                    true &&
                                    windowState?.disableContactMessage !=
                                    true
                                ) ||
                            (
                                !ChatConfig.libraryConfig.allowedMediaTypes.isNullOrEmpty() &&
                                    windowState?.disableLibraryUpload != true
                                ) ||
                            (
                                ChatConfig.pdfConfig.isEnabled == true &&
                                    windowState?.disableDocUpload !=
                                    true
                                ) ||
                            (
                                ChatConfig.docConfig.isEnabled ==
                                    true &&
                                    !ChatConfig.docConfig.allowedMediaTypes.isNullOrEmpty() &&
                                    windowState?.disableDocUpload != true
                                )
                    }

                // The left media button appears when at least one media kind passed the rule
                // above, and is hidden otherwise.
                chatInputSnippet.setLeftButtonVisibility(isMediaAllowed)

                // Handle Preview Icons (Dynamic Configs)
                val configs = ChatConfig.previewIconConfigs
                // A fresh list is built on every call, so icons from an earlier refresh are
                // replaced rather than appended to.
                val bubbles = ArrayList<AttachmentIconData>()

                // When previewIconConfigs is null, the loop is skipped and an empty list is still
                // passed to the snippet, which clears any preview icons.
                if (configs != null) {
                    for (config in configs) {
                        // Only the camera, gallery, audio and location types produce icons,
                        // matched by exact string. Config order is kept, and a repeated type adds
                        // a repeated icon.
                        when (config.type) {
                            "camera" -> {
                                // A type is hidden if either the override or the window flag is
                                // true, and ChatConfig is not consulted here. This rule differs
                                // from isMediaAllowed. For example, an override of false with a
                                // window flag of true still counts toward the left button but
                                // hides this camera icon.
                                val disabled =
                                    windowState
                                        ?.overridenConfigs
                                        ?.disableCameraUpload ==
                                        true ||
                                        windowState?.disableCameraUpload ==
                                        true
                                if (!disabled) {
                                    bubbles.add(
                                        AttachmentIconData(
                                            AttachmentIcon.CAMERA,
                                            config.icon,
                                            null
                                        )
                                    )
                                }
                            }
                            "gallery" -> {
                                // Gallery follows the same rule as camera, using the library
                                // upload flags.
                                val disabled =
                                    windowState
                                        ?.overridenConfigs
                                        ?.disableLibraryUpload ==
                                        true ||
                                        windowState?.disableLibraryUpload ==
                                        true
                                if (!disabled) {
                                    bubbles.add(
                                        AttachmentIconData(
                                            AttachmentIcon.LIBRARY,
                                            config.icon,
                                            null
                                        )
                                    )
                                }
                            }
                            "audio" -> {
                                // Audio follows the same rule, using the audio message flags.
                                val disabled =
                                    windowState
                                        ?.overridenConfigs
                                        ?.disableAudioMessage ==
                                        true ||
                                        windowState?.disableAudioMessage ==
                                        true
                                if (!disabled) {
                                    bubbles.add(
                                        AttachmentIconData(
                                            AttachmentIcon.AUDIO,
                                            config.icon,
                                            null
                                        )
                                    )
                                }
                            }
                            "location" -> {
                                // Location follows the same rule, using the location message
                                // flags.
                                val disabled =
                                    windowState
                                        ?.overridenConfigs
                                        ?.disableLocationMessage ==
                                        true ||
                                        windowState?.disableLocationMessage ==
                                        true
                                if (!disabled) {
                                    bubbles.add(
                                        AttachmentIconData(
                                            AttachmentIcon.LOCATION,
                                            config.icon,
                                            null
                                        )
                                    )
                                }
                            }
                            else -> {
                                // Any unrecognized type is logged with the type string as payload
                                // and produces no icon, so new server types cannot break the loop.
                                ZChatSDKLogger.trackJumboLogs(
                                    "UNKNOWN_PREVIEW_ATTACHMENT_ICON",
                                    jsonPayload = config.type
                                )
                            }
                        }
                    }
                }
                // The list is assigned to pendingBubbles before use, so the fallback to an empty
                // list on the next line is never taken.
                pendingBubbles = bubbles
                chatInputSnippet.addPreviewIconList(pendingBubbles ?: arrayListOf())
                // Under ALL_ENABLED, a message can always be sent without attaching media.
                chatInputSnippet.setMediaMandatoryToSendMessageConfig(false)
                // This depends only on the window-level audio flag, not on overrides or
                // audioConfig. For example, an override of false with a window flag of true passes
                // false here.
                updateAudioIconState(windowState?.disableAudioMessage != true)
            }
            else -> Unit
        }
    }
}
