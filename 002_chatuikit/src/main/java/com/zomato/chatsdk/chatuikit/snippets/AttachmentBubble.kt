/*
 * Extends the simple text bubble with a row of up to three square media cells and an optional
 * separator, both inserted into the inherited placeholder layout during construction. setData
 * calls the parent first, then rebuilds the row from the data's media list. It drops entries with
 * empty paths, sizes each cell from the placeholder width, and when there are more than three
 * items lays a "+N" overlay on the third cell that opens the full list. The bound data is kept in
 * dataInterface so updateMediaView can later refresh one cell by key.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.GenericAttachmentView
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.ui.atomiclib.atom.ZSeparator
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setLayoutGravity
import com.zomato.ui.atomiclib.utils.setMargin
import com.zomato.ui.atomiclib.utils.setPaddingDimens
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown

@Suppress("UNCHECKED_CAST", "LeakingThis")
open class AttachmentBubble @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, @StyleRes defStyleRes: Int = 0, interaction: AttachmentBubbleInteraction? = null
) : SimpleTextBubble(ctx, attrs, defStyleAttr, defStyleRes, interaction) {

    /**
     * Last bound attachment data; set only when setData receives an AttachmentBubbleDataInterface.
     */
    protected var dataInterface: AttachmentBubbleDataInterface? = null

    protected val mediaContainer: LinearLayout
    private val separator: ZSeparator

    /**
     * Edge length in pixels of each square cell, recomputed in setData before any cell or overlay
     * is built.
     */
    private var mediaItemSize: Int = 0
    /**
     * Two macro spacings cover the gaps in a three-cell row, since only the first two cells get an
     * end margin.
     */
    private val totalSpacing: Int = ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_macro) * 2

    open val interaction: AttachmentBubbleInteraction? = interaction

    interface AttachmentBubbleInteraction :
        SimpleTextBubbleInteraction, GenericAttachmentView.GenericAttachmentViewInteraction {
        fun onViewMoreClicked(items: List<ChatGenericMediaData>?)
    }

    companion object {
        const val MAX_MEDIA_IN_ROW: Int = 3
    }

    init {
        // layout_placeholder is looked up in the inherited layout. Adding at indices 1 and 2
        // places the separator and then the row after its first child, which requires at least one
        // child to be there already.
        val layoutPlaceholder: LinearLayout = findViewById(R.id.layout_placeholder)

        mediaContainer = LinearLayout(ctx)
        with(mediaContainer) {
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            orientation = LinearLayout.HORIZONTAL
            setPaddingDimens(top = R.dimen.sushi_spacing_macro, bottom = R.dimen.sushi_spacing_micro)
        }

        separator = ZSeparator(ctx).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                MATCH_PARENT,
                ChatUiKit.getDimensionPixelOffset(R.dimen.border_stroke_width)
            )
            setSeparatorColor(
                ChatUiKit.getColor(
                    context,
                    R.color.sushi_grey_300
                )
            )
            setZSeparatorType(4)
            setMargin(top = R.dimen.sushi_spacing_macro, bottom = R.dimen.sushi_spacing_micro)
        }

        layoutPlaceholder.addView(separator, 1)
        layoutPlaceholder.addView(mediaContainer, 2)
    }

    override fun setData(t: BaseBubbleData?) {
        super.setData(t)

        // Cleared before reading the data, so a recycled bubble never keeps cells from an earlier
        // item.
        mediaContainer.removeAllViews()

        (t as? AttachmentBubbleDataInterface)?.let { attachmentDataInterface ->
            dataInterface = attachmentDataInterface
            // Drop media entries without a path
            attachmentDataInterface.mediaList = attachmentDataInterface.mediaList?.filterTo(
                ArrayList<ChatGenericMediaData>()
            ) {
                it.path.isNotEmpty()
            }

            // The filtered copy was stored back on the data object, so this check, the overlay
            // count and updateMediaView all see it. A list whose paths are all empty hides both
            // the row and the separator.
            if (attachmentDataInterface.mediaList.isNullOrEmpty()) {
                mediaContainer.visibility = View.GONE
                separator.visibility = View.GONE
            } else {
                mediaContainer.visibility = View.VISIBLE

                // The separator needs both the data flag and non-blank text; media with an empty
                // or null caption shows no line.
                if(attachmentDataInterface.shouldShowSeparator && attachmentDataInterface.text?.text?.isNullOrBlank()?.not() == true) {
                    separator.visibility = View.VISIBLE
                } else {
                    separator.visibility = View.GONE
                }
            }

            // Tests for null, not empty, so an empty list still recomputes the size but builds no
            // cells.
            if (attachmentDataInterface.mediaList != null) {
                // Without an owner the width shrinks by size_24. For example, 600 px with an owner
                // and a 4 px macro spacing gives (600 - 8) / 3 = 197 px per cell.
                val maxWidth = getMaxPlaceholderWidthInPixels() -
                        if(attachmentDataInterface.owner == null) ChatUiKit.getDimensionPixelOffset(R.dimen.size_24) else 0

                mediaItemSize =
                    (maxWidth - totalSpacing) / MAX_MEDIA_IN_ROW
            }

            // Items 0 to 2 become cells, item 3 adds the overlay once, and any later items only
            // count toward the "+N" number.
            attachmentDataInterface.mediaList?.forEachIndexed { index, mediaData ->
                if (index < MAX_MEDIA_IN_ROW) {
                    mediaData?.let {
                        val view = GenericAttachmentView(context, interaction = interaction).apply {
                            layoutParams = FrameLayout.LayoutParams(
                                mediaItemSize,
                                mediaItemSize
                            ).apply {
                                // Only the first two cells get an end margin, matching the two
                                // gaps counted in totalSpacing.
                                marginEnd = if (index < MAX_MEDIA_IN_ROW - 1) {
                                    ChatUiKit.getDimensionPixelOffset(
                                        R.dimen.sushi_spacing_macro
                                    )
                                } else {
                                    0
                                }
                            }
                            setData(mediaData)
                        }

                        // The list index works as a child index because the container was emptied
                        // at the start of setData.
                        mediaContainer.addView(view, index)
                    }
                } else if (index == MAX_MEDIA_IN_ROW) {
                    // Reached at the fourth item, after all three cells exist, so child 2 is there
                    // to hold the overlay.
                    getMediaOverflowOverlayView()
                }
            }
        }
    }

    // Refreshes the shown media view whose key matches, marking it as no longer downloading. The
    // last cell is left as it is when it holds the "+N" overlay, which setData would hide.
    fun updateMediaView(key: String) {
        dataInterface?.mediaList?.let { mediaList ->
            mediaList.forEachIndexed { index, mediaData ->
                if (index < MAX_MEDIA_IN_ROW - 1 || mediaList.size == MAX_MEDIA_IN_ROW) {
                    if (mediaData.key == key) {
                        (mediaContainer.getChildAt(index) as? GenericAttachmentView)?.apply {
                            // Cleared on the data item itself before rebinding, so later binds of
                            // this data also show it as downloaded.
                            mediaData.isDownloading = false
                            setData(mediaData)
                        }
                    }
                }
            }
        }
    }

    // Puts a "+N" overlay over the last shown media for the items that don't fit in the row
    private fun getMediaOverflowOverlayView() {
        (mediaContainer.getChildAt(2) as? FrameLayout)?.let {
            // Child 2 is the third cell; nothing is added unless it is a FrameLayout.
            val overlayView = FrameLayout(context).apply {
                layoutParams =
                    LinearLayout.LayoutParams(mediaItemSize, mediaItemSize)
                setBackgroundColor(
                    ChatUiKit.getColor(
                        context,
                        R.color.color_black
                    )
                )
                // A 0.7 alpha black layer dims the cell beneath while leaving it visible.
                alpha = 0.7f

                // The click passes the whole filtered list, not only the hidden items.
                setOnClickListener {
                    interaction?.onViewMoreClicked(dataInterface?.mediaList)
                }
            }

            val textView = ZTextView(context).apply {
                layoutParams =
                    LinearLayout.LayoutParams(mediaItemSize, mediaItemSize)
                gravity = Gravity.CENTER
            }

            it.setLayoutGravity(Gravity.CENTER)

            // The count is the list size minus 3, so 7 items show "+4".
            textView.setTextDataWithMarkdown(
                ZTextData.create(
                    37,
                    text = "+" + (dataInterface?.mediaList?.let { "${it.size - 3}" }),
                    defaultTextColor = R.color.sushi_white
                )
            )

            // The text view is added after the overlay, so in the FrameLayout it draws above the
            // dark layer.
            it.addView(overlayView)
            it.addView(textView)
        }
    }
}
