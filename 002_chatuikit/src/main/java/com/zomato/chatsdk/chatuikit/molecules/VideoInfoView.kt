/*
 * A horizontal pill with a translucent black, rounded background that shows a video's duration as
 * white text. After construction, callers set the text through setVideoDuration.
 */
package com.zomato.chatsdk.chatuikit.molecules

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.helpers.getRoundedTimeString
import com.zomato.sushilib.utils.theme.ResourceThemeResolver
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawable
import com.zomato.ui.atomiclib.utils.setTextData

class VideoInfoView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {
    /**
     * Inflation has to run before the durationView initializer below, because Kotlin initializes
     * members in declaration order.
     */
    init {
        inflate(ctx, R.layout.video_info_view_molecule, this)
    }

    val durationView: ZTextView = findViewById(R.id.video_duration)

    init {
        this.orientation = HORIZONTAL
        setRoundedRectangleBackgroundDrawable(
            this,
            ResourceThemeResolver.getColor(context, R.color.color_black_alpha_sixty),
            ctx.resources.getDimension(R.dimen.sushi_corner_radius_large)
        )
    }

    /**
     * The duration is formatted by getRoundedTimeString, which also receives null when no duration
     * is known.
     */
    fun setVideoDuration(duration: Long?) {
        durationView.setTextData(
            ZTextData.Companion.create(
                type = 12,
                text = getRoundedTimeString(duration),
                defaultTextColor = R.color.sushi_white
            )
        )
    }
}
