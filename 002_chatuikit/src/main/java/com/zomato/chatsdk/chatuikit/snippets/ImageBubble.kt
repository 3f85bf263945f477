/*
 * Renders a chat message bubble that shows an image or a video thumbnail above the content of the
 * text bubble it extends, and drives its loading, download and upload controls. setData sizes the
 * image area from the image's own dimensions and the bubble's maximum width. bindImageState then
 * either starts a load through ZImageLoader or shows a download prompt. The loader callbacks and
 * changeImageStatusWithDelivery switch which of the image, placeholder, progress bar and play
 * button are visible, and set what a progress bar click does. bubbleData3 holds the last bound
 * image data, which later rebind events, click handlers and updateUrl read back, and user actions
 * are reported through the optional ImageBubbleInteraction.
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
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleRebindEvent
import com.zomato.chatsdk.chatuikit.data.ImageBubbleCommonDataInterface
import com.zomato.chatsdk.chatuikit.data.ImageBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ImageNetworkState
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.getBubbleLeftPadding
import com.zomato.chatsdk.chatuikit.helpers.getBubbleRightPadding
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.VideoInfoView
import com.zomato.ui.atomiclib.atom.ZCircleIconView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.snippets.bubble.BaseBubbleSnippet
import com.zomato.ui.atomiclib.utils.clipView
import com.zomato.ui.atomiclib.utils.getDimensionPixelOffset
import com.zomato.zimageloader.ZImageLoader
import kotlin.math.max

/**
 * Takes the interaction as ImageBubbleInteraction so image callbacks can be made on it, and hands
 * the same object to the superclass. With a null interaction, a download click still changes the
 * bubble's own state but nothing is reported.
 */
