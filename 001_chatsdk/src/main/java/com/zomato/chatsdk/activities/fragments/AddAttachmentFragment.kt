/*
 * Shows an attachment picker over the chat and builds its icons from one of three sources, checked
 * in this order: overridden window configs, a custom reply box config, or per-window disable flags
 * combined with the global SDK settings. The arguments read in onCreate must be in place before
 * onViewCreated builds the list, because every icon check reads them. A tapped icon either
 * forwards a server-defined action or opens the camera or library preview or a file picker.
 * Camera, library and activity results come back through the callbacks, which pop the fragment
 * before passing data to the listener.
 */
package com.zomato.chatsdk.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.result.ActivityResult
import androidx.fragment.app.FragmentActivity
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.activities.fragments.base.ChatMediaChooseType
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatWindowState
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxContent
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.AttachmentConfigHelper
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ImagePreviewLauncher
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.helpers.exitCircularReveal
import com.zomato.chatsdk.chatuikit.helpers.startCircularReveal
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.chatsdk.chatuikit.snippets.AttachmentContainer
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.utils.getResolvedColorToken

class AddAttachmentFragment : BaseChatFragment(), AttachmentContainer.AttachmentContainerInteraction {

    /**
     * Text already typed in the composer. It is handed back with the selected icon and passed into
     * the image preview. It stays empty when the argument is missing.
     */
    var initialInputText: String = ""
    var replyData: ReplyData? = null
    var chatWindowState: ChatWindowState? = null
    var customReplyBoxContent: CustomReplyBoxContent? = null

    /**
     * Receives every outcome of the picker. It is set in onAttach when the host implements the
     * interface. While it is null, picks and results are dropped after the fragment pops.
     */
    var listener: AttachmentListener? = null
    /**
     * The icons actually shown. attachmentIconClicked uses them to find the click action and media
     * config for the tapped type.
     */
    var attachmentIcons: ArrayList<AttachmentIconData>? = null

    var attachmentContainer: AttachmentContainer? = null
    var backgroundArea: FrameLayout? = null

    companion object {
        @JvmField
        var requestCounter = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key keeps the default value. A value of the wrong type becomes null through
        // as? instead of throwing a cast exception.
        arguments?.let {
            initialInputText = it.getString("initial_input_text", initialInputText)
            replyData = it.getSerializable("initial_reply_data") as? ReplyData
            chatWindowState = it.getSerializable("chat_window_state") as? ChatWindowState
            customReplyBoxContent = it.getSerializable("custom_reply_box_content") as? CustomReplyBoxContent
        }
    }

