/*
 * Shows a chat conversation as a RecyclerView of UniversalRvData items held by a UniversalAdapter.
 * The first call must be initInteraction, which builds the adapter and runs setupRecyclerView;
 * until then universalAdapter is null and nearly every method does nothing. New bubbles, typing
 * and pagination items go in through the add methods and updateList. The update methods find a
 * bubble by messageId or internalMessageId, change it in place and notify its position with a
 * payload so its renderer rebinds only part of it. The scroll fields are shared between the
 * listeners, the posted runnables and the add methods, and they decide when the window follows new
 * messages and when it counts them as unseen instead.
 */
package com.zomato.chatsdk.chatuikit.chatwindow

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.annotation.DimenRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.AudioBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleRebindEvent
import com.zomato.chatsdk.chatuikit.data.ChatCollectionData
import com.zomato.chatsdk.chatuikit.data.ChatWindowData
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.data.DocBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ImageBubbleCommonDataInterface
import com.zomato.chatsdk.chatuikit.data.ImageBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.SystemMessageType1Data
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.data.TextBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.TypingBubbleData
import com.zomato.chatsdk.chatuikit.data.WebViewBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaChildVisibility
import com.zomato.chatsdk.chatuikit.helpers.ChatBackgroundColorDecoration
import com.zomato.chatsdk.chatuikit.helpers.ChatRendererListHelper
import com.zomato.chatsdk.chatuikit.helpers.ChatWindowConfigurationProvider
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.ScrollType
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.renderers.AttachmentBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.AudioBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.DocBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.ImageBubbleVR
import com.zomato.chatsdk.chatuikit.rv.renderers.WebViewBubbleVR
import com.zomato.chatsdk.chatuikit.snippets.interaction.BaseChatWindowInteraction
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.interfaces.ParentIdentifierInterface
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.ViewLifecycleEventHandlerRegisterer
import com.zomato.ui.atomiclib.utils.betterSmoothScrollToPosition
import com.zomato.ui.atomiclib.utils.setPaddingFromLayoutConfigData
import com.zomato.ui.atomiclib.utils.smoothScrollToPositionSnapStart
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.SpacingConfigDecoration
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigGridLayoutManager
import com.zomato.ui.atomiclib.utils.rv.helper.UniversalDiffCallback
import com.zomato.ui.lib.data.progress.ChatWindowPaginationLoaderData
import com.zomato.ui.lib.organisms.snippets.helper.BackgroundColorDecoration

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.JvmOverloads
import kotlin.math.abs

/**
 * Chat list view; the interaction passed here can be replaced later by initInteraction.
 */
