/*
 * Tracks the chat list's scroll state and keeps the chat window's scroll offset, bottom-lock flag
 * and unread count in step with the user's scrolling. onScrolled adds vertical movement only while
 * a drag or settle is under way, and it fires the top-reached and new-message callbacks.
 * onScrollStateChanged advances the stored state and then decides whether to report that the user
 * has scrolled up.
 */
package com.zomato.chatsdk.chatuikit.chatwindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.NO_POSITION
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE
import androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_SETTLING
import java.util.concurrent.atomic.AtomicInteger

class ChatWindowScrollListener(private val chatWindow: ChatWindow) : RecyclerView.OnScrollListener() {
    var state: AtomicInteger = AtomicInteger(SCROLL_STATE_IDLE)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The offset only changes during a drag or settle and is clamped so it never rises above
        // 0; for example, -50 plus a dy of 80 gives 30, which becomes 0.
        if (state.get() != SCROLL_STATE_IDLE) {
            chatWindow.scrollOffset.getAndAdd(dy)
            if (chatWindow.scrollOffset.get() > 0) {
                chatWindow.scrollOffset.set(0)
            }
        }
        if (chatWindow.isRecyclerViewAtTop()) {
            chatWindow.interaction?.chatWindowReachedTop()
        }
        // Reaching the bottom clears the unread count and reports the new value of 0.
        if (chatWindow.isAtBottom() && chatWindow.newMessageCount > 0) {
            chatWindow.newMessageCount = 0
            chatWindow.interaction?.chatWindowNewMessageArrived(chatWindow.newMessageCount)
        }

        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        val totalItemCount = layoutManager?.itemCount ?: 0
        val lastVisibleItem = layoutManager?.findLastVisibleItemPosition() ?: NO_POSITION
        // The list is locked when the last visible item is within loadMoreThreshold of the end;
        // for example, 20 items with a threshold of 3 and last visible 17 give 20 >= 20, so it is
        // locked. An empty list, or a manager that is not a LinearLayoutManager, is never locked.
        val isLockedAtBottom = totalItemCount > 0 && lastVisibleItem + chatWindow.loadMoreThreshold >= totalItemCount
        chatWindow.isLockedAtBottom = isLockedAtBottom
    }

    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int
    ) {
        // Only a stored idle state takes the new value here. The when branches then move settling
        // or dragging back to idle and dragging on to settling, so the stored state follows idle,
        // dragging, settling, idle.
        state.compareAndSet(SCROLL_STATE_IDLE, newState)
        when (newState) {
            SCROLL_STATE_IDLE ->
                if (!state.compareAndSet(SCROLL_STATE_SETTLING, newState)) {
                    state.compareAndSet(SCROLL_STATE_DRAGGING, newState)
                }
            SCROLL_STATE_DRAGGING -> {
                chatWindow.interaction?.chatWindowScrolled()
                state.compareAndSet(SCROLL_STATE_IDLE, newState)
            }
            SCROLL_STATE_SETTLING -> {
                state.compareAndSet(SCROLL_STATE_DRAGGING, newState)
            }
        }

        // Reporting true needs half the item count to exceed MIN_ITEMS_SCROLLED_TO_SHOW_DROPDOWN,
        // the first fully visible item to sit before that half, the window not to be at the bottom
        // and no unread messages. For example, 40 items give a threshold of 20, so first visible
        // position 12 qualifies.
        val scrollUpThreshold = (chatWindow.universalAdapter?.itemCount ?: 0) * 0.5
        if (scrollUpThreshold > ChatWindow.MIN_ITEMS_SCROLLED_TO_SHOW_DROPDOWN &&
            (
                (
                    recyclerView.layoutManager as? LinearLayoutManager
                )?.findFirstCompletelyVisibleItemPosition() ?: chatWindow.universalAdapter?.itemCount
                    ?: 0
            ) < scrollUpThreshold &&
            !chatWindow.isAtBottom() &&
            chatWindow.newMessageCount < 1
        ) {
            // While settling, the true case sends no callback at all; any failed condition reports
            // false.
            if (SCROLL_STATE_SETTLING != newState) {
                chatWindow.interaction?.chatWindowScrolledUp(true)
            }
        } else {
            chatWindow.interaction?.chatWindowScrolledUp(false)
        }
    }
}
