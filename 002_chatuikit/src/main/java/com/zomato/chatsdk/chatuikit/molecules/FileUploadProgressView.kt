/*
 * Shows a file upload's progress with a progress bar, an icon, a title and a subtitle, all
 * inflated from one layout when the view is built. Callers push state through setData. Each call
 * sets determinate or indeterminate mode, then the bar's visibility, range and progress. It then
 * applies whichever colors resolve, and rebinds the icon and both texts. The child views are
 * public fields, so callers can also reach them directly.
 */
package com.zomato.chatsdk.chatuikit.molecules

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.core.view.isVisible
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.helpers.setCircularBackground
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.FileUploadProgressViewData
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setTextData

class FileUploadProgressView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    @JvmField
    val progressBar: LinearProgressIndicator
    @JvmField
    val iconView: ZIconFontTextView
    @JvmField
    val titleView: ZTextView
    @JvmField
    val subtitleView: ZTextView

    /**
     * Children can only be found after inflate attaches the layout to this view, and the fields
     * are read-only, so they are assigned once here.
     */
    init {
        inflate(ctx, R.layout.chat_sdk_file_upload_progress_view, this)
        progressBar = findViewById(R.id.upload_progress_bar)
        iconView = findViewById(R.id.progress_icon_view)
        titleView = findViewById(R.id.title)
        subtitleView = findViewById(R.id.subtitle)
        orientation = LinearLayout.VERTICAL
    }

    fun setData(data: FileUploadProgressViewData) {
        val isIndeterminate = data.intermediate

        // Hidden while the indeterminate mode is switched
        progressBar.isVisible = false
        progressBar.isIndeterminate = isIndeterminate
        progressBar.isVisible = true

        // Shown only when there is a range to fill or the bar animates without one: maxProgress 0
        // with intermediate false hides it, while maxProgress 100 shows it.
        progressBar.isVisible = data.maxProgress != 0 || data.intermediate
        progressBar.max = data.maxProgress
        progressBar.progress = data.progress

        // A color that fails to resolve leaves the bar's current track or indicator color as it
        // was.
        ChatUiKit.getColor(context, data.trackColorData)?.toInt()
            ?.let {
                progressBar.trackColor = it
            }

        ChatUiKit.getColor(context, data.indicatorColorData)?.toInt()
            ?.let {
                progressBar.setIndicatorColor(it)
            }

        iconView.setIconData(
            ZIconData.create(
                data.icon,
                colorRes = R.color.sushi_green_500,
            ),
        )
        // The icon's own background color, when it resolves, is drawn as a circle behind the icon.
        ChatUiKit.getColor(context, data.icon.bgColor)?.toInt()?.let(iconView::setCircularBackground)

        titleView.setTextData(ZTextData.create(24, textData = data.title))
        subtitleView.setTextData(
            ZTextData.create(
                13,
                textData = data.subtitle,
                defaultTextColor = R.color.sushi_grey_600,
            ),
        )
    }
}
