/*
 * Builds a chat bubble for a call entry: a left image plus participants and status text lines
 * inside the base chat bubble's placeholder. The init block inflates the call layout without
 * attaching it and sizes the placeholder. It takes the base snippet's maximum bubble width,
 * subtracts the bubble paddings and a fixed inset, then adds the content to the placeholder.
 * setData first passes the data to BaseChatBubble. It fills the three views only when that data is
 * a CallMessageBubbleData.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.CallMessageBubbleData
import com.zomato.chatsdk.chatuikit.helpers.getBubbleLeftPadding
import com.zomato.chatsdk.chatuikit.helpers.getBubbleRightPadding
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.atom.staticviews.setTextData
import com.zomato.ui.atomiclib.data.image.ZImageData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.snippets.bubble.BaseBubbleSnippet
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setUpLayoutParam

class CallMessageBubble @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : BaseChatBubble(ctx, attrs, defStyleAttr, defStyleRes){

    val leftImage: ZRoundedImageView?
    val participantsView: StaticTextView?
    val statusView: StaticTextView?

    init {
        // A null root keeps this content detached until it is added to the placeholder at the end
        // of init.
        val callContent = View.inflate(ctx, R.layout.call_message_bubble, null)

        // Looked up on this bubble, not on callContent. If it is absent, the call content is never attached.
        val layoutHolder: LinearLayout? = findViewById(R.id.layout_placeholder)

        leftImage = callContent.findViewById(R.id.left_image)

        participantsView = callContent.findViewById(R.id.participants_tv)
        statusView = callContent.findViewById(R.id.status_tv)

        // This flag picks both the maximum bubble width and which inset is subtracted below.
        val expandCompletely = ChatUiKit.chatUiInitInterface?.expandChatBubbleCompletely() == true
        val maxBubbleWidth =
            (findViewById<View>(R.id.base_chat_snippet) as BaseBubbleSnippet).getMaxBubbleWidth(expandCompletely)
        // Paddings come from bubbleData as it stands at construction; setData does not recompute
        // this width.
        val paddingWidth: Int =
            getBubbleLeftPadding(bubbleData) + getBubbleRightPadding(bubbleData)
        // Example: with a 300 px maximum, paddings of 12 + 12 and an inset that resolves to 64 px,
        // the placeholder gets 300 - 24 - 64 = 212 px.
        val calculatedWidth =
            maxBubbleWidth - paddingWidth - AtomicUiKit.getDimensionPixelOffset(if (expandCompletely) R.dimen.size_74 else R.dimen.size_64)
        setPlaceholderWidthInPixels(calculatedWidth)
        layoutHolder?.addView(callContent)

    }
    private var data: CallMessageBubbleData? = null
    override fun setData(tempData: BaseBubbleData?) {
        super.setData(tempData)
        // Other bubble types still reach the base class, but the call views keep their previous
        // contents.
        data = tempData as? CallMessageBubbleData ?: return

        // Gives the image a 36 by 36 size before it is loaded.
        leftImage?.setUpLayoutParam(
            data?.imageData,
            R.dimen.size_36,
            R.dimen.size_36
        )

        leftImage?.setImageDataWithVisibility(
            data = ZImageData.create(
                image = data?.imageData
            ),
            1f
        )

        participantsView?.setTextData(
            ZTextData.create(
                12,
                data?.participantsText
            )
        )

        statusView?.setTextData(
            ZTextData.create(
                12,
                data?.statusText
            )
        )
    }

}
