/*
 * Base of the chat fragments that let the user pick media: it owns the camera, gallery and
 * document launchers and one ChatMediaChooser, opens the pickers with the requested limits, types
 * and video durations, and hands every outcome to the subclass: camera and gallery picks with the
 * quick reply pill id, caption flag and media type of the request, document picks as the raw
 * activity result, and a dismissal when nothing was picked or a permission was refused. Media
 * permission results that reach the fragment are replayed through the chooser.
 */
package com.zomato.chatsdk.chatsdk

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.zomato.chatsdk.activities.fragments.base.ChatMediaChooseType

abstract class BaseChatFragment : ChatBaseFragment(), ChatMediaChooser.ChatMediaInteraction {

    /**
     * One chooser serves every camera request, so a permission grant replays the last request's
     * limits and types.
     */
    val mediaChooser = ChatMediaChooser(this)

    /**
     * What the open camera or gallery request was made with, handed back with its result.
     */
    private var requestPillId: Int? = null
    private var requestCaptionAllowed = true
    private var requestMediaType = ChatMediaChooseType.PHOTOS
    private var requestExcludeGifs = false

    /**
     * Launchers are registered as property initializers because the Activity Result API requires
     * registration before the fragment is created.
     */
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onPickerResult(it, "image_paths", true)
    }

    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onPickerResult(it, "selected_media_string_list", false)
    }

    private val filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        activity?.let { onMediaPickerResult(it, result) }
    }

    /**
     * Photos or videos taken with the camera. pillId and isCaptionAllowed are those of the
     * request.
     */
    abstract fun onCameraImagesSelected(imagesUris: ArrayList<String>, pillId: Int?, isCaptionAllowed: Boolean, allowedMediaTypes: ChatMediaChooseType)

    abstract fun onGalleryImagesSelected(imagesUris: ArrayList<String>, pillId: Int?, isCaptionAllowed: Boolean, allowedMediaTypes: ChatMediaChooseType)

    /**
     * The camera or gallery closed without a pick, or the permission flow ended without one.
     */
    abstract fun onPickerDismissed()

    /**
     * The document picker's result, whatever its result code.
     */
    abstract fun onMediaPickerResult(activity: FragmentActivity, result: ActivityResult)

    /**
     * Opens the camera. Without a permission the chooser asks for it first and opens the camera
     * once it is granted.
     */
    fun takePhotoVideo(
        count: Int = ChatSdkSettings.imageVideoMaxSelectable,
        pillId: Int? = null,
        allowedTypes: ChatMediaChooseType = ChatMediaUtils.resolveChooseType(ChatSdkSettings.cameraConfig.allowedMediaTypes),
        maxDuration: Long = ChatSdkSettings.maxVideoDuration,
        minDuration: Long = ChatSdkSettings.minVideoDuration,
        isCaptionAllowed: Boolean = true
    ) {
        val activity = activity?.takeIf { !it.isFinishing && !it.isDestroyed } ?: return
        rememberRequest(pillId, isCaptionAllowed, allowedTypes, false)
        mediaChooser.openMediaChooser(activity, cameraLauncher, count, count, allowedTypes, maxDuration, minDuration)
    }

    /**
     * Opens the gallery picker for between minCount and maxCount items. The picker starts with
     * preSelectedMediaPaths already chosen; with excludeGifs, GIF images are dropped from the pick.
     */
    fun choosePhotoVideo(
        maxCount: Int = ChatSdkSettings.imageVideoMaxSelectable,
        minCount: Int = 1,
        pillId: Int? = null,
        allowedTypes: ChatMediaChooseType = ChatMediaUtils.resolveChooseType(ChatSdkSettings.libraryConfig.allowedMediaTypes),
        maxDuration: Long = ChatSdkSettings.maxVideoDuration,
        minDuration: Long = ChatSdkSettings.minVideoDuration,
        isCaptionAllowed: Boolean = true,
        preSelectedMediaPaths: ArrayList<String>? = null,
        excludeGifs: Boolean = false
    ) {
        val activity = activity?.takeIf { !it.isFinishing && !it.isDestroyed } ?: return
        rememberRequest(pillId, isCaptionAllowed, allowedTypes, excludeGifs)
        PhotoPickerLauncher.launchPhotoPicker(
            attachmentLauncher = mediaChooser,
            selectMediaLauncher = galleryLauncher,
            minimumLimit = minCount,
            maximumLimit = maxCount,
            mediaArrayLIst = preSelectedMediaPaths?.let { ArrayList<String?>(it) },
            mediaType = allowedTypes,
            maxVideoDuration = maxDuration,
            minVideoDuration = minDuration,
            activity = activity
        )
    }

    /**
     * Opens the system document picker for the given MIME types, several files at a time.
     */
    fun selectMediaUsingDocPicker(allowedFileTypes: List<String>) {
        mediaChooser.launchFilePicker(filePickerLauncher, allowedFileTypes)
    }

    fun openMediaPicker(
        maxSelectionCount: Int = ChatSdkSettings.imageVideoMaxSelectable,
        allowedTypesTemp: ChatMediaChooseType = ChatMediaUtils.resolveChooseType(ChatSdkSettings.cameraConfig.allowedMediaTypes)
    ) = takePhotoVideo(count = maxSelectionCount, allowedTypes = allowedTypesTemp)

    fun openGalleryPicker(
        maxSelectionCount: Int = ChatSdkSettings.imageVideoMaxSelectable,
        preSelectedMediaPaths: ArrayList<String>? = null,
        allowedTypesTemp: ChatMediaChooseType = ChatMediaUtils.resolveChooseType(ChatSdkSettings.libraryConfig.allowedMediaTypes),
        excludeGifs: Boolean = false
    ) = choosePhotoVideo(
        maxCount = maxSelectionCount,
        allowedTypes = allowedTypesTemp,
        preSelectedMediaPaths = preSelectedMediaPaths,
        excludeGifs = excludeGifs
    )

    fun openFilePicker(allowedFileTypes: List<String>) = selectMediaUsingDocPicker(allowedFileTypes)

    override fun onPermissionDenied() {
        onPickerDismissed()
    }

    override fun onPermissionFlowCompleted() {
        onPickerDismissed()
    }

    /**
     * Camera permission results come back here; the chooser opens the camera once everything it
     * asked for is granted. Results are dropped while the activity is closing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let {
            mediaChooser.onMediaPermissionResult(it, cameraLauncher, requestCode, grantResults)
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun rememberRequest(pillId: Int?, isCaptionAllowed: Boolean, mediaType: ChatMediaChooseType, excludeGifs: Boolean) {
        requestPillId = pillId
        requestCaptionAllowed = isCaptionAllowed
        requestMediaType = mediaType
        requestExcludeGifs = excludeGifs
    }

    /**
     * A cancelled picker, or an OK result with nothing under the key, counts as a dismissal.
     */
    private fun onPickerResult(result: ActivityResult, key: String, isCamera: Boolean) {
        var uris = result.data?.getStringArrayListExtra(key)?.takeIf { result.resultCode == Activity.RESULT_OK }
        if (requestExcludeGifs) {
            uris = uris?.filterTo(ArrayList()) { !isGif(it) }
        }
        when {
            uris.isNullOrEmpty() -> onPickerDismissed()
            isCamera -> onCameraImagesSelected(uris, requestPillId, requestCaptionAllowed, requestMediaType)
            else -> onGalleryImagesSelected(uris, requestPillId, requestCaptionAllowed, requestMediaType)
        }
    }

    private fun isGif(uriString: String): Boolean {
        val type = context?.contentResolver?.getType(Uri.parse(uriString))
        return type == "image/gif" || uriString.endsWith(".gif", ignoreCase = true)
    }
}
