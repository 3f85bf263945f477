/*
 * Routes every user gesture and window event from the chat UI kit's bubble list, input snippets
 * and attachment controls to the chat main window fragment, its view model and its listener. Each
 * interface callback on the handler resolves the fragment through a weak reference. If the
 * fragment still exists, the callback passes the event and the fragment to a private function in
 * the companion object. That function reads SDK settings, changes view-model state, opens pickers
 * and viewers, or runs server-defined actions through performActions with an ActionOrigin tag.
 * After the fragment is collected or onFragmentCleared has run, callbacks do nothing, and the ones
 * that return values fall back to settings or null.
 */
package com.zomato.chatsdk.chatsdk

import android.net.Uri
import android.view.View
import com.bumptech.glide.load.HttpException
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.fragments.AddAttachmentFragment
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import com.zomato.chatsdk.chatcorekit.network.request.SupportedContentTypes
import com.zomato.chatsdk.chatcorekit.network.response.ActionButton
import com.zomato.chatsdk.chatcorekit.network.response.BottomSheetDataTypeV1
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionV2ChatAction
import com.zomato.chatsdk.chatcorekit.network.response.SendPillMessageActionContent
import com.zomato.chatsdk.chatcorekit.network.response.TextInputActionContent
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.AudioBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.CacheBubbleData
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageBubbleCommonDataInterface
import com.zomato.chatsdk.chatuikit.data.ImageBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ImageNetworkState
import com.zomato.chatsdk.chatuikit.data.ItemSelectionBottomSheetComponentData
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.UploadSource
import com.zomato.chatsdk.chatuikit.data.WebViewBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.chatsdk.chatuikit.helpers.ItemSelectionDynamicNodeUpdateProvider
import com.zomato.chatsdk.chatuikit.helpers.MediaType
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.chatsdk.chatuikit.molecules.data.MediaIconsConfig
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.interaction.BaseChatWindowInteraction
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.repositories.data.MediaMessageQueueData
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import com.zomato.chatsdk.utils.helpers.openFile
import com.zomato.chatsdk.utils.helpers.openUri
import com.zomato.commons.helpers.BasePreferencesManager
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.data.zbutton.ZCollapsibleButtonRendererData
import com.zomato.ui.atomiclib.utils.globalAnnounceTalkbackText
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZMultiSelectDropdownContainerData
import com.zomato.ui.lib.organisms.snippets.imagetext.type27.ImageTextSnippetDataType27
import com.zomato.ui.lib.organisms.snippets.imagetext.type45.ImageTextSnippetDataType45
import com.zomato.ui.lib.organisms.snippets.imagetext.v3type30.V3ImageTextSnippetDataType30
import java.io.File
import java.lang.ref.WeakReference

/**
 * Implements the UI kit's chat-window and item-selection callback interfaces for one
 * ChatMainWindowFragment. It holds the fragment only weakly, so a handler still registered with
 * views or adapters does not keep a destroyed fragment in memory. Almost every override follows
 * the same pattern: resolve the fragment, then delegate to a companion-object function that takes
 * the fragment as an explicit parameter. A few overrides read the fragment directly because they
 * must return a value or need an early exit.
 */
