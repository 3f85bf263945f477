/*
 * Turns horizontal swipes on chat bubbles into reply and message-info actions while keeping the
 * ItemTouchHelper swipe from completing. Movement flags allow left or right only for bubbles that
 * are neither failed nor sending. onChildDraw moves the bubble with the finger up to a threshold
 * and paints an animated icon in the gap it leaves. The touch listener it attaches fires the
 * action on release. After a release, convertToAbsoluteDirection reports no direction for one
 * call.
 */
package com.zomato.chatsdk.chatuikit.chatwindow

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.setHapticFeedback
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.dpToPX
import kotlin.math.abs
import kotlin.math.min

class ChatWindowSwipeCallback(private val chatWindow: ChatWindow) : ItemTouchHelper.Callback() {
    /**
     * Set by handleSwipeTouch on up or cancel and cleared by the next convertToAbsoluteDirection
     * call.
     */
    private var isTouchFinished = false
    /**
     * Half the icon's side in dp before bounce scaling; the bounds extend this far on each side of
     * the centre.
     */
    private val iconSize = 12
    /**
     * Distance in dp: beyond it the bubble stops following the finger, 60% of it fires the action
     * on release and 40% starts the icon animation.
     */
    private val swipeThreshold = 60f
    /**
     * Icon animation progress from 0 to 1, carried across frames and shared by every bubble.
     */
    private var swipeProgress = 0f
    /**
     * Wall-clock time of the previous drawn frame, so progress advances by elapsed time rather
     * than per frame.
     */
    private var lastFrameTime = 0L
    /**
     * Once chosen, the icon is never cleared, so it is still drawn after the bubble passes the
     * threshold.
     */
    private var swipeIcon: Drawable? = null

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        var swipeFlags = 0
        val item = chatWindow.universalAdapter?.getItem(viewHolder.adapterPosition)
        
