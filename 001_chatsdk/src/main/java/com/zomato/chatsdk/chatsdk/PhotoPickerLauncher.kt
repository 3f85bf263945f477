/*
 * Builds the photo-picker Intent for V2SelectMediaActivity and sends it through the caller's
 * launcher. Selection limits, colours, media type and video duration bounds travel as extras. The
 * Intent is created from ChatSdk.applicationContext, so nothing launches when that is null. The
 * activity argument only supplies colours. Results arrive at whatever callback selectMediaLauncher
 * was registered with, such as ChatAttachmentHandler.onGalleryResult.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.zomato.android.zmediakit.mediapicker.view.V2SelectMediaActivity
import com.zomato.android.zmediakit.photos.photos.model.SelectMediaSource
import com.zomato.chatsdk.activities.fragments.base.ChatMediaChooseType
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.init.ChatSdk

object PhotoPickerLauncher {
    /**
     * minimumLimit defaults to 1. mediaArrayLIst goes out under "selected_media_string_list", the
     * key the gallery result is read from.
     */
    fun launchPhotoPicker(
        attachmentLauncher: ChatMediaChooser,
        selectMediaLauncher: ActivityResultLauncher<Intent>,
        minimumLimit: Int = 1,
        maximumLimit: Int,
        mediaArrayLIst: ArrayList<String?>? = null,
        mediaType: ChatMediaChooseType,
        maxVideoDuration: Long,
        minVideoDuration: Long,
        showCamInGallery: Boolean = false,
        shouldShowDefaultToast: Boolean = false,
        activity: Context?
    ) {
        ChatSdk.applicationContext?.let { context ->
            val source = SelectMediaSource.CHAT
            val intent = V2SelectMediaActivity.getPhotoPickIntent(context, source)

            intent.putExtra("should_show_camera_in_gallery", showCamInGallery)
            intent.putExtra("source", source)
            intent.putExtra("SHOW_PREVIEW", true)
            intent.putExtra("selected_media_string_list", mediaArrayLIst)

            intent.putExtra("maximum_media_select_limit", maximumLimit)
            intent.putExtra("minimum_media_select_limit", minimumLimit)

            // When activity is null, both album colour extras are put as null.
            intent.putExtra(
                "albumNameColor",
                if (activity != null) ChatUiKit.getColor(
                    activity,
                    ChatSdkSettings.colorConfig?.photoPicker?.selectedAlbumTitleColor
                ) else null
            )

            intent.putExtra(
                "albumTickColor",
                if (activity != null) ChatUiKit.getColor(
                    activity,
                    ChatSdkSettings.colorConfig?.photoPicker?.selectionColor
                ) else null
            )
            intent.putExtra("primaryColor", ChatUiKit.getAccentColor(activity))
            // Any type other than PHOTOS or VIDEOS, such as a combined choice, maps to the mixed
            // image-and-video mode.
            intent.putExtra(
                "media_type",
                when (mediaType) {
                    ChatMediaChooseType.PHOTOS -> "media_type_image"
                    ChatMediaChooseType.VIDEOS -> "media_type_video"
                    else -> "media_type_image_and_video"
                }
            )
            // Converts milliseconds to whole seconds with truncation, so 15500 ms becomes 15.
            intent.putExtra("max_video_seconds_allowed", (maxVideoDuration / 1000.0).toInt())
            intent.putExtra("min_video_seconds_allowed", (minVideoDuration / 1000.0).toInt())
            intent.putExtra("should_show_default_toast", shouldShowDefaultToast)

            // The gallery-only page action is forced only when the in-gallery camera is hidden.
            if (!showCamInGallery)
                intent.putExtra("media_page_action", "pick_from_gallery")

            selectMediaLauncher.launch(intent)
        }
    }
}
