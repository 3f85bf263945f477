/*
 * Builds the display data for chat attachment options and for the audio recording bottom sheet,
 * reading ChatSdkSettings at call time and falling back to built-in defaults wherever a setting is
 * null. buildAttachmentIconData picks one of two fallback icon sets depending on whether the chat
 * window's input snippet type is ticketing. buildAudioBottomSheetFragmentData takes each text from
 * the audio config or, failing that, from string resources. Those resources are resolved through
 * ContextHolder's context first and ChatSdk.applicationContext second. Settings must be populated
 * before either method is called for custom values to appear, since nothing is cached between
 * calls.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.AudioInputBottomSheetChatSDKFragment
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.chatsdk.chatuikit.molecules.data.InputSnippetType
import com.zomato.chatsdk.chatuikit.molecules.data.MediaIconsConfig
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData

object AttachmentConfigHelper {

    /**
     * Returns the icon, label and optional media configuration for one attachment kind. An icon
     * set in the matching ChatSdkSettings config always wins over the fallback.
     */
    @JvmStatic
    @JvmOverloads
    fun buildAttachmentIconData(
        attachmentIcon: AttachmentIcon,
        mediaConfig: List<String>? = null
    ): AttachmentIconData {
        // A null chatWindowConfig or a null snippet type makes this false, so the chat fallback
        // icons are used.
        val isInputInSnippet = ChatSdkSettings.chatWindowConfig?.inputSnippetType ==
            InputSnippetType.TICKETING.type
        // Only chooses between the two fallback icon codes below. It has no effect when a config
        // icon is present.
        val iconColor =
            if (isInputInSnippet) InputSnippetType.TICKETING else InputSnippetType.CHAT

        // The `when` covers every AttachmentIcon value, so each kind must have a branch here.
        val attachmentData = when (attachmentIcon) {
            // Camera, library and doc wrap mediaConfig in MediaIconsConfig, even when it is null.
            // Audio, contact, location and pdf get no media configuration.
            AttachmentIcon.CAMERA -> AttachmentIconData(
                AttachmentIcon.CAMERA,
                ChatSdkSettings.cameraConfig.icon
                    ?: if (iconColor == InputSnippetType.CHAT) IconData("E94D")
                    else IconData("E94E"),
                ChatSdkSettings.cameraConfig.icon_name,
                MediaIconsConfig(mediaConfig)
            )
            AttachmentIcon.LIBRARY -> AttachmentIconData(
                AttachmentIcon.LIBRARY,
                ChatSdkSettings.libraryConfig.icon
                    ?: if (iconColor == InputSnippetType.CHAT) IconData("E867")
                    else IconData("EC7A"),
                ChatSdkSettings.libraryConfig.icon_name,
                MediaIconsConfig(mediaConfig)
            )
            AttachmentIcon.AUDIO -> AttachmentIconData(
                AttachmentIcon.AUDIO,
                ChatSdkSettings.audioConfig.icon
                    ?: if (iconColor == InputSnippetType.CHAT) IconData("E967")
                    else IconData("EC7E"),
                ChatSdkSettings.audioConfig.icon_name
            )
            AttachmentIcon.CONTACT -> AttachmentIconData(
                AttachmentIcon.CONTACT,
                ChatSdkSettings.contactConfig.icon
                    ?: if (iconColor == InputSnippetType.CHAT) IconData("EC87")
                    else IconData("EC87"),
                ChatSdkSettings.contactConfig.icon_name
            )
            AttachmentIcon.LOCATION -> AttachmentIconData(
                AttachmentIcon.LOCATION,
                ChatSdkSettings.locationConfig.icon
                    ?: if (iconColor == InputSnippetType.CHAT) IconData("E92B")
                    else IconData("EA94"),
                ChatSdkSettings.locationConfig.icon_name
            )
            // The pdf config exposes its label as iconName, unlike the other configs' icon_name.
            AttachmentIcon.PDF -> AttachmentIconData(
                AttachmentIcon.PDF,
                ChatSdkSettings.pdfConfig.icon
                    ?: if (iconColor == InputSnippetType.CHAT) IconData("EA06")
                    else IconData("EA06"),
                ChatSdkSettings.pdfConfig.iconName
            )
            AttachmentIcon.DOC -> AttachmentIconData(
                AttachmentIcon.DOC,
                ChatSdkSettings.docConfig.icon
                    ?: if (iconColor == InputSnippetType.CHAT) IconData("E9BC")
                    else IconData("E8CC"),
                ChatSdkSettings.docConfig.icon_name,
                MediaIconsConfig(mediaConfig)
            )
        }
        return attachmentData
    }

    /**
     * Assembles the audio bottom sheet data field by field. Each configured value from
     * audioConfig.bottomSheetData overrides its resource-based fallback, so a null bottomSheetData
     * yields all resource texts and accent colours.
     */
    @JvmStatic
    fun buildAudioBottomSheetFragmentData(): AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentData {
        // Each text falls back to an empty string when neither context is available. For example,
        // with both contexts null, the title becomes TextData("").
        return AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentData(
            titleData = ChatSdkSettings.audioConfig.bottomSheetData?.audioAttachmentTitle
                ?: TextData((ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext)?.resources?.getString(R.string.chat_sdk_audio_fragment_title) ?: "" ),
            shouldEnableOneTapRecord = ChatSdkSettings.audioConfig.shouldEnableOneTapRecord ?: false,
            subtitleData = ChatSdkSettings.audioConfig.bottomSheetData?.audioAttachmentSubtitle1
                ?: TextData((ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext)?.resources?.getString(R.string.chat_sdk_audio_fragment_subtitle) ?: ""),
            exampleTextData = ChatSdkSettings.audioConfig.bottomSheetData?.audioAttachmentSubtitle2
                ?: TextData((ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext)?.resources?.getString(R.string.chat_sdk_audio_fragment_example) ?: ""),
            buttonData = ChatSdkSettings.audioConfig.bottomSheetData?.audioAttachmentSubmitButton
                ?: ButtonData().apply {
                    // This block runs only on the freshly created fallback ButtonData. A
                    // configured submit button keeps its own text, type, size and colour.
                    text = (ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext)?.resources?.getString(R.string.chat_sdk_audio_fragment_button) ?: ""
                    // Sets "solid" only if the new ButtonData has no type of its own.
                    type = if (type == null) "solid" else type
                    size = if (size == null) "large" else size
                    // The fallback button uses the UI kit accent colour, matching the record
                    // container's default background below.
                    bgColor = bgColor ?: ChatUiKit.getAccentColorData()
                },
            recordContainerColorConfig = AudioInputBottomSheetChatSDKFragment.RecordContainerColorConfig(
                bgColor = ChatSdkSettings.audioConfig.bottomSheetData?.recordContainerConfigs?.bgColor ?: ChatUiKit.getAccentColorData(),
                textColor = ChatSdkSettings.audioConfig.bottomSheetData?.recordContainerConfigs?.textColor,
                iconsColor = ChatSdkSettings.audioConfig.bottomSheetData?.recordContainerConfigs?.iconsColor
            )
        )
    }
}
