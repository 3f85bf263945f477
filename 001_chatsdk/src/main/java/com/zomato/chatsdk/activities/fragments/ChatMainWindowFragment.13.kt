/*
 * Resends chat bubbles that failed to deliver and switches the input's right-hand icon between
 * audio and send. A resend request first passes canResendMessage, which checks expiry, the issue
 * status type and the bubble's owner. It then goes to dispatchBubbleData, which marks the message
 * as retrying and sends it through the view model method that matches its bubble subtype. For a
 * non-primary Zia bubble, the failed primary Zia messages that share its parent internal id are
 * dispatched before the bubble itself. issueStatusType is shared state: the Zia resend check and
 * getLastZiaMessage only act while it equals bot.
 */
package com.zomato.chatsdk.activities.fragments

import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.google.gson.reflect.TypeToken
import com.zomato.chatsdk.activities.AudioInputBottomSheetChatSDKFragment
import com.zomato.chatsdk.chatcorekit.network.request.BotAnswerBluePrint
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatResponseParserUtils
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatConfig
import com.zomato.chatsdk.chatsdk.ChatFormBottomSheet
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageNetworkState
import com.zomato.chatsdk.chatuikit.data.JourneyResponseMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.repositories.data.DocumentSelectData
import com.zomato.chatsdk.repositories.data.SendLocationData
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import java.lang.reflect.Type

