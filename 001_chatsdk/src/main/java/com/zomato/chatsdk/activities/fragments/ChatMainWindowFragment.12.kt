/*
 * Drives a chat window's reply input from custom reply box data supplied by the view model's
 * callers. updateCustomReplyBox logs the action and stores the data in the view model. It then
 * picks the ticket or chat input snippet by the data's type and either shows, configures and pads
 * that snippet or hides the whole input area. configureChatInputSnippet handles only the
 * chat-snippet setup. The lateinit view fields must be assigned before either method runs, and the
 * view model's inputVisible value can still hide the input after it has been configured.
 */
package com.zomato.chatsdk.activities.fragments

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.zomato.chatsdk.chatcorekit.network.response.ChatWindowState
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxContent
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxData
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxType
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ChatWindowInteractionHandler
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.chatsdk.chatuikit.molecules.data.InputSnippetType
import com.zomato.chatsdk.chatuikit.molecules.data.MediaIconsConfig
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler

class ChatMainWindowFragment : BaseChatFragment(), ChatNoContentViewHost,
    WindowInsetsHandler, MqttSubscriber, ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    /**
     * Holds both snippets, so setting it to GONE hides the input whichever snippet is marked
     * visible.
     */
    lateinit var inputLayout: FrameLayout
    lateinit var chatInputSnippet: ChatInputSnippet
    /**
     * Refers to whichever of the two snippets the last updateCustomReplyBox call chose, and is
     * null until the first call.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null
    lateinit var ticketInputSnippet: TicketInputSnippet
    lateinit var textView: ZTextView
    lateinit var progressBar: ProgressBar
    var viewModel: ChatSDKMainActivityVM? = null
    var inputInteraction: ChatWindowInteractionHandler? = null
    /**
     * Records whether the reply box was open after the previous updateCustomReplyBox call, so
     * visibility events are logged only when that state changes.
     */
    var isLoading = false
    var isFlagSet = false
    var isOtherFlagSet = false

    /**
     * Null data counts as a closed box: every enabled check compares with true, so a null chain
     * fails and the input is hidden.
     */
    fun updateCustomReplyBox(data: CustomReplyBoxData?) {
        ZChatSDKLogger.trackJumboLogsWithTableName(
            "one_support_events",
            ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                eventName = "CUSTOM_REPLY_BOX_ACTION"
                componentType = data?.type
                componentId = data?.customReplyBoxContent?.componentId
                customReplyBoxEnabled = data?.customReplyBoxContent?.enabled == true
            }
        )

        // The data is published before any view change, so observers of customReplyBoxData receive
        // it even when the box ends up hidden.
        viewModel?.customReplyBoxData?.value = data

        // Media replies go through the ticket snippet, everything else through the chat snippet
        messageInputSnippet = when (data?.type) {
            CustomReplyBoxType.MEDIA.type -> ticketInputSnippet
            else -> chatInputSnippet
        }

        ticketInputSnippet.toggleInputVisibility(true)
        messageInputSnippet?.inputHintText = ChatSdkSettings.inputBoxHint
        // The handler is assigned only when one exists, so otherwise the snippet keeps whatever
        // interaction it already had.
        inputInteraction?.let {
            messageInputSnippet?.baseMessageInputInteraction = it
        }

        // The typing bubble follows enableBotTyping, and missing content passes false.
        updateBotTypingBubble(
            ChatWindowState(
                data?.customReplyBoxContent?.enableBotTyping == true
            )
        )

        val isOpen = data?.customReplyBoxContent?.enabled == true
        // For example, with isLoading false and enabled true, INPUT_BOX_VISIBLE is logged once; a
        // second identical call logs nothing because both values are then true.
        if (isLoading != isOpen) {
            ZChatSDKLogger.trackJumboLogs(
                if (isOpen) "INPUT_BOX_VISIBLE" else "INPUT_BOX_GONE"
            )
        }
        isLoading = isOpen

        if (isOpen) {
            // This is true only when the type matched MEDIA, because messageInputSnippet was set
            // from that same check just above.
            if (messageInputSnippet == ticketInputSnippet) {

                inputLayout.visibility = View.VISIBLE

                ticketInputSnippet.visibility = View.VISIBLE
                chatInputSnippet.visibility = View.GONE
                // Here messageInputSnippet is the ticket snippet, so the media-mandatory flag
                // lands on it; a missing flag passes false.
                messageInputSnippet?.setMediaMandatoryToSendMessageConfig(data?.customReplyBoxContent?.mediaMandatory == true)
                ticketInputSnippet.toggleInputVisibility(true)

                // Each source adds at most one icon, in the fixed order camera, library, audio,
                // PDF, document. Camera and library need a non-empty allowedMediaTypes, audio and
                // PDF need only isEnabled true, and documents need both.
                val attachmentIconList = ArrayList<AttachmentIconData>()
                attachmentIconList.clear()

                // A null or empty allowedMediaTypes adds no camera icon; otherwise that same list
                // is passed on inside MediaIconsConfig.
                data?.customReplyBoxContent?.cameraConfig?.let {
                    it.allowedMediaTypes?.let { fileTypes ->
                        if (fileTypes.isNotEmpty()) {
                            attachmentIconList.add(
                                AttachmentIconData(
                                    AttachmentIcon.CAMERA,
                                    it.icon,
                                    null,
                                    MediaIconsConfig(
                                        allowedMediaTypes = it.allowedMediaTypes
                                    )
                                )
                            )
                        }
                    }
                }
                data?.customReplyBoxContent?.libraryConfig?.let {
                    it.allowedMediaTypes?.let { fileTypes ->
                        if (fileTypes.isNotEmpty()) {
                            attachmentIconList.add(
                                AttachmentIconData(
                                    AttachmentIcon.LIBRARY,
                                    it.icon,
                                    null,
                                    MediaIconsConfig(
                                        allowedMediaTypes = it.allowedMediaTypes
                                    )
                                )
                            )
                        }
                    }
                }
                // Audio and PDF icons carry no MediaIconsConfig, only the icon from their config.
                data?.customReplyBoxContent?.audioConfig?.let {
                    if (it.isEnabled == true) {
                        attachmentIconList.add(
                            AttachmentIconData(
                                AttachmentIcon.AUDIO,
                                it.icon,
                                null
                            )
                        )
                    }
                }
                data?.customReplyBoxContent?.pdfAttachmentConfig?.let {
                    if (it.isEnabled == true) {
                        attachmentIconList.add(
                            AttachmentIconData(
                                AttachmentIcon.PDF,
                                it.icon,
                                null
                            )
                        )
                    }
                }
                data?.customReplyBoxContent?.documentAttachmentConfig?.let { docConfig ->
                    if (docConfig.isEnabled == true && docConfig.allowedMediaTypes?.isNotEmpty() == true) {
                        attachmentIconList.add(
                            AttachmentIconData(
                                AttachmentIcon.DOC,
                                docConfig.icon,
                                null,
                                MediaIconsConfig(
                                    allowedMediaTypes = docConfig.allowedMediaTypes
                                )
                            )
                        )
                    }
                }

                // When no source qualifies, an empty list is passed.
                ticketInputSnippet.setAllowedAttachmentIcons(attachmentIconList)
                ticketInputSnippet.setReplyButtonVisibilityConfig(false)
                ticketInputSnippet.setBottomText(
                    ZTextData.create(
                        12,
                        data?.customReplyBoxContent?.bottomText
                    )
                )

                // The send button stays enabled unless disableSendButton is exactly true, so a
                // null value counts as enabled.
                ticketInputSnippet.enableRightButton(
                    data?.customReplyBoxContent?.disableSendButton != true,
                    true
                )
                // Padding is set for the snippet type now shown.
                updateBottomPadding(InputSnippetType.TICKETING.type)
                ZChatSDKLogger.trackJumboLogsWithTableName(
                    "one_support_events",
                    ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                        eventName = "CUSTOM_REPLY_BOX_VISIBLE"
                        // The two visible branches log different component types, chat for the
                        // ticket snippet and chat_v2 for the chat snippet, so the events tell them
                        // apart.
                        componentType = "chat"
                        componentId = data?.customReplyBoxContent?.componentId
                    }
                )
            } else {
                inputLayout.visibility = View.VISIBLE

                ticketInputSnippet.visibility = View.GONE
                chatInputSnippet.visibility = View.VISIBLE

                // The left button, bottom text, send button and audio state for the chat snippet
                // are all derived from the same content object.
                configureChatInputSnippet(data?.customReplyBoxContent)
                updateBottomPadding(InputSnippetType.CHAT.type)
                ZChatSDKLogger.trackJumboLogsWithTableName(
                    "one_support_events",
                    ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                        eventName = "CUSTOM_REPLY_BOX_VISIBLE"
                        componentType = "chat_v2"
                        componentId = data?.customReplyBoxContent?.componentId
                    }
                )
            }

            // The input layout stays hidden unless the view model marks the input as visible
            if (viewModel == null || viewModel?.inputVisible?.value != true) {
                inputLayout.visibility = View.GONE
            }

        } else {
            // A closed box hides the layout and both snippets. No component type is logged, and
            // the component id is null when data is null.
            ZChatSDKLogger.trackJumboLogsWithTableName(
                "one_support_events",
                ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                    eventName = "CUSTOM_REPLY_BOX_GONE"
                    componentId = data?.customReplyBoxContent?.componentId
                }
            )
            inputLayout.visibility = View.GONE
            chatInputSnippet.visibility = View.GONE
            ticketInputSnippet.visibility = View.GONE
        }
    }

    fun configureChatInputSnippet(data: CustomReplyBoxContent?) {
        // Because && binds tighter than ||, the two document checks form a single term. For
        // example, a document config that is enabled but has empty allowedMediaTypes adds nothing,
        // and if no other source qualifies the left button is hidden.
        val isLeftButtonEnabled = data?.cameraConfig?.allowedMediaTypes?.isNotEmpty() == true ||
                data?.libraryConfig?.allowedMediaTypes?.isNotEmpty() == true ||
                data?.audioConfig?.isEnabled == true ||
                data?.pdfAttachmentConfig?.isEnabled == true ||
                data?.documentAttachmentConfig?.isEnabled == true &&
                data?.documentAttachmentConfig?.allowedMediaTypes?.isNotEmpty() == true ||
                data?.locationConfig?.isEnabled == true

        chatInputSnippet.also {
            it.setLeftButtonVisibility(isLeftButtonEnabled)
        }
        // When reached from updateCustomReplyBox, messageInputSnippet is the chat snippet. A
        // direct call acts on whichever snippet was last chosen, or on none if nothing has been
        // chosen yet.
        messageInputSnippet?.setMediaMandatoryToSendMessageConfig(data?.mediaMandatory == true)
        // Preview icons are removed every time the snippet is configured, before the new bottom
        // text and button state are applied.
        chatInputSnippet.removePreviewIcons()
        chatInputSnippet.setBottomText(
            ZTextData.create(
                12, data?.bottomText
            )
        )

        chatInputSnippet.enableRightButton(
            data?.disableSendButton != true,
            true
        )

        // Audio state is passed separately from the left-button decision, and a missing audio
        // config passes false.
        val isEnabled = data?.audioConfig?.isEnabled == true
        updateAudioIconState(isEnabled)
    }

}
