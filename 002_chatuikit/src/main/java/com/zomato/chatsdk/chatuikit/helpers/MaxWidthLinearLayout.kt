/*
 * Limits a LinearLayout's width to a chat bubble maximum. onMeasure asks the ChatUiKit init
 * interface whether bubbles should expand completely, then picks either the full screen width or
 * three quarters of it. It narrows the incoming width spec only when that spec is wider than the
 * limit, and it keeps the original measure mode.
 */
package com.zomato.chatsdk.chatuikit.helpers

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.init.ChatUiKit

open class MaxWidthLinearLayout @JvmOverloads constructor(
    val ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // If the interface or its answer is null, the width falls back to the three-quarter limit.
        val maxWidth: Int = ChatUiKit.chatUiInitInterface
            ?.expandChatBubbleCompletely()
            ?.let {
                getMaxBubbleWidth(it)
            } ?: getMaxBubbleWidth()
        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // For example, on a 1080 px screen the limit is 810. A spec of 1000 becomes 810, and a
        // spec of 600 passes through unchanged.
        if (measuredWidth > maxWidth) {
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(maxWidth, widthMode), heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    // Bubbles are limited to three quarters of the screen width unless fully expanded.
    fun getMaxBubbleWidth(expandCompletely : Boolean = false): Int = if (expandCompletely) {
        ctx.screenWidth
    } else {
        (ctx.screenWidth * 0.75f).toInt()
    }

}
