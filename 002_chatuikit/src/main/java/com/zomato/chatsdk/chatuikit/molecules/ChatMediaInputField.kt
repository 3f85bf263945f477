/*
 * Renders a chat form input that shows a title, one button per attachment method, a horizontal
 * list of picked media files and an error line. setData stores the ChatMediaInputFieldData and
 * then rebuilds the buttons, diffs the media files into a UniversalAdapter holding image and audio
 * renderers, and refreshes the error text. Button clicks, removals and retries are passed to
 * ChatMediaInputFieldInteraction with the current data's id, and are dropped while that id is
 * null; media item selection is passed without an id. The list expands or collapses with a
 * duration derived from its pixel height.
 */
package com.zomato.chatsdk.chatuikit.molecules

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.atoms.ChatFormButton
import com.zomato.chatsdk.chatuikit.data.AudioItemData
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentMethod
import com.zomato.chatsdk.chatuikit.molecules.data.ChatMediaInputFieldData
import com.zomato.chatsdk.chatuikit.rv.renderers.AudioItemVR
import com.zomato.chatsdk.chatuikit.rv.renderers.LocalImageItemVR
import com.zomato.chatsdk.chatuikit.rv.viewholders.AudioItemVH
import com.zomato.chatsdk.chatuikit.rv.viewholders.LocalImageItemVH
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.adapter.UniversalAdapter
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.rv.helper.UniversalDiffCallback
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.lib.utils.collapse
import com.zomato.ui.lib.utils.expand

/**
 * The owner given here is handed only to AudioItemVR, and interaction can also be set later
 * through setInteraction.
 */
