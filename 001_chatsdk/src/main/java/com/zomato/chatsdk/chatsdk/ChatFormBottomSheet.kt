/*
 * Drives a draggable form sheet whose height follows the finger on its drag strip and snaps to a
 * collapsed or expanded height when the finger lifts. The heights are measured lazily and cached
 * in minHeight, maxHeight and midHeight. The first touch-down or expand() fills them, and an
 * instant hideSheet clears them so the next opening measures again. Every height change goes
 * through the form's layout params, either directly while dragging or through ValueAnimators that
 * share one update listener.
 */
package com.zomato.chatsdk.chatsdk

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import com.zomato.chatsdk.chatuikit.helpers.setRectangularBackground
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.utils.expandToCustomHeight
import com.zomato.ui.atomiclib.utils.getScreenHeight
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The context is held weakly, so if it has been cleared the styling in init is skipped and the
 * sheet keeps its existing backgrounds.
 */
class ChatFormBottomSheet(
    context: WeakReference<Context>,
    val chatFormLayout: LinearLayout,
    val chatFragment : ChatMainWindowFragment?,

) {

    val sheetTitle : ZTextView = chatFormLayout.findViewById(R.id.sheet_title)
    val dragBottomLayout : LinearLayout = chatFormLayout.findViewById(R.id.dragBottomLayout)



    /**
     * These are fixed fractions of the screen height: on a 2000 px screen peekHeight is 600 and
     * fullHeight is 1200. They stand in when the cached heights are still null.
     */
    private val peekHeight: Int = (getScreenHeight()*0.3).toInt()
    private val fullHeight: Int = (getScreenHeight()*0.6).toInt()

    /**
     * minHeight stays null until measured and then holds the drag strip's height, which is the
     * collapsed size.
     */
    private var minHeight : Int? = null
    /**
     * maxHeight holds the form's measured height capped at fullHeight.
     */
    private var maxHeight: Int? = null
    /**
     * midHeight is the threshold on lift: a height at or below it collapses the sheet, anything
     * above expands it.
     */
    private var midHeight: Int? = null
    var expanded = false

    /**
     * Every height animator uses this one listener, so animated heights and dragged heights are
     * applied the same way.
     */
    private val heightAnimatorListener = ValueAnimator.AnimatorUpdateListener {
        onHeightAnimationUpdate(it)
    }

    @SuppressLint("ClickableViewAccessibility")
    val dragTouchListener = View.OnTouchListener { v, event ->
        onDragTouch(v, event)
    }

    init {
        val dragView : View = dragBottomLayout.findViewById(R.id.drag_view)

        context.get()?.let { context ->
            //set bg of bottom layout
            val bgColor = ChatUiKit.getColor(context, R.color.sushi_color_white)
            // The first four values are 40 and the last four are 0. In the platform's eight-value
            // corner order this rounds only the top corners.
            val radii = floatArrayOf(
                40f, 40f, 40f, 40f, 0f, 0f, 0f, 0f
            )
            chatFormLayout.setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
                bgColor = bgColor,
                radii = radii,
                strokeColor = ChatUiKit.getColor(context,R.color.sushi_grey_300),
                strokeWidth = ChatUiKit.getDimensionPixelSize(R.dimen.border_stroke_width)


            )

            //set drag view bg color
            dragView.setRectangularBackground(
                ChatUiKit.getColor(context, R.color.sushi_grey_300)
            )
        }
    }

    private fun onHeightAnimationUpdate(valueAnimator: ValueAnimator){
        // The cast holds because every animator that uses this listener is built with
        // ValueAnimator.ofInt.
        val value = valueAnimator.animatedValue as Int
        val layoutParams = chatFormLayout.layoutParams
        layoutParams.height = value
        // Assigning the params back is what requests a new layout at the new height.
        chatFormLayout.layoutParams = layoutParams
    }

    //on Drag Touch Listener
    private fun onDragTouch(v: View, event: MotionEvent?): Boolean{

        val touchData = event?.y ?: 0f



        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                val consumed = touchData.toInt()
                //set initial values of height
                if (minHeight == null) {
                    // The strip has to be laid out already; before its first layout measuredHeight
                    // is 0, which gives a collapsed height of 0.
                    val dragHeight =
                        dragBottomLayout.measuredHeight
                    minHeight = max(0, dragHeight)
                }
                if (maxHeight == null) {
                    maxHeight =
                        min(
                            chatFormLayout.measuredHeight,
                            fullHeight
                        )
                }
                if (midHeight == null) {
                    // For example, maxHeight 1000 and minHeight 100 give (1000 - 100) * 0.5 = 450.
                    midHeight =
                        (((maxHeight
                            ?: chatFormLayout.measuredHeight) - (minHeight
                            ?: max(0,
                                dragBottomLayout.measuredHeight
                            ))) * 0.5).toInt()
                }

            }
            MotionEvent.ACTION_MOVE -> {
                // event.y is measured from the top of the touched view, so a positive value means
                // the finger is below that top edge.
                val consumed = touchData.toInt()
                if (consumed > 0) {
                    val layoutParams = chatFormLayout.layoutParams
                    // The sheet shrinks by the offset from its last measured height. For example,
                    // 800 with y = 30 gives 770, clamped so it never goes below minHeight.
                    layoutParams.height = chatFormLayout.measuredHeight - abs(consumed)
                    if (layoutParams.height <= (minHeight ?: 0)) {
                        layoutParams.height = minHeight ?: 0
                    }
                    chatFormLayout.layoutParams = layoutParams
                } else if (consumed < 0) {
                    val layoutParams = chatFormLayout.layoutParams
                    // A negative y means the finger is above the strip, so the sheet grows by that
                    // amount, capped at maxHeight or at fullHeight if maxHeight is unset.
                    layoutParams.height = chatFormLayout.measuredHeight + abs(consumed)
                    if (layoutParams.height >= (maxHeight ?: fullHeight)) {
                        layoutParams.height = maxHeight ?: fullHeight
                    }
                    chatFormLayout.layoutParams = layoutParams
                }
            }
            MotionEvent.ACTION_UP -> {
                // The sheet snaps to one end from wherever the drag left it. With midHeight 450, a
                // height of 450 animates to minHeight and 451 animates to maxHeight.
                if (chatFormLayout.layoutParams.height <= (midHeight ?: peekHeight)) {
                    //animate form to min height
                    val heightAnimator =
                        ValueAnimator.ofInt(
                            chatFormLayout.layoutParams.height,
                            minHeight ?: 0
                        )
                    heightAnimator.duration = 500
                    heightAnimator.addUpdateListener(heightAnimatorListener)
                    heightAnimator.start()
                } else {
                    //animate form to max height
                    val heightAnimator =
                        ValueAnimator.ofInt(
                            chatFormLayout.layoutParams.height,
                            maxHeight ?: fullHeight
                        )
                    heightAnimator.duration = 500
                    heightAnimator.addUpdateListener(heightAnimatorListener)
                    heightAnimator.start()
                }

            }
        }
        return true
    }

    private fun durationForHeight(height: Int): Long {
        val resources = chatFormLayout.resources
        val density = resources.displayMetrics.density
        // The pixel height is turned into dp and doubled. For example, 900 px at density 3.0 gives
        // 300, then 600.
        return ((height / density).toLong() * 2)
    }

    fun hideSheet(isInstant : Boolean){
        // Only a visible sheet is hidden; calls on a gone sheet do nothing.
        if (chatFormLayout.visibility==View.VISIBLE) {
            val layoutParams = chatFormLayout.layoutParams
            if (isInstant) {
                layoutParams.height = 0
                chatFormLayout.layoutParams = layoutParams
                chatFormLayout.visibility = View.GONE
                // The fragment is notified only on the instant path.
                chatFragment?.removeChatFormAndScrollToBottom()
                // Clearing the cache makes the next expand() or touch-down measure again, in case
                // the form's content has changed.
                maxHeight = null
                minHeight = null
                midHeight = null
                expanded = false
            } else {
                // The animated hide runs only after a measurement; it shrinks the sheet to the
                // strip height but leaves it visible.
                if (maxHeight!=null) {
                    val startHeight = chatFormLayout.measuredHeight
                    val endHeight = minHeight?:dragBottomLayout.measuredHeight
                    val heightAnimator = ValueAnimator.ofInt(startHeight, endHeight)
                    heightAnimator.duration = 500
                    heightAnimator.addUpdateListener(heightAnimatorListener)
                    heightAnimator.start()
                }
            }
        }
    }

    fun expand(){
        //measure the form at the parent's width with unbounded height
        val parentView = chatFormLayout.parent as View
        val widthSpec: Int = View.MeasureSpec.makeMeasureSpec(parentView.width, View.MeasureSpec.EXACTLY)
        val heightSpec: Int = View.MeasureSpec.makeMeasureSpec(0 , View.MeasureSpec.UNSPECIFIED)
        chatFormLayout.measure(widthSpec,heightSpec)

        // The unbounded measure gives the content's natural height. For example, content of 1500
        // with fullHeight 1200 gives a maxHeight of 1200.
        if (maxHeight == null) {
            maxHeight = min(
                chatFormLayout.measuredHeight,
                fullHeight
            )
        }

        if(minHeight == null){
            val dragHeight = dragBottomLayout.measuredHeight
            minHeight = max(0, dragHeight)
        }

        // The form animates to maxHeight, its content height capped at fullHeight, with the
        // duration taken from durationForHeight.
        chatFormLayout.expandToCustomHeight(
            durationForHeight = { height -> durationForHeight(height) },
            customHeight = maxHeight ?: fullHeight
        )
        expanded = true
    }


}
