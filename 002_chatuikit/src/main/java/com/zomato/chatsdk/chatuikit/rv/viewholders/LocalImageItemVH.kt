/*
 * Shows one locally picked media item in a RecyclerView row. Images and videos show a thumbnail
 * through ZImageLoader, while the document types (PDF, file, spreadsheet, word document,
 * presentation, text, CSV) show an icon and a truncated file name instead. bind stores the item
 * first, because selectImage and getSelectedBorderColor read its media type from that stored
 * field, not from their arguments. Item and cross taps forward the data captured at bind time to
 * the optional LocalImageItemSnippetInteraction. The retry tap is wired once at construction and
 * forwards whatever item is bound when it fires. setUploadStatus drives a dark overlay that shows
 * either an uploading label or a retry control.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.MediaUploadStatus
import com.zomato.chatsdk.chatuikit.helpers.getLocalImageItemSize
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.VideoInfoView
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.ZTruncatedTextView
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawable
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.zimageloader.ZImageLoader

class LocalImageItemVH(val view: View, private val snippetInteraction: LocalImageItemSnippetInteraction? = null) :
    RecyclerView.ViewHolder(view) {

    /**
     * Last bound item, null until the first bind. While null, a retry tap does nothing, and
     * getSelectedBorderColor takes its non-document branch because the when sees a null media
     * type.
     */
    private var item: LocalMediaItemData? = null

    private val imageView: ZRoundedImageView? = view.findViewById(R.id.image_view)
    private val crossButton: ZIconFontTextView? = view.findViewById(R.id.cross_button)
    private val rootContainer: FrameLayout? = view.findViewById(R.id.root_container)
    private val imageBorder: View? = view.findViewById(R.id.image_border)
    private val videoInfo: VideoInfoView? = view.findViewById(R.id.video_info)
    private val fileDetails: LinearLayout? = view.findViewById(R.id.file_details)
    private val fileIcon: ZIconFontTextView? = view.findViewById(R.id.file_icon)
    private val fileName: ZTruncatedTextView? = view.findViewById(R.id.file_name)
    private val uploadOverlay: FrameLayout? = view.findViewById(R.id.upload_overlay)
    private val uploadingText: ZTextView? = view.findViewById(R.id.uploading_text)
    private val retryLayout: LinearLayout? = view.findViewById(R.id.retry_layout)

    init {
        // The overlay's translucent black rounded background does not depend on any item, so it is
        // applied once here rather than on every bind.
        uploadOverlay?.apply {
            setRoundedRectangleBackgroundDrawable(
                ChatUiKit.getColor(view.context, R.color.color_black_alpha_sixty),
                ChatUiKit.getDimension(R.dimen.sushi_spacing_macro)
            )
        }

        // Wired once for the holder's lifetime. handleRetryClick reads the item field at click
        // time, so it reports the item bound at that moment, not the one bound when the holder was
        // created.
        retryLayout?.setOnClickListener { v -> handleRetryClick(this, v) }
    }

    fun bind(localMediaItemData: LocalMediaItemData) {
        item = localMediaItemData

        // Makes the container square: getLocalImageItemSize, given 4.5f and twice the size_3
        // dimension, returns one value, which is truncated to whole pixels by toInt and used for
        // both width and height.
        rootContainer?.apply {
            val size = context.getLocalImageItemSize(4.5f,
                view.context.resources.getDimension(R.dimen.size_3) * 2)
            layoutParams.width = size.toInt()
            layoutParams.height = size.toInt()
        }

        // Must come after the item assignment above, since selectImage decides on the border from
        // the stored item's media type.
        selectImage(localMediaItemData.isSelected)

        // Replaced on every bind so that a tap carries the data of the current binding rather than
        // data from before the holder was recycled.
        itemView.setOnClickListener { v -> handleItemClick(this, localMediaItemData, v) }

        crossButton?.apply {
            visibility = if (localMediaItemData.shouldShowCrossOverlay) View.VISIBLE else View.GONE
            setTextColor(ContextCompat.getColor(itemView.context, R.color.sushi_white))

            val color = ContextCompat.getColor(itemView.context, R.color.sushi_black)
            val radius = itemView.context.resources.getDimension(R.dimen.size_30)
            setRoundedRectangleBackgroundDrawableWithStroke(
                color,
                radius,
                ChatUiKit.getAccentColor(itemView.context),
                ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_nano)
            )
            setOnClickListener { v -> handleCrossButtonClick(this@LocalImageItemVH, localMediaItemData, v) }
        }

        // Each named branch sets the visibility of all three of videoInfo, fileDetails and
        // imageView, so a recycled holder does not keep the previous item's arrangement.
        when (localMediaItemData.mediaType) {
            LocalMediaType.IMAGE -> {
                ZImageLoader.displayImage(imageView, localMediaItemData.uri, null, false)
                // Toggle visibility
                videoInfo?.visibility = View.GONE
                fileDetails?.visibility = View.GONE
                imageView?.visibility = View.VISIBLE
            }
            LocalMediaType.VIDEO -> {
                // A video uses the same thumbnail path as an image, plus the duration shown in the
                // video info badge.
                videoInfo?.setVideoDuration(localMediaItemData.duration)
                ZImageLoader.displayImage(imageView, localMediaItemData.uri, null, false)
                // Toggle visibility
                videoInfo?.visibility = View.VISIBLE
                fileDetails?.visibility = View.GONE
                imageView?.visibility = View.VISIBLE
            }
            // All document types share one layout: no thumbnail, only an icon and the file name.
            LocalMediaType.PDF,
            LocalMediaType.FILE,
            LocalMediaType.SPREADSHEET,
            LocalMediaType.WORD_DOCUMENT,
            LocalMediaType.PRESENTATION,
            LocalMediaType.TEXT,
            LocalMediaType.CSV  -> {
                // Toggle visibility
                videoInfo?.visibility = View.GONE
                fileDetails?.visibility = View.VISIBLE
                imageView?.visibility = View.GONE

                fileName?.apply {
                    val textData = ZTextData.create(
                        type = 20,
                        textData = localMediaItemData.fileName,
                        defaultTextColor = R.color.sushi_grey_700
                    )

                    // Trailing part kept visible after truncation: the extension and the two characters before it
                    val fileExtension = item?.fileName?.text?.let {
                        // A dot at index 0 or 1 makes the start index negative, so
                        // coerceAtLeast(0) clamps it. For example, ".env" gives 0 - 2 = -2,
                        // clamped to 0, and the whole name is kept as the trailing part.
                        if (it.isNotEmpty() && it.lastIndexOf(".") >= 0) {
                            // For example, "report.pdf" has its dot at 6, so 6 - 2 = 4 and the
                            // trailing part is "rt.pdf". A name with no dot has no extension, so
                            // nothing is kept.
                            it.substring((it.lastIndexOf(".") - 2).coerceAtLeast(0))
                        } else {
                            ""
                        }
                    } ?: ""

                    // The name is limited to two lines ending in "...", and the trailing part is
                    // passed separately as extra text in the same grey as the name.
                    setTruncatedText(
                        textData = textData,
                        maxLines = 2,
                        endJoinText = "...",
                        extraText = fileExtension,
                        maxLineForExtraText = 10,
                        isJoinExtra = false,
                        extraTextColorRes = R.color.sushi_grey_700
                    )
                }

                fileIcon?.apply {
                    val icon = localMediaItemData.fileIcon
                    // Only PDF gets the pdf glyph as its fallback; every other document type gets
                    // the note glyph. The fallback is passed to ZIconData.create alongside the
                    // item's own icon.
                    val backupFont = if (localMediaItemData.mediaType == LocalMediaType.PDF) {
                        ChatUiKit.getString(R.string.icon_font_pdf)
                    } else {
                        ChatUiKit.getString(R.string.icon_font_note)
                    }
                    val iconData = ZIconData.create(
                        icon,
                        backupFont,
                        colorRes = R.color.sushi_grey_700
                    )
                    setIconData(iconData)
                }
            }
            else -> {}
        }

        // Runs last so the overlay matches this item, whatever the recycled holder showed before.
        setUploadStatus(localMediaItemData.uploadStatus)
    }

    /**
     * A null status hides the whole overlay. UPLOADING shows the label and hides retry, and any
     * other non-null status shows retry instead. The overlay itself is visible for every non-null
     * status.
     */
    fun setUploadStatus(uploadStatus: MediaUploadStatus?) {
        uploadStatus?.let {
            if(it == MediaUploadStatus.UPLOADING) {
                uploadingText?.visibility = View.VISIBLE
                retryLayout?.visibility = View.GONE
            } else {
                uploadingText?.visibility = View.GONE
                retryLayout?.visibility = View.VISIBLE
            }
            uploadOverlay?.visibility = View.VISIBLE
        } ?: run {
            uploadOverlay?.visibility = View.GONE
        }
    }

    fun selectImage(isSelected: Boolean?) {
        imageBorder?.apply {
            // Document types get the border whatever isSelected says. Images and videos get it
            // only when isSelected is exactly true, so null counts as unselected.
            if (isSelected == true || item?.mediaType in listOf(
                    LocalMediaType.PDF,
                    LocalMediaType.FILE,
                    LocalMediaType.SPREADSHEET,
                    LocalMediaType.WORD_DOCUMENT,
                    LocalMediaType.PRESENTATION,
                    LocalMediaType.TEXT,
                    LocalMediaType.CSV
            )
            ) {
                visibility = View.VISIBLE
                // Fill and stroke both take getSelectedBorderColor(), so the shape is drawn in a
                // single color.
                setRoundedRectangleBackgroundDrawableWithStroke(
                    getSelectedBorderColor(),
                    ChatUiKit.getDimension(R.dimen.sushi_corner_radius),
                    getSelectedBorderColor(),
                    ChatUiKit.getDimensionPixelOffset(R.dimen.border_stroke_width)
                )
            } else {
                visibility = View.GONE
            }
        }
    }

    @ColorInt
    fun getSelectedBorderColor(): Int {
        // Document types use the item's own color resource when one is set, and sushi_grey_100
        // otherwise. Images, videos and a null item pass the possibly null resource to
        // ChatUiKit.getColor and fall back to the accent color when that lookup yields null.
        return when (item?.mediaType) {
            LocalMediaType.PDF,
            LocalMediaType.FILE,
            LocalMediaType.SPREADSHEET,
            LocalMediaType.WORD_DOCUMENT,
            LocalMediaType.PRESENTATION,
            LocalMediaType.TEXT,
            LocalMediaType.CSV  -> {
                item?.selectedImageBorderColor?.let { ChatUiKit.getColor(view.context, it) }
                    ?: ChatUiKit.getColor(view.context, R.color.sushi_grey_100)
            }
            else -> {
                ChatUiKit.getColor(view.context, item?.selectedImageBorderColor)
                    ?: ChatUiKit.getAccentColor(itemView.context)
            }
        }
    }

    /**
     * Each handler does nothing when no interaction was passed to the constructor.
     */
    companion object {
        private fun handleItemClick(vh: LocalImageItemVH,
                                    itemData: LocalMediaItemData,
                                    v: View) {
            vh.snippetInteraction?.onLocalImageItemSelected(itemData)
        }

        private fun handleCrossButtonClick(vh: LocalImageItemVH,
                                    itemData: LocalMediaItemData,
                                    v: View) {
            vh.snippetInteraction?.onLocalImageItemCrossButtonClicked(itemData)
        }

        private fun handleRetryClick(vh: LocalImageItemVH, v: View) {
            vh.item?.let { localMediaItem ->
                vh.snippetInteraction?.onRetryButtonClicked(localMediaItem)
            }
        }
    }

    /**
     * Implemented by the owner to receive item taps, cross taps and retry taps; each callback gets
     * the LocalMediaItemData involved.
     */
    interface LocalImageItemSnippetInteraction {
        fun onLocalImageItemSelected(localMediaData: LocalMediaItemData)
        fun onLocalImageItemCrossButtonClicked(localMediaData: LocalMediaItemData)
        fun onRetryButtonClicked(localMediaData: LocalMediaItemData)
    }
}