        if (item is BaseBubbleData) {
            // A left swipe needs the message-info switch and a SENDER-owned bubble; both
            // directions exclude FAILED and SENDING bubbles.
            if (chatWindow.interaction?.isMessageInfoEnabled() == true &&
                    item.owner?.ownerType == OwnerType.SENDER &&
                    item.deliveryStatus != DeliveryStatus.FAILED &&
                    item.deliveryStatus != DeliveryStatus.SENDING
                ) {
                swipeFlags = swipeFlags or ItemTouchHelper.LEFT
            }

            if (chatWindow.interaction?.isReplyEnabled() == true &&
                    item.deliveryStatus != DeliveryStatus.FAILED &&
                    item.deliveryStatus != DeliveryStatus.SENDING
                ) {
                swipeFlags = swipeFlags or ItemTouchHelper.RIGHT
            }
        }
        // Drag flags are 0, so rows can only be swiped, never reordered.
        return makeMovementFlags(0, swipeFlags)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    /**
     * A completed swipe does nothing here; the actions fire from handleSwipeTouch instead.
     */
    override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder,
        direction: Int
    ) = Unit

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Runs on every swipe frame, and each call replaces the RecyclerView's previous touch
        // listener, so the listener always targets the holder being swiped.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            attachTouchListener(recyclerView, viewHolder)
        }

        // Below the threshold the default draw moves the bubble by dX and the icon side is chosen.
        // Beyond it super is skipped, so the bubble stays at its last translation while the finger
        // keeps going.
        if (abs(viewHolder.itemView.translationX) < dpToPX(swipeThreshold)) {
            val item = chatWindow.universalAdapter?.getItem(viewHolder.adapterPosition)
            if (item is BaseBubbleData) {
                swipeIcon =
                    if (viewHolder.itemView.translationX >= 0) {
                        AtomicUiKit.getDrawable(R.drawable.chat_ui_right_swipe_icon)
                    } else {
                        AtomicUiKit.getDrawable(R.drawable.chat_ui_left_swipe_icon)
                    }
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }

        swipeIcon?.let { icon ->
            val isSwipingRight = viewHolder.itemView.translationX > 0
            val translationX = viewHolder.itemView.translationX

            val currentTime = System.currentTimeMillis()
            // For example, the first frame, with lastFrameTime still 0, advances progress by only
            // 17/180, about 0.094.
            val dt = min(17L, currentTime - lastFrameTime) // Cap dt at ~1/60th of a second
            lastFrameTime = currentTime

            // Check if we're in the icon area (40% of swipe distance)
            val isInIconArea = abs(translationX) >= dpToPX(swipeThreshold * 0.4f)

            // Inside the icon area progress rises by dt/180, so about 180 ms of frames reaches 1;
            // invalidate requests another frame until then.
            if (isInIconArea) {
                // We're in icon area, smoothly animate to full state using the elapsed time
                if (swipeProgress < 1f) {
                    // Calculate progress increment based on time elapsed
                    val progressIncrement = (dt / 180f)
                    swipeProgress += progressIncrement
                    if (swipeProgress > 1f) {
                        swipeProgress = 1f
                    } else {
                        // Continue animation if not complete
                        viewHolder.itemView.invalidate()
                    }
                }
            } else {
                // We're outside icon area, smoothly animate to 0 using the elapsed time
                if ((isSwipingRight && translationX <= 0) || (!isSwipingRight && translationX >= 0)) {
                    // Progress resets at once when translationX is exactly 0. Otherwise it falls
                    // by dt/180 per frame and snaps to 0 below 0.1.
                    swipeProgress = 0f
                } else if (swipeProgress > 0f) {
                    val progressDecrement = (dt / 180f)
                    swipeProgress -= progressDecrement
                    if (swipeProgress < 0.1f) {
                        swipeProgress = 0f
                    } else {
                        // Continue animation if not complete
                        viewHolder.itemView.invalidate()
                    }
                }
            }

            // Calculate bounce factor only when showing in icon area
            val bounceFactor =
                if (isInIconArea) {
                    // The scale climbs to 1.2 at progress 0.8 and then eases to 1.0 at 1; for
                    // example, progress 0.4 gives 0.6 and 0.9 gives 1.1.
                    if (swipeProgress <= 0.8f) {
                        // Ramp up to bounce peak
                        (swipeProgress / 0.8f) * 1.2f
                    } else {
                        // Bounce back to normal size
                        1.2f - ((swipeProgress - 0.8f) / 0.2f) * 0.2f
                    }
                } else {
                    // No bounce when not in icon area
                    swipeProgress
                }

            // Alpha fades out as it approaches zero
            val alpha =
                if (isInIconArea) {
                    // Fully opaque from progress 0.8 onward; for example, 0.4 gives 127.
                    min(255f, (swipeProgress / 0.8f) * 255).toInt()
                } else {
                    min(255f, 255 * swipeProgress).toInt()
                }
            icon.alpha = alpha

            // The icon centre sits halfway into the gap the bubble leaves, capped at half the
            // threshold; for example, a 40 px translation puts it 20 px from the edge it left.
            val translationOffset =
                if (abs(translationX) > dpToPX(swipeThreshold)) {
                    (dpToPX(swipeThreshold) / 2)
                } else {
                    (abs(translationX) / 2).toInt()
                }

            // Position the icon in the center of the swipe direction
            val centerY: Float = viewHolder.itemView.top + (viewHolder.itemView.measuredHeight / 2).toFloat()

            // A right swipe measures from the left of the canvas, while a left swipe measures back
            // from the item's right edge.
            val centerX: Float =
                if (isSwipingRight) {
                    translationOffset.toFloat()
                } else {
                    viewHolder.itemView.right - translationOffset.toFloat()
                }

            // Apply bounceFactor to scale the icon size
            icon.setBounds(
                (centerX - (dpToPX(iconSize.toFloat()) * bounceFactor)).toInt(),
                (centerY - (dpToPX(iconSize.toFloat()) * bounceFactor)).toInt(),
                (centerX + (dpToPX(iconSize.toFloat()) * bounceFactor)).toInt(),
                (centerY + (dpToPX(iconSize.toFloat()) * bounceFactor)).toInt()
            )

            // Draw the scaled icon
            icon.draw(c)
            icon.alpha = 255 // Reset alpha for next use
        }
    }

    override fun convertToAbsoluteDirection(
        flags: Int,
        layoutDirection: Int
    ): Int {
        // After a release flagged by handleSwipeTouch, one call returns no direction and clears
        // the flag, so the released swipe is not completed.
        if (isTouchFinished) {
            isTouchFinished = false
            return 0
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attachTouchListener(
        view: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        view.setOnTouchListener(
            object : View.OnTouchListener {
                override fun onTouch(
                    v: View?,
                    event: MotionEvent
                ): Boolean = handleSwipeTouch(viewHolder, chatWindow, v, event)
            }
        )
    }

    fun handleSwipeTouch(
        viewHolder: RecyclerView.ViewHolder,
        chatWindow: ChatWindow,
        v: View?,
        event: MotionEvent
    ): Boolean {
        // Runs for every touch event and always returns false, so ItemTouchHelper and the list
        // still receive the event.
        isTouchFinished = event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP
        // A release at least 60% of the threshold from rest fires the action (36 dp with a 60 dp
        // threshold). Positive translation calls onBubbleRightSwiped and otherwise
        // onBubbleLeftSwiped, each with haptic feedback.
        if (isTouchFinished && abs(viewHolder.itemView.translationX) >= dpToPX(swipeThreshold * 0.6f)) {
            val item = chatWindow.universalAdapter?.getItem(viewHolder.adapterPosition)
            if (item is BaseBubbleData) {
                if (viewHolder.itemView.translationX > 0) {
                    chatWindow.interaction?.onBubbleRightSwiped(item)
                    viewHolder.itemView.setHapticFeedback()
                } else {
                    chatWindow.interaction?.onBubbleLeftSwiped(item)
                    viewHolder.itemView.setHapticFeedback()
                }
            }
        }
        return false
    }
}
