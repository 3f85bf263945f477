/*
 * Shows a typing indicator: a small avatar of the person typing next to a Lottie animation, in one
 * horizontal row. The layout is inflated and both child views are looked up once at construction.
 * setData, from DataBindable, sizes each view from its data with fixed dimension resources passed
 * in, and then loads the image and the animation.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.TypingBubbleData
import com.zomato.ui.atomiclib.animation.ZLottieAnimationView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setImageDataWithNoPlaceholder
import com.zomato.ui.atomiclib.utils.setUpLayoutParam

class TypingBubble @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes), DataBindable<TypingBubbleData> {
    private val ownerImageView: ZRoundedImageView
    private val typingAnimationView: ZLottieAnimationView

    init {
        val view = inflate(ctx, R.layout.chat_typing_bubble, this)
        ownerImageView = view.findViewById(R.id.typing_owner_image)
        typingAnimationView = view.findViewById(R.id.bubble_typing_animation)
        // Horizontal orientation places the avatar and the animation side by side.
        orientation = HORIZONTAL
    }

    override fun setData(t: TypingBubbleData?) {
        // Null data returns early, leaving the last bound avatar and animation in place.
        t ?: return
        // Layout params are set before the image loads, with size_28 passed for both width and
        // height.
        ownerImageView.setUpLayoutParam(t.ownerImage, R.dimen.size_28, R.dimen.size_28)
        ownerImageView.setImageDataWithNoPlaceholder(t.ownerImage)
        // The animation box gets size_20 and dimen_10, so its width and height resources differ,
        // unlike the square avatar.
        typingAnimationView.setUpLayoutParam(
            t.typingAnimation,
            R.dimen.size_20,
            R.dimen.dimen_10,
        )
        typingAnimationView.setAnimationDataWithVisibility(t.typingAnimation)
    }
}
