/*
 * Routes a chat attachment tap to an audio sheet, camera, gallery picker or file picker, and turns
 * the returned activity results into path lists for the owning Interaction. onAttachmentClicked
 * checks the remaining upload quota from getAttachmentData before anything is launched. Each
 * result callback then reports either onFilesPicked or onCancelled. The caller owns the
 * ActivityResultLaunchers and must send each launcher's result to the matching on…Result method.
 * One ChatMediaChooser with a no-op callback serves every launch.
 */
package com.zomato.chatsdk.chatsdk

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.FragmentManager
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.AttachmentActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputAttachmentData
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.utils.helpers.filterFilesBySize

class ChatAttachmentHandler(private val interaction: Interaction) {
    /**
     * Implemented by the owner. When getAttachmentData returns null, the SDK-wide settings supply
     * the limits and the remaining count falls to 0.
     */
    interface Interaction {
        fun onFilesPicked(paths: List<String>)
        fun getAttachmentData(): ChatInputAttachmentData?
        fun onCancelled()
    }

    /**
     * Built with EmptyCallback, so permission denials raised by the chooser get no reaction here.
     */
    val attachmentLauncher = ChatMediaChooser(EmptyCallback())

    /**
     * Any result code other than RESULT_OK, including the user backing out, is reported as a
     * cancel. An OK result without the "image_paths" extra becomes an empty list, which is still
     * logged and passed to onFilesPicked.
     */
    fun onCameraResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val paths = result.data?.getStringArrayListExtra("image_paths") ?: arrayListOf()
            if (paths.size == 0) ZChatSDKLogger.trackJumboLogs("PICTURE_NOT_TAKEN")
            ZChatSDKLogger.trackJumboLogs("FORM_ATTACHMENT_FILES_SELECTED", sdkOuterProps = paths.size.toString())
            interaction.onFilesPicked(paths)
        } else {
            interaction.onCancelled()
        }
    }

    /**
     * Reads "selected_media_string_list", the same key PhotoPickerLauncher uses for its
     * preselection extra.
     */
    fun onGalleryResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val paths = result.data?.getStringArrayListExtra("selected_media_string_list") ?: arrayListOf()
            if (paths.size == 0) ZChatSDKLogger.trackJumboLogs("PICTURE_NOT_SELECTED")
            ZChatSDKLogger.trackJumboLogs("FORM_ATTACHMENT_FILES_SELECTED", sdkOuterProps = paths.size.toString())
            interaction.onFilesPicked(paths)
        } else {
            interaction.onCancelled()
        }
    }

    fun onAttachmentClicked(
        activity: androidx.fragment.app.FragmentActivity,
        content: AttachmentActionContent?,
        selectMediaLauncher: ActivityResultLauncher<Intent>,
        filePickerLauncher: ActivityResultLauncher<Intent>,
        cameraLauncher: ActivityResultLauncher<Intent>,
        fragmentManager: FragmentManager
    ) {
        ZChatSDKLogger.trackJumboLogs("FORM_ATTACHMENT_CLICKED", sdkOuterProps = content?.uploadMethod)
        val data = interaction.getAttachmentData()
        val maxCount = data?.maxUploadCount ?: ChatSdkSettings.imageVideoMaxSelectable
        // With no attachment data the remaining count is 0, so the limit toast below is shown and
        // nothing opens.
        val remaining = data?.getRemainingSelectableCount(maxCount) ?: 0

        if (remaining == 0) {
            // Server text takes priority and maxCount fills its placeholder, so "Max %d files"
            // with 5 becomes "Max 5 files". Otherwise the string resource is read from the held
            // context, or from the app context, and an empty string is used if neither exists.
            val text = data?.maxUploadCountBreachedText?.format(maxCount)
                ?: (ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext)?.resources?.getString(
                    R.string.limit_exceeded,
                    maxCount
                ).orEmpty()
            activity.showToast(text)
            return
        }

        // A null or unrecognised upload method does nothing and reports nothing.
        when (content?.uploadMethod) {
            "mic" -> {
                attachmentLauncher.showAudioBottomSheet(
                    data?.audioConfig?.bottomSheetData,
                    activity,
                    fragmentManager
                )
            }

            "camera" -> {
                // Camera receives both the total cap and the remaining slots, while the gallery
                // below receives only the remaining count.
                val chooseType = NavigationHelper.resolveChooseType(content.allowedMediaTypes)
                val minDuration = data?.videoConfig?.minDuration ?: ChatSdkSettings.minVideoDuration
                val maxDuration = data?.videoConfig?.maxDuration ?: ChatSdkSettings.maxVideoDuration
                attachmentLauncher.openMediaChooser(
                    activity,
                    cameraLauncher,
                    maxCount,
                    remaining,
                    chooseType,
                    maxDuration,
                    minDuration
                )
            }

            "gallery" -> {
                val chooseType = NavigationHelper.resolveChooseType(content.allowedMediaTypes)
                val minDuration = data?.videoConfig?.minDuration ?: ChatSdkSettings.minVideoDuration
                val maxDuration = data?.videoConfig?.maxDuration ?: ChatSdkSettings.maxVideoDuration
                // The gallery is opened with the camera shown inside it, and its limit is the
                // remaining count rather than maxCount.
                PhotoPickerLauncher.launchPhotoPicker(
                    attachmentLauncher = attachmentLauncher,
                    selectMediaLauncher = selectMediaLauncher,
                    maximumLimit = remaining,
                    mediaType = chooseType,
                    maxVideoDuration = maxDuration,
                    minVideoDuration = minDuration,
                    showCamInGallery = true,
                    activity = activity
                )
            }

            "file" -> {
                // Without allowed types, the picker is limited to images.
                val types = content.allowedMediaTypes ?: listOf("image/*")
                attachmentLauncher.launchFilePicker(filePickerLauncher, types)
            }
        }
    }

    /**
     * Handles the file-picker result, applying the duration and size filter and the quota cap
     * before reporting.
     */
    fun onFilesSelected(activity: androidx.fragment.app.FragmentActivity, result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) {
            interaction.onCancelled()
            return
        }

        // An OK result with nothing picked returns silently, so neither onFilesPicked nor
        // onCancelled is called.
        val paths = attachmentLauncher.getPickedFileUris(result.data).takeIf { it.isNotEmpty() } ?: return

        val data = interaction.getAttachmentData()
        val minDur = data?.videoConfig?.minDuration ?: ChatSdkSettings.minVideoDuration
        val maxDur = data?.videoConfig?.maxDuration ?: ChatSdkSettings.maxVideoDuration
        val maxSize = data?.fileConfig?.maxFileSizeBytes ?: ChatSdkSettings.maxAttachmentSizeBytes

        // Filtering runs before the quota check, so rejected files do not count against the
        // remaining slots.
        val filtered = activity.filterFilesBySize(paths, minDur, maxDur, maxSize)
        val maxCount = data?.maxUploadCount ?: ChatSdkSettings.imageVideoMaxSelectable
        val remaining = data?.getRemainingSelectableCount(maxCount) ?: 0

        // For example, with remaining = 2 and three filtered files, the toast shows and then
        // take(2) keeps the first two. With remaining = 0, every file is dropped and an empty list
        // is reported.
        if (filtered.size > remaining) {
            val text = data?.maxUploadCountBreachedText?.format(maxCount)
                ?: (ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext)?.resources?.getString(
                    R.string.limit_exceeded,
                    maxCount
                ).orEmpty()
            activity.showToast(text)
        }

        // Files beyond the remaining quota are dropped
        val final = filtered.take(remaining)
        ZChatSDKLogger.trackJumboLogs("FORM_ATTACHMENT_FILES_SELECTED", sdkOuterProps = final.size.toString())
        interaction.onFilesPicked(final)
    }
}
