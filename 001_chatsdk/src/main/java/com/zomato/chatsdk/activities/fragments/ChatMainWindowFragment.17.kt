/*
 * Hosts a chat conversation screen: it builds its view model from the conversation in its
 * arguments and routes media picked from the camera or gallery. When the active input is the
 * ticket input snippet, picked media are merged into the view model's selected-media live data.
 * Otherwise a preview screen is opened through the listener, with limits taken from the bot's
 * file-upload action for bot issues. onCreate must run before any media callback, because the view
 * model is created there and stays null when the activity is finishing or destroyed.
 */
package com.zomato.chatsdk.activities.fragments

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.fragments.base.ChatMediaChooseType
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.UploadSource
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.utils.ChatFCMTokenManager
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.viewmodels.helpers.LocalMediaFile
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.StatusBarConfig
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import java.util.UUID

class ChatMainWindowFragment :
    BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {
    /**
     * The active input; comparing it with ticketInputSnippet decides whether picked media are
     * staged in the view model or sent to the preview.
     */
    private var messageInputSnippet: BaseMessageInputSnippet? = null
    private lateinit var ticketInputSnippet: TicketInputSnippet
    private lateinit var restartChatLink: ZTextView
    /**
     * Upload rules from the bot; they are read only when issueStatusType is bot, and a null value
     * falls back to one item or the ChatSdkSettings defaults.
     */
    private var fileUploadAction: FileUploadActionContent? = null

    private var viewModel: ChatSDKMainActivityVM? = null
    private var listener: ActionListener? = null
    private var statusBarConfig: StatusBarConfig? = null
    private var isHeaderVisible: Boolean = false
    private var isLoading: Boolean = false
    private var issueStatusType: CreateIssueStatusType? = null
    /**
     * Bot count limits apply only when the issue is bot and this flag is false, while bot media
     * types and durations apply whenever the issue is bot.
     */
    private var isBotDisabled: Boolean = false

    override fun onCameraImagesSelected(imagesUris: ArrayList<String>, limit: Int?, allowMultiple: Boolean, allowedMediaTypes: ChatMediaChooseType) {
        if (messageInputSnippet == ticketInputSnippet) {
            // Ticket input keeps the picked media in the view model instead of opening the preview
            val mediaItems = viewModel?.selectedMediaLiveData?.value as MutableList<BaseLocalMediaData>?
            mediaItems?.let {
                // Each URI gets a fresh random id, and the index passed is the list's last index,
                // so three URIs give 2.
                it.addAll(
                    ChatMediaUtils.buildMediaItems(
                        context,
                        imagesUris.map { uri -> LocalMediaFile(UUID.randomUUID().toString(), uri, null) },
                        imagesUris.lastIndex,
                        UploadSource.CAMERA
                    ) as List<LocalMediaItemData>
                )
            }
            // Writing the same mutated list back to value makes observers see the in-place
            // additions.
            viewModel?.selectedMediaLiveData?.value = mediaItems
        } else {
            // An empty selection opens no preview.
            if (imagesUris.isNotEmpty()) {
                listener?.openImagePreview(
                    ImagePreviewFragment.ImageSource.CAMERA,
                    if (issueStatusType == CreateIssueStatusType.bot && !isBotDisabled) fileUploadAction?.maxUploadCount ?: 1 else ChatSdkSettings.imageVideoMaxSelectable,
                    if (issueStatusType == CreateIssueStatusType.bot && !isBotDisabled) fileUploadAction?.minUploadCount ?: 1 else 1,
                    imagesUris,
                    messageInputSnippet?.inputText.toString(),
                    null,
                    limit,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.mediaTypes?.let { ChatMediaUtils.resolveChooseType(it) }
                        ?: allowedMediaTypes else allowedMediaTypes,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.maxDuration ?: ChatSdkSettings.maxVideoDuration else ChatSdkSettings.maxVideoDuration,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.minDuration ?: ChatSdkSettings.minVideoDuration else ChatSdkSettings.minVideoDuration,
                    allowMultiple
                )
            }
        }
    }

    override fun onGalleryImagesSelected(imagesUris: ArrayList<String>, limit: Int?, allowMultiple: Boolean, allowedMediaTypes: ChatMediaChooseType) {
        if (messageInputSnippet == ticketInputSnippet) {
            val mediaItems = viewModel?.selectedMediaLiveData?.value as MutableList<BaseLocalMediaData>?
            val imageUri =
                mediaItems?.firstOrNull { it is LocalMediaItemData && it.uploadSource == UploadSource.GALLERY && !imagesUris.contains((it as? LocalMediaItemData)?.uri) }
            // A gallery item was deselected: drop the first item that is no longer selected
            if (mediaItems != null && imageUri != null) {
                // The first staged item of any source whose URI is absent is then removed, so at
                // most one item is dropped per call.
                val mediaItem = mediaItems.firstOrNull { !imagesUris.contains(it.uri) }
                mediaItem?.let { item -> mediaItems.remove(item) }
            }
            val newSelectedImages = mutableListOf<String>()
            // Only URIs not already staged are built, so reselected items are not duplicated:
            // staged [a, b] with incoming [a, b, c] adds only c.
            for (uri in imagesUris) {
                val selectedFile = mediaItems?.firstOrNull { it.uri == uri }
                if (selectedFile == null) {
                    newSelectedImages.add(uri)
                }
            }
            // When mediaItems is null, every URI counts as new but nothing is added.
            mediaItems?.addAll(
                ChatMediaUtils.buildMediaItems(
                    context,
                    newSelectedImages.map { uri -> LocalMediaFile(UUID.randomUUID().toString(), uri, null) },
                    newSelectedImages.lastIndex,
                    UploadSource.GALLERY
                ) as List<LocalMediaItemData>
            )
            viewModel?.selectedMediaLiveData?.value = mediaItems
        } else {
            if (imagesUris.isNotEmpty()) {
                listener?.openImagePreview(
                    ImagePreviewFragment.ImageSource.LIBRARY,
                    if (issueStatusType == CreateIssueStatusType.bot && !isBotDisabled) fileUploadAction?.maxUploadCount ?: 1 else ChatSdkSettings.imageVideoMaxSelectable,
                    if (issueStatusType == CreateIssueStatusType.bot && !isBotDisabled) fileUploadAction?.minUploadCount ?: 1 else 1,
                    imagesUris,
                    messageInputSnippet?.inputText.toString(),
                    null,
                    limit,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.mediaTypes?.let { ChatMediaUtils.resolveChooseType(it) }
                        ?: allowedMediaTypes else allowedMediaTypes,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.maxDuration ?: ChatSdkSettings.maxVideoDuration else ChatSdkSettings.maxVideoDuration,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.minDuration ?: ChatSdkSettings.minVideoDuration else ChatSdkSettings.minVideoDuration,
                    allowMultiple
                )
            }
        }
    }

    /**
     * Dismissing the picker needs no handling here.
     */
    override fun onPickerDismissed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is created only while the activity is alive; otherwise it stays null and
        // the later viewModel?. calls do nothing.
        activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let {
            val application: Application = it.application
            // A missing argument, or one of the wrong type, passes a null conversation to the
            // factory.
            val chat = arguments?.getSerializable("ARG_CONVERSATION") as? ConversationResponse
            val factory = ChatSDKMainActivityVM.ChatViewModelFactory(
                application,
                this,
                chat
            )
            viewModel = ViewModelProvider(
                this,
                factory
            )[ChatSDKMainActivityVM::class.java]
        }

        if (savedInstanceState == null) {
            // This runs only on first creation, not on recreation from saved state. The cutoff is
            // now minus messageKeepTime hours in milliseconds, so a value of 24 means 86,400,000
            // ms earlier.
            viewModel?.let { it.repo.deleteOldMessages(System.currentTimeMillis() - (ChatSdkSettings.messageKeepTime * 3600 * 1000)) }
        }

        // Observation starts after the view model is assigned, so a null view model cannot be
        // observed.
        observeViewModel()
        // Marks the chat screen as visible to the token manager once creation completes.
        ChatFCMTokenManager.setChatScreenVisible(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated without attaching it to the container, and the super call's
        // result is discarded.
        return inflater.inflate(R.layout.fragment_chat_main, container, false)
    }
}
