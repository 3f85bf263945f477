/*
 * Drives what the main chat window shows: it toggles the loaders, the error banner, the chat form,
 * the input box and the restart link, binds the closing call-to-action buttons, and moves message
 * bubbles through their delivery states. Most visibility setters record the requested state in a
 * field, apply it, and then force the view to GONE whenever the view model's
 * chatViewsVisibleLiveData is not true, so that gate always wins over the request. Send-button
 * enabling combines the failed-message count with the pub-sub window state. Delivery updates look
 * a message up in chatWindow by internal id first and fall back to its server id.
 */
package com.zomato.chatsdk.activities.fragments

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.chatcorekit.network.response.ChatWindowState
import com.zomato.chatsdk.chatcorekit.network.response.ClosingCta
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatColorProvider
import com.zomato.chatsdk.chatsdk.ChatConfig
import com.zomato.chatsdk.chatsdk.ChatFormBottomSheet
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatUiMappers
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.buttonDrawablePadding
import com.zomato.chatsdk.chatuikit.helpers.getAtopColorFilter
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.setTextData

/**
 * The lateinit views below must be assigned before any method here runs; reading one earlier
 * throws UninitializedPropertyAccessException.
 */
class ChatMainWindowFragment : BaseChatFragment(), ChatNoContentViewHost, WindowInsetsHandler,
    MqttSubscriber, ChatHeaderType1VH.ChatHeaderType1Interaction, MediaSelectionListener {

    lateinit var inputLayout: FrameLayout
    /**
     * Nullable, so every call made through it is skipped while no input snippet is attached.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null
    lateinit var chatWindow: ChatWindow
    lateinit var chatFormLayout: LinearLayout
    lateinit var noContentView: ChatSDKNoContentView
    lateinit var progressBar: ProgressBar
    lateinit var errorStateBannerProgressBar: ProgressBar
    lateinit var errorStateBanner: ErrorStateBannerView
    lateinit var flowLayout: FlowLayout
    lateinit var restartChatLink: ZTextView
    lateinit var restartChatProgressBar: ProgressBar
    lateinit var iconFontTextView: ZIconFontTextView
    lateinit var closingText: ZTextView
    lateinit var closingPrimaryButton: ZButton
    lateinit var closingSecondaryButton: ZButton
    lateinit var feedbackProgress: FrameLayout
    
    /**
     * When this is null, calls such as restartChat do nothing, and every visibility gate below
     * reads as not true, so the gated views are set to GONE.
     */
    var viewModel: ChatSDKMainActivityVM? = null
    var chatFormController: ChatFormBottomSheet? = null
    /**
     * Holds the last value passed to setInputBoxVisibility, which compares against it so that it
     * logs only real changes.
     */
    var isLoading: Boolean = false
    var inputSheetVisible: Boolean = false
    /**
     * Written by setErrorStateBannerVisibility with the banner's requested visibility.
     */
    var customReplyBoxEnabled: Boolean = false
    var isErrorStateBannerProgressVisible: Boolean = false
    var botTypingEnabled: Boolean = false
    val logTag = ""
    /**
     * A null argument makes the method count the failed messages currently in chatWindow.
     */
    fun updateRightButtonState(failedMessagesCount: Int?) {
        // Falls back to 5 when there is no message config or no limit in it.
        val maxAllowed = ChatConfig.messageConfig?.maxAllowedMessagesCount ?: 5
        val failedCount = failedMessagesCount ?: chatWindow.getFailedMessages().size
        // With the default limit of 5, four failed messages still allow sending, while five
        // disable the button.
        val canSendMore = failedCount < maxAllowed
        // True only when the current pub-sub value is a ChatSessionPubSubChannel whose window
        // state sets disableSendButton; a null or different value leaves sending governed by the
        // failed count alone.
        val disableSendButton = (viewModel?.pubSubChannelLiveData?.value as? ChatSessionPubSubChannel)?.chatWindowState?.disableSendButton == true
             messageInputSnippet?.let { 
                 it.enableRightButton(canSendMore && !disableSendButton, true) 
             }
    }

    /**
     * The flag is stored on the view model as well as being shown on screen; a null window state
     * counts as disabled and removes the bubble.
     */
    fun updateBotTypingBubble(window: ChatWindowState?) {
        if (window?.enableBotTyping == true) {
            viewModel?.isBotTypingEnabled = true
            // The bubble is added only when the mapper returns data; the flag is set to true
            // either way.
            ChatUiMappers.createTypingBubbleData()?.let {
                chatWindow.addTypingBubble(it)
            }
        } else {
            viewModel?.isBotTypingEnabled = false
            chatWindow.removeTypingBubble()
        }
    }

    /**
     * A null title passes null text data, and a null button is passed through as null, so the
     * matching view's visibility follows its data.
     */
    fun bindClosingCta(data: ClosingCta) {
        closingText.setTextData(
            data.title?.let {
                ZTextData.create(
                    23,
                    text = it,
                    colorResId = R.color.sushi_grey_900
                )
            }
        )

        closingPrimaryButton.setButtonDataWithVisibility(
            data.primaryButton?.button.apply { this?.let {
                it.type = this.type ?: "outline"
                it.size = this.size ?: "medium"
            } }
        )

        closingSecondaryButton.setButtonDataWithVisibility(
            data.secondaryButton?.button.apply { this?.let {
                it.type = this.type ?: "outline"
                it.size = this.size ?: "medium"
            } }
        )

        // Click listeners are attached only when the matching action is present; the fragment is
        // passed along with the clicked view.
        data.primaryButton?.buttonAction?.let { action ->
            closingPrimaryButton.setOnClickListener { closingButtonView ->
                 onClosedBannerClick(action, this, closingButtonView)
            }
        }

        data.secondaryButton?.buttonAction?.let { action ->
            closingSecondaryButton.setOnClickListener { closingButtonView ->
                 onClosedBannerAction(action, this, closingButtonView)
            }
        }

        closingSecondaryButton.compoundDrawablePadding = buttonDrawablePadding
        closingPrimaryButton.compoundDrawablePadding = buttonDrawablePadding
    }

    /**
     * Swaps the restart link for its spinner, so exactly one of the two is visible at a time.
     */
    fun setRestartChatLoadingState(isLoading: Boolean) {
        if (isLoading) {
            restartChatLink.visibility = View.GONE
            restartChatProgressBar.visibility = View.VISIBLE
            // Tints the spinner with the kit's accent color each time loading starts.
            restartChatProgressBar.indeterminateDrawable?.colorFilter = getAtopColorFilter(
                ChatUiKit.getAccentColor(context)
            )
        } else {
            restartChatLink.visibility = View.VISIBLE
            restartChatProgressBar.visibility = View.GONE
        }
    }

    fun restartChat() {
            // Restarts through the view model with false and no extra data; nothing happens when
            // the view model is null.
            viewModel?.restartChat(false, null)
    }

    fun setErrorStateBannerProgressVisibility(isVisible: Boolean) {
        // The flag keeps the requested state even when the gate below hides the view.
        isErrorStateBannerProgressVisible = isVisible
        errorStateBannerProgressBar.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (viewModel?.chatViewsVisibleLiveData?.value != true) {
            errorStateBannerProgressBar.visibility = View.GONE
        }
    }

    /**
     * Same pattern as the banner progress: store the request, apply it, then let the chat-views
     * gate override it.
     */
    fun setErrorStateBannerVisibility(isVisible: Boolean) {
        customReplyBoxEnabled = isVisible
        errorStateBanner.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (viewModel?.chatViewsVisibleLiveData?.value != true) {
            errorStateBanner.visibility = View.GONE
        }
    }

    /**
     * markFailed takes precedence over markRead, and both act only through internalMessageId;
     * otherwise the status advances one step, PENDING to SENT and SENT to DELIVERED.
     */
    fun updateMessageDeliveryStatus(
        messageId: String?,
        internalMessageId: String?,
        markRead: Boolean,
        markFailed: Boolean
    ) {
        if (markFailed) {
            val status = DeliveryStatus.FAILED
            val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
            chatWindow.updateDeliveryStatusWithInternalMessageId(internalMessageId, status, statusIconColorData)
        } else if (markRead) {
            val status = DeliveryStatus.READ
            val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
            chatWindow.updateDeliveryStatusWithInternalMessageId(internalMessageId, status, statusIconColorData)
        } else {
            // First try to find by internalMessageId
            val msgDataPairByInternalId = chatWindow.getMessageDataWithInternalMessageId(internalMessageId)
            // A match by internal id settles the update, and messageId is then not consulted.
            if (msgDataPairByInternalId != null) {
                // Update using internalMessageId
                (msgDataPairByInternalId.second as BaseBubbleData).deliveryStatus?.let {
                    // Example: a PENDING bubble that receives two plain acknowledgements becomes
                    // SENT and then DELIVERED; a READ or FAILED bubble stays as it is.
                    when (it) {
                        DeliveryStatus.PENDING -> {
                            val status = DeliveryStatus.SENT
                            val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
                            chatWindow.updateDeliveryStatusWithInternalMessageId(internalMessageId, status, statusIconColorData)
                        }
                        DeliveryStatus.SENT -> {
                            val status = DeliveryStatus.DELIVERED
                            val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
                            chatWindow.updateDeliveryStatusWithInternalMessageId(internalMessageId, status, statusIconColorData)
                        }
                        else -> {}
                    }
                }
            } else if (messageId != null) {
                // Fallback: try to find by messageId
                val msgDataPair = chatWindow.getMessageDataWithID(messageId)
                // The fallback updates the bubble by messageId, applying the same one-step
                // advance.
                if (msgDataPair != null) {
                    (msgDataPair.second as BaseBubbleData).deliveryStatus?.let {
                        when (it) {
                            DeliveryStatus.PENDING -> {
                                val status = DeliveryStatus.SENT
                                val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
                                chatWindow.updateDeliveryStatus(messageId, status, statusIconColorData)
                            }
                            DeliveryStatus.SENT -> {
                                val status = DeliveryStatus.DELIVERED
                                val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
                                chatWindow.updateDeliveryStatus(messageId, status, statusIconColorData)
                            }
                            else -> {}
                        }
                    }
                } else {
                    // Look the message up by messageId once more
                    val existingMsgData = chatWindow.getMessageDataWithID(messageId)
                    if (existingMsgData != null) {
                        (existingMsgData.second as BaseBubbleData).deliveryStatus?.let {
                            when (it) {
                                DeliveryStatus.FAILED -> {
                                    // A failed message is moved to sent
                                    val status = DeliveryStatus.SENT
                                    val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
                                    chatWindow.updateDeliveryStatus(messageId, status, statusIconColorData)
                                }
                                else -> {
                                    // Other states are left unchanged
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The form is shown only when it is requested and the controller reports itself expanded; a
     * null controller keeps it GONE.
     */
    fun setChatFormVisibility(isVisible: Boolean) {
        inputSheetVisible = isVisible
        chatFormLayout.visibility = if (isVisible && chatFormController?.expanded == true) View.VISIBLE else View.GONE
        if (viewModel?.chatViewsVisibleLiveData?.value != true) {
            chatFormLayout.visibility = View.GONE
        }
    }

    /**
     * Accepts any View visibility constant; INVISIBLE is logged as gone, the same as GONE.
     */
    fun setProgressBarVisibility(visibility: Int) {
        // Returning early for an unchanged value keeps repeated calls from logging duplicate
        // loader events.
        if (visibility == progressBar.visibility) return
        progressBar.visibility = visibility
        if (visibility != View.VISIBLE) {
            ZChatSDKLogger.trackJumboLogs("CHAT_WINDOW_LOADER_GONE", tag = logTag)
        } else {
            ZChatSDKLogger.trackJumboLogs("CHAT_WINDOW_LOADER_VISIBLE", tag = logTag)
        }
    }

    fun setInputBoxVisibility(isVisible: Boolean) {
        // Logs only when the request differs from the previous one stored in isLoading.
        if (isLoading != isVisible) {
            ZChatSDKLogger.trackJumboLogs(
                when {
                    isVisible -> "INPUT_BOX_VISIBLE"
                    else -> "INPUT_BOX_GONE"
                }
            )
        }
        // The keyboard is hidden before the box disappears so it does not stay open over a hidden
        // input.
        messageInputSnippet?.apply {
            if (!isVisible) {
                hideKeyboard(this@ChatMainWindowFragment.context)
            }
        }
        isLoading = isVisible
        inputLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
        
        // Runs after inputLayout's visibility has been assigned and before the gate below.
        updateBottomPadding(null)
        
        // A gate that is not true hides the box even when it was requested visible, while
        // isLoading still records the request.
        if (viewModel?.chatViewsVisibleLiveData?.value != true) {
            inputLayout.visibility = View.GONE
        }
        // Input options and the hint text from ChatConfig are refreshed on every call, whether the
        // box is shown or hidden.
        refreshInputOptions()
        messageInputSnippet?.setInputHintText(ChatConfig.inputBoxHint)
    }


}
