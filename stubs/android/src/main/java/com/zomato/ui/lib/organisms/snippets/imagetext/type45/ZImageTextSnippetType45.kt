// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.type45

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.lib.R
import com.zomato.ui.lib.organisms.snippets.imagetext.BaseImageTextSnippet

/**
 * A grid tile: an image above a title and subtitle. It lifts while pressed unless its data asks
 * to drop that animation; a tap is reported to [interaction].
 */
class ZImageTextSnippetType45 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val interaction: ImageTextSnippetType45Interaction? = null
) : BaseImageTextSnippet(context, attrs, defStyleAttr, imageOnTop = true),
    DataBindable<ImageTextSnippetDataType45> {

    /** Told when a type 45 tile is tapped. */
    interface ImageTextSnippetType45Interaction {
        fun onType45ItemClicked(type: ImageTextSnippetDataType45?)
    }

    private var data: ImageTextSnippetDataType45? = null
    private val pressedLift = resources.getDimension(R.dimen.sushi_spacing_micro)

    init {
        setOnClickListener { interaction?.onType45ItemClicked(data) }
    }

    override fun setData(t: ImageTextSnippetDataType45?) {
        data = t
        bindImageAndTexts(t?.imageData, t?.titleData, t?.subtitleData)
        stateListAnimator = if (t?.getShouldRemoveStateListAnimator() == true) null else liftWhilePressed()
    }

    private fun liftWhilePressed(): StateListAnimator = StateListAnimator().apply {
        addState(
            intArrayOf(android.R.attr.state_pressed),
            ObjectAnimator.ofFloat(this@ZImageTextSnippetType45, View.TRANSLATION_Z, pressedLift)
        )
        addState(intArrayOf(), ObjectAnimator.ofFloat(this@ZImageTextSnippetType45, View.TRANSLATION_Z, 0f))
    }
}