class ChatWindow @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    interaction: ChatWindowInteraction? = null
) : RecyclerView(ctx, attrs, defStyleAttr) {

    /**
     * Position to snap to when bubbles arrive while the view is at the bottom. It takes precedence
     * over both the fallback position and the plain bottom scroll. It is set only when it is null,
     * so the first batch since the last reset wins. It is cleared by any touch, by a message the
     * user sent and by resetScrollLockPosition.
     */
    private var scrollLockPosition: Int? = null

    /**
     * Running sum of every dy reported to onScrolled, so scrolling down adds and scrolling up
     * subtracts. onLayoutChanged uses it to limit how far it scrolls when the view grows.
     */
    internal val scrollOffset = AtomicInteger(0)

    /**
     * Starts true and is then rewritten on every scroll as "cannot scroll further down".
     * isAtBottom ORs it with a live canScrollVertically check, so a view that was last seen at the
     * bottom keeps following new messages even before a scroll event has updated it.
     */
    internal var isLockedAtBottom = true
    /**
     * The scroll to the bottom asked for since the last layout. It goes to a position, so an older page put in
     * front of the list before that layout asks for it again.
     */
    private var pendingBottomScroll: ScrollType? = null
    /**
     * Count of receiver messages that arrived while the user was away from the bottom. It is
     * reported to the interaction after each change and reset to 0 by scrollToBottom.
     */
    internal var newMessageCount: Int = 0
    /**
     * Callback target for scroll, new-message and swipe events. It may stay null, in which case
     * every event is dropped.
     */
    var interaction: ChatWindowInteraction? = interaction
    /**
     * Created only in initInteraction; the setter is private so the view owns the adapter.
     */
    var universalAdapter: UniversalAdapter? = null
        private set
    internal val loadMoreThreshold = 5
    /**
     * Keeps the visible messages in place when the view's bottom edge moves, for example when a
     * keyboard opens. diff is positive when the view shrinks. Bottom 2000 to 1400 gives diff 600,
     * and the content scrolls down by 600.
     */
    private fun onLayoutChanged(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        val diff = oldBottom - bottom

        if (abs(diff) > 0) {
            // Posted so the scroll runs after the current layout pass has applied the new size.
            post {
                fun scrollByClamped(chatWindow: ChatWindow, offset: Int) {
                    with(chatWindow) {
                        // safely ignore this in case the recycler detached in the meantime
                        if (!isAttachedToWindow) {
                            return
                        }
                        // Positive offsets are always applied. A negative one is applied only if
                        // the accumulated scrollOffset is at least as large in magnitude.
                        // Otherwise the view scrolls by the stored scrollOffset instead: with diff
                        // -600 and scrollOffset 400, it calls scrollBy(0, 400).
                        if (offset > 0 || abs(scrollOffset.get()) >= abs(offset)) {
                            scrollBy(0, offset)
                        } else {
                            scrollBy(0, scrollOffset.get())
                        }
                    }
                }
                scrollByClamped(this, diff)
            }
        }
    }

    /**
     * Any touch clears the scroll lock. Returning false leaves the event unconsumed, so the
     * RecyclerView's own touch handling still runs.
     */
    private fun resetScrollLockOnTouch(v: View, event: MotionEvent): Boolean {
        resetScrollLockPosition()
        return false
    }

    /**
     * Also true when the whole list fits on screen, because nothing can scroll up then.
     */
    internal fun isRecyclerViewAtTop() = !canScrollVertically(-1)

    /**
     * With items [A, B, Typing] it returns 2, so new bubbles go in front of the typing bubble.
     * With [A, B] it returns 2 and the bubbles are appended. With no adapter it returns 0.
     */
    private fun getBubbleAddPosition(): Int {
        // keep the typing bubble as the last item
        return if (universalAdapter?.items?.lastOrNull() is TypingBubbleData) {
            universalAdapter?.let { it.itemCount - 1 } ?: 0
        } else {
            universalAdapter?.itemCount ?: 0
        }
    }

    /**
     * Posted, so it acts on the list as it stands after any pending adds. The flag is changed only
     * on Zia bubbles that have interactive options. The notify with the visibility payload still
     * runs for any bubble found by that internal id.
     */
    fun updateZiaChildVisibility(internalMessageId: String, visibility: ZiaChildVisibility) {
        post {
            fun ChatWindow.applyZiaChildVisibility() {
                this.getMessageDataWithInternalMessageId(internalMessageId)?.let {
                    val zia = it.second as? ZiaBaseChatBubbleDataInterface
                    val interactiveOptions = zia?.interactiveChildOptions
                    if (zia != null && interactiveOptions != null) {
                        interactiveOptions.visibility = visibility == ZiaChildVisibility.VISIBLE
                    }
                    universalAdapter?.notifyItemChanged(it.first, visibility)
                }
            }
            applyZiaChildVisibility()
        }
    }

    /**
     * All work is posted, so several calls run in order after the current frame's pending layout.
     * The previous last item gets a tail update, the bubbles are inserted, and then the view
     * either scrolls to them or raises the unseen-message count.
     */
    fun addChatBubblesToEnd(bubbleDataList: List<UniversalRvData>, isUserSentMessage: Boolean) {

        fun ChatWindow.appendItems() {
            var newMsgCount = 0
            val addPosition = getBubbleAddPosition()
            // update UI for tail of the previous last element in the adapter
            universalAdapter?.getItem(addPosition - 1).let {
                it as? ChatWindowData
            }.let {
                postTailUpdate(it, addPosition - 1, bubbleDataList)
            }

            // Read before the insert, because the new items can make the list scrollable and
            // change canScrollVertically.
            val willAutoScroll = isAtBottom() || isUserSentMessage
            universalAdapter?.addItems(bubbleDataList, addPosition)

            if (willAutoScroll) {
                if (isUserSentMessage)
                    resetScrollLockPosition() // if user has sent a sent, ignore scroll lock position + auto scroll to bottom
                else if (scrollLockPosition == null)
                    // Locks onto the first new bubble, so a batch taller than the screen is shown
                    // from its top instead of jumping past it.
                    this.scrollLockPosition = addPosition // this will allow us to scroll to the correct position

                // Posted again so the scroll targets positions that the insert has already laid
                // out.
                post { smoothScrollToPendingPosition(addPosition) }
            } else {
                // Only receiver-owned bubbles count as unseen. A batch of three with two receiver
                // bubbles adds 2.
                bubbleDataList.forEach {
                    if ((it as? BaseBubbleData)?.owner?.ownerType == OwnerType.RECEIVER) {
                        newMsgCount++
                    }
                }
                newMessageCount += newMsgCount//Nit: First save the count then call the
                // callback
                interaction?.chatWindowNewMessageArrived(newMessageCount)
            }
        }
        post { appendItems() }
    }

    // scroll to pending pos, OR scroll to bottom
    private fun ChatWindow.scrollToPendingOrBottom() {
        if (!isAttachedToWindow) {
            return
        }

        scrollLockPosition?.let { lockPos ->
            smoothScrollToPositionSnapStart(lockPos)
        } ?: this.scrollToBottom(ScrollType.SMOOTH)
    }

    /**
     * True when nothing is left below, or when the last scroll ended at the bottom.
     */
    internal fun isAtBottom() = !canScrollVertically(1) || isLockedAtBottom

    /**
     * At most one typing bubble is kept, and only as the last item. A second call while one is
     * last does nothing.
     */
    fun addTypingBubble(typingBubble: TypingBubbleData) {
        if (universalAdapter?.items?.lastOrNull() is TypingBubbleData) {
            return
        }
        universalAdapter?.addItem(typingBubble)
        // Scrolls only when the user is already at the bottom, so reading older messages is not
        // interrupted.
        if (isAtBottom()) {
            post {
                // use post to ensure that scroll happens after notify item inserted
                scrollToPendingOrBottom()
            }
        }
    }

    /**
     * Removes only a typing bubble that is the last item; one elsewhere in the list is left alone.
     */
    fun removeTypingBubble() {
        if (universalAdapter?.items?.lastOrNull() is TypingBubbleData) {
            universalAdapter?.items?.lastIndex?.let {
                universalAdapter?.removeItem(it)
            }
        }
    }

    // there can be type of messages in received set
    // messages from agent or AI (users same device in another session
    // OR messages sent from the user
    fun updateList(
        numberOfAddedMessages: Int,
        chatWindowList: List<UniversalRvData>,
        areMessagesAddedToBottom: Boolean
    ) {
        // An empty list clears the adapter without changing any scroll state or counter.
        if (chatWindowList.isEmpty()) {
            universalAdapter?.clearItems()
        } else {
            val addingMessages = areMessagesAddedToBottom
            if (addingMessages) {
                // Sampled before the diff, which can change whether more content lies below.
                val atBottom = isAtBottom()
                if (atBottom) {
                    universalAdapter?.performDiffUtil(chatWindowList)
                    scrollToBottom(ScrollType.SMOOTH)
                } else {
                    universalAdapter?.performDiffUtil(chatWindowList)
                    // The caller's count is added as given; the list itself is not inspected here.
                    newMessageCount += numberOfAddedMessages
                    interaction?.chatWindowNewMessageArrived(newMessageCount) // should update the new message popup
                }
            } else {
                // Older messages went in at the front. A bottom scroll requested since the last
                // layout is issued again with the same type: with 20 items a scroll to 19 was
                // pending, 10 older items were added, and scrollToBottom now targets 29.
                universalAdapter?.performDiffUtil(chatWindowList)
                pendingBottomScroll?.let { scrollToBottom(it) }
                // Only a window that shows its whole list (at its top and its bottom at once) gets the full
                // notify. A window scrolled down to the newest messages keeps them in view through the
                // diff; a notify would keep its old positions, which now hold older messages.
                if (isAtBottom() && isRecyclerViewAtTop()) {
                    //when we clicked on Load Earlier Messages, we need to see the updated view.
                    universalAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * NONE jumps without animation. An empty list does nothing at all, including leaving the
     * unseen counter as it is.
     */
    fun scrollToBottom(scrollType: ScrollType = ScrollType.NONE) {
        val itemPos = (universalAdapter?.itemCount ?: 0) - 1
        if (itemPos >= 0) {
            // Recorded so that a page of older messages added before the next layout can repeat
            // this scroll with the same type.
            pendingBottomScroll = scrollType
            when (scrollType) {
                ScrollType.SMOOTH -> smoothScrollToPosition(itemPos)
                ScrollType.BETTER_SMOOTH -> betterSmoothScrollToPosition(itemPos)
                else -> scrollToPosition(itemPos)
            }
            // Reaching the bottom means every message has been seen, so a non-zero count is
            // cleared and reported as 0.
            if (newMessageCount > 0) {
                newMessageCount = 0
                interaction?.chatWindowNewMessageArrived(newMessageCount)
            }
            // Always tells the interaction the view is no longer scrolled up, even if it was
            // already at the bottom.
            interaction?.chatWindowScrolledUp(false)
        }
    }

    // scroll to lock position
    private fun ChatWindow.smoothScrollToPendingPosition(fallbackPos: Int) {
        if (!isAttachedToWindow) {
            return
        }

        val pos = scrollLockPosition ?: fallbackPos
        smoothScrollToPositionSnapStart(pos)
    }

    /**
     * Here data is the item that was last before the append and list is the new batch. If the last
     * ChatWindowData in the batch is not a ChatCollectionData, nothing changes.
     */
    private fun updateTailOfLastMessage(
        list: List<UniversalRvData>,
        data: ChatWindowData?,
        postAddPos: Int
    ) {
        // A batch of more than one item always gives the previous last bubble its tail. A single
        // new item does so only when its owner differs from that bubble's owner.
        val allProcessed = list.size > 1
        (list.findLast {
            it is ChatWindowData
        } as? ChatCollectionData)?.let { previousLastMsg ->
            (data as? BaseBubbleData)?.apply {
                isLastMessageInWindow = false
                // If the previous last bubble and one new bubble from the same owner meet, this
                // gives false and the bubbles read as one group. A different owner gives true.
                isLastMessageInCollection = allProcessed || owner != previousLastMsg.owner
                // postAddPos is still valid after the insert, because the new items go in after
                // it.
                universalAdapter?.notifyItemChanged(
                    postAddPos,
                    BaseBubbleRebindEvent.UPDATE_TAIL_AND_MARGIN
                )
            }
        }
    }

    /**
     * Runs from within the posted appendItems, so this second post executes only after addItems
     * has inserted the batch.
     */
    private fun postTailUpdate(data: ChatWindowData?, postAddPos: Int, list: List<UniversalRvData>) {
        post {
            updateTailOfLastMessage(list, data, postAddPos)
        }
    }

    // adds a constant margin or padding to the bottom of recycler view
    fun setBottomPadding(
        enable: Boolean,
        @DimenRes paddingValue: Int = R.dimen.sushi_spacing_extra,
    ) {
        val padding = if (enable) {
            paddingValue
        } else {
            R.dimen.dimen_0
        }
        val spacingMacro = R.dimen.sushi_spacing_macro
        this.setPaddingFromLayoutConfigData(
            LayoutConfigData(
                paddingBottom = padding,
                paddingStart = spacingMacro,
                paddingEnd = spacingMacro
            )
        )
    }

    fun resetScrollLockPosition() {
        this.scrollLockPosition = null
    }

    /**
     * Inserts the loader at index 0 only if it is not already there, then jumps to the top so the
     * loader can be seen.
     */
    fun enablePaginationLoaderAtTop() {
        if (universalAdapter?.getItem(0) is ChatWindowPaginationLoaderData)
            return

        universalAdapter?.addItem(ChatWindowPaginationLoaderData(null), 0)
        universalAdapter?.notifyItemChanged(0)
        scrollToPosition(0)
    }

    /**
     * Removes only a loader that sits at index 0.
     */
    fun disablePaginationLoaderAtTop() {
        if (universalAdapter?.getItem(0) is ChatWindowPaginationLoaderData)
            universalAdapter?.removeItem(0)
    }

    /**
     * Reports whether index 0 currently holds the loader.
     */
    fun getPaginationLoaderVisibility(): Boolean {
        return universalAdapter?.getItem(0) is ChatWindowPaginationLoaderData
    }

    /**
     * Walks from the end toward the start, and only the newest ZiaBaseChatBubbleData decides. The
     * result is true only if that bubble's internal id equals the argument; a list with no such
     * bubble gives false.
     */
    fun isFailedMessageOfCurrentZia(associatedParentInternalMessageId: String?): Boolean {
        var result = false
        if (universalAdapter != null) {
            for (i in (universalAdapter?.itemCount)!! downTo 0) {

                val bubbleData = (universalAdapter?.getItem(i)) as? ZiaBaseChatBubbleData

                if (bubbleData != null) {
                    result = associatedParentInternalMessageId == bubbleData.internalMessageId
                    break
                }
            }
        }
        return result
    }

    /**
     * Walks from the newest item and stops at the first deciding bubble. Reaching the parent
     * itself gives false, while a FAILED bubble linked to that parent gives true. So [P, child
     * failed] gives true, and [child failed, P] gives false.
     */
    fun isFailedMessagePresentOfZia(associatedParentInternalMessageId: String): Boolean {
        var result = false
        if (universalAdapter != null) {
            for (i in (universalAdapter?.itemCount)!! downTo 0) {

                val bubbleData = (universalAdapter?.getItem(i)) as? BaseBubbleData

                if (bubbleData != null) {
                    if (associatedParentInternalMessageId == bubbleData.internalMessageId) {
                        result = false
                        break
                    } else if ((bubbleData.ziaBaseMetaData?.associatedParentInternalMessageId == associatedParentInternalMessageId) && bubbleData.deliveryStatus == DeliveryStatus.FAILED) {
                        result = true
                        break
                    }
                }
            }
        }
        return result
    }

    /**
     * Walks back over text bubbles only, collecting non-receiver FAILED ones until the second
     * receiver text bubble is reached. For [R1, S1 failed, R2, S2 failed, S3 failed] it collects
     * S3, S2 and S1, then stops at R1.
     */
    fun getFailedMessages(): List<TextBubbleData> {
        val listOfFailedMessages = mutableListOf<TextBubbleData>()
        var agentsMsg = 0
        if (universalAdapter != null) {
            for (i in (universalAdapter?.itemCount)!! downTo 0) {

                val bubbleData = (universalAdapter?.getItem(i)) as? TextBubbleData

                if (bubbleData != null) {
                    if (bubbleData.owner?.ownerType == OwnerType.RECEIVER) {
                        agentsMsg++
                        if (agentsMsg >= 2)
                            break
                    } else if (bubbleData.deliveryStatus == DeliveryStatus.FAILED) {
                        listOfFailedMessages.add(bubbleData)
                    }
                }
            }
        }
        // The collection order was newest first; the reversed view returns the messages oldest
        // first.
        return listOfFailedMessages.asReversed()
    }

    /**
     * Linear scan that returns the first matching bubble with its adapter index. The return inside
     * the inline forEachIndexed leaves the whole function.
     */
    fun getMessageDataWithID(messageID: String): Pair<Int, BaseBubbleData>? {
        return universalAdapter?.items?.let {
            it.forEachIndexed { index, item ->
                val bubble = item as? BaseBubbleData
                if (bubble != null) {
                    if (messageID == bubble.messageId) {
                        return Pair(index, bubble)
                    }
                }
            }
            null
        }
    }

    /**
     * Same scan as getMessageDataWithID, but it matches internalMessageId and rejects an empty id
     * at once.
     */
    fun getMessageDataWithInternalMessageId(messageID: String): Pair<Int, BaseBubbleData>? {
        if (messageID == "") return null
        return universalAdapter?.items?.let {
            it.forEachIndexed { index, item ->
                val bubble = item as? BaseBubbleData
                if (bubble != null) {
                    if (messageID == bubble.internalMessageId) {
                        return Pair(index, bubble)
                    }
                }
            }
            null
        }
    }

    /**
     * A null id gives null. Otherwise the result is a list, possibly empty, of every bubble linked
     * to that parent, in adapter order.
     */
    fun getAllAssociatedMessagesZiaMessages(associatedParentInternalMessageId: String?): List<BaseBubbleData>? {
        if (associatedParentInternalMessageId == null) return null
        val associatedMessagesZIA = mutableListOf<BaseBubbleData>()
        universalAdapter?.items?.let {
            for (item in it) {
                val data = (item as? BaseBubbleData)
                val isAssociated = data?.ziaBaseMetaData?.associatedParentInternalMessageId == associatedParentInternalMessageId
                if (data != null && isAssociated) {
                    associatedMessagesZIA.add(data)
                }
            }
        }
        return associatedMessagesZIA
    }

    /**
     * Newest item implementing the Zia interface, whatever its owner; null if there is none.
     */
    fun getLastZiaMessageQuestionId(): String? {
        ((universalAdapter?.itemCount ?: 0) - 1).let {
            for (i in it downTo 0) {
                val item = (universalAdapter?.getItem(i))
                val baseBubbleData = item as? ZiaBaseChatBubbleDataInterface

                if (baseBubbleData != null) {
                    return baseBubbleData.internalMessageId
                }
            }
        }
        return null
    }

    /**
     * Only the newest receiver-owned bubble decides: its internal id if it is
     * ZiaBaseChatBubbleData, otherwise null. A SystemMessageType1Data found first also ends the
     * search with null.
     */
    fun getLastZiaMessageReceivedQuestionId(): String? {
        universalAdapter?.itemCount?.let {
            for (i in it downTo 0) {
                val item = (universalAdapter?.getItem(i))
                val data = item as? BaseBubbleData
                if (data != null && data.owner?.ownerType == OwnerType.RECEIVER) {
                    val ziaData = data as? ZiaBaseChatBubbleData
                    return ziaData?.internalMessageId
                } else if (universalAdapter?.getItem(i) is SystemMessageType1Data) {
                    return null
                }
            }
        }
        return null
    }

    /**
     * Like getLastZiaMessageQuestionId, but it returns the item itself.
     */
    fun getLastZiaMessage(): ZiaBaseChatBubbleDataInterface? {
        ((universalAdapter?.itemCount ?: 0) - 1).let {
            for (i in it downTo 0) {
                val data = universalAdapter?.getItem(i) as? ZiaBaseChatBubbleDataInterface

                if (data != null) {
                    return data
                }
            }
        }
        return null
    }

    /**
     * Newest Zia item whose interactive options are currently flagged visible.
     */
    fun getLastZiaMessageWithVisibleOptions(): UniversalRvData? {
        return universalAdapter?.items?.findLast {
            (it as? ZiaBaseChatBubbleDataInterface)?.interactiveChildOptions?.visibility == true
        }
    }

    /**
     * Changes the stored internal id only, with no adapter notification.
     */
    fun updateInternalMessageId(messageID: String, internalMessageId: String) {
        val objectAndItsIndex = getMessageDataWithID(messageID)
        objectAndItsIndex?.let {
            it.second.internalMessageId = internalMessageId
        }
    }

    /**
     * Null and non-bubble data are ignored. The bubble merges the new body itself, and the payload
     * limits the rebind to the message body.
     */
    fun updateMessageBody(messageID: String, chatWindowData: ChatWindowData?) {

        if (!(chatWindowData is BaseBubbleData)) return

        val objectAndItsIndex = getMessageDataWithID(messageID)
        objectAndItsIndex?.let {
            it.second.updateMessageBody(chatWindowData)
            universalAdapter?.notifyItemChanged(
                objectAndItsIndex.first,
                BaseBubbleRebindEvent.UPDATE_MESSAGE_BODY
            )
        }
    }

    /**
     * Puts a data-class copy carrying the new text at the caller's index; the index is not checked
     * against currentData. Data without text, or a bubble type not listed, gives null and changes
     * nothing.
     */
    fun updateMessageContentInAllMessageList(
        index: Int,
        currentData: BaseBubbleData,
        updatedData: ChatWindowData?
    ): TextBubbleDataInterface? {
        val text = (updatedData as? TextBubbleDataInterface)?.text ?: return null
        val updatedBubble = when (currentData) {
            is TextBubbleData -> currentData.copy(text = text)
            is ImageBubbleData -> currentData.copy(text = text)
            is AudioBubbleData -> currentData.copy(text = text)
            is AttachmentBubbleData -> currentData.copy(text = text)
            is DocBubbleData -> currentData.copy(text = text)
            is WebViewBubbleData -> currentData.copy(text = text)
            else -> null
        }
        updatedBubble?.let {
            universalAdapter?.items?.let { items -> items[index] = it }
            // No payload, so the whole bubble rebinds.
            universalAdapter?.notifyItemChanged(index)
        }
        return updatedBubble
    }

    /**
     * Rebinds with the message-body payload after changing both the displayed time and the raw
     * timestamp.
     */
    fun updateTimeStamp(messageID: String, timestamp: Long, timeData: TextData) {
        val objectAndItsIndex = getMessageDataWithID(messageID)
        objectAndItsIndex?.let {
            it.second.timeData = timeData
            it.second.timestamp = timestamp
            universalAdapter?.notifyItemChanged(
                objectAndItsIndex.first,
                BaseBubbleRebindEvent.UPDATE_MESSAGE_BODY
            )
        }
    }

    /**
     * Sets the FAILED state and a left icon, unless hiding is requested. It rebinds with the
     * message-body payload, unlike the sending and status updates.
     */
    fun markFailedDelivery(
        messageId: String,
        deliveryStatusColor: ColorData?,
        shouldHideLeftIcon: Boolean = false
    ) {

        val objectAndItsIndex = getMessageDataWithID(messageId)
        objectAndItsIndex?.let {
            if (!shouldHideLeftIcon)
                it.second.bubbleLeftIcon = IconData(DELIVERY_FAILED_LEFT_ICON)
            else
                it.second.bubbleLeftIcon = null
            it.second.deliveryStatus = DeliveryStatus.FAILED
            it.second.deliveryStatusColor = deliveryStatusColor
            universalAdapter?.notifyItemChanged(
                objectAndItsIndex.first,
                BaseBubbleRebindEvent.UPDATE_MESSAGE_BODY
            )
        }
    }

    /**
     * Clears any left icon set by markFailedDelivery and rebinds only the delivery status.
     */
    fun markDeliverySending(
        messageID: String,
        deliveryStatusColor: ColorData?,
    ) {
        val objectAndItsIndex = getMessageDataWithID(messageID)
        objectAndItsIndex?.let {
            it.second.bubbleLeftIcon = null
            it.second.deliveryStatus = DeliveryStatus.SENDING
            it.second.deliveryStatusColor = deliveryStatusColor
            universalAdapter?.notifyItemChanged(
                objectAndItsIndex.first,
                BaseBubbleRebindEvent.UPDATE_DELIVERY_STATUS
            )
        }
    }

    /**
     * Status and color are stored as given, including null.
     */
    fun updateDeliveryStatus(
        messageID: String,
        deliveryStatus: DeliveryStatus?,
        statusColorData: ColorData?
    ) {
        val objectAndItsIndex = getMessageDataWithID(messageID)
        objectAndItsIndex?.let {
            it.second.deliveryStatus = deliveryStatus
            it.second.deliveryStatusColor = statusColorData
            universalAdapter?.notifyItemChanged(
                objectAndItsIndex.first,
                BaseBubbleRebindEvent.UPDATE_DELIVERY_STATUS
            )
        }
    }

    /**
     * Same as updateDeliveryStatus, but the bubble is found by internal message id.
     */
    fun updateDeliveryStatusWithInternalMessageId(
        internalMessageId: String,
        deliveryStatus: DeliveryStatus?,
        statusColorData: ColorData?,
    ) {
        val objectAndItsIndex = getMessageDataWithInternalMessageId(internalMessageId)
        objectAndItsIndex?.let {
            it.second.deliveryStatus = deliveryStatus
            it.second.deliveryStatusColor = statusColorData
            universalAdapter?.notifyItemChanged(
                objectAndItsIndex.first,
                BaseBubbleRebindEvent.UPDATE_DELIVERY_STATUS
            )
        }
    }

    /**
     * Identity rules: collection items match on messageId, parent-aware items match on id and
     * parent id, and anything else falls back to equals.
     */
    inner class ChatWindowDiffCallback : UniversalDiffCallback<UniversalRvData>() {

        override fun areItemsTheSame(oldItem: UniversalRvData, newItem: UniversalRvData): Boolean {
            if (oldItem is ChatCollectionData && newItem is ChatCollectionData) {
                return oldItem.messageId == newItem.messageId
            }
            return if (oldItem is ParentIdentifierInterface && newItem is ParentIdentifierInterface) {
                oldItem.id == newItem.id && oldItem.getParentId() == newItem.getParentId()
            } else oldItem == newItem
        }

        /**
         * Two bubbles count as changed only through timestamp, delivery status or the two tail
         * flags. Any other pair of items is always the same, so other field changes need an
         * explicit notify, as the update methods do.
         */
        override fun areContentsTheSame(oldItem: UniversalRvData, newItem: UniversalRvData): Boolean {
            if (oldItem is BaseBubbleData && newItem is BaseBubbleData) {
                if (
                    oldItem.timestamp != newItem.timestamp ||
                    oldItem.deliveryStatus != newItem.deliveryStatus ||
                    oldItem.isLastMessageInCollection != newItem.isLastMessageInCollection ||
                    oldItem.isLastMessageInWindow != newItem.isLastMessageInWindow
                ) {
                    return false
                }
            }
            return true
        }
    }

    /**
     * Order matters here. The decorations and the diff callback read universalAdapter, so it must
     * exist first, and the diff callback is set before the adapter is attached.
     */
    private fun setupRecyclerView() {
        setBottomPadding(false)
        // span configuration is looked up from the adapter item at each position
        val spanLayoutConfigProvider: (Int) -> UniversalRvData? = { position ->
            universalAdapter?.getItem(position)
        }
        // Span settings are looked up from the adapter item at each position.
        this.layoutManager = object : SpanLayoutConfigGridLayoutManager(context, spanLayoutConfigProvider) {
            override fun onLayoutCompleted(state: State?) {
                super.onLayoutCompleted(state)
                // Once a layout has run, the requested bottom position has been laid out, so
                // updateList no longer repeats the scroll.
                pendingBottomScroll = null
            }
        }
            .also {
                it.recycleChildrenOnDetach = true
            }

        val bgColorDecoration = ChatBackgroundColorDecoration(
            WeakReference(context),
            universalAdapter
        )
        addItemDecoration(
            BackgroundColorDecoration(
                colorDecoration = bgColorDecoration,
                paddingEnd = resources.getDimensionPixelOffset(R.dimen.sushi_spacing_extra),
                ChatUiKit.getColor(context, R.color.color_transparent),
                context
            )
        )
        // Without an adapter the decoration is given a null provider.
        addItemDecoration(
            SpacingConfigDecoration(
                universalAdapter?.let {
                    ChatWindowConfigurationProvider(
                        betweenSpacing = ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_page_side),
                        adapter = it
                    )
                }
            )
        )

        addOnLayoutChangeListener(this@ChatWindow::onLayoutChanged)

        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollOffset.addAndGet(dy)
                // Recomputed on every scroll, so scrolling up turns off auto-follow until the
                // bottom is reached again.
                isLockedAtBottom = !recyclerView.canScrollVertically(1)
                interaction?.chatWindowScrolled()
                // Fires on every scroll event while at the top, not just once.
                if (isRecyclerViewAtTop()) {
                    interaction?.chatWindowReachedTop()
                }
            }
        })

        universalAdapter?.diffCallback = ChatWindowDiffCallback()

        adapter = universalAdapter

        refreshSwipeGestures()
        setOnTouchListener(this@ChatWindow::resetScrollLockOnTouch)
    }

    /**
     * Must come before any other use. Each call makes a new adapter from the chat renderers and
     * runs setup again, which adds decorations and listeners on top of any added earlier.
     */
    fun initInteraction(
        chatWindowInteraction: BaseChatWindowInteraction,
        lifecycleOwner: Fragment,
        viewLifecycleEventHandlerRegisterer: ViewLifecycleEventHandlerRegisterer?
    ) {
        this.interaction = chatWindowInteraction
        universalAdapter =
            UniversalAdapter(
                ChatRendererListHelper.getChatWindowRenderers(
                    chatWindowInteraction,
                    lifecycleOwner,
                    viewLifecycleEventHandlerRegisterer
                )
            )
        setupRecyclerView()
    }


    /**
     * Looks the bubble up by internal message id and animates to its index; an unknown id does
     * nothing.
     */
    fun scrollToItem(messageID: String) {
        val objectAndItsIndex = getMessageDataWithInternalMessageId(messageID)
        objectAndItsIndex?.let {
            betterSmoothScrollToPosition(it.first)
        }
    }

    /**
     * Allows left and right swipes, with no drag, on every item.
     */
    fun refreshSwipeGestures() {
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The swiped view is restored by the notify before the interaction is told. Items
                // that are not bubbles are restored and nothing else happens.
                val position = viewHolder.bindingAdapterPosition
                val item = universalAdapter?.getItem(position) as? BaseBubbleData
                // bring the swiped bubble back into place
                universalAdapter?.notifyItemChanged(position)
                item ?: return
                if (direction == ItemTouchHelper.LEFT) {
                    interaction?.onBubbleLeftSwiped(item)
                } else {
                    interaction?.onBubbleRightSwiped(item)
                }
            }
        }
        ItemTouchHelper(swipeCallback).attachToRecyclerView(this)
    }

    /**
     * Keeps the image's current width and height and replaces only its URL. Only bubbles with the
     * common image interface are affected.
     */
    fun updateMediaUrl(internalMessageId: String, url: String) {
        getMessageDataWithInternalMessageId(internalMessageId)?.let { s ->
            (s.second as? ImageBubbleCommonDataInterface)?.apply {
                val height = this.image.height
                val width = this.image.width
                image = ImageData(url = url, height = height, width = width)
                this@ChatWindow.universalAdapter?.notifyItemChanged(
                    s.first,
                    ImageBubbleVR.ImageBubbleCommonVRPayload.UpdateUrl(url)
                )
            }
        }
    }

    /**
     * @param metaData the media processing metadata object that contains the updated values of the
     * image bubble or attachment bubble
     *
     * @param messageId the message id of either an attachment bubble or an image bubble
     *
     * This method handles updating of the image url in attachment + image bubbles
     * once the media has been processed
     *
     * */
    fun updateVideoProcessed(
        messageId: String,
        metaData: MediaMetaData
    ) {
        val bubblePair = getMessageDataWithID(messageId) ?: return
        (bubblePair.second as? ImageBubbleDataInterface)?.run {
            // Values from the metadata win; each missing value falls back to the current image's.
            val url = metaData.output_image_path ?: this.image.url
            val width = metaData.width ?: this.image.width
            val height = metaData.height ?: this.image.height
            image = ImageData(url = url, height = height, width = width)
            processed = true
            val processedUrl = metaData.output_image_path
            // The view is notified only when an output path exists. Otherwise the data changes
            // without a rebind.
            if (processedUrl != null) {
                universalAdapter?.notifyItemChanged(
                    bubblePair.first,
                    ImageBubbleVR.ImageBubbleCommonVRPayload.UpdateUrl(
                        url = processedUrl,
                    )
                )
            }
        }

        (bubblePair.second as? AttachmentBubbleDataInterface)?.let {
            // No media key skips the attachment part, and a missing media list ends the method.
            val key = metaData.mediaKey ?: return@let
            val mediaList = it.mediaList ?: return
            mediaList.find { data -> data.key == key }?.let { mediaData ->
                val imagePath =
                    metaData.image_path ?: mediaData.mediaMetaData?.output_image_path ?: ""
                val width = metaData.width ?: mediaData.mediaMetaData?.width
                val height = metaData.height ?: mediaData.mediaMetaData?.height
                mediaData.icon = ImageData(
                    imagePath,
                    height = height,
                    width = width
                )
                // The stored path prefers the output path, then the input path, and otherwise
                // keeps the old one.
                mediaData.path = metaData.output_image_path ?: metaData.image_path
                        ?: mediaData.path
                mediaData.isProcessed = true
            }
            return
        }
    }


    // Media downloading FAIL
    fun mediaDownloadFailed(internalMessageId: String, attachmentKey:String?) {
        getMessageDataWithInternalMessageId(internalMessageId)?.let {
            (it.second as? AudioBubbleDataInterface)?.apply {
                this.isDownloading = false
                universalAdapter?.notifyItemChanged(
                    it.first,
                    AudioBubbleVR.AudioBubbleVRPayload.AudioDownloadFailed
                )
            }
            (it.second as? DocBubbleDataInterface)?.apply {
                this.isDownloading = false
                universalAdapter?.notifyItemChanged(
                    it.first,
                    DocBubbleVR.DocBubbleVRPayload.DocDownloadFailed
                )
            }
            (it.second as? AttachmentBubbleDataInterface)?.run {
                val key = attachmentKey ?: return
                if(key.isEmpty()) return
                this.mediaList?.forEach { data ->
                    if (data.key == key) {
                        data.isDownloading = false
                    }
                }
                // The same key is sent in both the WebView and the attachment renderer payloads.
                universalAdapter?.notifyItemChanged(
                    it.first,
                    WebViewBubbleVR.SnippetPayload.UpdateDownloadStatus(key = key)
                )
                universalAdapter?.notifyItemChanged(
                    it.first,
                    AttachmentBubbleVR.SnippetPayload.UpdateDownloadStatus(key = key)
                )
            }
        }
    }

    // Media downloading SUCCESS
    fun mediaDownloadSucceed(
        internalMessageId: String,
        autoPlay: Boolean,
        attachmentKey:String? = null
    ) {
        getMessageDataWithInternalMessageId(internalMessageId)?.let {
            (it.second as? AudioBubbleDataInterface)?.apply {
                this.isDownloading = false
                universalAdapter?.notifyItemChanged(
                    it.first,
                    AudioBubbleVR.AudioBubbleVRPayload.AudioDownloadSucceed(this, autoPlay)
                )
            }
            (it.second as? DocBubbleDataInterface)?.apply {
                this.isDownloading = false
                universalAdapter?.notifyItemChanged(
                    it.first,
                    DocBubbleVR.DocBubbleVRPayload.DocDownloadSucceed(
                        updatedBubbleData = this
                    )
                )
            }
            (it.second as? AttachmentBubbleDataInterface)?.run {
                val key = attachmentKey ?: return
                if(key.isEmpty()) return
                this.mediaList?.forEach { data ->
                    if (data.key == key) {
                        data.isDownloading = false
                    }
                }
                universalAdapter?.notifyItemChanged(
                    it.first,
                    WebViewBubbleVR.SnippetPayload.UpdateDownloadStatus(key = key)
                )
                universalAdapter?.notifyItemChanged(
                    it.first,
                    AttachmentBubbleVR.SnippetPayload.UpdateDownloadStatus(key = key)
                )
            }
        }
    }

    /**
     * Only attached child views are visited, so off-screen audio bubbles are not notified. Each
     * visible audio bubble gets a payload holding the audio now playing.
     */
    fun notifyAudioBeingPlayed(audioData: AudioBubbleDataInterface) {
        childCount.run {
            for (i in 0 until this) {
                val view = getChildAt(i)
                val adapterPosition = getChildAdapterPosition(view)
                val item =
                    this@ChatWindow.universalAdapter?.getItem(adapterPosition) as? UniversalRvData
                if (item is AudioBubbleDataInterface) {
                    this@ChatWindow.universalAdapter?.notifyItemChanged(
                        adapterPosition,
                        AudioBubbleVR.AudioBubbleVRPayload.AudioPlayed(audioData)
                    )
                }
            }
        }
    }

    /**
     * Callbacks sent by this view. The new-message count passed to it is 0 after a reset.
     */
    interface ChatWindowInteraction {
        fun chatWindowReachedTop()
        fun chatWindowNewMessageArrived(messageCount: Int)
        fun chatWindowScrolledUp(reachedThreshold: Boolean)
        fun chatWindowScrolled()
        fun onBubbleLeftSwiped(item: BaseBubbleData)
        fun onBubbleRightSwiped(item: BaseBubbleData)
        fun isMessageInfoEnabled(): Boolean
        fun isReplyEnabled(): Boolean
    }

    companion object {
        /**
         * Icon code given to IconData for the failed-delivery left icon.
         */
        const val DELIVERY_FAILED_LEFT_ICON = "E880"
        var MIN_ITEMS_SCROLLED_TO_SHOW_DROPDOWN = 20
    }
}
