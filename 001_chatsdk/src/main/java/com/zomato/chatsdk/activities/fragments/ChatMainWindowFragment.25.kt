/*
 * Hosts the main chat window and turns user actions into calls on the shared
 * ChatSDKMainActivityVM, which is held in viewModel and may be null, in which case most actions do
 * nothing. Picked media goes through onMediaPickerResult in this order: filter, cap to the free
 * slots, append to the view model's selected-media LiveData, then send, and finally reset the chat
 * input. updateItemSelectionCount edits item counts inside multi-selection snippet data cached in
 * the repository's dynamic node store. Several overrides only forward to the default of one named
 * interface.
 */
package com.zomato.chatsdk.activities.fragments

import android.app.Activity
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatMultiItemSelectionSnippetContent
import com.zomato.chatsdk.chatcorekit.network.response.DynamicNodeContent
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionBottomSheetComponentResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSDKUtils
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ChatThemedActivity
import com.zomato.chatsdk.chatsdk.DarkModeChecker
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.UploadSource
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.repositories.data.DocumentSelectData
import com.zomato.chatsdk.repositories.data.SendDocumentData
import com.zomato.chatsdk.utils.helpers.filterFilesBySize
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.viewmodels.helpers.LocalMediaFile
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.StatusBarConfig
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.getSafely
import java.util.UUID