    /**
     * Asks the window to draw system bar backgrounds, but only when the host is
     * ChatSDKMainActivity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as? ChatSDKMainActivity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        return inflater.inflate(R.layout.fragment_add_attachment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? ChatSDKMainActivity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both views are nullable, and later steps use safe calls on them.
        this.attachmentContainer = view.findViewById(R.id.attachment_container)
        backgroundArea = view.findViewById(R.id.background_area)

        // Opens with a circular reveal. The matching exit animation runs in animateOutThen.
        attachmentContainer?.let {
            it.startCircularReveal()
        }

        val backgroundColorToken = ColorToken.COLOR_BACKGROUND_PRIMARY
        getResolvedColorToken(attachmentContainer?.context, backgroundColorToken)

        // A tap outside the sheet dismisses it through onRefresh, which plays the exit animation
        // first.
        backgroundArea?.setOnClickListener {
            onRefresh()
        }

        val iconsList = ArrayList<AttachmentIconData>()
        iconsList.clear()
        // The first source present wins. When overridden configs exist, the custom reply box
        // content and the plain disable flags are ignored.
        if (chatWindowState?.overridenConfigs != null) {
            // && binds tighter than ||, so each check works like this: an override of false always
            // shows the icon, an override of null shows it only when the global settings allow it,
            // and an override of true hides it. Example: disableCameraUpload null with camera
            // types [image] adds CAMERA. Setting it to true drops CAMERA even though types exist.
            if (chatWindowState?.overridenConfigs?.disableCameraUpload == null && ((ChatSdkSettings.cameraConfig.allowedMediaTypes?.isNotEmpty() == true)) || (chatWindowState?.overridenConfigs?.disableCameraUpload == false)) {
                iconsList.add(
                    AttachmentConfigHelper.buildAttachmentIconData(
                        AttachmentIcon.CAMERA,
                        ChatSdkSettings.cameraConfig.allowedMediaTypes
                    )
                )
            }
            if (chatWindowState?.overridenConfigs?.disableLibraryUpload == null && ((ChatSdkSettings.libraryConfig.allowedMediaTypes?.isNotEmpty() == true)) || (chatWindowState?.overridenConfigs?.disableLibraryUpload == false)) {
                iconsList.add(
                    AttachmentConfigHelper.buildAttachmentIconData(
                        AttachmentIcon.LIBRARY,
                        ChatSdkSettings.libraryConfig.allowedMediaTypes
                    )
                )
            }
            if (chatWindowState?.overridenConfigs?.disableAudioMessage == null && ((ChatSdkSettings.audioConfig.isEnabled == true)) || (chatWindowState?.overridenConfigs?.disableAudioMessage == false)) {
                iconsList.add(AttachmentConfigHelper.buildAttachmentIconData(AttachmentIcon.AUDIO, null))
            }
            if (chatWindowState?.overridenConfigs?.disableLocationMessage == null && ((ChatSdkSettings.locationConfig.isEnabled == true)) || (chatWindowState?.overridenConfigs?.disableLocationMessage == false)) {
                iconsList.add(
                    AttachmentConfigHelper.buildAttachmentIconData(
                        AttachmentIcon.LOCATION,
                        null
                    )
                )
            }
            // PDF and DOC both read disableDocUpload, so one override switches both icons.
            if (chatWindowState?.overridenConfigs?.disableDocUpload == null && ((ChatSdkSettings.pdfConfig.isEnabled == true)) || (chatWindowState?.overridenConfigs?.disableDocUpload == false)) {
                iconsList.add(AttachmentConfigHelper.buildAttachmentIconData(AttachmentIcon.PDF, null))
            }
            // When falling back on settings, DOC needs docConfig enabled and a non-empty type
            // list. An override of false adds DOC even when docConfig is null, and the icon then
            // carries null types.
            if (chatWindowState?.overridenConfigs?.disableDocUpload == null && ((ChatSdkSettings.docConfig?.isEnabled == true) && (ChatSdkSettings.docConfig?.allowedMediaTypes?.isNotEmpty() == true)) || (chatWindowState?.overridenConfigs?.disableDocUpload == false)) {
                iconsList.add(
                    AttachmentConfigHelper.buildAttachmentIconData(
                        AttachmentIcon.DOC,
                        ChatSdkSettings.docConfig?.allowedMediaTypes
                    )
                )
            }
        } else if (customReplyBoxContent != null) {
            // Only the custom config is read here. If a sub-config is absent, that icon is not
            // added, whatever the global settings say.
            customReplyBoxContent?.cameraConfig?.let {
                if (it.allowedMediaTypes?.isNotEmpty() == true) {
                    iconsList.add(
                        AttachmentConfigHelper.buildAttachmentIconData(
                            AttachmentIcon.CAMERA,
                            it.allowedMediaTypes
                        )
                    )
                }
            }
            customReplyBoxContent?.libraryConfig?.let {
                if (it.allowedMediaTypes?.isNotEmpty() == true) {
                    iconsList.add(
                        AttachmentConfigHelper.buildAttachmentIconData(
                            AttachmentIcon.LIBRARY,
                            it.allowedMediaTypes
                        )
                    )
                }
            }
            if (customReplyBoxContent?.audioConfig?.isEnabled == true) {
                iconsList.add(AttachmentConfigHelper.buildAttachmentIconData(AttachmentIcon.AUDIO, null))
            }
            if (customReplyBoxContent?.pdfAttachmentConfig?.isEnabled == true) {
                iconsList.add(AttachmentConfigHelper.buildAttachmentIconData(AttachmentIcon.PDF, null))
            }
            customReplyBoxContent?.documentAttachmentConfig?.let {
                // DOC needs both the enabled flag and a non-empty list of allowed types.
                if (it.isEnabled == true && it.allowedMediaTypes?.isNotEmpty() == true) {
                    iconsList.add(
                        AttachmentConfigHelper.buildAttachmentIconData(
                            AttachmentIcon.DOC,
                            it.allowedMediaTypes
                        )
                    )
                }
            }
            if (customReplyBoxContent?.locationConfig?.isEnabled == true) {
                iconsList.add(AttachmentConfigHelper.buildAttachmentIconData(AttachmentIcon.LOCATION, null))
            }
        } else {
            // Build icons list based on enabled items
            if (chatWindowState?.disableCameraUpload != true && (ChatSdkSettings.cameraConfig.allowedMediaTypes?.isNotEmpty() == true)) {
                iconsList.add(
                    AttachmentConfigHelper.buildAttachmentIconData(
                        AttachmentIcon.CAMERA,
                        ChatSdkSettings.cameraConfig.allowedMediaTypes
                    )
                )
            }
            if (chatWindowState?.disableLibraryUpload != true && (ChatSdkSettings.libraryConfig.allowedMediaTypes?.isNotEmpty() == true)) {
                iconsList.add(
                    AttachmentConfigHelper.buildAttachmentIconData(
                        AttachmentIcon.LIBRARY,
                        ChatSdkSettings.libraryConfig.allowedMediaTypes
                    )
                )
            }
            // In this branch a disable flag that is null or false counts as allowed, and only true
            // hides an icon. The global setting must still enable the feature.
            if (chatWindowState?.disableAudioMessage != true && ((ChatSdkSettings.audioConfig.isEnabled == true))) {
                iconsList.add(AttachmentConfigHelper.buildAttachmentIconData(AttachmentIcon.AUDIO, null))
            }
            if (chatWindowState?.disableLocationMessage != true && ((ChatSdkSettings.locationConfig.isEnabled == true))) {
                iconsList.add(
                    AttachmentConfigHelper.buildAttachmentIconData(
                        AttachmentIcon.LOCATION,
                        null
                    )
                )
            }
            if (chatWindowState?.disableDocUpload != true && ((ChatSdkSettings.pdfConfig.isEnabled == true))) {
                iconsList.add(AttachmentConfigHelper.buildAttachmentIconData(AttachmentIcon.PDF, null))
            }
            if (chatWindowState?.disableDocUpload != true && ((ChatSdkSettings.docConfig?.isEnabled == true) && (ChatSdkSettings.docConfig?.allowedMediaTypes?.isNotEmpty() == true))) {
                iconsList.add(
                    AttachmentConfigHelper.buildAttachmentIconData(
                        AttachmentIcon.DOC,
                        ChatSdkSettings.docConfig?.allowedMediaTypes
                    )
                )
            }

        }
        // If no source enables any icon, the fragment closes itself.
        if (iconsList.isEmpty()) {
            ChatMediaUtils.popFragment(this)
        }

        // Stored before the container gets the icons, so a click can always find its icon data.
        this.attachmentIcons = iconsList
        attachmentContainer?.attachIcons(iconsList)
        // Makes this fragment the receiver of icon taps and dismiss requests from the container.
        attachmentContainer?.setInteraction(this)

        attachmentContainer?.setBackgroundColor(getResolvedColorToken(context, backgroundColorToken))
    }

    override fun attachmentIconClicked(icon: AttachmentIcon) {
        // Finds the first shown icon of the tapped type. If none matches, iconData is null and so
        // are the action and the config.
        val iconData = attachmentIcons?.firstOrNull { it.iconType == icon }
        val clickAction = iconData?.icon?.clickAction
        // A server-defined click action replaces the built-in handling. The fragment pops, the
        // action is forwarded as a ChatBaseAction, and the early return means onIconSelected is
        // not called.
        if (clickAction != null) {
            ZChatSDKLogger.trackJumboLogs(
                "CLICKED_ATTACHMENT_TYPE",
                hashMapOf(
                    "var1" to icon.toString(),
                    "source" to "bottomSheetAttachmentIcon"
                )
            )
            ChatMediaUtils.popFragment(this)
            listener?.onActionSelected(ChatBaseAction(clickAction.actionType, clickAction.actionData))
            return
        }
        val configForItem = iconData?.mediaIconsConfig

        ZChatSDKLogger.trackJumboLogs(
            "CLICKED_ATTACHMENT_TYPE",
            hashMapOf(
                "var1" to icon.toString(),
                "source" to "bottomSheetAttachmentIcon"
            )
        )

        when (icon) {
            // The icon's allowed media types decide the chooser mode. Picked images arrive in
            // onCameraImagesSelected.
            AttachmentIcon.CAMERA -> {
                takePhotoVideo(
                    allowedTypes = ChatMediaUtils.resolveChooseType(configForItem?.allowedMediaTypes)
                )
            }
            AttachmentIcon.LIBRARY -> {
                choosePhotoVideo(
                    allowedTypes = ChatMediaUtils.resolveChooseType(configForItem?.allowedMediaTypes)
                )
            }

            AttachmentIcon.PDF -> {
                selectMediaUsingDocPicker(listOf("application/pdf"))
            }

            // The file picker opens only for a non-empty list of allowed types. With an empty
            // list, nothing opens, but onIconSelected still fires below.
            AttachmentIcon.DOC -> {
                val allowed = configForItem?.allowedMediaTypes
                if (!allowed.isNullOrEmpty()) selectMediaUsingDocPicker(allowed)
            }

            else -> ChatMediaUtils.popFragment(this)
        }
        // Runs for every icon without a click action, after any picker has been opened. The
        // listener gets the choice together with the draft text and the reply context.
        listener?.onIconSelected(icon, initialInputText, replyData)
    }

    /**
     * Always pops first. The preview opens only when at least one camera image was returned, so an
     * empty selection just closes the picker.
     */
    override fun onCameraImagesSelected(imagesUris: ArrayList<String>, isFollowup: Int?, shouldShowSendIcon: Boolean, allowedMediaTypes : ChatMediaChooseType) {
        ChatMediaUtils.popFragment(this)
        if (imagesUris.isNotEmpty()) {
            listener?.let { ImagePreviewLauncher.ImagePreviewDefaults.openImagePreviewWithDefaults(
                it,
                ImagePreviewFragment.ImageSource.CAMERA,
                imagesUris,
                initialInputText,
                replyData,
                isFollowup,
                allowedMediaTypes,
            )}
        }
    }

