/*
 * Drives the chat list shown in the main chat window and opens the screens reached from it.
 * Collapsible list snippets are expanded or collapsed by reading their state from the view model's
 * repository, then inserting or removing adapter rows next to the matching collapse button. Media
 * attachments and web-view bubbles are opened as separate activities, with their data passed as
 * intent extras. The chat form child fragment can be removed, and outgoing media is forwarded to
 * the view model. Each screen-opening method returns early when the fragment is detached or its
 * activity is finishing or destroyed.
 */
package com.zomato.chatsdk.activities.fragments

import android.content.Intent
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.MediaShowcaseActivity
import com.zomato.chatsdk.activities.WebViewActivity
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSDKUtils
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatsdk.SnippetDataMapper
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.WebViewBubbleData
import com.zomato.chatsdk.chatuikit.helpers.ScrollType
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo
import com.zomato.chatsdk.repositories.data.SendMediaData
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.zbutton.ZCollapsibleButtonRendererData
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparatorType
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.executeAfterAllRvAnimationsAreFinished
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListResponse
import java.io.Serializable
import kotlin.jvm.internal.Ref

class ChatMainWindowFragment :
    BaseChatFragment(), ChatNoContentViewHost, WindowInsetsHandler, MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction, MediaSelectionListener {

    /**
     * These lateinit views must be assigned before any method here touches them, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var containerLayout: LinearLayout
    lateinit var chatWindow: ChatWindow
    /**
     * Nullable, so sendMedia does nothing and toggleSnippetExpansion never takes the expand path
     * while it is unset.
     */
    var viewModel: ChatSDKMainActivityVM? = null

    lateinit var restartChatLink: ZTextView
    lateinit var loadingProgressBar: ProgressBar


    lateinit var iconFontTextView: ZIconFontTextView

    /**
     * Flips the expanded state of the snippet keyed by dedupId in the repository's
     * expandCollapseMap, and edits the adapter rows so the list matches the new state.
     */
    fun toggleSnippetExpansion(dedupId: String?) {
        if (dedupId == null) {
            return
        }

        val repo = viewModel?.repoLiveData?.value as? ChatSDKMainActivityRepo
        val snippetData = repo?.expandCollapseMap?.get(dedupId)
        val isExpanded = snippetData?.snippetResponseData?.layoutData?.isExpanded ?: false
        // The else branch runs when the snippet is already expanded or the view model is missing,
        // so it collapses the snippet.
        if (viewModel != null && !isExpanded) {
            val snippetResponseData =
                (viewModel?.repoLiveData?.value as ChatSDKMainActivityRepo).expandCollapseMap[dedupId]?.snippetResponseData

            val collapsedItems = (snippetResponseData?.snippetData as? SnippetItemListResponse)

            val itemSeparator = collapsedItems?.itemSeparator
            val items =
                (snippetResponseData?.snippetData as? SnippetItemListResponse)?.itemList
            val collapsedCount = snippetResponseData?.layoutData?.collapsedCount
            // Expansion needs a list snippet with items and a collapsedCount. Nothing changes when
            // collapsedCount is already the item count or more, because no items are hidden.
            if (snippetResponseData?.snippetData is SnippetItemListResponse && items != null && collapsedCount != null) {
                if (collapsedCount < items.size) {
                    snippetResponseData.layoutData?.isExpanded = true
                    // For example, 5 items with collapsedCount 2 leaves items 2 to 4 hidden, and
                    // these 3 are the ones inserted.
                    var remainingItems: List<Any> =
                        items.subList(collapsedCount, items.size)

                    // With a separator, those 3 items become 6 rows in the order separator, item,
                    // separator, item, separator, item.
                    if (itemSeparator != null) {
                        // Place a separator before every item that gets shown
                        remainingItems =
                            remainingItems.flatMap { obj: Any ->
                                arrayListOf<Any>().apply {
                                    SnippetDataMapper.addSeparator(this, itemSeparator)
                                    add(obj)
                                }
                            }
                    }

                    // The collapse button that belongs to this snippet is found by matching its
                    // click action's snippetIdentifier against dedupId.
                    val child =
                        chatWindow.universalAdapter?.items?.firstOrNull {
                            it is ZCollapsibleButtonRendererData &&
                                    it.clickAction.snippetIdentifier == dedupId
                        }

                    (child as? ZCollapsibleButtonRendererData)?.expanded = true

                    // The button is redrawn in its expanded state first. The new rows then go in
                    // at the button's own index, so they sit directly above it.
                    child?.let {
                        chatWindow.universalAdapter?.updateItem(it)
                        // The index is boxed in an IntRef and passed, together with
                        // shouldSubtract, to the scroll helper that runs later.
                        val index = Ref.IntRef()
                        index.element = chatWindow.universalAdapter?.items?.indexOf(child) ?: -1
                        val shouldSubtract =
                            chatWindow.universalAdapter?.getItem(index.element - 1) is SnippetConfigSeparatorType
                        // When a separator sits right before the button, the insert point moves up
                        // by one so the new rows land above that separator.
                        if (shouldSubtract) {
                            index.element--
                        }
                        // A negative index means the button was not in the adapter, so nothing is
                        // inserted.
                        if (index.element < 0) {
                            return@let
                        }

                        remainingItems.let { it1 ->
                            chatWindow.universalAdapter?.addItems(
                                it1, index.element
                            )
                            // Scrolling waits until the insert animations finish, so it runs
                            // against the final row positions.
                            chatWindow.executeAfterAllRvAnimationsAreFinished {
                                ChatMainWindowFragment.scrollToPreviousBubble(
                                    shouldSubtract,
                                    index,
                                    this,
                                    it
                                )
                            }
                        }
                    }
                }
            }
        } else {
            val snippetResponseData =
                (viewModel?.repoLiveData?.value as? ChatSDKMainActivityRepo)?.expandCollapseMap?.get(
                    dedupId
                )?.snippetResponseData
            val items = (snippetResponseData?.snippetData as? SnippetItemListResponse)?.itemList
            if (snippetResponseData?.snippetData is SnippetItemListResponse && items != null) {
                snippetResponseData.layoutData?.isExpanded = false
                val collapsedCount = snippetResponseData.layoutData?.collapsedCount
                // The always-visible prefix holds collapsedCount items, capped at the total item
                // count.
                val index1 =
                    if (collapsedCount != null && collapsedCount <= items.size) collapsedCount else items.size
                val firstListNotCollapsed = items.subList(0, index1)
                // The adapter position of the last always-visible item marks where the extra rows
                // begin.
                val indexOfLastExpanded = chatWindow.universalAdapter?.items?.indexOf(
                    firstListNotCollapsed[firstListNotCollapsed.size - 1]
                ) ?: -1
                val child =
                    chatWindow.universalAdapter?.items?.firstOrNull {
                        it is ZCollapsibleButtonRendererData &&
                                it.clickAction.snippetIdentifier == dedupId
                    }
                (child as? ZCollapsibleButtonRendererData)?.expanded = false

                child?.let { it1 ->
                    chatWindow.universalAdapter?.updateItem(it1)
                    var index2 = chatWindow.universalAdapter?.items?.indexOf(child) ?: -1

                    // A separator right before the button stays in the list. Only the rows between
                    // the last visible item and that separator are removed.
                    if (chatWindow?.universalAdapter?.getItem(index2 - 1) is SnippetConfigSeparatorType) { index2 -= 1 }


                    // If either the last visible item or the button is missing from the adapter,
                    // the list is left as it is.
                    if (indexOfLastExpanded < 0 || index2 < 0) {
                        return@let
                    }
                    // The item animator is switched off so the removal happens without animation.
                    // The default animator is put back once pending animations finish.
                    chatWindow.setItemAnimator(null)

                    // For example, with the last visible item at 10 and the button's separator at
                    // 16, this removes 5 rows starting at 11, which are rows 11 to 15.
                    chatWindow.universalAdapter?.removeItems(
                        indexOfLastExpanded + 1,
                        index2 - indexOfLastExpanded -1
                    )

                    chatWindow.executeAfterAllRvAnimationsAreFinished {
                        ChatMainWindowFragment.setDefaultItemAnimator(this, it)
                    }
                }
            }
        }
    }

    fun showMediaAttachments(mediaList: List<ChatGenericMediaData?>?) {
        if (!isAdded) {
            return
        }
        activity?.let { activity ->

            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            // The header reads as the count, a space, then the localized word, such as "3 "
            // followed by the string. The count part is empty when mediaList is null.
            val mediaCount = mediaList?.size?.let { "$it " } ?: ""
            // The string resource comes from the held context when one exists, and from the SDK
            // application context otherwise.
            val resourceContext = ContextHolder.contextReference?.get() ?: ChatSdk.getApplicationContext()
            val headerText =
                mediaCount + (resourceContext?.resources?.getString(R.string.chat_attachments) ?: "")


            val intent = Intent(context, MediaShowcaseActivity::class.java).apply {
                // The list is passed only if it is Serializable. Otherwise the cast gives null and
                // a null extra is stored.
                putExtra("ATTACHMENT_DATA", mediaList as? Serializable)
                putExtra("HEADER_TEXT", headerText)
            }
            context?.let {
                ContextCompat.startActivity(it, intent, null)
            }
        }
    }

    fun openWebViewBubble(webViewData: WebViewBubbleData?) {
        if (!isAdded) {
            return
        }
        activity?.let { activity ->

            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            // Each extra is added only when its source value exists. The header is the owner's
            // name formatted into the chat_message_from string.
            val intent = Intent(context, WebViewActivity::class.java).apply {
                webViewData?.htmlString?.let {
                    putExtra("HTML_CONTENT", it)
                }

                webViewData?.owner?.ownerName?.text?.let {
                    putExtra(
                        "HEADER_TEXT",
                        ChatSDKUtils.getFormattedString(R.string.chat_message_from, it)
                    )
                }
            }
            context?.let {
                ContextCompat.startActivity(it, intent, null)
            }
        }
    }


    fun removeChatFormAndScrollToBottom() {
        if (!isAdded) {
            return
        }
        activity?.let { activity ->

            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            // Removing the form fragment by its tag does nothing when no form is showing.
            childFragmentManager.findFragmentByTag("ChatFormFragment")?.let { fragment ->
                childFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit()
            }

            // The scroll lock position is reset before the smooth scroll to the bottom.
            chatWindow.resetScrollLockPosition()
            chatWindow.scrollToBottom(ScrollType.BETTER_SMOOTH)
        }
    }

    override fun sendMedia(mediaMessageData: SendMediaData) {
        // A null message is sent as an empty string. Nothing is sent when the view model is null.
        viewModel?.sendMediaMessage(
            mediaMessageData.imageList,
            mediaMessageData.sendMessageCommonData.message ?: "",
            mediaMessageData.sendMessageCommonData.replyData,
            mediaMessageData.sendMessageCommonData.associatedParentInternalMessageId,
            mediaMessageData.sendMessageCommonData.pillId
        )
    }
}
