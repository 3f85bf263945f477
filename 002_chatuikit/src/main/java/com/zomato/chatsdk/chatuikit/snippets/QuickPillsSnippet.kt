/*
 * Shows chat quick-reply pills as a horizontal row of buttons, using a RecyclerView whose
 * UniversalAdapter draws each item through QuickPillsVR. setPillsData clears the old pills and
 * measures each new one with a throwaway ZButton to find the largest line count, capped by a
 * maximum. It writes that count, and in one branch a width, onto every item before adding the list
 * to the adapter. Taps and long presses on pills come back through QuickPill.QuickPillsInteraction
 * and are passed on to the QuickPillsSnippetInteraction set by the caller.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.QuickPillsItemData
import com.zomato.chatsdk.chatuikit.helpers.buttonDrawablePadding
import com.zomato.chatsdk.chatuikit.helpers.getPillsWidth
import com.zomato.chatsdk.chatuikit.helpers.quickPillMaxWidth
import com.zomato.chatsdk.chatuikit.helpers.resolveAndSetType
import com.zomato.chatsdk.chatuikit.helpers.singleLinePillMaxWidth
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.renderers.QuickPillsVR
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.data.BucketData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.utils.getTextSizeFromData
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter

class QuickPillsSnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes), QuickPill.QuickPillsInteraction {

    private val KitKat: RecyclerView

    /**
     * The renderer receives this view as its interaction target, so pill events arrive in
     * onPillSelected and onPillLongClicked below.
     */
    private val universalAdapter: UniversalAdapter = UniversalAdapter(mutableListOf(QuickPillsVR(this)))

    private var interaction: QuickPillsSnippetInteraction? = null

    /**
     * Cap on lines per pill, used when the caller passes no maxDisplayLines.
     */
    private val defaultMaxLines = 3

    init {
        View.inflate(ctx, R.layout.quick_pills_snippet, this)
        KitKat = findViewById(R.id.recyclerView)

        this.orientation = VERTICAL

        // Horizontal and not reversed, so pills run left to right and scroll sideways.
        KitKat.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        KitKat.adapter = universalAdapter

        // applying a default background for quick pills view, falling back to white
        KitKat.setBackgroundColor(
            ChatUiKit.getColor(
                context,
                ColorData(null, null, null, null, null, null, BucketData(ColorToken.COLOR_SURFACE_PRIMARY))
            ) ?: ChatUiKit.getColor(context, R.color.sushi_white)
        )
    }

    /**
     * Changes the passed items in place: it sets buttonData.type to "outline" when it is missing,
     * sets lines on each item, and in the width branch also sets width. A null shouldSetMaxWidth
     * takes the width branch, because only false selects the first one.
     */
    fun setPillsData(
        pills: List<QuickPillsItemData>,
        maxDisplayLines: Int? = null,
        shouldSetMaxWidth: Boolean?
    ) {
        universalAdapter.clearItems()
        // Resets the scroll so a new set of pills starts at the first pill.
        KitKat.scrollToPosition(0)
        // Starts at 1, so the shared line count is at least one even for an empty list.
        var lineCount = 1
        val maxCollapsedLines = maxDisplayLines ?: defaultMaxLines

        // temporary buttons are measured to find the largest line count among the pills
        if (shouldSetMaxWidth == false) {
            pills.forEach { item ->
                val buttonData = item.buttonData
                val tempView = ZButton(context)
                // The default type is set before setButtonData so the measured button has the same
                // style the renderer will later get.
                buttonData.type = buttonData.type ?: "outline"
                tempView.setButtonData(buttonData)

                tempView.compoundDrawablePadding = buttonDrawablePadding
                tempView.maxWidth = context.singleLinePillMaxWidth().toInt()
                val fontSize = item.buttonData.font?.let { getTextSizeFromData(it) } ?: 13
                resolveAndSetType(tempView, fontSize)
                // measure(0, 0) passes an UNSPECIFIED spec, so the text wraps only at maxWidth,
                // and lineCount shows the wrapping at that width.
                tempView.measure(0, 0)
                if (tempView.lineCount > lineCount) {
                    lineCount = tempView.lineCount
                }
            }
            // For example, pills that wrap to 1, 4 and 2 lines under the default cap of 3 give
            // lineCount 4, so each pill gets 3 lines and all pills have the same height.
            val displayLines = if (lineCount > maxCollapsedLines) maxCollapsedLines else lineCount
            pills.forEach { item ->
                item.lines = displayLines
            }
        } else {
            pills.forEach { item ->
                val buttonData = item.buttonData
                val tempView = ZButton(context)
                buttonData.type = buttonData.type ?: "outline"
                tempView.setButtonData(buttonData)
                val fontSize = item.buttonData.font?.let { getTextSizeFromData(it) } ?: 13
                resolveAndSetType(tempView, fontSize)
                tempView.compoundDrawablePadding = buttonDrawablePadding
                tempView.maxWidth = context.quickPillMaxWidth.toInt()
                tempView.measure(0, 0)
                val pillsWidth = context.getPillsWidth(tempView)
                // Fixes the button at the computed width and measures it again, so the line count
                // matches the width stored on the item.
                tempView.setWidth(pillsWidth)
                item.width = pillsWidth
                tempView.measure(0, 0)
                if (tempView.lineCount > lineCount) {
                    lineCount = tempView.lineCount
                }
            }
            val displayLines = if (lineCount > maxCollapsedLines) maxCollapsedLines else lineCount
            pills.forEach { item ->
                item.lines = displayLines
            }
        }

        // An empty pills list leaves the adapter empty after the clear.
        universalAdapter.addItems(pills)
    }

    fun setInteraction(interaction: QuickPillsSnippetInteraction) {
        this.interaction = interaction
    }

    interface QuickPillsSnippetInteraction {
        fun onPillSelected(data: QuickPillsItemData)
        fun onPillLongClicked(data: QuickPillsItemData)
    }

    override fun onPillSelected(data: QuickPillsItemData) {
        // Events that arrive before setInteraction are dropped.
        interaction?.onPillSelected(data)
    }

    override fun onPillLongClicked(data: QuickPillsItemData) {
        interaction?.onPillLongClicked(data)
    }

    fun getPillsDataForJumboLog(): List<String> {
        val pillsTextDataList = ArrayList<String>()
        // Skips items that are not QuickPillsItemData or have null text, and keeps the adapter's
        // order.
        for (item in universalAdapter.items) {
            val pill = (item as? QuickPillsItemData)?.buttonData?.text
            if (pill != null) {
                pillsTextDataList.add(pill)
            }
        }
        return pillsTextDataList
    }
}
