/*
 * Hosts the chat window and carries out lists of server-driven actions on it. performActions walks
 * each action in order and chooses a handler by the runtime type of its action data. Each action
 * then goes to one of three places: a view model call, a local UI handler, the ActionListener, or
 * ChatActionDispatcher for types not matched here. The nullable view model, listener and views are
 * read through safe calls, so actions that need a missing one are dropped without error.
 * chatWindow is lateinit and is only read when an item selection arrives for a bot issue.
 */
package com.zomato.chatsdk.activities.fragments

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.BottomSheetDataTypeV1
import com.zomato.chatsdk.chatcorekit.network.response.CallActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatAlertData
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatPopupMenuData
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.network.response.CustomBottomBannerData
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxData
import com.zomato.chatsdk.chatcorekit.network.response.DeeplinkActionContent
import com.zomato.chatsdk.chatcorekit.network.response.EmailActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ErrorStateBanner
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatcorekit.network.response.FormBottomSheetData
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionV2ChatAction
import com.zomato.chatsdk.chatcorekit.network.response.MessageClientIdActionItemData
import com.zomato.chatsdk.chatcorekit.network.response.QuickReplyPillsActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ReplyActionContent
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import com.zomato.chatsdk.chatcorekit.network.response.SelectMediaActionContent
import com.zomato.chatsdk.chatcorekit.network.response.SendPillMessageActionContent
import com.zomato.chatsdk.chatcorekit.network.response.TextInputActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ToastActionContent
import com.zomato.chatsdk.chatcorekit.network.response.TopBannerActionContent
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.AttachmentConfigHelper
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.BottomBannerTransitionCallback
import com.zomato.chatsdk.chatsdk.ChatActionDispatcher
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ChatUiMappers
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatsdk.SendMessageExceptionHandler
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.CustomBottomBannerSnippet
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.utils.ChatCacheDirUtils
import com.zomato.chatsdk.utils.helpers.openEmailComposer
import com.zomato.chatsdk.utils.helpers.openFile
import com.zomato.chatsdk.utils.helpers.performDeeplinkAction
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Acts as the no-content host, window-insets handler, MQTT subscriber, header interaction and
 * media selection listener, so other components call back into this fragment.
 */