class ChatMainWindowFragment : BaseChatFragment(), ChatNoContentViewHost, WindowInsetsHandler,
    MqttSubscriber, ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    /**
     * canResendMessage reads this view's visibility for SENDER bubbles. It is lateinit, so it must
     * be assigned before such a call, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var inputLayout: FrameLayout

    /**
     * updateAudioIconState writes to this without a null check, so it must be assigned before that
     * method runs.
     */
    lateinit var chatInputSnippet: ChatInputSnippet

    /**
     * Nullable, so the audio-when-empty flag is skipped while it is null, but the icon on
     * chatInputSnippet is still set.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null

    /**
     * Supplies the associated Zia messages, the failed-message check for the current Zia and the
     * last Zia message used below.
     */
    lateinit var chatWindow: ChatWindow

    /**
     * While this is null, dispatchBubbleData neither marks nor sends anything.
     */
    var viewModel: ChatSDKMainActivityVM? = null

    var chatFormController: ChatFormBottomSheet? = null

    var formActive: Boolean = false

    /**
     * When this is null or any value other than bot, Zia bubbles can never be resent and
     * getLastZiaMessage returns null.
     */
    var issueStatusType: CreateIssueStatusType? = null

    fun updateAudioIconState(updateDB: Boolean) {
        // Audio counts as on only when updateDB is true and either audio or voice-to-text is
        // enabled; a null isEnabled or a null voiceToTextConfig counts as off. Example: updateDB
        // true, audioConfig.isEnabled false and voiceToTextConfig null give false, so the send
        // icon is shown.
        val isAudioEnabled = if (updateDB) {
            (ChatConfig.audioConfig.isEnabled == true || ChatConfig.voiceToTextConfig?.isEnabled == true)
        } else {
            false
        }

        // This method sets the boolean flag on messageInputSnippet (BaseMessageInputSnippet) only.
        messageInputSnippet?.setAudioWhenTextFieldEmpty(isAudioEnabled)

        // The icon always follows the same flag that was passed to messageInputSnippet, so the two
        // stay in step.
        val iconType =
            if (isAudioEnabled) ChatInputSnippet.RightIconTypes.AUDIO_ICON else ChatInputSnippet.RightIconTypes.SEND_ICON
        chatInputSnippet.setRightIconType(iconType)
    }

    /*
        Resends a failed message. For a non-primary Zia message, the failed primary Zia messages
        sharing its parent internal id are resent first.
    */
    fun resendFailedMessage(
        data: BaseBubbleData
    ) {
        // When the check fails, nothing happens at all, not even the tracking log.
        if (canResendMessage(data)) {
            ZChatSDKLogger.trackJumboLogs(
                "CLICKED_RESEND_FAILED_MESSAGES",
                internalMessageId = data.messageId
            )
            if (data.owner?.ownerType == OwnerType.ZIA_SENDER) {
                if (data.ziaBaseMetaData?.isPrimaryZiaMessage == true) {
                    dispatchBubbleData(data)
                }
                else{
                    // A null parent id is still passed to chatWindow, and whatever it returns for
                    // that id decides which messages go out.
                    val messageId =data.ziaBaseMetaData?.associatedParentInternalMessageId
                    val allAssociatedZiaMessage = chatWindow.getAllAssociatedMessagesZiaMessages(messageId)
                    allAssociatedZiaMessage?.forEach {
                        // Only primary messages still marked FAILED are redispatched, in the order
                        // returned. A null list means only data itself is sent.
                        if (it.ziaBaseMetaData?.isPrimaryZiaMessage == true && it.deliveryStatus == DeliveryStatus.FAILED) {
                            dispatchBubbleData(it)
                        }
                    }
                    // The non-primary bubble goes last, after its failed primary siblings have
                    // been dispatched.
                    dispatchBubbleData(data)
                }
            } else {
                dispatchBubbleData(data)
            }
        }
    }

    fun canResendMessage(data: BaseBubbleData): Boolean {
        // Expiry wins over every owner rule, so an expired bubble is never resent.
        if (data.isExpired == true) {
            return false
        }
        return when (data.owner?.ownerType) {
            OwnerType.ZIA_SENDER -> {
                // can send only if bot is handling the conv and the bubble's ttl, if any, has passed
                if (issueStatusType != CreateIssueStatusType.bot || data.ziaBaseMetaData?.ttl?.let { it > System.currentTimeMillis() } == true) {
                    return false
                }

                // This is the parent internal id, not the bubble's own message id.
                val messageId =
                    data.ziaBaseMetaData?.associatedParentInternalMessageId

                // can send only if it is a failed message of the current Zia
                if (!chatWindow.isFailedMessageOfCurrentZia(messageId))
                    return false
                else true
            }

            // Sender bubbles are resendable only while the user can see the input. A hidden input
            // blocks the resend.
            OwnerType.SENDER -> {
                // can send only if input layout is visible
                (inputLayout.isVisible)
            }

            else -> true
        }
    }

    // Sends the bubble again through the view model according to its type
    fun dispatchBubbleData(
        bubbleData: BaseBubbleData
    ) {
        val messageId = bubbleData.messageId
        // The message is marked retrying before the type switch runs. This happens even when the
        // branch below ends up sending nothing.
        viewModel?.markMessageRetrying(messageId, true)

        updateRightButtonState(null)

        viewModel?.run {
            // The context is taken from the fragment explicitly, because inside viewModel.run the
            // receiver is the view model. It may be null if the fragment is detached.
            val context = this@ChatMainWindowFragment.context
            with(bubbleData) {
                when (this) {
                    is TextBubbleData -> {
                        // A Zia text bubble is resent as an option message, and only when its
                        // parent id, ttl and primary flag are all non-null. Otherwise nothing is
                        // sent.
                        if (owner?.ownerType == OwnerType.ZIA_SENDER) {
                            // This shadows the outer messageId with the parent internal id, so the
                            // bubble's own id has to be passed as this.messageId.
                            val messageId = ziaBaseMetaData?.associatedParentInternalMessageId
                            val ttl = ziaBaseMetaData?.ttl
                            val isPrimaryZiaMessage = ziaBaseMetaData?.isPrimaryZiaMessage

                            if(messageId != null &&
                                ttl != null &&
                                isPrimaryZiaMessage != null) {
                                // ziaOptionData is cast with as?, so a value of any other type is
                                // sent as null.
                                sendZiaOptionMessage(
                                    null,
                                    null,
                                    internalMessageId = this.messageId,
                                    messageId,
                                    ttl,
                                    isPrimaryZiaMessage,
                                    ziaBaseMetaData?.ziaOptionData as? BotAnswerBluePrint,
                                    text = text?.text,
                                    snippetName = null
                                )
                            }
                        } else {
                            // A null text is sent as an empty string.
                            sendTextMessage(
                                ziaReplyData = replyData,
                                null,
                                text = text?.text ?: "",
                                internalMessageId = this.messageId,
                                null,
                                null
                            )
                        }
                    }

                    is ImageBubbleData -> {
                        when (imageNetworkState) {
                            // Missing coordinates default to 0.0 and a missing text to an empty
                            // string, so a location bubble always produces a send.
                            ImageNetworkState.LOCATION -> sendLocationMessage(
                                sendLocationData = SendLocationData(
                                    this.image.url,
                                    this.locationLatitude ?: 0.0,
                                    this.locationLongitude ?: 0.0
                                ),
                                text = this.text?.text ?: "",
                                replyData = this.replyData,
                                null
                            )

                            // This state is resent only when imageBubbleMetaData exists. Every
                            // other image state falls into the empty branch below.
                            ImageNetworkState.DIRECT_UPLOADED_COMPRESSED_IMAGE_DIRECTLY_SENDING -> imageBubbleMetaData?.let { mediaMetaData ->
                                sendImageMessage(
                                    mediaData = mediaMetaData,
                                    text = text?.text,
                                    internalMessageId = messageId,
                                    replyData = replyData,
                                    parentInternalMessageId = ziaBaseMetaData?.associatedParentInternalMessageId,
                                    null,
                                    localMediaType = this.localMediaType,
                                    isMediaProcessed = this.processed
                                )
                            }

                            else -> {
                                // do nothing
                            }
                        }
                    }

                    is AttachmentBubbleData -> {
                        // A null mediaList sends nothing. Each item's isProcessed flag is copied
                        // onto its MediaMetaData, and items without MediaMetaData are left out of
                        // the list that is sent.
                        mediaList?.let { el ->

                            val updatedMediaList: ArrayList<MediaMetaData> = ArrayList()
                            el.forEachIndexed { index, it ->
                                val mediaMetaData = it.mediaMetaData
                                if (mediaMetaData != null) {
                                    mediaMetaData.processed = it.isProcessed
                                    mediaMetaData.duration = it.mediaMetaData?.duration
                                    updatedMediaList.add(index, mediaMetaData)
                                    }
                                }

                            sendMediaMessage(
                                mediaList = updatedMediaList,
                                text = text?.text ?: "",
                                internalMessageId = messageId,
                                replyData = replyData,
                                parentInternalMessageId = ziaBaseMetaData?.associatedParentInternalMessageId,
                                null
                            )
                        }
                    }

                    is AudioBubbleData -> {
                        // The stored audio data is wrapped together with the bubble's file path
                        // and parent id, the same shape the audio bottom sheet submits. A null
                        // audioMetaData sends nothing.
                        audioMetaData?.let { el ->
                            val audioMetaDataNew = AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentSubmitData(
                                parentInternalMessageId = ziaBaseMetaData?.associatedParentInternalMessageId,
                                audioPath = path,
                                audioData = el
                            )
                            sendSimpleAudioMessage(
                                audioMetaData = audioMetaDataNew,
                                text = text?.text,
                                ziaReplyData = replyData,
                                null
                            )
                        }
                    }

                    is DocBubbleData -> sendDocumentMessage(
                        documentSelectData = DocumentSelectData(path, docMediaData, displayFileName, null),
                        text = text?.text ?: "",
                        parentInternalMessageId = ziaBaseMetaData?.associatedParentInternalMessageId,
                        replyData = replyData,
                        null
                    )

                    is JourneyResponseMessageBubbleData -> {
                        // formData is turned into a Gson JSON tree and parsed back as
                        // ChatSnippetResponseData. If it is not a JSON object, or parsing fails,
                        // the exception is logged and the result is null.
                        val journeyBlueprint = formData?.let {
                            val type: Type = object : TypeToken<ChatSnippetResponseData>() {}.type
                            try {
                                val gson = ChatResponseParserUtils.GSON
                                gson.fromJson<ChatSnippetResponseData>(gson.toJsonTree(it).asJsonObject, type)
                            } catch (e: Exception) {
                                ZChatSDKLogger.logAndPrintException(e)
                                null
                            }
                        }
                        val formResponse = journeyBlueprint

                        // The journey response is sent only when both the message id and the
                        // parsed form are present. A failed parse therefore skips the resend
                        // without an error.
                        if (messageId != null && formResponse != null) {
                            sendJourneyResponse(
                                context,
                                internalMessageId = messageId,
                                internalParentMessageId = ziaBaseMetaData?.associatedParentInternalMessageId,
                                chatSnippetResponseData = formResponse,
                                apiCallActionData = this@with.apiCallActionData,
                                requestArgs = this@with.payloadArgs
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The last Zia message is exposed only while the bot handles the issue. Under any other
     * status, or a null one, this returns null.
     */
    fun getLastZiaMessage(): ZiaBaseChatBubbleDataInterface? = if (issueStatusType == CreateIssueStatusType.bot) chatWindow.lastZiaMessage else null

}
