/*
 * A chat attachment tile that shows either an image or video preview, or a document card with a
 * title, icon and download controls, depending on the media type of the bound data. setData stores
 * the item, clears the tile by hiding every descendant view, then turns back on only the views its
 * branch needs. Taps on the tile or its document parts go through onAttachmentClicked, which opens
 * a cached copy, starts a download for a network URL, or opens a local file. The interaction
 * callback does the cache lookups and downloads, and the shared data object tracks whether a
 * download is in progress.
 */
package com.zomato.chatsdk.chatuikit.molecules

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.StyleRes
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.helpers.MediaType
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.chatsdk.chatuikit.snippets.BaseChatBubble
import com.zomato.ui.atomiclib.atom.ZCircleIconView
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.ZTruncatedTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.zimageloader.ZImageLoader

class GenericAttachmentView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    val interaction: GenericAttachmentViewInteraction? = null
) : FrameLayout(ctx, attrs, defStyleAttr, defStyleRes), DataBindable<ChatGenericMediaData> {
    /**
     * Kotlin runs initializers in declaration order, so the layout must be inflated here, before
     * the findViewById properties below, or they would all resolve to null.
     */
    init {
        inflate(ctx, R.layout.chat_generic_attachment_view_layout, this)
    }

    val imageView: ZRoundedImageView? = findViewById(R.id.image_view)
    val playButton: ZCircleIconView? = findViewById(R.id.play_button)
    val docTitle: ZTruncatedTextView? = findViewById(R.id.doc_title)
    val downloadButton: ZIconFontTextView? = findViewById(R.id.download_button)
    val progressBar: ProgressBar? = findViewById(R.id.progress_bar)
    val downloadOverlay: View? = findViewById(R.id.download_overlay)
    val downloadText: ZTextView? = findViewById(R.id.download_text)

    private val docImage: ZRoundedImageView? = findViewById(R.id.doc_image)

    companion object {
        const val DEFAULT_HEIGHT = 200
        // Recursively sets every descendant to GONE, not just the direct children, so nested views
        // left visible by an earlier binding do not show through.
        fun hideChildren(group: ViewGroup?) {
            group?.children?.forEach {
                it.visibility = GONE
                hideChildren(it as? ViewGroup)
            }
        }
    }

    /**
     * Holds the last bound item; click handlers read it later, so it is stored even when the bound
     * value is null.
     */
    private var data: ChatGenericMediaData? = null

    init {
        // Fixes the tile at full width and DEFAULT_HEIGHT dp, which is 200 dp converted to pixels,
        // instead of wrapping its content.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            dpToPX(DEFAULT_HEIGHT)
        )

        downloadText?.setTextDataWithMarkdown(
            ZTextData.Companion.create(
                type = 13,
                text = ChatUiKit.getString(R.string.chat_download),
                defaultTextColor = R.color.sushi_white
            )
        )

        progressBar?.indeterminateTintList = ColorStateList.valueOf(
            ChatUiKit.getColor(context, R.color.sushi_white)
        )

        // Listeners are attached once here and read the current data when a click happens, so
        // rebinding does not need to attach them again.
        setClickListeners()
    }

    override fun setData(t: ChatGenericMediaData?) {
        this.data = t
        t ?: return
        val bgColor = if (t.defaultState) {
            ChatUiKit.getColor(context, R.color.sushi_grey_200)
        } else {
            ChatUiKit.getColor(context, R.color.sushi_white)
        }
        // Converts the base spacing dimension to a float pixel value and passes it as the third
        // argument to the background helper.
        val borderColor = ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_base).toFloat()

        val strokeColor = if (data?.defaultState == true) {
            ChatUiKit.getColor(context, R.color.sushi_grey_300)
        } else {
            ChatUiKit.getColor(context, R.color.sushi_grey_200)
        }

        setRoundedRectangleBackgroundDrawableWithStroke(
            this, bgColor, borderColor, strokeColor, 2
        )

        clipChildren = true
        clipToOutline = true
        visibility = VISIBLE
        // The tile starts blank on every bind; each branch below shows only what it needs. A media
        // type not listed leaves the tile visible but empty.
        hideChildren(this)
        when (t.mediaType) {
            MediaType.IMAGE -> {
                setupMediaView(t, MediaType.IMAGE)
            }

            MediaType.PDF, MediaType.DOCUMENT, MediaType.CSV, MediaType.PRESENTATION, MediaType.SPREADSHEET, MediaType.TEXT, MediaType.WORD_DOCUMENT -> {
                setupDocView(t)
            }

            MediaType.VIDEO -> {
                setupMediaView(t, MediaType.VIDEO)
            }

            else -> {
                // do nothing
            }
        }
    }

    private fun setupDocView(t: ChatGenericMediaData) {
        // An empty path hides the whole tile rather than showing a blank document card.
        if (t.path.isEmpty()) {
            visibility = GONE
            return
        }

        downloadOverlay?.visibility = VISIBLE
        findViewById<LinearLayout?>(R.id.doc_details_container)?.visibility = VISIBLE

        // The extra text is the part after the last dot: "report.final.pdf" gives "pdf". A name
        // with no dot gives the whole name, and a null name gives an empty string.
        docTitle?.setTruncatedText(
            textData = ZTextData.Companion.create(
                type = 13,
                text = t.fileName,
                defaultTextColor = R.color.sushi_grey_700,
                maxLines = 2
            ),
            maxLines = 2,
            endJoinText = "...",
            extraText = t.fileName?.split(".")?.lastOrNull() ?: "",
            maxLineForExtraText = 10,
            isJoinExtra = false,
            extraTextColorRes = R.color.sushi_grey_700
        )
        docTitle?.visibility = VISIBLE

        // Uses the supplied icon only when it has a URL; otherwise it falls back to the bundled
        // PDF drawable and shows it explicitly.
        if (!t.icon?.url.isNullOrEmpty()) {
            docImage?.setImageDataWithVisibility(t.icon)
        } else {
            docImage?.setImageResource(R.drawable.pdf_icon)
            docImage?.visibility = VISIBLE
        }

        if (t.isDownloading) {
            setDownloading(true)
        } else {
            // For a network URL, the interaction checks its cache and returns a pair. If cached
            // media exists, the download controls are hidden; otherwise the returned downloading
            // flag is stored on the data and reflected in the UI. A non-network path is treated as
            // already available.
            if (URLUtil.isNetworkUrl(data?.path)) {
                data?.index?.let { index ->
                    data?.path?.let { url ->
                        interaction?.checkMediaInCacheAndRequestDownload(t, index.toString())?.let { (cachedMedia, isDownloading) ->
                            if (cachedMedia != null) {
                                hideDownloadViews()
                            } else {
                                data?.isDownloading = isDownloading
                                setDownloading(isDownloading)
                            }
                        }
                    }
                }
            } else {
                hideDownloadViews()
            }
        }
    }

    /**
     * Toggles between a spinner and the download button with its label. The overlay is left as it
     * is, so it stays up in both states.
     */
    private fun setDownloading(isEnabled: Boolean) {
        progressBar?.visibility = if (isEnabled) {
            VISIBLE
        } else {
            GONE
        }
        downloadButton?.visibility = if (isEnabled) {
            GONE
        } else {
            VISIBLE
        }
        downloadText?.visibility = if (isEnabled) {
            GONE
        } else {
            VISIBLE
        }
    }

    fun setupMediaView(data: ChatGenericMediaData, type: MediaType) {
        if (data.path.isEmpty()) {
            visibility = GONE
            return
        }

        // ImageView
        imageView?.let {
            // The path doubles as the shared-element transition name, and the image click passes
            // the same path as transitionName so the two match.
            ViewCompat.setTransitionName(it, data.path)
        }
        if(data.path.isNotEmpty()){
            imageView?.visibility = VISIBLE
            ZImageLoader.displayImage(imageView, data.path, null, false)
        } else {
            imageView?.visibility = GONE
        }

        // Play Button
        if (type == MediaType.VIDEO) {
            playButton?.visibility = VISIBLE
        } else {
            playButton?.visibility = GONE
        }
    }

    /**
     * Removes every download control, including the overlay, once the file is available locally.
     */
    fun hideDownloadViews() {
        downloadButton?.visibility = GONE
        progressBar?.visibility = GONE
        downloadOverlay?.visibility = GONE
        downloadText?.visibility = GONE
    }

    fun setClickListeners() {
        downloadButton?.setOnClickListener {
            onAttachmentClicked()
        }

        downloadText?.setOnClickListener {
            onAttachmentClicked()
        }

        docTitle?.setOnClickListener {
            onAttachmentClicked()
        }

        // A tap on the whole tile takes the same route as the download button, text and title.
        this.setOnClickListener {
            onAttachmentClicked()
        }

        imageView?.setOnClickListener {
            data?.let { data ->
                interaction?.onMediaBubbleImageClicked(
                    data.path,
                    imageView,
                    data.path,
                    data.mediaType,
                    data.key
                )
            }
        }
    }

    fun onAttachmentClicked() {
        // Ignores taps while a download is running, so repeated taps do not start duplicate
        // downloads.
        if(data?.isDownloading == true){
            return
        }
        // Does nothing unless index, path, cache key and interaction are all non-null. The checks
        // run in order: a cache hit opens the cached file with no name, a network URL marks the
        // item as downloading and starts a download, and anything else opens the key with the file
        // name.
        data?.index?.let { index ->
            data?.path?.let { url ->
                data?.key?.let { cacheKey ->
                    interaction?.let { interaction ->
                        when {
                            interaction.checkMediaInCache(cacheKey) != null -> {
                                // open
                                hideDownloadViews()
                                interaction.onDocTypeItemClicked(cacheKey, null)
                            }
                            URLUtil.isNetworkUrl(url) -> {
                                // download
                                data?.isDownloading = true
                                setDownloading(true)
                                interaction.downloadMediaAndCache(index, url, cacheKey)
                            }
                            else -> {
                                // open
                                interaction.onDocTypeItemClicked(cacheKey, data?.fileName)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The cache lookups and download calls used above come from the inherited provider; this
     * interface adds the image-tap and document-open callbacks.
     */
    interface GenericAttachmentViewInteraction : BaseChatBubble.CacheInteractionProvider {
        fun onMediaBubbleImageClicked(url: String, view: View?, transitionName: String, mediaType: MediaType, cacheKey: String? = null)
        fun onDocTypeItemClicked(cachedKey: String, fileName: String? = null)
    }
}