class ChatMainWindowFragment :
    BaseChatFragment(), ChatNoContentViewHost, WindowInsetsHandler, MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction, MediaSelectionListener {

    /**
     * Nullable: input-box updates from reply actions are skipped while it is unset.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null
    /**
     * Read by the item-selection branch for bot issues; reading it before it is assigned throws,
     * which performActions catches and logs.
     */
    lateinit var chatWindow: ChatWindow

    lateinit var containerLayout: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var errorStateBanner: ErrorStateBannerView
    private lateinit var restartChatLink: ZTextView
    lateinit var iconFontTextView: ZIconFontTextView
    private lateinit var feedbackSubmitProgressBar: ProgressBar
    /**
     * Custom bottom banner actions have no effect while this is null.
     */
    private var customBottomBanner: CustomBottomBannerSnippet? = null

    /**
     * Every use goes through a safe call, so request actions, banner state and send-button
     * handling do nothing while this is null.
     */
    var viewModel: ChatSDKMainActivityVM? = null

    /**
     * Receives item selection, audio and location sends; these actions are silently dropped when
     * it is null.
     */
    private var listener: ActionListener? = null
    private var customReplyBoxEnabled = false
    /**
     * When equal to bot, item selections carry the last Zia question id; any other value,
     * including null, sends none.
     */
    var issueStatusType: CreateIssueStatusType? = null

    /**
     * Null when the view model or its init data is missing; passed as the session id with item
     * selections.
     */
    fun getSessionId() = viewModel?.mainActivityInitData?.conversationId

    /**
     * Returns early unless the fragment is attached and its activity is still alive, then logs the
     * request and opens the cached file for the key.
     */
    fun openPdf(key: String) {
        if (!isAdded) return
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        ZChatSDKLogger.trackJumboLogs("PDF_VIEW_REQUESTED", hashMapOf("fileName" to key))
        openFile(activity, ChatCacheDirUtils.getCachedFile(key))
    }

    /**
     * Runs the actions in list order; one try wraps the whole loop, so an exception in one action
     * stops all later ones, while early returns skip only the current action.
     */
    fun performActions(actions: List<ActionItemData>, actionOrigin: ActionOrigin) {
        // Logs the action types and, for ChatBaseAction items, their sources as comma-joined
        // strings before any action runs.
        fun showJumboPerformActions(actions: List<ActionItemData>) {
            ZChatSDKLogger.trackJumboLogs(
                eventName = "PERFORM_ACTIONS_RECEIVED",
                data = actions.map { it.actionType }.joinToString(),
                data3 = actions.filterIsInstance<ChatBaseAction>()
                    .joinToString { it.actionSource.orEmpty() }
            )
        }
        showJumboPerformActions(actions)
        try {
            actions.forEachIndexed { index, item ->
                val actionSource =
                    (item as? ChatBaseAction)?.actionSource
                // The first branch whose type matches the action data wins; unmatched data falls
                // to the dispatcher branch at the end.
                when (val actionDataObject = item.actionData) {
                    is RequestActionContent -> {
                        // A new random UUID is made for each request action, so two identical
                        // requests in one list get distinct ids.
                        viewModel?.performRequestAction(
                            requestActionData = actionDataObject,
                            actionOrigin = actionOrigin,
                            actionId = UUID.randomUUID()
                                .toString(),
                            actionSource = actionSource
                        )
                    }

                    is BottomSheetDataTypeV1 -> {
                        // Opened with no extra arguments beyond the sheet data.
                        showBottomSheet(actionDataObject, null, null)
                    }

                    is ToastActionContent -> {
                        handleToastAction(actionDataObject)
                    }

                    is TextInputActionContent -> {
                        handleTextInputAction(actionDataObject)
                    }

                    is FileUploadActionContent -> {
                        handleFileUpload(actionDataObject)
                    }

                    /**
                     * Updates bottom text or input box visibility
                     */
                    is ReplyActionContent -> {
                        // The action's bottom text is used if present, otherwise the configured
                        // default from ChatSdkSettings.
                        messageInputSnippet?.setBottomText(
                            ZTextData.create(
                                10,
                                actionDataObject.bottomText
                                    ?: ChatSdkSettings.messageInputSnippetConfig?.bottomText,
                                defaultTextColor = R.color.sushi_grey_600,
                                textAlignment = "center"
                            )
                        )
                        // Only the exact string "hidden" hides the box: "hidden" gives false,
                        // while null or "visible" gives true.
                        val newStatus = actionDataObject.status != "hidden"
                        setInputBoxVisibility(newStatus)
                        /**
                         * Clear custom reply box
                         */
                        viewModel?.customReplyBoxLiveData?.value = null
                    }

                    /**
                     * Updates top banner
                     */
                    is TopBannerActionContent -> {
                        handleTopBanner(actionDataObject)
                    }

                    is CallActionContent -> {
                        // Nothing happens without a deeplink; ACTION_DIAL opens the dialer with
                        // the number filled in rather than placing the call.
                        actionDataObject.deeplink?.let {
                            try {
                                val dialIntent = Intent(Intent.ACTION_DIAL)
                                dialIntent.data = Uri.parse(it)
                                startActivity(dialIntent)
                            } catch (ex: Throwable) {
                                ZChatSDKLogger.logAndPrintException(ex)
                            }
                        }
                    }

                    is EmailActionContent -> {
                        openEmailComposer(this, actionDataObject)
                    }
                    /**
                     * Performs the deeplink/webpage action
                     */
                    is DeeplinkActionContent -> {
                        performDeeplinkAction(fragment = this, actionDataObject)
                    }

                    is ItemSelectionV2ChatAction -> {
                        listener?.handleItemSelection(
                            itemSelectionActionData = actionDataObject,
                            zqqid = if (issueStatusType == CreateIssueStatusType.bot) {
                                // Bot issues attach the question id of the last Zia message from
                                // the chat window.
                                chatWindow.lastZiaMessageQuestionId
                            } else {
                                null
                            },
                            sessionId = getSessionId()
                        )
                    }

                    is QuickReplyPillsActionContent -> {
                        handleQuickReplyPills(actionDataObject)
                    }

                    is SendPillMessageActionContent -> {
                        // Sending is disabled by the current chat window state
                        if (viewModel?.chatSessionLiveData?.value?.chatWindowState?.disableSendButton == true) {
                            // Marks the send button disabled and reports the blocked send in a
                            // coroutine, then skips to the next action without sending.
                            viewModel?.setSendButtonDisabled(true)
                            lifecycleScope.launch(SendMessageExceptionHandler(CoroutineExceptionHandler.Key)) {
                                messageSendClickedWhenDisabled(this@ChatMainWindowFragment)
                            }
                            return@forEachIndexed
                        }

                        // Chooses how to send by the item's action type string; any other type
                        // sends nothing.
                        when (item.actionType) {
                            "text_message" -> {
                                val message = actionDataObject.inputText
                                // A text message is sent only when inputText is non-null.
                                message?.let {
                                    sendMessage(
                                        text = message,
                                        reply = null,
                                        pillId = actionDataObject.pillId,
                                        metadata = actionDataObject.metadata,
                                        associatedInternalId = actionDataObject.associatedInternalMessageId
                                    )
                                }
                            }

                            "audio" -> {
                                // For audio, inputText holds the file path; a null path is passed
                                // on as an empty string.
                                listener?.sendAudioInput(
                                    audioRecorderFragmentData = AttachmentConfigHelper.buildAudioBottomSheetFragmentData(),
                                    audioFilePath = actionDataObject.inputText ?: "",
                                    repliedToZiaChatBubble = null,
                                    pillId = actionDataObject.pillId
                                )
                            }

                            "location" -> {
                                // For location, inputText is sent as a plain text reply, with null
                                // becoming an empty string.
                                listener?.sendTextReply(
                                    text = actionDataObject.inputText ?: "",
                                    repliedToZiaChatBubble = null,
                                    pillId = actionDataObject.pillId
                                )
                            }
                        }
                    }

                    is ChatAlertData -> {
                        showAlert(actionDataObject)
                    }

                    is ChatPopupMenuData -> {
                        showPopupMenu(actionDataObject)
                    }

                    is FormBottomSheetData -> handleFormBottomSheet(
                        actionDataObject, item.actionType
                    )

                    is MessageClientIdActionItemData -> {
                        applyClientIdAction(actionDataObject)
                    }

                    is ErrorStateBanner -> {
                        // The banner is shown only when status is exactly "visible"; any other
                        // value hides it.
                        viewModel?.sendMessageBannerState?.update(
                            actionDataObject.status == "visible",
                            actionDataObject.banner
                        )
                    }

                    is CustomReplyBoxData -> {
                        updateCustomReplyBox(actionDataObject)
                    }

                    is CustomBottomBannerData -> {
                        // The transition callback is set before the data, so the banner has the
                        // callback in place when it receives the new content.
                        customBottomBanner?.setCallback(
                            BottomBannerTransitionCallback(this, actionDataObject)
                        )
                        // The banner is mapped with feedbackSubmitting set to false, so it starts
                        // out of the submitting state.
                        customBottomBanner?.setData(
                            ChatUiMappers.createCustomBottomBannerSnippetData(
                                actionDataObject,
                                feedbackSubmitting = false
                            )
                        )
                    }

                    is SelectMediaActionContent -> {
                        handleMediaSelection(actionContent = actionDataObject)
                    }

                    else -> {
                        // Uses the same attachment and activity-liveness checks as openPdf, but a
                        // failed check skips only this action.
                        if (!isAdded) {
                            return@forEachIndexed
                        }
                        val activity = activity ?: return@forEachIndexed
                        if (activity.isFinishing || activity.isDestroyed) return@forEachIndexed
                        // Unmatched action data is handed to the shared dispatcher together with
                        // the whole action item.
                        ChatActionDispatcher.handleAction(activity, item)
                    }
                }
            }
        } catch (ex: Exception) {
            // Only Exception is caught here; Errors thrown by a handler still propagate to the
            // caller.
            ZChatSDKLogger.logAndPrintException(ex)
        }
    }
}
