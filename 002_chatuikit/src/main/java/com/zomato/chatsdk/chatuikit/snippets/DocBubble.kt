/*
 * Shows a document attachment card (icon, file name, size and a download, progress or stop
 * control) inside the placeholder of a SimpleTextBubble. The init block inflates the card, sizes
 * it to the bubble's maximum width and places it first in the placeholder. setData stores the
 * DocBubbleData, then uses the interaction's cache check to choose the cached, downloading or idle
 * state before filling in the texts. Taps go to handleClick, which opens a cached file, starts a
 * network download or passes a local file to onDocTypeItemClicked. The stored data's isDownloading
 * flag is read by handleClick and must be kept in step with the views that setDownloading toggles.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.helpers.bytesToHumanReadableSize
import com.zomato.chatsdk.chatuikit.helpers.getAtopColorFilter
import com.zomato.chatsdk.chatuikit.helpers.getBubbleLeftPadding
import com.zomato.chatsdk.chatuikit.helpers.getBubbleRightPadding
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.GenericAttachmentView
import com.zomato.sushilib.utils.theme.ResourceThemeResolver
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.snippets.bubble.BaseBubbleSnippet
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawable
import com.zomato.ui.atomiclib.utils.setTextData

class DocBubble @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    interaction: DocBubbleInteraction? = null,
) : SimpleTextBubble(ctx, attrs, defStyleAttr, defStyleRes, interaction) {

    /**
     * Null until setData gets a DocBubbleData; while it is null, handleClick finds no key and
     * returns without doing anything.
     */
    private var data: DocBubbleData? = null
    val interaction: DocBubbleInteraction?
    private val progressBar: ProgressBar
    private val iconView: ZRoundedImageView

    private val downloadButton: ZIconFontTextView
    private val stopButton: ZIconFontTextView
    private val pdfName: ZTextView
    private val pdfDetails: ZTextView

    /**
     * Joins the text bubble, cache and attachment view callbacks, so one object handles cache
     * lookups, downloads and opening files.
     */
    interface DocBubbleInteraction :
        SimpleTextBubble.SimpleTextBubbleInteraction,
        BaseChatBubble.CacheInteractionProvider,
        GenericAttachmentView.GenericAttachmentViewInteraction {
        fun openDocument(key: String)

        /**
         * Called by handleClick only for a path that is not a network URL and not in the cache,
         * and only when the displayed file name text is non-null.
         */
        override fun onDocTypeItemClicked(cachedKey: String, fileName: String?)
    }

    init {
        this.interaction = interaction

        // Counts as false when chatUiInitInterface is null, so the smaller size_64 offset is
        // subtracted.
        val isExpandCompletely = ChatUiKit.chatUiInitInterface?.expandChatBubbleCompletely() == true
        val size = if (isExpandCompletely) {
            R.dimen.size_74
        } else {
            R.dimen.size_64
        }
        // Width of the card: the bubble's maximum width minus its left and right padding and the
        // chosen offset; e.g. a 300 px maximum, 12 px padding on each side and a 64 px offset give
        // 212 px.
        val parentWidth = (findViewById<View>(R.id.base_chat_snippet) as BaseBubbleSnippet).getMaxBubbleWidth(isExpandCompletely).minus(getBubbleLeftPadding(bubbleData)).minus(getBubbleRightPadding(bubbleData)).minus(AtomicUiKit.getDimensionPixelOffset(size))
        setPlaceholderWidthInPixels(parentWidth)

        // Inflated without a parent, so the layout's own root params are dropped and the params
        // built below set the width instead.
        val view = View.inflate(ctx, R.layout.chat_doc_bubble, null)
        val placeholderLayout = findViewById<LinearLayout>(R.id.layout_placeholder)
        val layout = view.findViewById<ConstraintLayout>(R.id.doc_bubble)

        downloadButton = view.findViewById(R.id.download_button)
        iconView = view.findViewById(R.id.icon_view)
        pdfDetails = view.findViewById(R.id.pdf_details)
        pdfName = view.findViewById(R.id.pdf_name)
        progressBar = view.findViewById(R.id.play_progress_bar)
        stopButton = view.findViewById(R.id.stop)

        view.setRoundedRectangleBackgroundDrawable(
            ResourceThemeResolver.getColor(context, R.color.sushi_white),
            AtomicUiKit.getDimensionPixelOffset(R.dimen.sushi_corner_radius_large)
        )

        val layoutParams = ConstraintLayout.LayoutParams(parentWidth , ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0,0,0,AtomicUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_micro))

        // Index 0 puts the card ahead of anything else in the placeholder; if the placeholder is
        // missing, the card is never attached.
        placeholderLayout?.addView(view, 0, layoutParams)

        layout?.setOnClickListener { view ->
            handleClick(this, view)
        }

        val progressColor = ChatUiKit.getAccentColor(context)
        // Tints the indeterminate spinner with the accent color over its existing drawable.
        progressBar?.indeterminateDrawable?.setColorFilter(getAtopColorFilter(progressColor))
    }

    override fun setData(data: BaseBubbleData?) {
        super.setData(data)
        // Data of another type still reaches the superclass, but the doc views keep whatever state
        // they showed before.
        val docData = data as? DocBubbleData ?: return
        this.data = docData

        // check and set loading state if downloading
        if(docData.isDownloading) {
            // An active download skips the cache check, so a second download is not requested.
            setDownloading(true)
        }
        // if network url check in cache and start downloading if not found
        else if(URLUtil.isNetworkUrl(docData.path)) {
            // check in cache
            val interactionProvider = interaction
            // Returns null when no interaction is set, and then the controls keep their previous
            // visibility.
            val loadingDataPair =
                interactionProvider?.checkMediaInCacheAndRequestDownload(
                    docData,
                    docData.internalMessageId
                )

            if(loadingDataPair != null) {
                // Show from cache when it's success and Show loading when request is initiated
                if (loadingDataPair.first != null) {
                    // A cached file hides all three controls, whereas setDownloading(false) would
                    // show the download button.
                    progressBar?.visibility = GONE
                    stopButton?.visibility = GONE
                    downloadButton?.visibility = GONE
                } else {
                    // Stores the flag so that handleClick ignores taps while the request is
                    // running.
                    this.data?.isDownloading = loadingDataPair.second
                    setDownloading(loadingDataPair.second)
                }
            }
        }
        // set as default to prevent any loading indicators
        else {
            // Local paths show the download button and hide the spinner and stop control.
            setDownloading(false)
        }

        // A null or empty icon URL falls back to the bundled pdf_icon drawable.
        if (!docData.icon?.url.isNullOrEmpty()) {
            iconView?.setImageDataWithVisibility(docData.icon)
        } else {
            iconView?.setImageResource(R.drawable.pdf_icon)
        }

        pdfName?.setTextData(
            ZTextData.create(
                type = 14,
                textData = docData.displayFileName,
                defaultTextColor = R.color.sushi_black
            )
        )

        pdfDetails?.setTextData(
            docData.docMediaData?.size?.let {
                // The byte count is turned into a Long and then a Double before formatting; e.g.
                // 2048 is passed as 2048.0.
                ZTextData.create(
                    type = 21,
                    text = bytesToHumanReadableSize(it.toLong().toDouble()),
                    defaultTextColor = R.color.sushi_black
                )
            }
        )
    }

    /**
     * Changes visibility only; callers must set data.isDownloading themselves so that handleClick
     * stays in step.
     */
    fun setDownloading(isEnabled: Boolean) {
        progressBar?.visibility = if (isEnabled) View.VISIBLE else View.GONE
        stopButton?.visibility = if (isEnabled) View.VISIBLE else View.GONE
        downloadButton?.visibility = if (isEnabled) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * Static so that the click listener set up in init can call it with the bubble passed in.
         */
        @JvmStatic
        fun handleClick(bubble: DocBubble, view: View) {
            // handle downloading state
            if (bubble.data?.isDownloading == true) return

            // The same key is used for the cache lookup, for opening the file and for the download
            // request.
            val cacheKey = bubble.data?.key
            val interaction = bubble.interaction

            // validate cacheKey and interaction provider
            if(cacheKey == null || interaction == null) return

            // check if media is available in cache
            val cachedPath = interaction.checkMediaInCache(cacheKey)

            if(cachedPath == null) {
                // check for network path and trigger downloading
                if(URLUtil.isNetworkUrl(bubble.data?.path)) {
                    // The flag is set before the download starts, so repeated taps return at the
                    // first check.
                    bubble.data?.isDownloading = true
                    bubble.setDownloading(true)
                    bubble.data?.let { data ->
                        interaction.downloadMediaAndCache(
                            data.internalMessageId,
                            data.path,
                            data.key
                        )
                    }
                }
                // else treat as local file path so interaction callback must be invoked
                else {
                    // Not a network URL, so the path is treated as a local file and the caller
                    // handles it.
                    bubble.data?.displayFileName?.text?.let {
                        interaction.onDocTypeItemClicked(cacheKey, it)
                    }
                }
            } else {
                // open document from cache
                interaction.openDocument(cacheKey)
            }
        }
    }
}