class ChatWindowInteractionHandler(fragment: ChatMainWindowFragment) :
    BaseChatWindowInteraction,
    ItemSelectionDynamicNodeUpdateProvider {

    /**
     * Weak so the fragment can be garbage-collected while this handler is still referenced. Every
     * access goes through get(), which returns null once the fragment has been collected or
     * cleared. The companion functions for the V3, type 45 and type 27 snippets also read this
     * reference.
     */
    val fragmentRef = WeakReference(fragment)

    /**
     * Runs the block with the fragment as receiver only while the reference is still live.
     * Otherwise the call is silently skipped, so callers need no null checks. Inside the block,
     * this refers to the fragment, which is why delegating calls pass this as their fragment
     * argument.
     */
    fun withFragment(block: ChatMainWindowFragment.() -> Unit) {
        fragmentRef.get()?.block()
    }

    /**
     * Drops the fragment reference explicitly instead of waiting for garbage collection. From then
     * on every withFragment call does nothing, checkMediaInCache returns null and
     * checkMediaInCacheAndRequestDownload returns null.
     */
    override fun onFragmentCleared() {
        fragmentRef.clear()
    }

    /**
     * Reads the global setting directly. The fragment is not consulted, so the result is the same
     * with or without a live fragment.
     */
    override fun isMessageInfoEnabled(): Boolean {
        return ChatSdkSettings.messageInfoEnabled
    }

    /**
     * Reply is allowed only when the SDK setting is on and the fragment's input layout is visible.
     * For example, the setting is true but the input layout is GONE, so the result is false. If
     * the setting is false, the fragment is never read. If the fragment is gone, the setting value
     * alone is returned.
     */
    override fun isReplyEnabled(): Boolean {
        var isEnabled = ChatSdkSettings.messageReplyEnabled
        if (isEnabled) {
            withFragment {
                isEnabled = inputLayout.visibility == View.VISIBLE
            }
        }
        return isEnabled
    }

    override fun onLeftIconClicked(data: BaseBubbleData) {
        withFragment {
            handleLeftIconClick(data, this)
        }
    }

    override fun onBubbleBottomButtonClicked(data: BaseBubbleData) {
        withFragment {
            handleBubbleBottomButtonClick(data, this)
        }
    }

    override fun markMessageAsRead(internalMessageId: String) {
        withFragment {
            handleMarkAsRead(internalMessageId, this)
        }
    }

    override fun onReplyHolderClicked(data: BaseBubbleData) {
        withFragment {
            handleReplyHolderClick(data, this)
        }
    }

    override fun ziaOptionSelected(
        payload: Any?,
        bubbleData: ZiaBaseChatBubbleDataInterface?,
        isLast: Boolean,
    ) {
        withFragment {
            handleZiaOption(payload, bubbleData, isLast, this)
        }
    }

    override fun chatWindowReachedTop() {
        withFragment {
            handleChatWindowReachedTop(this)
        }
    }

    override fun chatWindowScrolled() {
        withFragment {
            handleChatWindowScrolled(this)
        }
    }

    override fun chatWindowNewMessageArrived(newMessageCount: Int) {
        withFragment {
            handleNewMessageArrived(newMessageCount, this)
        }
    }

    override fun chatWindowScrolledUp(shouldShow: Boolean) {
        withFragment {
            handleScrolledUp(shouldShow, this)
        }
    }

    override fun onBubbleLeftSwiped(data: BaseBubbleData) {
        withFragment {
            handleBubbleLeftSwipe(data, this)
        }
    }

    override fun onBubbleLongPressed(data: BaseBubbleData, x: Float) {
        withFragment {
            handleBubbleLongPress(data, x, this)
        }
    }

    override fun onBubbleRightSwiped(data: BaseBubbleData) {
        // Logged before the fragment check, so the swipe is tracked even when the fragment no
        // longer exists and nothing else happens.
        ZChatSDKLogger.trackJumboLogs("SWIPE_FOR_REPLY", messageId = data.messageId)
        withFragment {
            handleBubbleRightSwipe(data, this)
        }
    }

    override fun messageSnippetRightIconClicked(
        textMessage: String,
        data: ReplyData?,
        rightIconType: ChatInputSnippet.RightIconTypes,
    ) {
        withFragment {
            handleSnippetRightIcon(textMessage, data, rightIconType, this)
        }
    }

    override fun messageSnippetLeftIconClicked(textMessage: String, data: ReplyData?) {
        withFragment {
            handleAttachmentButtonClick(textMessage, data, this)
        }
    }

    override fun onAttachmentIconClicked(
        type: AttachmentIcon,
        caption: String,
        replyData: ReplyData?,
        selectedMediaList: List<String>?,
        mediaIconsConfig: MediaIconsConfig?,
    ) {
        withFragment {
            handleAttachmentIconSelection(
                type,
                mediaIconsConfig,
                selectedMediaList,
                caption,
                replyData,
                this,
            )
        }
    }

    override fun onMediaPreviewClicked(view: View?, data: LocalMediaItemData) {
        withFragment {
            handleMediaPreviewClick(data, view, this)
        }
    }

    override fun onMediaPreviewItemRemoved(id: String) {
        withFragment {
            removeMediaPreviewItem(id, this)
        }
    }

    /**
     * Publishes typing start or end to the MQTT topic taken from the view model's init data.
     * Nothing is published when the fragment, view model, init data, typing config or topic is
     * missing. The when statement is exhaustive over the two TypingStatus values, so each status
     * maps to exactly one of the two strings.
     */
    override fun notifyTypingStatusChanged(status: BaseMessageInputSnippet.TypingStatus) {
        val fragment = fragmentRef.get() ?: return
        val topic = fragment.viewModel?.initData?.typingMqttConfig?.topic ?: return
        val statusString = when (status) {
            BaseMessageInputSnippet.TypingStatus.START -> "start"
            BaseMessageInputSnippet.TypingStatus.END -> "end"
        }
        ChatCoreResourceUtils.publishMqttTypingEvent(statusString, topic)
    }

    override fun onPreviewIconClicked(
        type: AttachmentIcon,
        caption: String,
        replyData: ReplyData?,
    ) {
        withFragment {
            handlePreviewAttachmentIcon(type, caption, replyData, this)
        }
    }

    override fun switchParticipantItemClicked() {
        withFragment {
            handleSwitchParticipant(this)
        }
    }

    /**
     * Chooses the behaviour from the bubble's network state. A location image opens map directions
     * from its coordinates and does not need the fragment. Images that are still to be downloaded
     * or uploaded go to handleImageClick, which either plays a video or expands the image. The
     * when statement is used as a statement, so any other state falls through and does nothing
     * here.
     */
    override fun imageBubbleImageClicked(
        view: View?,
        imageBubbleData: ImageBubbleCommonDataInterface,
        sharedElementName: String,
    ) {
        when (imageBubbleData.imageNetworkState) {
            ImageNetworkState.LOCATION -> {
                ChatMediaUtils.openMapDirections(
                    imageBubbleData.locationLatitude,
                    imageBubbleData.locationLongitude,
                )
            }

            ImageNetworkState.TO_BE_DOWNLOADED, ImageNetworkState.TO_BE_UPLOADED -> {
                withFragment {
                    handleImageClick(
                        imageBubbleData,
                        view,
                        sharedElementName,
                        this,
                    )
                }
            }
        }
    }

    override fun imageBubbleDownloadButtonClicked(data: ImageBubbleCommonDataInterface) {
    }

    /**
     * Despite the upload-button name, this delegates to handleImageDownloadToggle, which either
     * resends a failed message or retries the image upload.
     */
    override fun imageBubbleUploadButtonClicked(data: ImageBubbleCommonDataInterface) {
        withFragment {
            handleImageDownloadToggle(data, this)
        }
    }

    /**
     * Cancels an in-flight media upload and records it as a failed message. The details are in
     * handleImageUploadCancel.
     */
    override fun imageBubbleStopUploadButtonClicked(data: ImageBubbleCommonDataInterface) {
        withFragment {
            handleImageUploadCancel(data, this)
        }
    }

    override fun imageBubbleStopDownloadButtonClicked(data: ImageBubbleCommonDataInterface) {
    }

    override fun onImageDownloadFailed(
        data: ImageBubbleCommonDataInterface,
        cause: Exception?,
        exceptions: List<Throwable>?,
    ) {
        withFragment {
            handleImageDownloadFailure(data, cause, exceptions, this)
        }
    }

    override fun onAudioPlayed(abdi: AudioBubbleDataInterface) {
        withFragment {
            handleAudioPlayed(abdi, this)
        }
    }

    /**
     * Answers whether cached media can be shown now or a download has started, as a Pair of cached
     * path and download-started flag. A cache hit gives (path, false). If there is no cached file
     * and auto-download is enabled for the bubble type, the download starts and the result is
     * (null, true). Otherwise the result is (null, false). The result is null only when the
     * fragment is gone. The lookup uses cacheData.key, and the download is requested with
     * cacheData.path and the same key.
     */
    override fun checkMediaInCacheAndRequestDownload(
        cacheData: CacheBubbleData,
        identifierString: String?,
    ): Pair<String?, Boolean>? {
        val fragment = fragmentRef.get() ?: return null

        val filepath: String? = fragment.viewModel?.getCachedFilePath(cacheData.key)
        if (filepath != null) {
            return Pair(filepath, false)
        }

        // Auto-download settings are chosen per bubble type. A PDF document uses the PDF setting,
        // while other documents and generic media share the doc setting. Audio has its own
        // setting. Any other CacheBubbleData never auto-downloads.
        val shouldDownload = when (cacheData) {
            is AudioBubbleData -> ChatSdkSettings.audioAutoDownloadEnabled
            is DocBubbleData -> {
                if (cacheData.docMediaData?.mediaType == LocalMediaType.PDF) {
                    ChatSdkSettings.pdfAutoDownloadEnabled
                } else {
                    ChatSdkSettings.docAutoDownloadEnabled
                }
            }
            is ChatGenericMediaData -> ChatSdkSettings.docAutoDownloadEnabled
            else -> false
        }

        if (shouldDownload) {
            // This path calls downloadMediaAndCache without subDirectory, unlike
            // handleMediaDownload, which passes subDirectory = true.
            fragment.viewModel?.downloadMediaAndCache(cacheData.path, cacheData.key, identifierString)
            return Pair(null, true)
        }

        return Pair(null, false)
    }

    override fun downloadMediaAndCache(
        identifierString: String?,
        path: String,
        key: String?,
    ) {
        withFragment {
            handleMediaDownload(identifierString, path, key, this)
        }
    }

    /**
     * A pure cache lookup keyed by path that never starts a download. It returns null when the
     * fragment, view model, download LiveData value or cache entry is missing.
     */
    override fun checkMediaInCache(path: String): String? {
        val fragment = fragmentRef.get()
        return fragment?.viewModel?.getCachedFilePath(path)
    }

    override fun openDocument(path: String) {
        withFragment {
            openDocumentInFragment(this@ChatWindowInteractionHandler, path, this)
        }
    }

    /**
     * Passes the snippet identifier from the click action, which may be null, to the fragment. The
     * fragment decides which snippet expands or collapses.
     */
    override fun onCollapsibleItemClicked(data: ZCollapsibleButtonRendererData?) {
        val fragment = fragmentRef.get() ?: return
        val snippetIdentifier = data?.clickAction?.snippetIdentifier
        fragment.toggleSnippetExpansion(snippetIdentifier)
    }

    /**
     * Merges the dropdown's selected checkboxes into the view model's shared selection map. putAll
     * overwrites entries that have the same key and keeps every other key. If the map, the view
     * model or the incoming selection is null, nothing changes.
     */
    override fun onZMultiSelectDropdownContainerClicked(data: ZMultiSelectDropdownContainerData?) {
        val fragment = fragmentRef.get() ?: return
        val selectedCheckboxesMap = data?.selectedCheckboxesMap
        val viewModel = fragment.viewModel
        val currentMap = viewModel?.selectedCheckboxes
        if (viewModel != null && selectedCheckboxesMap != null && currentMap != null) {
            currentMap.putAll(selectedCheckboxesMap)
        }
    }

    override fun onV3ImageTextSnippetType30RightButtonClicked(item: V3ImageTextSnippetDataType30) {
        withFragment {
            handleV3RightButton(item, this@ChatWindowInteractionHandler, this)
        }
    }

    override fun onV3ImageTextSnippetType30LeftButtonClicked(item: V3ImageTextSnippetDataType30) {
        withFragment {
            handleV3LeftButton(item, this@ChatWindowInteractionHandler, this)
        }
    }

    override fun onV3ImageTextSnippetType30Clicked(
        item: V3ImageTextSnippetDataType30,
        isLink: Boolean,
    ) {
        withFragment {
            handleV3Click(item, this@ChatWindowInteractionHandler, this)
        }
    }

    /**
     * Runs the subtitle's single action directly on the fragment with the GENERIC_ACTIONABLE
     * origin. A null action or a missing fragment makes this a no-op.
     */
    override fun onV3ImageTextSnippetType30SubtitleClicked(data: ActionItemData?) {
        val fragment = fragmentRef.get()
        if (data != null && fragment != null) {
            fragment.performActions(
                listOf(data),
                ActionOrigin.GENERIC_ACTIONABLE,
            )
        }
    }

    override fun onType45ItemClicked(type: ImageTextSnippetDataType45?) {
        withFragment {
            handleType45Click(type, this@ChatWindowInteractionHandler, this)
        }
    }

    override fun onType27ItemClicked(type: ImageTextSnippetDataType27?) {
        withFragment {
            handleType27Click(type, this@ChatWindowInteractionHandler, this)
        }
    }

    override fun onType27ButtonClicked(type: ImageTextSnippetDataType27?) {
        withFragment {
            handleType27Button(type, this@ChatWindowInteractionHandler, this)
        }
    }

    /**
     * Called directly on the reference instead of through withFragment. A missing fragment
     * likewise results in no call.
     */
    override fun onWebViewBubbleReadMoreClicked(data: WebViewBubbleData?) {
        fragmentRef.get()?.openWebViewBubble(data)
    }

    override fun onMediaBubbleImageClicked(
        url: String,
        view: View?,
        sharedElementName: String,
        mediaType: MediaType,
        captionText: String?,
    ) {
        withFragment {
            handleMediaBubbleClick(mediaType, url, captionText, view, sharedElementName, this)
        }
    }

    override fun onViewMoreClicked(data: List<ChatGenericMediaData>?) {
        fragmentRef.get()?.showMediaAttachments(data)
    }

    /**
     * A non-null key means the document is addressed by key inside the media temp directory and is
     * opened through handleDocumentShare. With no key, the cached path is opened as a PDF.
     */
    override fun onDocTypeItemClicked(cachedPath: String, key: String?) {
        if (key != null) {
            withFragment {
                handleDocumentShare(key, this)
            }
        } else {
            fragmentRef.get()?.openPdf(cachedPath)
        }
    }

    override fun ziaGenericInteractiveOptionSelected(
        zbcdi: ZiaBaseChatBubbleDataInterface?,
        payload: Any?,
    ) {
        withFragment {
            handleZiaGenericOption(zbcdi, payload, this)
        }
    }

    /**
     * Shows the item's max-quantity message as a toast when the stepper cannot increment. Nothing
     * is shown if the item has no such message or the fragment has no attached activity.
     */
    override fun onItemSelectionIncrementFail(data: ItemSelectionV2Data) {
        val toastMessage = data.maxQuantityBreachString
        val activity = fragmentRef.get()?.activity
        if (toastMessage != null && activity != null) {
            activity.showToast(toastMessage)
        }
    }

    /**
     * Forwards all stepper details unchanged to the fragment, which owns the item-selection count
     * state. Nothing happens if the fragment is gone.
     */
    override fun onItemSelectionStepperCountChanged(
        clickActionIdentifier: ZiaBaseChatBubbleDataInterface?,
        clickActionIndex: Any?,
        newVal: String?,
        itemSelectionId: String?,
        responseId: String?,
        finalDisplayPrice: Int?,
    ) {
        fragmentRef.get()?.updateItemSelectionCount(
            clickActionIdentifier,
            clickActionIndex,
            newVal,
            itemSelectionId,
            responseId,
            finalDisplayPrice,
        )
    }

    /**
     * The handlers are kept in the companion object and take the fragment as a parameter. This way
     * they never capture the handler instance, and each call works only with the fragment resolved
     * for that event.
     */
    companion object {
        private fun handleLeftIconClick(data: BaseBubbleData, fragment: ChatMainWindowFragment) {
            fragment.onBubbleClicked(data)
        }

        /**
         * Requires both a bottom-button click action and an internal message id, and returns early
         * if either is missing. Before the action runs, a SendPillMessageActionContent payload is
         * given the bubble's internal id. This way the pill message it sends is linked to the
         * bubble it came from. Other action payload types are run unchanged. The action runs with
         * NO_PROGRESS as its origin.
         */
        private fun handleBubbleBottomButtonClick(
            data: BaseBubbleData,
            mainFragment: ChatMainWindowFragment,
        ) {
            val clickAction = data.bottomContainerData?.buttonData?.clickAction ?: return
            val internalMessageId = data.internalMessageId ?: return
            (
                clickAction.actionData as? SendPillMessageActionContent
            )?.associatedInternalMessageId = internalMessageId
            mainFragment.performActions(
                listOf(clickAction),
                ActionOrigin.NO_PROGRESS,
            )
            val mainFragmentVM = mainFragment.viewModel ?: return
            val messageStore = mainFragmentVM.repo.messageStore
            // Walks the sections until one holds the message; the match itself is not used
            for (messageSection in messageStore.sections) {
                messageSection.getMessageWithInternalId(internalMessageId) ?: continue
                break
            }
        }

        /**
         * Hands the internal message id to the view model, which handles the read marking. Without
         * a view model the call is dropped.
         */
        private fun handleMarkAsRead(
            internalMessageId: String,
            fragment: ChatMainWindowFragment,
        ) {
            fragment.viewModel?.markMessageAsRead(internalMessageId)
        }

        private fun handleReplyHolderClick(
            data: BaseBubbleData,
            fragment: ChatMainWindowFragment,
        ) {
        }

        /**
         * Handles a tap on a Zia option. The option's action content decides whether the choice is
         * sent now or deferred. Text input, file upload and item-selection actions need more user
         * input first, so the child data is stored on the fragment for later. Anything else is
         * sent immediately as an interactive child. In both cases the main action then runs with
         * the ZIA_OPTION origin, followed by any secondary actions with GENERIC_ACTIONABLE. A null
         * bubble aborts everything. A payload that is not ZiaInteractiveChildData reaches
         * sendInteractiveChild as null.
         */
        private fun handleZiaOption(
            payload: Any?,
            bubbleData: ZiaBaseChatBubbleDataInterface?,
            isLast: Boolean,
            fragment: ChatMainWindowFragment,
        ) {
            bubbleData ?: return
            val childData = payload as? ZiaInteractiveChildData
            val action = childData?.action
            val chatBaseAction = action as? ChatBaseAction
            val actionContent = chatBaseAction?.content
            if (actionContent is TextInputActionContent || actionContent is FileUploadActionContent || actionContent is ItemSelectionV2ChatAction) {
                fragment.ziaInteractiveChildData = childData
            } else {
                fragment.sendInteractiveChild(childData, bubbleData, isLast)
            }
            if (chatBaseAction != null) {
                fragment.performActions(listOf(chatBaseAction), ActionOrigin.ZIA_OPTION)
            }
            val clickActions = childData?.secondaryClickActions
            if (clickActions != null) {
                fragment.performActions(clickActions, ActionOrigin.GENERIC_ACTIONABLE)
            }
        }

        /**
         * Loads older messages only when the first component of the repository's paginationState
         * is true. In that case it logs the event, shows the top loader in the chat window, and
         * then asks the view model for previous messages. When that flag is false, reaching the
         * top has no effect.
         */
        private fun handleChatWindowReachedTop(fragment: ChatMainWindowFragment) {
            val viewModel = fragment.viewModel
            if (viewModel != null && viewModel.repo.paginationState.first) {
                ZChatSDKLogger.trackJumboLogs("USER_REACHED_BEGINING_OF_CHAT_LIST")
                fragment.chatWindow.enablePaginationLoaderAtTop()
                fragment.viewModel?.loadPreviousMessages()
            }
        }

        /**
         * Any scroll of the chat window hides the chat form sheet, if a form controller exists.
         */
        private fun handleChatWindowScrolled(fragment: ChatMainWindowFragment) {
            fragment.chatFormController?.hideSheet(false)
        }

        /**
         * Stores the unread count in preferences, announces it for TalkBack and updates the
         * jump-to-new-messages banner. A positive count is announced as the number itself. Zero or
         * a negative count is announced with the localized new-message string. For example, a
         * count of 3 shows the banner, hides the drop-down arrow, and sets the banner text to 3
         * followed by the localized new-message label. The colour comes from the jump-recent
         * colour config, falling back to the UI kit's accent colour.
         */
        private fun handleNewMessageArrived(
            newMessageCount: Int,
            fragment: ChatMainWindowFragment,
        ) {
            BasePreferencesManager.putInt("chat_total_unread_messages", newMessageCount)
            val context = fragment.context
            globalAnnounceTalkbackText(
                context,
                if (newMessageCount > 0) {
                    newMessageCount.toString()
                } else {
                    "" + fragment.resources.getString(R.string.accessibility_new_message)
                },
            )
            // Zero or a negative count only hides the banner. It does not touch the drop-down
            // arrow, which handleScrolledUp controls separately.
            if (newMessageCount <= 0) {
                fragment.newMessageLayout.visibility = View.GONE
            } else {
                fragment.newMessageLayout.visibility = View.VISIBLE
                fragment.dropDownIconLayout.visibility = View.GONE
                val newMessageTextView = fragment.newMessageTextView
                // Resolves the label through the SDK's stored context, falling back to the application context
                val sdkContext = ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext()
                // An empty label is used if neither context is available, so the banner then shows
                // just the count followed by a space.
                val newMessageText = sdkContext?.resources?.getString(R.string.chat_sdk_new_message) ?: ""
                newMessageTextView.setTextDataWithMarkdown(
                    ZTextData.create(
                        22,
                        TextData(
                            "$newMessageCount $newMessageText",
                            ChatSdkSettings.colorConfig?.windowComponents?.jumpRecentControlColor?.titleColor
                                ?: ChatUiKit.getAccentColorData(),
                        ),
                    ),
                )
            }
        }

        /**
         * Shows or hides the scroll-down arrow. Visibility is written only when it actually
         * changes, so repeated scroll callbacks carrying the same flag do not reset the view each
         * time.
         */
        private fun handleScrolledUp(shouldShow: Boolean, fragment: ChatMainWindowFragment) {
            val dropDownIconLayout = fragment.dropDownIconLayout
            if (shouldShow) {
                if (dropDownIconLayout.visibility != View.VISIBLE) {
                    dropDownIconLayout.visibility = View.VISIBLE
                }
            } else {
                if (dropDownIconLayout.visibility != View.GONE) {
                    dropDownIconLayout.visibility = View.GONE
                }
            }
        }

        /**
         * Hides the keyboard first and then passes the swiped bubble to the fragment's listener. A
         * missing listener skips only the second step.
         */
        private fun handleBubbleLeftSwipe(data: BaseBubbleData, fragment: ChatMainWindowFragment) {
            fragment.hideKeyboard(fragment.context)
            fragment.listener?.addBubble(data)
        }

        /**
         * Passes the touch x coordinate along with the bubble so the listener can position its
         * response. The keyboard is dismissed first.
         */
        private fun handleBubbleLongPress(data: BaseBubbleData, x: Float, fragment: ChatMainWindowFragment) {
            fragment.hideKeyboard(fragment.context)
            fragment.listener?.updateBubbleProgress(data, x)
        }

        /**
         * Starts a reply to the swiped bubble. The data mapper builds the reply data, and nothing
         * happens if it returns null or there is no view model. Otherwise the input field is
         * focused, the reply preview container is filled, and the ticket input is made visible.
         */
        private fun handleBubbleRightSwipe(data: BaseBubbleData, fragment: ChatMainWindowFragment) {
            val fragmentVM = fragment.viewModel ?: return
            val replyData = ChatDataMapper.createReplyData(data, true) ?: return
            fragment.messageInputSnippet?.bringInputFieldToFocus()
            fragment.messageInputSnippet?.setReplyContainer(replyData)
            fragment.ticketInputSnippet.toggleInputVisibility(true)
        }

        /**
         * For SEND, the text is sent as a reply. A question id, the chat window's last Zia
         * question id, is attached only when the issue status type is bot. Every other status
         * sends null. For AUDIO, the tap is logged first, including whether voice-to-text is
         * enabled. With voice-to-text enabled, the active input is dismissed. Otherwise the
         * listener opens the audio bottom sheet, passing the current text and reply data.
         */
        private fun handleSnippetRightIcon(
            textMessage: String,
            data: ReplyData?,
            rightIconType: ChatInputSnippet.RightIconTypes,
            fragment: ChatMainWindowFragment,
        ) {
            when (rightIconType) {
                ChatInputSnippet.RightIconTypes.SEND_ICON -> {
                    ZChatSDKLogger.trackJumboLogs("CLICKED_SEND_BUTTON")
                    fragment.sendReplyMessage(
                        text = textMessage,
                        replyData = data,
                        questionId = if (fragment.issueStatusType == CreateIssueStatusType.bot) {
                            fragment.chatWindow.getLastZiaMessageQuestionId()
                        } else {
                            null
                        },
                    )
                }

                ChatInputSnippet.RightIconTypes.AUDIO_ICON -> {
                    val isVoiceToTextEnabled =
                        ChatSdkSettings.voiceToTextConfig?.isEnabled == true

                    ZChatSDKLogger.trackJumboLogs(
                        "CLICKED_ATTACHMENT_TYPE",
                        hashMapOf(
                            "var1" to AttachmentIcon.AUDIO.toString(),
                            "source" to "sendButtonAttachmentIcon",
                            "is_voice_to_text" to isVoiceToTextEnabled.toString(),
                        ),
                    )

                    if (isVoiceToTextEnabled) {
                        fragment.listener?.dismissActiveInput()
                    } else {
                        fragment.listener?.sendAudioInput(
                            AttachmentConfigHelper.buildAudioBottomSheetFragmentData(),
                            textMessage,
                            data,
                            null,
                        )
                    }
                }
            }
        }

        /**
         * Logs the click, hides the keyboard from the message input view when one exists, and then
         * hands the draft text, reply data, current chat window state and custom reply box content
         * to the listener. The last two are null when the view model or its LiveData values are
         * absent.
         */
        private fun handleAttachmentButtonClick(
            textMessage: String,
            data: ReplyData?,
            fragment: ChatMainWindowFragment,
        ) {
            ZChatSDKLogger.trackJumboLogs("CLICKED_ATTACHMENT_BUTTON")
            val messageInputSnippet = fragment.messageInputSnippet
            if (messageInputSnippet != null) {
                messageInputSnippet.hideKeyboard(fragment.context)
            }
            fragment.listener?.sendReplyWithState(
                textMessage,
                data,
                fragment.viewModel?.sessionLiveData?.value?.chatWindowState,
                fragment.viewModel?.customReplyBoxData?.value?.customReplyBoxContent,
            )
        }

        /**
         * Opens the picker that matches the tapped attachment icon, then logs the choice with
         * source ticketingInputSnippet. Last, it notifies the hosting activity if that activity
         * implements AddAttachmentFragment.AttachmentListener. The activity is notified only while
         * the fragment is added and the activity is neither finishing nor destroyed. Icons other
         * than the four listed open no picker, but they are still logged and forwarded.
         */
        private fun handleAttachmentIconSelection(
            type: AttachmentIcon,
            mediaIconsConfig: MediaIconsConfig?,
            selectedMediaList: List<String>?,
            caption: String,
            replyData: ReplyData?,
            fragment: ChatMainWindowFragment,
        ) {
            when (type) {
                // The camera limit subtracts every pending preview from the configured maximum.
                // For example, a maximum of 10 with 4 previews allows 6. Allowed types come from
                // the icon config and are resolved by ChatMediaUtils.
                AttachmentIcon.CAMERA -> {
                    val maxCount = ChatSdkSettings.imageVideoMaxSelectable -
                        (fragment.viewModel?.selectedMediaLiveData?.value?.size ?: 0)
                    fragment.openMediaPicker(
                        maxSelectionCount = maxCount,
                        allowedTypesTemp = ChatMediaUtils.resolveChooseType(mediaIconsConfig?.allowedMediaTypes),
                    )
                }
                // The library limit subtracts all pending previews and then adds back those that
                // came from the gallery. For example, a maximum of 10 with 4 previews, 3 of them
                // from the gallery, gives 10 - 4 + 3 = 9. GIFs are excluded from this picker.
                AttachmentIcon.LIBRARY -> {
                    val maxCount = ChatSdkSettings.imageVideoMaxSelectable -
                        (fragment.viewModel?.selectedMediaLiveData?.value?.size ?: 0) +
                        (fragment.viewModel?.selectedMediaLiveData?.value?.count { (it as? LocalMediaItemData)?.uploadSource == UploadSource.GALLERY } ?: 0)
                    fragment.openGalleryPicker(
                        maxSelectionCount = maxCount,
                        preSelectedMediaPaths = selectedMediaList as ArrayList<String>?,
                        allowedTypesTemp = ChatMediaUtils.resolveChooseType(mediaIconsConfig?.allowedMediaTypes),
                        excludeGifs = true,
                    )
                }
                AttachmentIcon.PDF -> {
                    fragment.openFilePicker(listOf("application/pdf"))
                }
                // Document types come from the icon config, falling back to the SDK doc config. If
                // the resulting list is null or empty, no file picker is opened.
                AttachmentIcon.DOC -> {
                    (
                        mediaIconsConfig?.allowedMediaTypes
                            ?: ChatSdkSettings.docConfig.allowedMediaTypes
                    )?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        fragment.openFilePicker(it)
                    }
                }
                else -> {}
            }
            ZChatSDKLogger.trackJumboLogs(
                "CLICKED_ATTACHMENT_TYPE",
                hashMapOf("var1" to type.toString(), "source" to "ticketingInputSnippet"),
            )
            val isAddedFragment = if (fragment.isAdded) fragment else null
            val activity = isAddedFragment?.activity
            if (activity != null && !activity.isFinishing and !activity.isDestroyed) {
                val attachmentListener: AddAttachmentFragment.AttachmentListener? = activity as? AddAttachmentFragment.AttachmentListener
                attachmentListener?.onIconSelected(type, caption, replyData)
            }
        }

        /**
         * Opens a pending attachment preview by its media type. An image opens expanded, with its
         * URI used as both the URL and the shared-element name. A video is submitted to the
         * listener with its duration truncated to Int, after the keyboard is hidden. Document-like
         * types are opened as a Uri in an external viewer, and only while the fragment is added
         * and its activity is alive. Any other type does nothing.
         */
        private fun handleMediaPreviewClick(
            data: LocalMediaItemData,
            view: View?,
            fragment: ChatMainWindowFragment,
        ) {
            when (data.mediaType) {
                LocalMediaType.IMAGE -> {
                    fragment.openExpandedImage(
                        view,
                        data.uri,
                        data.uri,
                    )
                }

                LocalMediaType.VIDEO -> {
                    val userInputVideo = data.uri

                    val videoDuration = data.duration.toInt()

                    fragment.hideKeyboard(fragment.context)

                    fragment.listener?.handleInputSubmit(userInputVideo, null, videoDuration)
                }

                LocalMediaType.PDF,
                LocalMediaType.CSV,
                LocalMediaType.SPREADSHEET,
                LocalMediaType.WORD_DOCUMENT,
                LocalMediaType.PRESENTATION,
                LocalMediaType.TEXT,
                LocalMediaType.FILE,
                -> {
                    val isAddedFragment = if (fragment.isAdded) fragment else null
                    val activity = isAddedFragment?.activity
                    if (activity != null && !activity.isFinishing and !activity.isDestroyed) {
                        val targetUri = Uri.parse(data.uri)
                        activity.openUri(targetUri)
                    }
                }

                else -> {}
            }
        }

        /**
         * Removes the first preview whose fileId matches by mutating the list held in the
         * LiveData. It then assigns the same list back to the LiveData value so that observers are
         * notified of the change.
         */
        @Suppress("UNCHECKED_CAST")
        private fun removeMediaPreviewItem(id: String, fragment: ChatMainWindowFragment) {
            val mediaPreviews =
                fragment.viewModel?.selectedMediaLiveData?.value
            if (mediaPreviews != null) {
                val removedItem = mediaPreviews.firstOrNull { it.fileId == id }
                (mediaPreviews as MutableCollection<BaseLocalMediaData?>).remove(removedItem)
            }
            fragment.viewModel?.selectedMediaLiveData?.value = mediaPreviews
        }

        /**
         * Looks for a pending bubble whose icon type matches the tapped icon. If that bubble has a
         * click action, the action runs as a ChatBaseAction rebuilt from the action's type and
         * data. The source is logged as previewAttachmentIcon before either branch runs.
         */
        private fun handlePreviewAttachmentIcon(
            type: AttachmentIcon,
            caption: String,
            replyData: ReplyData?,
            fragment: ChatMainWindowFragment,
        ) {
            val data = fragment.pendingBubbles?.find {
                it.iconType == type
            }
            val clickAction = data?.icon?.clickAction
            ZChatSDKLogger.trackJumboLogs(
                "CLICKED_ATTACHMENT_TYPE",
                hashMapOf("var1" to type.toString(), "source" to "previewAttachmentIcon"),
            )
            if (clickAction != null) {
                fragment.performActions(
                    listOf(
                        ChatBaseAction(
                            clickAction.actionType,
                            clickAction.actionData,
                        ),
                    ),
                    ActionOrigin.GENERIC_ACTIONABLE,
                )
            } else {
                when (type) {
                    AttachmentIcon.LOCATION -> {
                        fragment.listener?.sendTextReply(
                            caption,
                            replyData,
                            null,
                        )
                    }
                    AttachmentIcon.AUDIO -> {
                        fragment.listener?.sendAudioInput(
                            AttachmentConfigHelper.buildAudioBottomSheetFragmentData(),
                            caption,
                            replyData,
                            null,
                        )
                    }
                    AttachmentIcon.CAMERA -> {
                        fragment.openMediaPicker()
                    }
                    AttachmentIcon.LIBRARY -> {
                        fragment.openGalleryPicker()
                    }
                    else -> {}
                }
            }
        }

        /**
         * Runs the switch-participant click action held by the view model. If the view model, the
         * participant data or its action is missing, nothing happens.
         */
        private fun handleSwitchParticipant(fragment: ChatMainWindowFragment) {
            val switchParticipantData = fragment.viewModel?.switchParticipantsData
            val clickAction = switchParticipantData?.clickAction
            if (clickAction != null) {
                fragment.performActions(
                    listOf(clickAction),
                    ActionOrigin.GENERIC_ACTIONABLE,
                )
            }
        }

        /**
         * A video bubble is played through the listener with its URL, cache key and metadata
         * duration, and the keyboard is hidden first. Every other media type opens the image URL
         * expanded, using the given shared-element name for the transition.
         */
        private fun handleImageClick(
            imageBubbleData: ImageBubbleCommonDataInterface,
            view: View?,
            sharedElementName: String,
            fragment: ChatMainWindowFragment,
        ) {
            val isVideo = imageBubbleData.localMediaType == LocalMediaType.VIDEO
            if (isVideo) {
                val userInputVideo = imageBubbleData.image.url
                val key = imageBubbleData.key
                val videoDuration = imageBubbleData.imageBubbleMetaData?.duration
                fragment.hideKeyboard(fragment.context)
                fragment.listener?.handleInputSubmit(userInputVideo.orEmpty(), key, videoDuration)
            } else {
                val url = imageBubbleData.image.url
                fragment.openExpandedImage(view, url.orEmpty(), sharedElementName)
            }
        }

        /**
         * Only image bubbles with the full ImageBubbleDataInterface are handled; other data is
         * ignored. If the fragment reports that the message can be resent, the whole message is
         * resent. Otherwise only the media upload is retried.
         */
        private fun handleImageDownloadToggle(
            data: ImageBubbleCommonDataInterface,
            fragment: ChatMainWindowFragment,
        ) {
            val ibdi = data as? ImageBubbleDataInterface ?: return
            if (fragment.canResendMessage(ibdi)) {
                fragment.resendFailedMessage(ibdi)
            } else {
                fragment.retryImageUpload(ibdi)
            }
        }

        /**
         * Cancels an upload and turns the message into a stored failed message. For an unprocessed
         * video, the running transformer for that message id is cancelled first. The message is
         * then saved as a media_message. Its media type is IMAGE for image bubbles and VIDEO for
         * every other type. Its media path is built from the message id and conversation id. Its
         * owner name comes from the core init interface for the chat_v2 template, or from the
         * sending client data otherwise.
         */
        private fun handleImageUploadCancel(
            data: ImageBubbleCommonDataInterface,
            fragment: ChatMainWindowFragment,
        ) {
            val ibdi = data as? ImageBubbleDataInterface ?: return
            val vm = fragment.viewModel ?: return
            val transformer = vm.transformer
            if (ibdi.localMediaType == LocalMediaType.VIDEO && !ibdi.processed && transformer != null) {
                transformer.cancel(ibdi.messageId)
            }
            val replyData = ibdi.replyData?.let { ChatDataMapper.toReplyMessageData(it) }
            vm.repo.saveFailedMessage(
                sendMessageQueueData = SendMessageQueueData(
                    MediaMessageQueueData(
                        mediaUri = ibdi.image.url,
                        caption = ibdi.text?.text ?: "",
                        key = ChatMediaUtils
                            .buildImagePath(ibdi.messageId, vm.initData?.conversationId),
                        contentType = if (ibdi.localMediaType == LocalMediaType.IMAGE) {
                            SupportedContentTypes.IMAGE.value
                        } else {
                            SupportedContentTypes.VIDEO.value
                        },
                        metadata = ibdi.imageBubbleMetaData,
                        associatedParentMessageId = ibdi.ziaBaseMetaData?.associatedParentInternalMessageId,
                        processed = ibdi.processed,
                    ),
                    ibdi.messageId,
                    replyData,
                    "media_message",
                    null,
                ),
                clientId = ChatCoreResourceUtils.getClientId(),
                conversationId = vm.initData?.conversationId ?: "",
                userId = ChatCoreResourceUtils.getUserId(),
                userImage = ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserPhotoURL(),
                userName = if (ChatSdkSettings.chatWindowConfig?.templateType == "chat_v2") {
                    ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserName()
                } else {
                    vm.sendingMessageClientData?.ownerName
                },
            )
            // This check must run before manualCancelResult is overwritten below. If the previous
            // manual cancel was for this same message, the repository's current job is cancelled.
            // Otherwise the id is added to cancelledMessageIds.
            if (vm.chatPairState.value?.first == ibdi.messageId) {
                vm.repo.getJob()?.cancel()
            } else {
                vm.cancelledMessageIds.add(ibdi.messageId)
            }
            // Publishes the cancellation as an internal error response paired with the message id.
            // Observers see the cancel result, and a later cancel of the same message takes the
            // job-cancel branch above.
            vm.chatPairState.value = Pair(
                ibdi.messageId,
                ChatCoreBaseResponse.baseInternalErrorResponseTypeConverter("Manually cancelled"),
            )
        }

        /**
         * If any reported exception is an HTTP 403 and both the internal message id and the
         * conversation id are known, the repository is asked to refresh that message, and the
         * function returns without logging. Every other failure, including a 403 with no
         * conversation id, is logged with the internal id, message id, cause message and network
         * state.
         */
        private fun handleImageDownloadFailure(
            data: ImageBubbleCommonDataInterface,
            cause: Exception?,
            exceptions: List<Throwable>?,
            fragment: ChatMainWindowFragment,
        ) {
            val viewModel = fragment.viewModel ?: return
            val internalMessageId = data.internalMessageId
            if (internalMessageId != null &&
                exceptions != null &&
                exceptions.any { (it as? HttpException)?.statusCode == 403 }
            ) {
                viewModel.initData?.conversationId?.let {
                    viewModel.repo.refreshMediaUrlForMessageId(
                        it,
                        internalMessageId,
                    )
                    return
                }
            }
            ZChatSDKLogger.trackJumboLogs(
                "IMAGE_DOWNLOAD_FAILED",
                hashMapOf(
                    "internal_message_id" to data.internalMessageId.toString(),
                    "messageID" to data.messageId,
                    "error_cause" to cause?.message.toString(),
                    "type" to data.imageNetworkState.toString(),
                ),
            )
        }

        /**
         * Tells the chat window which audio bubble is playing. The window then handles playback
         * state for the other audio bubbles.
         */
        private fun handleAudioPlayed(
            abdi: AudioBubbleDataInterface,
            fragment: ChatMainWindowFragment,
        ) {
            fragment.chatWindow.notifyAudioBeingPlayed(abdi)
        }

        /**
         * Explicit downloads always pass subDirectory = true, which differs from the auto-download
         * started in checkMediaInCacheAndRequestDownload.
         */
        private fun handleMediaDownload(
            identifierString: String?,
            path: String,
            key: String?,
            fragment: ChatMainWindowFragment,
        ) {
            fragment.viewModel?.downloadMediaAndCache(
                path,
                key,
                identifierString,
                subDirectory = true,
            )
        }

        /**
         * Opens the path as a PDF on the fragment taken from the handler's own weak reference, so
         * nothing happens once that reference has been cleared.
         */
        private fun openDocumentInFragment(
            l: ChatWindowInteractionHandler,
            path: String,
            fragment: ChatMainWindowFragment,
        ) {
            l.fragmentRef.get()?.openPdf(path)
        }

        /**
         * Runs the right button's click action with GENERIC_ACTIONABLE. The target fragment is
         * taken again from the handler's weak reference, and the call is a no-op without an action
         * or a live fragment.
         */
        private fun handleV3RightButton(
            type: V3ImageTextSnippetDataType30,
            l: ChatWindowInteractionHandler,
            fragment: ChatMainWindowFragment,
        ) {
            val clickAction = type.rightButton?.clickAction
            val target = l.fragmentRef.get()
            if (clickAction != null && target != null) {
                target.performActions(
                    listOf(clickAction),
                    ActionOrigin.GENERIC_ACTIONABLE,
                )
            }
        }

        /**
         * Same flow as the right button, but it uses the left button's click action.
         */
        private fun handleV3LeftButton(
            type: V3ImageTextSnippetDataType30,
            l: ChatWindowInteractionHandler,
            fragment: ChatMainWindowFragment,
        ) {
            val clickAction = type.leftButton?.clickAction
            val target = l.fragmentRef.get()
            if (clickAction != null && target != null) {
                target.performActions(
                    listOf(clickAction),
                    ActionOrigin.GENERIC_ACTIONABLE,
                )
            }
        }

        /**
         * Runs the snippet's own click action. The isLink flag from the callback is not passed
         * down, so link and non-link taps behave the same here.
         */
        private fun handleV3Click(
            type: V3ImageTextSnippetDataType30,
            l: ChatWindowInteractionHandler,
            fragment: ChatMainWindowFragment,
        ) {
            val clickAction = type.clickAction
            val target = l.fragmentRef.get()
            if (clickAction != null && target != null) {
                target.performActions(
                    listOf(clickAction),
                    ActionOrigin.GENERIC_ACTIONABLE,
                )
            }
        }

        /**
         * Returns early when the item, its click action or the live fragment is missing. Otherwise
         * the click action runs as a single-item list with GENERIC_ACTIONABLE.
         */
        private fun handleType45Click(
            type: ImageTextSnippetDataType45?,
            l: ChatWindowInteractionHandler,
            fragment: ChatMainWindowFragment,
        ) {
            val clickAction = type?.clickAction
            val target = l.fragmentRef.get()
            if (type == null || clickAction == null || target == null) return
            target.performActions(
                listOf(clickAction),
                ActionOrigin.GENERIC_ACTIONABLE,
            )
        }

        /**
         * Same guard-then-run flow as the type 45 item, applied to the type 27 item's click
         * action.
         */
        private fun handleType27Click(
            type: ImageTextSnippetDataType27?,
            l: ChatWindowInteractionHandler,
            fragment: ChatMainWindowFragment,
        ) {
            val clickAction = type?.clickAction
            val target = l.fragmentRef.get()
            if (type == null || clickAction == null || target == null) {
                return
            }
            target.performActions(
                listOf(clickAction),
                ActionOrigin.GENERIC_ACTIONABLE,
            )
        }

        /**
         * Uses the click action of the type 27 button data instead of the item's own action. The
         * guard and the origin are the same as for the item click.
         */
        private fun handleType27Button(
            type: ImageTextSnippetDataType27?,
            l: ChatWindowInteractionHandler,
            fragment: ChatMainWindowFragment,
        ) {
            val clickAction = type?.buttonData?.clickAction
            val target = l.fragmentRef.get()
            if (type == null || clickAction == null || target == null) {
                return
            }
            target.performActions(
                listOf(clickAction),
                ActionOrigin.GENERIC_ACTIONABLE,
            )
        }

        /**
         * A video is handed to the listener with the URL and caption text and a null duration,
         * after the keyboard is hidden. Any other media type opens the URL expanded with the
         * shared-element transition name.
         */
        private fun handleMediaBubbleClick(
            mediaType: MediaType,
            url: String,
            captionText: String?,
            view: View?,
            sharedElementName: String,
            fragment: ChatMainWindowFragment,
        ) {
            val isVideo = mediaType == MediaType.VIDEO
            if (isVideo) {
                fragment.hideKeyboard(fragment.context)
                fragment.listener?.handleInputSubmit(url, captionText, null)
            } else {
                fragment.openExpandedImage(view, url, sharedElementName)
            }
        }

        /**
         * Builds the file as the media temp directory joined with the key by the platform
         * separator. For example, key report.pdf resolves to tempDirectory/report.pdf. The file is
         * opened only while the fragment is added and its activity is neither finishing nor
         * destroyed.
         */
        private fun handleDocumentShare(key: String, fragment: ChatMainWindowFragment) {
            val isAddedFragment = if (fragment.isAdded) fragment else null
            val activity = isAddedFragment?.activity
            if (activity != null && !activity.isFinishing and !activity.isDestroyed) {
                activity.openFile(
                    File(ChatMediaUtils.getTempDirectory(), key),
                )
            }
        }

        /**
         * An item-selection payload that carries a bottom-sheet component is shown as a
         * BottomSheetDataTypeV1 sheet built from that component. A payload without one, or any
         * other payload type, goes to onBubbleComponentClick. The early return uses the Unit
         * result of that call to leave the function.
         */
        @Suppress("UNCHECKED_CAST")
        private fun handleZiaGenericOption(
            zbcdi: ZiaBaseChatBubbleDataInterface?,
            payload: Any?,
            fragment: ChatMainWindowFragment,
        ) {
            when (payload) {
                is ItemSelectionBottomSheetComponentData -> {
                    val item = payload.bottomSheetComponent ?: return fragment.onBubbleComponentClick(
                        zbcdi,
                        payload,
                    )
                    fragment.showBottomSheet(
                        BottomSheetDataTypeV1(
                            title = item.title,
                            subtitle = item.subtitle,
                            buttons = item.buttons?.map {
                                // Each component button is wrapped with a ChatBaseAction rebuilt
                                // from its button action's type and data. Both fields are null
                                // when the button has no action.
                                ActionButton(
                                    it.button,
                                    ChatBaseAction(
                                        it.buttonAction?.actionType,
                                        it.buttonAction?.actionData,
                                    ),
                                )
                            },
                            bottomSheetType = item.bottomSheetType,
                            listData = item.listData as? List<ChatSnippetResponseData>,
                            submitAction = item.submitAction,
                            image = item.image,
                            bgColor = item.bgColor,
                        ),
                        zbcdi,
                        payload,
                    )
                }
                else -> fragment.onBubbleComponentClick(
                    zbcdi,
                    payload,
                )
            }
        }
    }
}
