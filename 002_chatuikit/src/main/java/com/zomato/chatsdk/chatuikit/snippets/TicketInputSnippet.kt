/*
 * Drives the ticket reply box. Attachment-icon clicks, send clicks and media-preview events go to
 * the host only when its interaction implements TicketInputSnippetInteraction. The media list set
 * through setMediaPreviews is shared state. It decides whether the send button is enabled and
 * supplies the gallery URIs passed on attachment clicks. The reply button reveals the text area
 * and attachment bar, and resetSnippet collapses them again after a send when
 * replyButtonVisibleAfterSend is true.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.UploadSource
import com.zomato.chatsdk.chatuikit.data.colorData.MessageInputSnippetColors
import com.zomato.chatsdk.chatuikit.helpers.ChatMediaPreviewInteraction
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.ChatMediaInputField
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.chatsdk.chatuikit.molecules.data.ChatMediaInputFieldData
import com.zomato.chatsdk.chatuikit.molecules.data.MediaIconsConfig
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.chatsdk.chatuikit.data.ReplyData

class TicketInputSnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : BaseMessageInputSnippet(ctx, attrs, defStyleAttr, defStyleRes) {

    private val replyButton: ZButton? = findViewById(R.id.reply_button)
    private val attachmentView: ChatInputAttachmentView? = findViewById(R.id.chat_input_attachment_view)
    private val mediaPreviewField: ChatMediaInputField? = findViewById(R.id.preview_layout)
    /**
     * Last list passed to setMediaPreviews, null until then; enableRightButton treats null and
     * empty alike.
     */
    private var mediaItems: ArrayList<LocalMediaItemData>? = null
    /**
     * Defaults to true, so every resetSnippet, including the one after a send, returns to the
     * reply-button state unless the host turns it off.
     */
    private var replyButtonVisibleAfterSend: Boolean = true

    init {
        attachmentView?.setChatInputAttachmentViewInteraction(
            object : ChatInputAttachmentView.ChatInputAttachmentInteraction {
                override fun onAttachmentIconClicked(
                    icon: AttachmentIcon,
                    mediaConfigs: MediaIconsConfig?
                ) {
                    (interaction as? TicketInputSnippetInteraction)?.onAttachmentIconClicked(
                        icon = icon,
                        initialInputText = inputTextField?.text.toString(),
                        initialReplyData = replyData,
                        selectedMediaList = mediaItems?.filter { it.uploadSource == UploadSource.GALLERY }
                            ?.map { it.uri },
                        mediaConfigs = mediaConfigs
                    )
                }

                override fun onRightButtonClicked() {
                    (interaction as? TicketInputSnippetInteraction)?.messageSnippetRightIconClicked(
                        text = inputTextField?.text?.toString()?.trim() ?: "",
                        replyData = replyData,
                        type = ChatInputSnippet.RightIconTypes.SEND_ICON
                    )
                    // Disabled first so a second tap cannot resend while the reset runs.
                    enableRightButton(false)
                    resetSnippet()
                }
            })

        mediaPreviewField?.setInteraction(object : ChatMediaInputField.ChatMediaInputFieldInteraction {
            override fun removeSelectedFile(inputId: String, fileId: String) {
                (interaction as? TicketInputSnippetInteraction)?.onMediaPreviewItemRemoved(
                    fileId = fileId
                )
            }

            override fun onMediaItemSelected(baseLocalMediaData: BaseLocalMediaData) {
                (interaction as? TicketInputSnippetInteraction)?.onMediaPreviewClicked(
                    view = this@TicketInputSnippet,
                    localMediaItemData = baseLocalMediaData as LocalMediaItemData
                )
            }

            override fun onFileRetryButtonClicked(
                inputId: String,
                localMediaData: BaseLocalMediaData
            ) {
                // No action
            }

            override fun handleAction(inputId: String, action: Any?) {
                // no action
            }
        })

        replyButton?.let {
            // The accent background is applied once here; setColorConfig does not recolor the
            // reply button.
            it.setBackgroundColor(ChatUiKit.getAccentColor(it.context))
            it.setOnClickListener { this.onReplyButtonClick() }
        }
    }

    init {
        // Runs after the first init block, so the attachment view already has its interaction when
        // colors and button state are applied.
        setColorConfig(messageInputBoxColors)
        enableRightButton()
    }

    private fun onReplyButtonClick() {
        toggleInputVisibility(true)
    }

    /**
     * A null list changes nothing. An empty list is stored and re-enables checks, but the preview
     * field is only shown, never hidden, here.
     */
    fun setMediaPreviews(localMediaItems: List<LocalMediaItemData>?) {
        localMediaItems?.apply {
            if (isNotEmpty()) {
                mediaPreviewField?.visibility = VISIBLE
            }
            // An ArrayList argument is kept as the same instance rather than copied, so the
            // caller's later changes to it are seen by enableRightButton.
            mediaItems = (this as? ArrayList<LocalMediaItemData>) ?: ArrayList(this)
            mediaPreviewField?.setData(
                ChatMediaInputFieldData(
                    id = "",
                    inputTitle = null,
                    attachmentMethods = arrayListOf(),
                    mediaFiles = mediaItems?.map {
                        // Each item is rebuilt with the third argument forced to false and the
                        // other listed fields carried over.
                        LocalMediaItemData(
                            it.fileId,
                            it.uri,
                            false,
                            duration = it.duration,
                            fileName = it.fileName,
                            uploadStatus = it.uploadStatus,
                            mediaType = it.mediaType,
                            fileIcon = it.fileIcon,
                            uploadSource = it.uploadSource,
                            shouldShowCrossOverlay = it.shouldShowCrossOverlay,
                            selectedImageBorderColor = it.selectedImageBorderColor
                        )
                    }
                ))
            // Recomputed because media presence alone can enable sending.
            enableRightButton()
        }
    }

    /**
     * The text area and attachment bar follow isVisible, while the reply button always takes the
     * opposite state.
     */
    fun toggleInputVisibility(isVisible: Boolean) {
        inputTextArea?.visibility =
            if (isVisible) {
                VISIBLE
            } else {
                GONE
            }
        attachmentView?.visibility =
            if (isVisible) {
                VISIBLE
            } else {
                GONE
            }
        // This parses as (visibility == VISIBLE) == isVisible, true only when the button is about
        // to flip. For example, a VISIBLE button with isVisible true will become GONE, so the GONE
        // event is tracked, and repeated calls with the same value track nothing.
        if (replyButton != null && replyButton.visibility == VISIBLE == isVisible) {
            val event =
                if (replyButton.visibility == VISIBLE) {
                    TICKETING_REPLY_BUTTON_GONE
                } else {
                    TICKETING_REPLY_BUTTON_VISIBLE
                }
            ChatUiKit.trackJumboEvent(event)
        }
        replyButton?.visibility =
            if (isVisible) {
                GONE
            } else {
                VISIBLE
            }

        // The reply button is visible exactly when the input is collapsed, so the keyboard is
        // dismissed then.
        if (replyButton?.visibility == VISIBLE) {
            hideKeyboard(context)
        }

        // Participant switching is shown only while the input is open, and the hint is reapplied
        // either way.
        if (isVisible) {
            setSwitchParticipantData(participantsData)
        } else {
            removeSwitchParticipantData()
        }
        setInputHintText(inputHint)
    }

    override fun enableRightButton(isEnabled: Boolean, forceChange: Boolean): Boolean {
        // With mandatory media, only media counts and text is ignored. Otherwise, if the base
        // check refuses, shouldEnableRightButton decides. If the base check allows, the button is
        // enabled when media or text exists, so no media with empty text gives false.
        val enableButton =
            if (mandatoryMediaInput == true) {
                !mediaItems.isNullOrEmpty()
            } else if (!super.enableRightButton(isEnabled, forceChange)) {
                shouldEnableRightButton
            } else {
                !(mediaItems.isNullOrEmpty() && isInputTextEmpty())
            }
        attachmentView?.setRightButtonEnabled(
            isEnabled = enableButton,
            disabledButtonToastMessage = if (mandatoryMediaInput == true && mediaItems.isNullOrEmpty()) {
                ChatUiKit.getString(R.string.chat_sdk_media_mandatory)
            } else {
                null
            }
        )
        return enableButton
    }

    override fun getLayoutId(): Int = R.layout.layout_ticket_input_snippet

    override fun setColorConfig(messageInputBoxColors: MessageInputSnippetColors?) {
        super.setColorConfig(messageInputBoxColors)
        // Only the right icon color reaches the attachment view, and the button state is
        // recomputed because color setup may change its look.
        attachmentView?.setMessageInputSnippetColor(messageInputBoxColors?.rightIconColor)
        enableRightButton()
    }

    fun setAllowedAttachmentIcons(attachmentIconsList: List<AttachmentIconData>) {
        attachmentView?.setData(attachmentIconsList)
    }

    fun setReplyButtonVisibilityConfig(showReplyButtonAfterSentMessage: Boolean) {
        replyButtonVisibleAfterSend = showReplyButtonAfterSentMessage
    }

    override fun resetSnippet() {
        // The base reset runs first, and the collapse happens afterwards only if the host kept the
        // default.
        super.resetSnippet()
        if (replyButtonVisibleAfterSend) {
            toggleInputVisibility(false)
        }
    }

    /**
     * The input grows between 3 and 8 lines.
     */
    override fun getMaxLinesForInputSnippet(): Int = 8

    override fun getMinLinesForInputSnippet(): Int = 3

    interface TicketInputSnippetInteraction :
        BaseMessageInputInteraction,
        ChatMediaPreviewInteraction {
        /**
         * The initial text and reply data let the handler restore the draft; the selected media
         * are gallery URIs only.
         */
        fun onAttachmentIconClicked(
            icon: AttachmentIcon,
            initialInputText: String,
            initialReplyData: ReplyData?,
            selectedMediaList: List<String>? = null,
            mediaConfigs: MediaIconsConfig? = null
        )

        override fun onMediaPreviewClicked(view: View?, localMediaItemData: LocalMediaItemData)

        override fun onMediaPreviewItemRemoved(fileId: String)
    }

    companion object {
        /**
         * Event names passed to ChatUiKit.trackJumboEvent when the reply button actually changes
         * visibility.
         */
        const val TICKETING_REPLY_BUTTON_VISIBLE = "ticketing_reply_button_visible"
        const val TICKETING_REPLY_BUTTON_GONE = "ticketing_reply_button_gone"
    }
}
