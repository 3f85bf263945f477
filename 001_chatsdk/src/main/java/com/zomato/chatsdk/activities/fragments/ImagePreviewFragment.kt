/*
 * Shows the photos and videos just taken or picked before they are sent: the current one full
 * size in a pager, all of them as thumbnails that can be tapped or removed, and a caption box.
 * Send hands the media, caption, reply and quick reply pill id to the host's ImagePreviewListener
 * and closes the preview; it is enabled only while the number of items lies within the minimum
 * and maximum the preview was opened with. Removing the last item closes the preview.
 */
package com.zomato.chatsdk.activities.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zomato.chatsdk.chatsdk.ChatBaseFragment
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.LocalMediaPreviewRenderer
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.UploadSource
import com.zomato.chatsdk.chatuikit.rv.renderers.LocalImageItemVR
import com.zomato.chatsdk.viewmodels.helpers.LocalMediaFile
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter

class ImagePreviewFragment : ChatBaseFragment() {

    /**
     * Where the media came from. Stored in the arguments by ordinal, so the order matters.
     */
    enum class ImageSource {
        CAMERA,
        LIBRARY
    }

    interface ImagePreviewListener {
        fun sendImages(imageList: List<BaseLocalMediaData>, imageCaption: String, replyData: ReplyData?, quickReplyPillId: Int?)
    }

    /**
     * The media still to be sent, in order; thumbnail removals edit it in place.
     */
    var imageUris: ArrayList<String> = ArrayList()

    /**
     * The position of the item shown in the pager.
     */
    var currentIndex = 0

    private var listener: ImagePreviewListener? = null
    private var imageSource = ImageSource.CAMERA
    private var maxImages = ChatSdkSettings.imageVideoMaxSelectable
    private var minImages = 1
    private var replyData: ReplyData? = null
    private var quickReplyPillId: Int? = null

    private var pager: ViewPager2? = null
    private var thumbnails: RecyclerView? = null
    private var captionInput: EditText? = null
    private var sendButton: ImageButton? = null
    private val pagerAdapter = UniversalAdapter(listOf(LocalMediaPreviewRenderer()))
    private val thumbnailAdapter = UniversalAdapter(listOf(LocalImageItemVR(LocalImageInteraction(this))))

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? ImagePreviewListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            imageSource = ImageSource.values().getOrNull(it.getInt("image_source")) ?: ImageSource.CAMERA
            maxImages = it.getInt("max_images", maxImages)
            minImages = it.getInt("min_images", minImages)
            imageUris = it.getStringArrayList("initial_image_list") ?: ArrayList()
            replyData = it.getSerializable("initial_reply_data") as? ReplyData
            // The key is present only when there is a pill id.
            quickReplyPillId = if (it.containsKey("QUICK_REPLY_PILL_ID")) it.getInt("QUICK_REPLY_PILL_ID") else null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.BLACK)
            isClickable = true
        }
        val closeButton = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundColor(Color.TRANSPARENT)
            setOnClickListener { ChatMediaUtils.popFragment(this@ImagePreviewFragment) }
        }
        root.addView(closeButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
        pager = ViewPager2(context).also {
            root.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        thumbnails = RecyclerView(context).also {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            root.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val inputRow = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        captionInput = EditText(context).also {
            it.setTextColor(Color.WHITE)
            it.setHintTextColor(Color.GRAY)
            it.hint = ChatSdkSettings.inputBoxHint
            inputRow.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        sendButton = ImageButton(context).also {
            it.setImageResource(android.R.drawable.ic_menu_send)
            it.setBackgroundColor(Color.TRANSPARENT)
            it.setOnClickListener { sendMedia() }
            inputRow.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_VERTICAL })
        }
        root.addView(inputRow, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        captionInput?.setText(args?.getString("initial_text").orEmpty())
        // Without caption support the typed text is not offered at all.
        captionInput?.visibility = if (args?.getBoolean("caption_allowed", true) != false) View.VISIBLE else View.GONE
        pager?.adapter = pagerAdapter
        thumbnails?.adapter = thumbnailAdapter
        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position != currentIndex) showImageAt(position)
            }
        })
        showImageAt(0)
    }

    override fun onDestroyView() {
        pager = null
        thumbnails = null
        captionInput = null
        sendButton = null
        super.onDestroyView()
    }

    /**
     * Shows the item at index, clamped to the list. An empty list closes the preview.
     */
    fun showImageAt(index: Int) {
        if (imageUris.isEmpty()) {
            ChatMediaUtils.popFragment(this)
            return
        }
        currentIndex = index.coerceIn(0, imageUris.lastIndex)
        val items = buildItems(currentIndex)
        pagerAdapter.setItems(items)
        thumbnailAdapter.setItems(items)
        pager?.setCurrentItem(currentIndex, false)
        thumbnails?.scrollToPosition(currentIndex)
        // A single item needs no thumbnail strip.
        thumbnails?.visibility = if (imageUris.size > 1) View.VISIBLE else View.GONE
        sendButton?.isEnabled = imageUris.size in minImages..maxImages
    }

    private fun sendMedia() {
        if (imageUris.size !in minImages..maxImages) return
        val media = buildItems(-1).filterIsInstance<BaseLocalMediaData>()
        val caption = if (captionInput?.visibility == View.VISIBLE) captionInput?.text?.toString().orEmpty() else ""
        listener?.sendImages(media, caption, replyData, quickReplyPillId)
        ChatMediaUtils.popFragment(this)
    }

    /**
     * The uri doubles as the item's id, so an item keeps its identity across rebuilds.
     */
    private fun buildItems(selectedIndex: Int): ArrayList<Any> =
        ChatMediaUtils.buildMediaItems(
            context,
            imageUris.map { LocalMediaFile(it, it, null) },
            selectedIndex,
            if (imageSource == ImageSource.CAMERA) UploadSource.CAMERA else UploadSource.GALLERY
        )
}
