// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.imagetext.v2Type22

import android.content.Context
import android.util.AttributeSet
import com.zomato.ui.lib.organisms.snippets.imagetext.BaseImageTextSnippet

/**
 * The image-text row of type 22: an image beside a title and subtitle. Lists give it extra
 * spacing of its own (the project only checks for this view type).
 */
open class ZV2ImageTextSnippetType22 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseImageTextSnippet(context, attrs, defStyleAttr, imageOnTop = false)