class ChatMainWindowFragment : BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    lateinit var chatInputSnippet: ChatInputSnippet
    /**
     * Compared by reference with ticketInputSnippet and chatInputSnippet in onMediaPickerResult to
     * choose how picked media is sent.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null
    lateinit var ticketInputSnippet: TicketInputSnippet
    lateinit var flowLayout: FlowLayout
    lateinit var textView: ZTextView
    lateinit var progressBar: ProgressBar
    var viewModel: ChatSDKMainActivityVM? = null
    var statusBarConfig: StatusBarConfig? = null
    var isHeaderVisible: Boolean = false
    var formActive: Boolean = false
    var retryErrorVisible: Boolean = false
    var isLoading: Boolean = false
    /**
     * When true and the chat input is active, picked media triggers sendReplyMessage instead of
     * sending a single document.
     */
    var isBotDisabled: Boolean = false

    override fun sendDocument(documentData: SendDocumentData) {
        // A null message becomes an empty string, while the parent id, reply data and pill id are
        // passed through unchanged.
        viewModel?.sendDocumentMessage(
            documentData.documentSelectData,
            documentData.sendMessageCommonData.message ?: "",
            documentData.sendMessageCommonData.associatedParentInternalMessageId,
            documentData.sendMessageCommonData.replyData,
            documentData.sendMessageCommonData.pillId
        )
    }

    override fun clearSelection() {
        // Assigns a new empty list rather than clearing the old one, so LiveData observers are
        // notified.
        viewModel?.selectedMediaLiveData?.value = mutableListOf()
    }

    fun updateItemSelectionCount(
        snippetData: ZiaBaseChatBubbleDataInterface?, itemSnippetData: Any?, itemId: String?,
        sectionId: String?, mainItemId: String?, updatedCount: Int?
    ) {
        // Returns quietly when there is no view model or the snippet has no internal message id,
        // because the cached content is keyed by that id.
        val vm = viewModel ?: return
        val internalMessageId = snippetData?.internalMessageId ?: return
        val contents =
            vm.repo.dynamicNodeStore.dynamicNodeContentMap[internalMessageId] as DynamicNodeContent?

        val multiSelectData = contents?.items?.firstOrNull {
            (it.snippetData is ItemSelectionBottomSheetComponentResponse || it.snippetData is ChatMultiItemSelectionSnippetContent) && (it.snippetData as? IdentifierInterface)?.id == (itemSnippetData as? IdentifierInterface)?.id
        }
        // There are two ways to reach the multi-selection content. If the matched item is a bottom
        // sheet, its listData is searched for a multi-selection snippet whose id equals
        // mainItemId. Otherwise the matched item must itself be a multi-selection snippet. For a
        // bottom sheet with no matching list entry the fallback cast fails and the result is null.
        val multiSelectDataContent =
            (multiSelectData?.snippetData as? ItemSelectionBottomSheetComponentResponse)?.bottomSheetComponent?.listData?.firstOrNull {
                it.snippetData is ChatMultiItemSelectionSnippetContent && (it.snippetData as? IdentifierInterface)?.id == mainItemId
            }?.snippetData as? ChatMultiItemSelectionSnippetContent
                ?: (multiSelectData?.snippetData as? ChatMultiItemSelectionSnippetContent)

        // Mutates the cached item in place, found by section id and then item id. If any level is
        // missing, nothing changes. A null updatedCount is stored as null.
        multiSelectDataContent
            ?.sections
            ?.firstOrNull { it.id == sectionId }
            ?.items
            ?.firstOrNull { it.id == itemId }
            ?.updatedCount = updatedCount
    }

    /**
     * Each of these overrides names one supertype in super<...>, because Kotlin needs an explicit
     * choice when several supertypes supply the same member.
     */
    override fun setRetryState(isRetry: Boolean, showNoConnectivityMessage: Boolean) {
        super<ChatNoContentViewHost>.setRetryState(isRetry, showNoConnectivityMessage)
    }

    override fun updateErrorState(isError: Boolean, isNoConnection: Boolean) {
        super<ChatNoContentViewHost>.updateErrorState(isError, isNoConnection)
    }

    override fun onBackgroundToForeground(backgroundTime: Long) {
        super<MqttSubscriber>.onBackgroundToForeground(backgroundTime)
    }

    fun updateStatusBarStyle() {
        // Skips styling when the fragment is detached or the activity is finishing or destroyed.
        if (!isAdded) return
        // Sets the dark flag as follows. With a statusBarConfig, it is true only for
        // TRANSPARENT_DARK. With no config, it follows DarkModeChecker.
        activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let {
            (it as? ChatThemedActivity)?.applyStatusBarStyle(
                it,
                statusBarConfig?.let { config ->
                    config == StatusBarConfig.TRANSPARENT_DARK
                } ?: DarkModeChecker.isDarkModeActive()
            )
        }
    }

    /**
     * Call this function to process the result received from media picker activity.
     */
    override fun onMediaPickerResult(activity: FragmentActivity, result: ActivityResult) {
        // Cancelled or failed picks are ignored, and a null or empty URI list is treated the same
        // as no pick.
        if (result.resultCode == Activity.RESULT_OK) {
            val uriList = mediaChooser.getPickedFileUris(result.data).takeUnless { it.isNullOrEmpty() }
            if (uriList != null) {
                val filteredUriList = filterFilesBySize(
                    activity,
                    uriList,
                    ChatSdkSettings.minVideoDuration,
                    ChatSdkSettings.maxVideoDuration,
                    ChatSdkSettings.maxAttachmentSizeBytes
                )
                val limit = ChatSdkSettings.imageVideoMaxSelectable
                // Counts the slots still free. Example: a limit of 10 with 7 items already
                // selected leaves 3.
                val slotsAvailable = limit - (viewModel?.selectedMediaLiveData?.value?.size ?: 0)

                // Continuing the example, if 5 files pass the filter, the limit toast is shown and
                // only the first 3 are kept at the next step.
                if (filteredUriList.size > slotsAvailable) {
                    activity.showToast(
                        ChatSDKUtils.getFormattedString(R.string.limit_exceeded, limit)
                    )
                }

                val cappedUriList = filteredUriList.take(slotsAvailable)

                // The text and reply data are read before resetSnippet clears the input at the
                // end.
                val messageText = chatInputSnippet.getInputText().orEmpty()
                val replyData = chatInputSnippet.chatReplyData
                val uploadSource: UploadSource? = null
                val mediaItems = ChatMediaUtils.buildMediaItems(
                    context,
                    cappedUriList.map { uri ->
                        val mediaUuid = UUID.randomUUID().toString()
                        // Each picked file gets a fresh random UUID, so repeated picks of the same
                        // URI still get separate ids.
                        LocalMediaFile(mediaUuid, uri, null)
                    },
                    cappedUriList.lastIndex,
                    uploadSource
                ) as List<LocalMediaItemData>

                // Appends to the existing list in place and then assigns it back so observers
                // fire. If the current value is null, nothing is added and the value stays null.
                val currentList = viewModel?.selectedMediaLiveData?.value
                currentList?.addAll(mediaItems)
                viewModel?.selectedMediaLiveData?.value = currentList

                // Media picked while the ticket input is active is only added to the selection,
                // and nothing is sent here.
                if (messageInputSnippet != ticketInputSnippet) {
                    // With the chat input active and either the bot disabled or the omni-ticketing
                    // flow on, the typed text and reply are sent through sendReplyMessage.
                    if (messageInputSnippet == chatInputSnippet && (isBotDisabled || ChatCoreApiServiceEndPoints.isOmniTicketingFlow())) {
                        sendReplyMessage(messageText, replyData)
                    } else {
                        // Otherwise only the media item at index 0 is sent as a document. PDFs and
                        // other files are copied to the cache by different helpers.
                        mediaItems.getSafely(0)?.let {
                            if (it.mediaType == LocalMediaType.PDF) {
                                ChatMediaUtils.copyPdfToCache(it.uri)
                            } else {
                                ChatMediaUtils.copyFileToCache(it.uri)
                            }.apply {
                                // The cached copy may be null. The document path then falls back
                                // from output_image_path to image_path to an empty string.
                                this?.mediaType = it.mediaType
                                this?.mediaKey = it.fileId
                                this?.display_name = it.fileName?.text
                                viewModel?.sendDocumentMessage(
                                    DocumentSelectData(
                                        this?.output_image_path
                                            ?: this?.image_path.orEmpty(),
                                        this,
                                        TextData(this?.display_name),
                                        it.fileIcon
                                    ),
                                    messageText,
                                    null,
                                    replyData,
                                    null
                                )
                            }
                        }
                    }
                }

                // The input resets after every non-empty pick, whichever branch ran above.
                chatInputSnippet.resetSnippet()
            }
        }
    }

    override fun notifyStateChanged() {
        // A state change here only hides the loader.
        super<ChatNoContentViewHost>.setLoaderVisible(isVisible = false)
    }
}