class ChatMediaInputField @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    private var interaction: ChatMediaInputFieldInteraction? = null,
    owner: LifecycleOwner? = null,
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes), DataBindable<ChatMediaInputFieldData> {

    /**
     * Each callback that takes inputId receives the id of the data most recently passed to
     * setData.
     */
    interface ChatMediaInputFieldInteraction {
        fun handleAction(inputId: String, action: Any?)
        fun removeSelectedFile(inputId: String, fileId: String)
        fun onMediaItemSelected(baseLocalMediaData: BaseLocalMediaData)
        fun onFileRetryButtonClicked(inputId: String, baseLocalMediaData: BaseLocalMediaData)
    }

    /* Data */
    private var data: ChatMediaInputFieldData? = null

    private val attachmentButtonInteraction = object : ChatFormButton.ChatFormButtonInteraction {
        override fun onClick(action: Any?) {
            val currentData = data
            val id = currentData?.id
            val interaction = interaction
            // data and interaction are mutable properties, so they are copied into locals first;
            // this lets the null check smart-cast them and keeps them from changing between the
            // check and the call.
            if (currentData != null && id != null && interaction != null) {
                interaction.handleAction(id, action)
            }
        }

        // Clicks on the suffix icon are reported the same way as clicks on the button body, so the
        // receiver tells them apart only by the action value.
        override fun onSuffixIconClick(action: Any?) {
            val currentData = data
            val id = currentData?.id
            val interaction = interaction
            if (currentData != null && id != null && interaction != null) {
                interaction.handleAction(id, action)
            }
        }
    }

    /* Adapter */
    private val mediaFilesAdapter = UniversalAdapter(
        mutableListOf(
            LocalImageItemVR(object : LocalImageItemVH.LocalImageItemSnippetInteraction {
                // Selection needs no input id, so it is forwarded even before any data has been
                // set.
                override fun onLocalImageItemSelected(localMediaData: LocalMediaItemData) {
                    interaction?.onMediaItemSelected(localMediaData)
                }
                override fun onLocalImageItemCrossButtonClicked(localMediaData: LocalMediaItemData) {
                    val id = data?.id
                    if (id != null) {
                        // The file is identified by its fileId, the same key ImageItemDiffCallback
                        // uses to match items across updates.
                        interaction?.removeSelectedFile(id, localMediaData.fileId)
                    }
                }

                override fun onRetryButtonClicked(localMediaData: LocalMediaItemData) {
                    val id = data?.id
                    if (id != null) {
                        interaction?.onFileRetryButtonClicked(id, localMediaData)
                    }
                }
            }),
            AudioItemVR(object : AudioItemVH.AudioItemSnippetInteractionExt {
                override fun onAudioItemSelected(audioItemData: AudioItemData) {
                    interaction?.onMediaItemSelected(audioItemData)
                }

                override fun onAudioPlayed(audioData: AudioItemData) {
                    // Playing one audio item makes every visible audio item receive a payload that
                    // names the one being played.
                    notifyAudioBeingPlayed(audioData)
                }

                override fun onAudioItemCrossButtonClicked(audioItemData: AudioItemData) {
                    val id = data?.id
                    if (id != null) {
                        interaction?.removeSelectedFile(id, audioItemData.fileId)
                    }
                }

                override fun onRetryButtonClicked(audioItemData: AudioItemData) {
                    val id = data?.id
                    if (id != null) {
                        interaction?.onFileRetryButtonClicked(id, audioItemData)
                    }
                }

            }, owner)
        )
    )

    /**
     * This block must come before the view properties below, because Kotlin runs initializers in
     * declaration order and their findViewById calls need the inflated layout.
     */
    init {
        View.inflate(ctx, R.layout.chat_media_input_field, this)
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            // These layout params are replaced if the parent supplies its own when the view is
            // added.
            setMargins(0, 0, 0, ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_loose))
        }
    }

    /* Views */
    private val titleView
            : ZTextView = findViewById(R.id.input_title)
    private val attachmentMethodsContainer
            : LinearLayout = findViewById(R.id.attachment_methods)
    private val mediaFilesRecyclerView
            : RecyclerView = findViewById(R.id.media_files_rv)
    private val errorTextView
            : ZTextView = findViewById(R.id.error_text)

    init {
        mediaFilesRecyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The diff callback is set here so that the first performDiffUtil call in
        // changeAttachedFiles already matches items by fileId.
        mediaFilesAdapter.setDiffCallback(ImageItemDiffCallback())
        mediaFilesRecyclerView.adapter = mediaFilesAdapter
    }

    private fun setAttachmentMethodView(attachmentMethodsData: List<AttachmentMethod>?) {
        // The container is cleared on each call, so repeated setData calls replace the buttons
        // instead of adding more.
        attachmentMethodsContainer.removeAllViews()
        attachmentMethodsData?.forEachIndexed { idx, attachmentMethod ->
            attachmentMethodsContainer.apply {
                addView(
                    ChatFormButton(context).apply {
                        setData(attachmentMethod.formButton)
                        setInteraction(attachmentButtonInteraction)

                    },
                    LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Only the last button has no bottom margin. For example, with three
                        // methods, indexes 0 and 1 get sushi_spacing_base and index 2 gets 0.
                        setMargins(
                            0,
                            0,
                            0,
                            if (idx == attachmentMethodsData.size - 1) 0 else ChatUiKit.getDimensionPixelSize(
                                R.dimen.sushi_spacing_base
                            )
                        )
                    })
            }
        }
    }

    /**
     * Items of any type other than BaseLocalMediaData are never treated as the same item, so they
     * are always removed and inserted rather than moved.
     */
    class ImageItemDiffCallback : UniversalDiffCallback<UniversalRvData>() {
        override fun areItemsTheSame(oldItem: UniversalRvData, newItem: UniversalRvData): Boolean {
            return if (oldItem is BaseLocalMediaData && newItem is BaseLocalMediaData) {
                return oldItem.fileId == newItem.fileId
            } else {
                false
            }
        }

        override fun areContentsTheSame(
            oldItem: UniversalRvData,
            newItem: UniversalRvData
        ): Boolean {
            if (oldItem is BaseLocalMediaData && newItem is BaseLocalMediaData) {
                // Only uri and uploadStatus count as content, so a change to any other field of an
                // item with the same fileId does not rebind its row.
                return oldItem.uri == newItem.uri && oldItem.uploadStatus == newItem.uploadStatus
            } else {
                return true
            }
        }
    }

    private fun notifyAudioBeingPlayed(audioData: AudioItemData) {
        // Only child views that are currently attached are visited, so audio items scrolled off
        // screen get no payload here.
        val childCount = mediaFilesRecyclerView.childCount
        for (i in 0 until childCount) {
            val view = mediaFilesRecyclerView.getChildAt(i)
            val adapterPos = mediaFilesRecyclerView.getChildAdapterPosition(view)
            when (mediaFilesAdapter.getItem(adapterPos)) {
                is AudioItemData -> {
                    // A payload is sent instead of a plain change, so the renderer can update the
                    // row in place.
                    mediaFilesAdapter.notifyItemChanged(
                        adapterPos, AudioItemVR.LocalImageItemVRPayload.AudioPlayed(audioData)
                    )
                }

                else -> {}
            }
        }
    }

    override fun setData(t: ChatMediaInputFieldData?) {
        // A null value is ignored, so the view keeps its previous data rather than clearing
        // itself.
        if (t == null) return
        data = t
        // A null inputTitle passes null text data to the title view.
        titleView.setTextData(t.inputTitle?.let {
            ZTextData.create(24, it, defaultTextColor = R.color.sushi_grey_500)
        })
        setAttachmentMethodView(t.attachmentMethods)
        changeAttachedFiles()
        setErrorText()
    }

    fun setInteraction(chatMediaInputFieldInteraction: ChatMediaInputFieldInteraction) {
        interaction = chatMediaInputFieldInteraction
    }

    /**
     * A null or empty file list collapses the list. Otherwise the list is diffed and then scrolled
     * to its last item, so with three files it scrolls to position 2.
     */
    fun changeAttachedFiles() {
        val mediaFiles = data?.mediaFiles?.let {
            if (it.isEmpty()) null else it
        }
        if (data == null || mediaFiles == null) {
            collapseMediaFiles()
        } else {
            mediaFilesAdapter.performDiffUtil(mediaFiles)
            mediaFilesRecyclerView.scrollToPosition(mediaFilesAdapter.itemCount - 1)
            expandMediaFiles()
        }
    }

    fun setErrorText() {
        errorTextView.setTextData(
            ZTextData.create(21, data?.errorText, defaultTextColor = R.color.sushi_red_500)
        )
    }

    fun expandMediaFiles() {
        // Returning early when the list is already visible stops the expand animation from
        // restarting on every data update.
        if (mediaFilesRecyclerView.visibility == View.VISIBLE) return
        mediaFilesRecyclerView.expand { pixelsToExpandDuration(it) }
    }

    fun collapseMediaFiles() {
        // Likewise, a list that is already gone is not collapsed again.
        if (mediaFilesRecyclerView.visibility == View.GONE) return
        mediaFilesRecyclerView.collapse { pixelsToCollapseDuration(it) }
    }

    private fun pixelsToExpandDuration(px: Int): Long {
        // The duration is the height in dp times two, and the fraction is dropped by toLong. For
        // example, 240 px at density 3.0 gives 80 dp and a value of 160.
        val dp = px / mediaFilesRecyclerView.resources.displayMetrics.density
        return dp.toLong() * 2
    }

    private fun pixelsToCollapseDuration(px: Int): Long {
        // The collapse duration uses the same formula as the expand duration, so both directions
        // take equally long for the same height.
        val dp = px / mediaFilesRecyclerView.resources.displayMetrics.density
        return dp.toLong() * 2
    }
}
