/*
 * Shows an info banner made of a markdown message, an optional image, an icon and a background
 * colour, all filled from one TopInfoBannerData. The layout is inflated and its three child views
 * are looked up once at construction. After that, setData stores the data and runs the four
 * private setters in turn, one per part of the banner. Icon and text default to sushi_yellow_900,
 * and the background falls back to a yellow ColorData when none is given.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.helpers.linkifyMarkdown
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.setCircularBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

class TopInfoBannerSnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {
    private val iconView: ZIconFontTextView
    private val imageView: ZRoundedImageView
    private val messageView: ZTextView

    /**
     * Holds the last non-null data passed to setData; a null argument leaves it unchanged.
     */
    var bannerData: TopInfoBannerData? = null

    init {
        // Inflation attaches the layout to this view, so the findViewById lookups below only work
        // after it.
        inflate(ctx, R.layout.top_info_banner, this)
        iconView = findViewById(R.id.iconView)
        imageView = findViewById(R.id.imageView)
        messageView = findViewById(R.id.messageView)
    }

    private fun setMessage(message: TextData?) {
        val data =
            ZTextData.Companion.create(
                23,
                message,
                defaultTextColor = R.color.sushi_yellow_900
            )
        // Markdown is rendered first, and then links are styled with the resolved text colour, so
        // links match the message colour, including the yellow default.
        messageView.setTextDataWithMarkdown(data, isMarkdownEnabled = true, markdownVersion = 2)
        messageView.linkifyMarkdown(data.getTextColor(context))
    }

    private fun setImage(image: ImageData?) {
        // The size is overridden only when both width and height are present. For example, width
        // 40 and height 40 become 40dp converted to pixels on each side; if only one is given, the
        // layout's own size stays.
        if (image?.width != null && image.height != null) {
            imageView?.layoutParams?.width = image.width?.dpToPX() ?: 0
            imageView?.layoutParams?.height = image.height?.dpToPX() ?: 0
        }
        imageView?.setImageDataWithVisibility(image)
    }

    private fun setIcon(icon: IconData?) {
        iconView?.setIconData(
            ZIconData.Companion.create(
                icon,
                colorRes = R.color.sushi_yellow_900
            )
        )
        // The circular background is drawn only when bgColor resolves to a colour; otherwise the
        // icon's current background is left as it is.
        context
            .getColorFromData(icon?.bgColor)
            ?.toInt()
            ?.let { iconView?.setCircularBackgroundDrawableWithStroke(it, null, null) }
    }

    /**
     * A null backgroundColor falls back to ColorData("yellow", "200"); if the colour cannot be
     * resolved, the background is not touched.
     */
    private fun setBackgroundColor(backgroundColor: ColorData?) {
        (
                context.getColorFromData(
                    backgroundColor ?: ColorData("yellow", "200")
                )
                )?.let { color -> setBackgroundColor(color.toInt()) }
    }

    fun setData(data: TopInfoBannerData?) {
        // Null input returns early, so the banner keeps showing whatever it was last bound to.
        data ?: return
        bannerData = data
        setMessage(bannerData?.message)
        setImage(bannerData?.image)
        setIcon(bannerData?.icon)
        setBackgroundColor(bannerData?.backgroundColor)
    }
}