class ImageBubble @JvmOverloads constructor(
    ctx : Context,
    attrs : AttributeSet? = null,
    defStyleAttr : Int = 0,
    @StyleRes defStyleRes : Int = 0,
   val interaction : ImageBubbleInteraction? = null
) : SimpleTextBubble(ctx, attrs, defStyleAttr, defStyleRes, interaction) {

    val chatImage : ZRoundedImageView
    val progressBar : ImageBubbleProgressBar
    val placeholderImage : ZRoundedImageView
    val playButton : ZCircleIconView
    val rootContainer : FrameLayout
    val videoInfoView : VideoInfoView


    /**
     * Last image data bound by setData, null until the first such bind. It stays unchanged when
     * setData gets data that is not ImageBubbleDataInterface. Rebind events, the upload handlers,
     * enableDownloadButton and updateUrl all act on this value, and the last two change it in
     * place.
     */
    var bubbleData3 : ImageBubbleDataInterface? = null

    companion object {
        const val W2_TO_W1_RATIO = 0.6f
        const val H2_TO_H1_RATIO = 0.6f

        /**
         * Passes chatImage itself along with the transition name, so a receiver can animate from
         * this view. setData passes the image URL, or an empty string when the URL is null.
         */
        fun handleImageClick(bubble: ImageBubble, imageData: ImageBubbleDataInterface, transitionName : String, v: View) {
            bubble.interaction?.imageBubbleImageClicked(bubble.chatImage, imageData, transitionName)
        }

        /**
         * Sets shouldDownload and rebinds before notifying, so the load has already been requested
         * when the interaction hears of the click, and it is requested even with no interaction.
         */
        fun handleDownloadClick(bubble: ImageBubble, imageData: ImageBubbleDataInterface, v: View) {
            bubble.enableDownloadButton()
            bubble.interaction?.imageBubbleDownloadButtonClicked(imageData)
        }

        /**
         * Reads bubbleData3 at click time rather than data captured when the listener was set, so
         * it reports whatever data is currently bound. It does nothing if either that data or the
         * interaction is null.
         */
        fun handleStopUploadClick(bubble: ImageBubble, v: View) {
            val imageData = bubble.bubbleData3
            val interaction = bubble.interaction
            if(imageData != null && interaction != null) {
                interaction.imageBubbleStopUploadButtonClicked(imageData)
            }
        }

        /**
         * Same lookup as handleStopUploadClick but reports an upload request;
         * changeImageStatusWithDelivery attaches it for a FAILED delivery.
         */
        fun handleUploadClick(bubble: ImageBubble, v: View) {
            val imageData = bubble.bubbleData3
            val interaction = bubble.interaction
            if(imageData != null && interaction != null) {
                interaction.imageBubbleUploadButtonClicked(imageData)
            }
        }
    }

    /**
     * Within this class, onImageDownloadFailed is only called when a LOCATION or TO_BE_DOWNLOADED
     * load fails, and the stop-download callback only comes from handleStopClick.
     */
    interface ImageBubbleCommonInteraction : BaseChatBubble.BaseChatBubbleInteraction {
        fun imageBubbleImageClicked(imageView: View?, imageBubbleData: ImageBubbleCommonDataInterface, transitionName: String)

        fun imageBubbleDownloadButtonClicked(data: ImageBubbleCommonDataInterface)
        fun imageBubbleUploadButtonClicked(data: ImageBubbleCommonDataInterface)

        /**
         * Called to stop the upload of the image
         */
        fun imageBubbleStopUploadButtonClicked(data: ImageBubbleCommonDataInterface)

        fun imageBubbleStopDownloadButtonClicked(data: ImageBubbleCommonDataInterface)

        fun onImageDownloadFailed(data: ImageBubbleCommonDataInterface, e: Exception?,
                                  causes: List<Throwable>?)

    }

    /**
     * The interaction type this bubble takes, joining the text bubble callbacks with the image
     * ones.
     */
    interface ImageBubbleInteraction : SimpleTextBubble.SimpleTextBubbleInteraction, ImageBubbleCommonInteraction

    /**
     * Inflates the image layout without a parent and inserts it at index 0 of layout_placeholder
     * from the superclass's view tree. The image therefore sits before any children already there,
     * with a micro bottom margin below it.
     */
    init {
        val view = View.inflate(ctx, R.layout.chat_image_bubble, null)

        val layout = findViewById<LinearLayout>(R.id.layout_placeholder)
        chatImage = view.findViewById(R.id.chat_image)
        progressBar = view.findViewById(R.id.image_bubble_progress_bar)
        placeholderImage = view.findViewById(R.id.placeholder_image)
        playButton = view.findViewById(R.id.play_button)
        rootContainer = view.findViewById(R.id.root_container)
        videoInfoView = view.findViewById(R.id.video_info)

        val layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    setMargins(
                        0, 0, 0,
                        AtomicUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)
                    )
                }

        layout.addView(view, 0, layoutParams)

    }

    /**
     * Gives the container and the image the same width and height, so the placeholder background
     * fills exactly the area the image takes. A view without layout params keeps its size.
     */
    private fun setupViews(size : Pair<Int, Int>) {
        rootContainer.setBackgroundColor(
          ContextCompat.getColor(context, R.color.placeholder_bg_color)
        )
        rootContainer.apply {
            layoutParams?.width = size.first
            layoutParams?.height = size.second
        }
        placeholderImage.apply {
            setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.default_placeholder_image))
        }
        chatImage.apply {
            layoutParams?.width = size.first
            layoutParams?.height = size.second
        }
        setRoundedCorners(getDimensionPixelOffset(context,
            R.dimen.sushi_corner_radius).toFloat())
        setPlaceholderWidthInPixels(size.first)
        playButton.setBackgroundWithStroke(ChatUiKit.getColor(context,
            R.color.color_black_alpha_sixty), 0, 0)
    }

    /**
     * Clips the container and the image with the same radius, so the placeholder background and
     * the loaded picture share corners.
     */
    private fun setRoundedCorners(radius: Float) {
        rootContainer.clipView(radius, 0)
        chatImage.clipView(radius, 0)
    }

    /**
     * Runs the superclass binding first, then returns early for any data that is not image data,
     * leaving the image views and bubbleData3 as they were.
     */
    override fun setData(t: BaseBubbleData?) {
        super.setData(t)
        val imageData = t as? ImageBubbleDataInterface ?: return

        bubbleData3 = imageData
        val rawWidth = imageData.image.width
        val rawHeight = imageData.image.height
        // A missing init interface counts as not expanded.
        val isExpanded : Boolean = ChatUiKit.chatUiInitInterface?.expandChatBubbleCompletely() == true

        // The available width is the bubble's maximum width for the current expand setting, minus
        // this bubble's left and right padding. The cast assumes base_chat_snippet is a
        // BaseBubbleSnippet.
        val bubbleWidth : Int = (findViewById<View>(R.id.base_chat_snippet) as BaseBubbleSnippet)
            .getMaxBubbleWidth(isExpanded) - getBubbleLeftPadding(bubbleData) -
                getBubbleRightPadding(bubbleData)

        // A missing or zero raw dimension falls back to bubbleWidth. With both missing, the aspect
        // ratio is 1 and the image is drawn as a square.
        val w2 = rawWidth?.toInt()?.takeIf {
            rawWidth.toInt() != 0
        } ?: bubbleWidth

        val h2 = rawHeight?.toInt()?.takeIf {
            rawHeight.toInt() != 0
        } ?: bubbleWidth

        // The image width becomes size.first in setupViews. Headers and narrow images get 60% of
        // bubbleWidth, and everything else gets the full width.
        val imageWidth =
            if (bubbleData3?.shouldShowHeader == true) {
                (0.6f * bubbleWidth).toInt()
            } else if (w2 <= 0.6f * bubbleWidth) {
                (0.6f * bubbleWidth).toInt()
            } else {
                bubbleWidth
            }

        val tempBubbleWidth = 0.6f * bubbleWidth

        // The height follows the aspect ratio at the chosen width, then is kept between 60% of
        // bubbleWidth and bubbleWidth. With bubbleWidth 500, a 200x400 image gets width 300, ratio
        // 2 and height 600, which is capped to 500. A 1000x500 image gets width 500, ratio 0.5 and
        // height 250, which is raised to 300.
        val aspectRatio = h2.toFloat() / w2
        val newHeight = imageWidth * aspectRatio
        val finalHeight = if(newHeight <= bubbleWidth) {
            max(tempBubbleWidth.toInt(), newHeight.toInt())
        } else {
            bubbleWidth.toInt()
        }

        setupViews(Pair(imageWidth, finalHeight))
        bindImageState(imageData)

        // The image URL also serves as the transition name, matching the name handleImageClick
        // passes on.
        val key = imageData.image.url

        ViewCompat.setTransitionName(chatImage,
            key)
        rootContainer.setOnClickListener { handleImageClick(this, imageData, key.orEmpty(), it) }

        // For uploads, the delivery status is applied right after bindImageState, so SENDING or
        // FAILED sets the progress bar icon and its click handler. The loader callbacks can change
        // them again when they fire.
        if(imageData.imageNetworkState == ImageNetworkState.TO_BE_UPLOADED) {
            changeImageStatusWithDelivery(imageData.deliveryStatus)
        }

        // The duration label shows only for local videos; the play button is handled by the
        // delivery and loading code.
        if(imageData.localMediaType == LocalMediaType.VIDEO)
        {
            videoInfoView.setVideoDuration(imageData.imageBubbleMetaData?.duration?.toLong())
            videoInfoView.visibility = View.VISIBLE
        } else {
            videoInfoView.visibility = View.GONE
        }

    }

    /**
     * Delivery-status and message-body rebinds refresh only the progress bar and play button from
     * the stored data, without resizing the views or reloading the image.
     */
    override fun processBaseBubbleEvent(event: BaseBubbleRebindEvent) {
        super.processBaseBubbleEvent(event)
        when(event) {
            BaseBubbleRebindEvent.UPDATE_DELIVERY_STATUS,
            BaseBubbleRebindEvent.UPDATE_MESSAGE_BODY -> {
                changeImageStatusWithDelivery(bubbleData3?.deliveryStatus)
            }
            else -> {}
        }
    }

    /**
     * A null status leaves every view as it is. SENDING offers a stop that reports
     * imageBubbleStopUploadButtonClicked, and FAILED offers a retry that reports
     * imageBubbleUploadButtonClicked. Any other status hides the progress bar, clears its listener
     * and shows the play button only for videos.
     */
    fun changeImageStatusWithDelivery(status : DeliveryStatus?) {
        if(status != null) {
            when (status) {
                DeliveryStatus.SENDING -> {
                    progressBar.visibility = View.VISIBLE
                    progressBar.setIcon(ImageBubbleProgressBar.Icon.STOP_ICON)
                    progressBar.setOnClickListener { handleStopUploadClick(this, it) }
                    playButton.visibility = View.GONE
                }

                DeliveryStatus.FAILED -> {
                    progressBar.visibility = View.VISIBLE
                    progressBar.setIcon(ImageBubbleProgressBar.Icon.UPLOAD_ICON)
                    progressBar.setOnClickListener { handleUploadClick(this, it) }
                    playButton.visibility = View.GONE
                }
                else -> {
                    progressBar.visibility = View.GONE
                    progressBar.setOnClickListener(null)
                    playButton.visibility = if(bubbleData3?.localMediaType == LocalMediaType.VIDEO) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Marks the bound data for download and rebinds it, which starts a load for TO_BE_DOWNLOADED
     * data and also loads LOCATION and TO_BE_UPLOADED data again. It does nothing before the first
     * image bind.
     */
    fun enableDownloadButton() {
        val data = bubbleData3
        if(data != null) {
            data.shouldDownload = true
            bindImageState(data)
        }

    }

    /**
     * Replaces the bound image with one at the new URL, carries over the old width and height,
     * marks the data processed and rebinds, which may start a load.
     */
    fun updateUrl(url: String) {
        val data = bubbleData3
        if(data != null){
            val rawWidth = data.image.width
            val rawHeight = data.image.height
            data.image = ImageData(url = url, width = rawWidth, height = rawHeight)
            data.processed = true
            bindImageState(data)
        }
    }

    /**
     * Loads locations and uploads at once, and downloads only after shouldDownload is true. Every
     * other case shows the placeholder with a download button. That button goes through
     * handleDownloadClick, which sets shouldDownload and calls back here to start the load.
     */
    fun bindImageState(imageData: ImageBubbleDataInterface) {
        if(
            imageData.imageNetworkState == ImageNetworkState.LOCATION ||
            imageData.imageNetworkState == ImageNetworkState.TO_BE_UPLOADED ||
            (imageData.imageNetworkState == ImageNetworkState.TO_BE_DOWNLOADED && imageData.shouldDownload == true)
        ) {

            ZImageLoader.displayImage(chatImage, null, imageData.image.url, 5,
                object : ZImageLoader.ZImageLoadingListener {
                    // While loading, the progress bar acts as a stop button, and handleStopClick
                    // routes the click by network state.
                    override fun onLoadingStarted(v: View?) {
                        progressBar.setIcon(ImageBubbleProgressBar.Icon.STOP_ICON)
                        progressBar.setOnClickListener { handleStopClick(imageData, this@ImageBubble, it) }

                        chatImage.visibility = View.GONE
                        placeholderImage.visibility = View.VISIBLE
                        progressBar.visibility = View.VISIBLE
                        playButton.visibility = View.GONE
                    }

                    // On success the play button first follows the media type. For uploads,
                    // changeImageStatusWithDelivery then decides: SENDING and FAILED keep it
                    // hidden, a null status leaves it hidden, and other statuses show it for
                    // videos.
                    override fun onLoadingComplete(v: View?, loadedImage: Bitmap?) {
                        chatImage.visibility = View.VISIBLE
                        placeholderImage.visibility = View.GONE
                        progressBar.visibility = View.GONE
                        playButton.visibility = if(imageData.localMediaType == LocalMediaType.VIDEO) View.VISIBLE else View.GONE

                        when (imageData.imageNetworkState) {
                            ImageNetworkState.TO_BE_UPLOADED -> {
                                playButton.visibility = View.GONE
                                changeImageStatusWithDelivery(imageData.deliveryStatus)
                            }
                            ImageNetworkState.TO_BE_DOWNLOADED,
                            ImageNetworkState.LOCATION -> {
                                progressBar.visibility = View.GONE
                            }
                        }
                    }

                    override fun onLoadingFailed(
                        v: View?, e: Exception?,
                        causes: MutableList<out Throwable>?
                    ) {
                        chatImage.visibility = View.GONE
                        placeholderImage.visibility = View.VISIBLE
                        playButton.visibility = View.GONE

                        // Location and download failures are reported through
                        // onImageDownloadFailed. A failed download then offers a retry, and a
                        // failed upload preview offers the upload again, as its icon shows.
                        when (imageData.imageNetworkState) {
                            ImageNetworkState.LOCATION -> {
                                progressBar.visibility = View.GONE
                                interaction?.onImageDownloadFailed(imageData, e, causes)
                            }
                            ImageNetworkState.TO_BE_DOWNLOADED -> {
                                progressBar.visibility = View.VISIBLE
                                interaction?.onImageDownloadFailed(imageData, e, causes)
                                progressBar.setIcon(ImageBubbleProgressBar.Icon.DOWNLOAD_ICON)
                                progressBar.setOnClickListener { handleDownloadClick(this@ImageBubble, imageData, it) }
                            }
                            ImageNetworkState.TO_BE_UPLOADED -> {
                                progressBar.visibility = View.VISIBLE
                                progressBar.setIcon(ImageBubbleProgressBar.Icon.UPLOAD_ICON)
                                // This retry calls the interaction directly rather than through
                                // handleUploadClick. It therefore reports the data captured when
                                // the load began, not the current bubbleData3.
                                progressBar.setOnClickListener { interaction?.imageBubbleUploadButtonClicked(imageData) }
                            }
                        }
                    }
                }, bubbleData3?.key, imageData.image.crossFadeConfig?.toImageLoaderCrossFadeConfig(), false
            )
        }
         else {
            // Download prompt: the image is hidden, the placeholder shown and the progress bar
            // switched to the download icon.
            chatImage.visibility = View.GONE
            placeholderImage.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            progressBar.setIcon(ImageBubbleProgressBar.Icon.DOWNLOAD_ICON)
            progressBar.setOnClickListener { handleDownloadClick(this, imageData, it) }
            playButton.visibility = View.GONE
        }
    }

    /**
     * LOCATION and TO_BE_DOWNLOADED report a stopped download, TO_BE_UPLOADED reports a stopped
     * upload, and any other state reports nothing.
     */
    private fun handleStopClick(
        ibdi: ImageBubbleDataInterface,
        ibi: ImageBubble,
        v: View
    ) {
        when (ibdi.imageNetworkState) {
            ImageNetworkState.LOCATION,
            ImageNetworkState.TO_BE_DOWNLOADED -> ibi.interaction?.imageBubbleStopDownloadButtonClicked(ibdi)
            ImageNetworkState.TO_BE_UPLOADED -> ibi.interaction?.imageBubbleStopUploadButtonClicked(ibdi)
        }
    }
}
