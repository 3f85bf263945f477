/*
 * A chat bubble that shows an image or video thumbnail. It sizes the bubble from the data's image
 * dimensions and fetches the picture through ZImageLoader only when the data is TO_BE_DOWNLOADED
 * and shouldDownload is true. Otherwise it shows a placeholder with a download icon, and tapping
 * that icon sets shouldDownload and reloads. The inner listener turns loader callbacks into
 * visibility changes for the image, placeholder, progress bar and play button. Clicks, stop
 * requests and download failures are reported through the interaction interface.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.atoms.ImageBubbleProgressBar
import com.zomato.chatsdk.chatuikit.data.ImageNetworkState
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaImageChatBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaImageChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.VideoInfoView
import com.zomato.ui.atomiclib.atom.ZCircleIconView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.clipView
import com.zomato.ui.atomiclib.utils.getDimensionPixelOffset
import com.zomato.zimageloader.ZImageLoader

class ZiaImageChatBubble @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    interaction: ZiaImageChatBubbleInteraction? = null,
) : ZiaBaseChatBubble(ctx, attrs, defStyleAttr, defStyleRes, interaction) {

    private val imageView: ZRoundedImageView
    private val progressBar: ImageBubbleProgressBar
    private val placeholderImage: ZRoundedImageView
    private val playButton: ZCircleIconView
    private val rootContainer: FrameLayout
    private val videoInfoView: VideoInfoView

    /**
     * Shared state read by every click handler and the loader listener. It stays null until
     * setData receives a ZiaImageChatBubbleData, so handlers do nothing before then.
     */
    private var bubbleData: ZiaImageChatBubbleData? = null
    /**
     * Created once in setListeners and passed to every displayImage call, so all loads report to
     * the same listener.
     */
    private var imageLoadingListener: ZImageLoader.ZImageLoadingListener? = null

    /**
     * Narrows the inherited interaction to the image-specific type so the image callbacks can be
     * called.
     */
    override val interaction: ZiaImageChatBubbleInteraction? = interaction

    private inner class ZImageLoadingListenerImpl : ZImageLoader.ZImageLoadingListener {
        override fun onLoadingStarted(view: View?) {
            progressBar.setIcon(ImageBubbleProgressBar.Icon.STOP_ICON)
            // While loading, a tap goes to the stop handler, which forwards only for the LOCATION
            // or TO_BE_DOWNLOADED states.
            progressBar.setOnClickListener(::onStopDownloadClicked)
            imageView.visibility = GONE
            placeholderImage.visibility = VISIBLE
            progressBar.visibility = VISIBLE
            playButton.visibility = GONE
        }

        override fun onLoadingFailed(view: View?, e: Exception?, causes: List<Throwable>?) {
            imageView.visibility = GONE
            placeholderImage.visibility = VISIBLE
            playButton.visibility = GONE
            // Only a TO_BE_DOWNLOADED failure is reported and offers a retry through the download
            // icon. For other states the progress bar keeps whatever visibility it had.
            if (bubbleData?.imageNetworkState == ImageNetworkState.TO_BE_DOWNLOADED) {
                progressBar.visibility = VISIBLE
                bubbleData?.let { data -> interaction?.onImageDownloadFailed(data, e, causes) }
                progressBar.setIcon(ImageBubbleProgressBar.Icon.DOWNLOAD_ICON)
                progressBar.setOnClickListener(::onDownloadButtonClicked)
            }
        }

        override fun onLoadingComplete(view: View?, bitmap: Bitmap?) {
            imageView.visibility = VISIBLE
            placeholderImage.visibility = GONE
            progressBar.visibility = GONE
            // The play button appears only for video media after a successful load.
            bubbleData?.let { data ->
                playButton.visibility =
                    if (data.localMediaType == LocalMediaType.VIDEO) VISIBLE else GONE
                if (data.imageNetworkState == ImageNetworkState.TO_BE_DOWNLOADED) {
                    progressBar.visibility = GONE
                }
            }
        }
    }

    interface ZiaImageChatBubbleInteraction : ZiaBaseChatBubble.ZiaBaseChatBubbleInteraction, ImageBubble.ImageBubbleCommonInteraction

    init {
        // The layout is inflated without a parent and later inserted manually. layout_placeholder
        // is looked up on this view, and in Kotlin the superclass constructor runs before this
        // block.
        val imageLayout = View.inflate(ctx, R.layout.chat_zia_image_bubble, null)
        val layoutPlaceholder = findViewById<LinearLayout>(R.id.layout_placeholder)
        imageView = imageLayout.findViewById(R.id.chat_image)
        progressBar = imageLayout.findViewById(R.id.image_bubble_progress_bar)
        placeholderImage = imageLayout.findViewById(R.id.placeholder_image)
        playButton = imageLayout.findViewById(R.id.play_button)
        rootContainer = imageLayout.findViewById(R.id.root_container)
        videoInfoView = imageLayout.findViewById(R.id.video_info)

        val layoutParamsPlaceholder = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParamsPlaceholder.setMargins(
            0,
            0,
            0,
            AtomicUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
        )
        // Index 0 places the image layout before any existing children of the placeholder
        // container.
        layoutPlaceholder.addView(imageLayout, 0, layoutParamsPlaceholder)
        // Must run after the view fields above are assigned, because the listeners reference them.
        setListeners()
    }

    private fun setupViews(size: Pair<Int, Int>) {
        rootContainer.setBackgroundColor(
            ContextCompat.getColor(context,
            R.color.placeholder_bg_color)
        )
        rootContainer.layoutParams?.width = size.first
        rootContainer.layoutParams?.height = size.second
        placeholderImage.setImageDrawable(ContextCompat.getDrawable(placeholderImage.context, R.drawable.default_placeholder_image))
        // Writes happen only when the size differs. If layoutParams is null, the safe call skips
        // the write entirely.
        if (imageView.layoutParams == null || imageView.layoutParams.width != size.first) {
            imageView.layoutParams?.width = size.first
        }
        if (imageView.layoutParams == null || imageView.layoutParams.height != size.second) {
            imageView.layoutParams?.height = size.second
        }
        setRoundedCorners(context.getDimensionPixelOffset(R.dimen.sushi_corner_radius).toFloat())
        playButton.setBackgroundWithStroke(
            ChatUiKit.getColor(context, R.color.color_black_alpha_sixty),
            0, 0)
    }

    private fun setRoundedCorners(radius: Float) {
        rootContainer.clipView(radius, 0)
        imageView.clipView(radius, 0)
    }

    private fun onImageClicked(view: View?) {
        bubbleData?.let { image ->
            interaction?.imageBubbleImageClicked(imageView, image, image.messageId)
        }
    }

    /**
     * Used by the placeholder's download icon. It sets shouldDownload and starts the load before
     * notifying the interaction.
     */
    private fun onDownloadClicked(imageChatBubbleData: ZiaImageChatBubbleDataInterface, view: View?) {
        enableDownloadButton()
        interaction?.imageBubbleDownloadButtonClicked(imageChatBubbleData)
    }

    private fun onStopDownloadClicked(view: View?) {
        val data = bubbleData
        val state = data?.imageNetworkState
        // Stop is forwarded only for states that can be mid-download. Any other state, or missing
        // data, ignores the tap.
        if (data != null && (state == ImageNetworkState.LOCATION || state == ImageNetworkState.TO_BE_DOWNLOADED)) {
            interaction?.imageBubbleStopDownloadButtonClicked(data)
        }
    }

    private fun onDownloadButtonClicked(view: View?) {
        enableDownloadButton()
        bubbleData?.let { data -> interaction?.imageBubbleDownloadButtonClicked(data) }
    }

    /**
     * Data that is not a ZiaImageChatBubbleData leaves the previous bubbleData and views
     * unchanged.
     */
    override fun setData(t: ZiaBaseChatBubbleDataInterface?) {
        super.setData(t)
        (t as? ZiaImageChatBubbleData)?.let { data ->
            bubbleData = data

            val maxWidth = getMaxPlaceholderWidthInPixels()
            val dataWidth = data.image.width?.toInt()
            val dataHeight = data.image.height?.toInt()
            // A missing or zero dimension falls back to maxWidth. If both are missing, the bubble
            // is a maxWidth square.
            var width = dataWidth ?: maxWidth
            if (width == 0) {
                width = maxWidth
            }
            var height = dataHeight ?: maxWidth
            if (height == 0) {
                height = maxWidth
            }

            // The width snaps to one of two values, 60% of max or max, and the height is scaled
            // and clamped to between minWidth and maxWidth. With maxWidth 500, minWidth is 300. A
            // 200x400 image becomes width 300, height 400*300/200=600, clamped to 500. A 1000x500
            // image becomes width 500, height 250, raised to 300.
            val minWidth = (maxWidth * 0.6f).toInt()
            val scaledWidth = if (width <= minWidth) {
                minWidth
            } else {
                maxWidth
            }
            // Keep the image's aspect ratio for the scaled width
            height = height * scaledWidth / width
            if (height > maxWidth) {
                height = maxWidth
            } else {
                height = maxOf(minWidth, height)
            }
            setupViews(Pair(scaledWidth, height))


            loadImage(data)
            // The message id is used as the transition name, so shared-element transitions can
            // match this image.
            ViewCompat.setTransitionName(imageView, data.messageId)

            if(data.localMediaType == LocalMediaType.VIDEO){
                // A missing duration is passed on as null.
                val duration = data.imageBubbleMetaData?.duration
                videoInfoView.setVideoDuration(duration?.toLong())
                videoInfoView.visibility = VISIBLE
            } else {
                videoInfoView.visibility = GONE
            }
        }
    }

    /**
     * Marks the data as allowed to download and retries the load. The load only reaches the
     * network if the state is TO_BE_DOWNLOADED; otherwise the download icon is shown again.
     */
    fun enableDownloadButton() {
        bubbleData?.apply {
            shouldDownload = true
            loadImage(this)
        }
    }

    /**
     * Only the url, width and height carry over to the new ImageData. Other ImageData fields, such
     * as crossFadeConfig, are left at their defaults.
     */
    fun updateUrl(url: String) {
        bubbleData?.apply {
            val dataWidth = this.image.width
            val dataHeight = this.image.height
            this.image = ImageData(url, height = dataHeight, width = dataWidth)
            loadImage(this)
        }
    }

    private fun setListeners() {
        rootContainer.setOnClickListener(::onImageClicked)
        imageLoadingListener = ZImageLoadingListenerImpl()
    }

    private fun loadImage(data: ZiaImageChatBubbleData) {
        // The network load needs both conditions. A shouldDownload of null or false falls through
        // to the placeholder branch.
        if (data.imageNetworkState == ImageNetworkState.TO_BE_DOWNLOADED && data.shouldDownload == true) {
            val imageUrl = data.image.url
            // The cache key is taken from bubbleData rather than the data parameter.
            val imageKey = bubbleData?.key
            val crossFadeConfig = data.image.crossFadeConfig?.toImageLoaderCrossFadeConfig()
            ZImageLoader.displayImage(imageView,
                null, imageUrl, 5,
                imageLoadingListener, imageKey, crossFadeConfig)
        } else {
            // Every state other than a permitted download shows the placeholder with a download
            // icon instead of the image.
            imageView.visibility = GONE
            placeholderImage.visibility = VISIBLE
            progressBar.visibility = VISIBLE
            progressBar.setIcon(ImageBubbleProgressBar.Icon.DOWNLOAD_ICON)
            // The lambda captures the data passed to this call, not whatever bubbleData holds when
            // the tap happens.
            progressBar.setOnClickListener { onDownloadClicked(data, it) }
            playButton.visibility = GONE
        }
    }
}
