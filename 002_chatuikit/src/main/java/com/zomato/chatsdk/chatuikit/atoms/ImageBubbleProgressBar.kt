/*
 * The round control in the middle of an image bubble: a spinning ring with a stop glyph while the
 * image loads or uploads, an upload glyph to retry a failed upload and a download glyph to fetch
 * an image not yet downloaded.
 */
package com.zomato.chatsdk.chatuikit.atoms

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.helpers.setCircularBackgroundFromColorRes
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.utils.setIconData

class ImageBubbleProgressBar @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : FrameLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    /**
     * iconCode is the glyph's code point; only the stop icon, shown while something is in
     * progress, turns the ring.
     */
    enum class Icon(val iconCode: String, val showsProgress: Boolean) {
        STOP_ICON("25A0", true),
        UPLOAD_ICON("2B06", false),
        DOWNLOAD_ICON("2B07", false)
    }

    private val progressRing = ProgressBar(ctx).apply {
        isIndeterminate = true
        indeterminateTintList = ColorStateList.valueOf(ChatUiKit.getColor(ctx, R.color.sushi_white))
    }
    private val iconView = ZIconFontTextView(ctx)

    init {
        setCircularBackgroundFromColorRes(R.color.color_black_alpha_sixty)
        addView(progressRing, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setIcon(Icon.DOWNLOAD_ICON)
    }

    fun setIcon(icon: Icon) {
        iconView.setIconData(IconData(icon.iconCode), ChatUiKit.getColor(context, R.color.sushi_white))
        progressRing.visibility = if (icon.showsProgress) View.VISIBLE else View.GONE
    }
}