    /**
     * Same flow as the camera callback, but the preview is tagged with the library as its source.
     */
    override fun onGalleryImagesSelected(imagesUris: ArrayList<String>, isFollowup: Int?, shouldShowSendIcon: Boolean, allowedMediaTypes : ChatMediaChooseType) {
        ChatMediaUtils.popFragment(this)
        if (imagesUris.isNotEmpty()) {
            listener?.let {
                ImagePreviewLauncher.ImagePreviewDefaults.openImagePreviewWithDefaults(
                    it,
                    ImagePreviewFragment.ImageSource.LIBRARY,
                    imagesUris,
                    initialInputText,
                    replyData,
                    isFollowup,
                    allowedMediaTypes,
                )
            }
        }
    }

    override fun onPickerDismissed() {
        ChatMediaUtils.popFragment(this)
    }

    /**
     * Closes the picker and then forwards the host activity and the result unchanged to the
     * listener.
     */
    override fun onMediaPickerResult(activity: FragmentActivity, result: ActivityResult) {
        ChatMediaUtils.popFragment(this)
        listener?.onActivityResult2(activity, result)
    }

    /**
     * Extends ImagePreviewLauncher, so the same object can be passed as the listener to
     * ImagePreviewDefaults.launch.
     */
    interface AttachmentListener : ImagePreviewLauncher {
        fun onIconSelected(item: AttachmentIcon, initialInputText: String, replyData: ReplyData?)
        fun onActivityResult2(activity: FragmentActivity, activityResult: ActivityResult)
        fun onActionSelected(clickAction: ChatBaseAction)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface leaves listener as it was, so a caller can
        // also assign it directly.
        if (context is AttachmentListener) {
            listener = context
        }
    }

    /**
     * Runs block when the exit reveal ends. The reveal is centred at the container's left edge, at
     * half its bottom coordinate. With no container, block runs at once.
     */
    fun animateOutThen(block: () -> Unit) {
        attachmentContainer?.let { container ->
            container.exitCircularReveal(0, container.bottom / 2) { block() }
        } ?: block()
    }

    fun onRefresh() {
        animateOutThen {
            // Hides the container after the exit animation and then pops the fragment.
            attachmentContainer?.visibility = View.GONE
            ChatMediaUtils.popFragment(this)
        }
    }

}
