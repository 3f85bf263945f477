/*
 * Runs the chat's media capture flow. It checks camera permission, plus microphone permission for
 * video modes, and then either launches the camera screen with selection limits as intent extras
 * or asks for the missing permissions through a dialog. When it has to ask, openMediaChooser saves
 * its arguments into this instance's fields. onMediaPermissionResult later reads those fields and
 * re-runs openMediaChooser with the same settings once the grant arrives, and a denial goes to the
 * ChatMediaInteraction callback. Request codes link the two halves: 2 is camera alone, 3 is camera
 * plus audio, and 4 is audio alone. The class also shows the audio-recording bottom sheet,
 * launches a multi-select document picker and turns the picker's result into URI strings.
 */
package com.zomato.chatsdk.chatsdk

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.zomato.android.zmediakit.photos.photos.view.CameraActivity
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.AudioInputBottomSheetChatSDKFragment
import com.zomato.chatsdk.activities.fragments.base.ChatMediaChooseType
import com.zomato.chatsdk.chatcorekit.network.response.AudioBottomSheetData
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.utils.PermissionUtils
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit

/**
 * One instance must handle both the permission request and its result, because the result handler
 * replays the settings stored in this object's fields.
 */
class ChatMediaChooser(val interaction: ChatMediaInteraction) {

    /**
     * limit and maxNumberImages both start from the same SDK setting; openMediaChooser overwrites
     * them only on the path that asks for permission.
     */
    var limit: Int = ChatSdkSettings.imageVideoMaxSelectable
    var maxNumberImages = ChatSdkSettings.imageVideoMaxSelectable
    var chatMediaChooseType = ChatMediaChooseType.PHOTOS
    /**
     * Kept in milliseconds here; they are truncated to whole seconds only when the camera intent
     * is built.
     */
    var maxRecordingMillis = ChatSdkSettings.maxVideoDuration
    var minRecordingMillis = ChatSdkSettings.minVideoDuration

    fun openMediaChooser(
        activity: FragmentActivity,
        cameraLauncher: ActivityResultLauncher<Intent>,
        maxNumberImages: Int,
        limit: Int,
        chatMediaChooseType: ChatMediaChooseType,
        maxRecordingMillis: Long,
        minRecordingMillis: Long,
    ) {
        // Only modes that can record video need the microphone, so photo-only capture never checks
        // or requests audio.
        val isVideoMode = chatMediaChooseType == ChatMediaChooseType.VIDEOS ||
            chatMediaChooseType == ChatMediaChooseType.VIDEOS_AND_PHOTOS
        // If the application context is null, the let yields null and `== true` turns that into
        // false, so the permission counts as not granted.
        val audioGranted =
            ChatSdk.getApplicationContext()?.let {
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.RECORD_AUDIO,
                ) == PackageManager.PERMISSION_GRANTED
            } == true
        // True only in a video mode without microphone access; in photo mode a missing mic
        // permission is ignored.
        val audioNeeded = isVideoMode && !audioGranted
        val cameraGranted =
            ChatSdk.getApplicationContext()?.let {
                ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.CAMERA,
                ) == PackageManager.PERMISSION_GRANTED
            } == true

        // Fast path: with everything granted, the camera launches and the method returns before
        // the fields below are updated.
        if (cameraGranted && !audioNeeded) {
            // With a null application context nothing launches, yet the method still returns, so
            // no dialog or callback follows.
            ChatSdk.getApplicationContext()?.let {
                val cameraIntent = Intent(it, CameraActivity::class.java)
                cameraIntent.putExtra("limit", limit)
                cameraIntent.putExtra("max_number_images", maxNumberImages)
                cameraIntent.putExtra("should_copy_to_gallery", false)
                cameraIntent.putExtra(
                    "primaryColor",
                    ChatUiKit.getAccentColor(activity),
                )
                // Media type is chosen by the enum's position: photos, videos, then both
                cameraIntent.putExtra(
                    "media_type",
                    when (chatMediaChooseType.ordinal) {
                        // The when matches positions 0 and 1 and sends every other position as
                        // both types, so reordering the ChatMediaChooseType constants changes what
                        // is sent.
                        0 -> "media_type_image"
                        1 -> "media_type_video"
                        else -> "media_type_image_and_video"
                    },
                )
                // Division then toInt truncates, for example 15999 ms gives 15.999 and then 15
                // seconds; any value under 1000 ms becomes 0.
                cameraIntent.putExtra(
                    "max_recording_seconds",
                    (maxRecordingMillis / 1000.0).toInt(),
                )
                cameraIntent.putExtra(
                    "min_recording_seconds",
                    (minRecordingMillis / 1000.0).toInt(),
                )
                // True only for VIDEOS_AND_PHOTOS; plain VIDEOS sends false here even though its
                // media_type is video.
                cameraIntent.putExtra(
                    "camera_mode_video",
                    chatMediaChooseType == ChatMediaChooseType.VIDEOS_AND_PHOTOS,
                )
                cameraLauncher.launch(cameraIntent)
            }
            return
        } else {
            // Both preference reads use the same private file, with one Boolean per permission
            // name that defaults to false when absent.
            val sharedPreferencesCamera =
                activity.getSharedPreferences(
                    "GENERIC_PREFERENCES",
                    Context.MODE_PRIVATE,
                )
            val lastHardRejectedCamera =
                sharedPreferencesCamera?.getBoolean(Manifest.permission.CAMERA, false) ?: false
            // True whenever the stored flag differs from the current rationale answer. Stored
            // false with rationale true gives true, and stored true with rationale false gives
            // true. Matching values give false. The result picks the dialog wording.
            val isTranslatedToHardReject = lastHardRejectedCamera !=
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.CAMERA,
                )
            val sharedPreferencesAudio =
                activity.getSharedPreferences(
                    "GENERIC_PREFERENCES",
                    Context.MODE_PRIVATE,
                )
            val lastHardRejectedAudio =
                sharedPreferencesAudio?.getBoolean(Manifest.permission.RECORD_AUDIO, false) ?: false
            // Same comparison as for the camera, applied to the microphone flag and its rationale.
            val isAudioTranslatedToHardReject = lastHardRejectedAudio !=
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    Manifest.permission.RECORD_AUDIO,
                )
            // Camera takes priority; audio is asked in the same request only when the camera is
            // not in the hard-reject state.
            if (!cameraGranted) {
                // Only the camera is asked here, with code 2, even when audio is also needed;
                // after a grant the replay reaches the audio branch and asks for it next.
                if (isTranslatedToHardReject) {
                    requestMediaPermissions(
                        activity,
                        arrayOf(Manifest.permission.CAMERA),
                        2,
                        true,
                    )
                } else {
                    val requiredPermissions =
                        mutableListOf(
                            Manifest.permission.CAMERA,
                        )
                    // Code 3 means two permissions in this order, and onMediaPermissionResult
                    // expects two grant results at indexes 0 (camera) and 1 (audio).
                    val requiredRequestCode =
                        if (audioNeeded) {
                            requiredPermissions.add(Manifest.permission.RECORD_AUDIO)
                            3
                        } else {
                            2
                        }
                    requestMediaPermissions(
                        activity,
                        requiredPermissions.toTypedArray(),
                        requiredRequestCode,
                        false,
                    )
                }
            } else if (audioNeeded) {
                // Both branches request the same permission with code 4; only the isHardReject
                // flag, and so the dialog text, differs.
                if (isAudioTranslatedToHardReject) {
                    requestMediaPermissions(
                        activity,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        4,
                        true,
                    )
                } else {
                    requestMediaPermissions(
                        activity,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        4,
                        false,
                    )
                }
            }
        }
        // Reached only when permission had to be requested. For example, a call with limit 5
        // stores 5, and a later grant replays openMediaChooser with limit 5.
        this.limit = limit
        this.maxNumberImages = maxNumberImages
        this.chatMediaChooseType = chatMediaChooseType
        this.maxRecordingMillis = maxRecordingMillis
        this.minRecordingMillis = minRecordingMillis
    }

    fun showAudioBottomSheet(
        data: AudioBottomSheetData?,
        activity: FragmentActivity,
        manager: FragmentManager,
    ) {
        // Showing a fragment on a finishing or destroyed activity is skipped entirely.
        if (activity.isFinishing || activity.isDestroyed) return

        // Each text falls back in order: the passed data, then the SDK's configured sheet data,
        // then a string resource. A non-null data with a null field still falls through, because
        // `?:` applies to the let result.
        val audioAttachmentTitle =
            data?.let {
                it.audioAttachmentTitle
            } ?: ChatSdkSettings.audioConfig.bottomSheetData?.audioAttachmentTitle
                ?: TextData(
                    (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources
                        ?.getString(
                            R.string.chat_sdk_audio_fragment_title,
                        ).orEmpty(),
                )
        val audioAttachmentSubtitle1 =
            data?.let {
                it.audioAttachmentSubtitle1
            } ?: ChatSdkSettings.audioConfig.bottomSheetData?.audioAttachmentSubtitle1
                ?: TextData(
                    (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources
                        ?.getString(
                            R.string.chat_sdk_audio_fragment_subtitle,
                        ).orEmpty(),
                )
        val audioAttachmentSubtitle2 =
            data?.let {
                it.audioAttachmentSubtitle2
            } ?: ChatSdkSettings.audioConfig.bottomSheetData?.audioAttachmentSubtitle2
                ?: TextData(
                    (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources
                        ?.getString(
                            R.string.chat_sdk_audio_fragment_example,
                        ).orEmpty(),
                )
        // A missing one-tap setting counts as disabled.
        val oneTapFlagToPass = ChatSdkSettings.audioConfig.shouldEnableOneTapRecord ?: false

        // The whole button is chosen by the same fallback chain; the defaults below apply only to
        // the freshly built ButtonData, and `?:` keeps any value its constructor already set.
        val buttonData =
            data?.audioAttachmentSubmitButton ?: ChatSdkSettings.audioConfig.bottomSheetData?.audioAttachmentSubmitButton ?: ButtonData().apply {
                text =
                    (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())?.resources
                        ?.getString(
                            R.string.chat_sdk_audio_fragment_button,
                        ).orEmpty()
                type = type ?: "solid"
                size = size ?: "large"
                bgColor = bgColor ?: ChatUiKit.getAccentColorData()
            }

        // Only the sheet data is meaningful here; the remaining arguments are passed as an empty
        // string and nulls.
        val audioFragment =
            AudioInputBottomSheetChatSDKFragment.newInstance(
                AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentData(
                    audioAttachmentTitle,
                    oneTapFlagToPass,
                    audioAttachmentSubtitle1,
                    audioAttachmentSubtitle2,
                    buttonData,
                    null,
                ),
                "",
                null,
                null,
            )

        audioFragment.show(manager, "AudioInputBottomSheetFragment")
    }

    fun launchFilePicker(
        filePickerLauncher: ActivityResultLauncher<Intent>,
        allowedFileTypes: List<String>,
    ) {
        val intent =
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "*/*"
                putExtra(Intent.EXTRA_MIME_TYPES, allowedFileTypes.toTypedArray())
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }
        // A launch failure, such as no activity handling the intent, is only logged; the caller
        // then never gets a picker result.
        try {
            filePickerLauncher.launch(intent)
        } catch (e: Exception) {
            ZChatSDKLogger.logAndPrintException(e)
        }
    }

    /**
     * Multi-select results arrive in clipData and a single pick may arrive only in data, so both
     * are merged. If clipData holds a and b and data holds a, the result is [a, b]. A null intent
     * gives an empty list.
     */
    fun getPickedFileUris(data: Intent?): ArrayList<String> {
        val uris = ArrayList<String>()
        data?.clipData?.let { clipData ->
            for (i in 0 until clipData.itemCount) {
                uris.add(clipData.getItemAt(i).uri.toString())
            }
        }
        data?.data?.let { singleUri ->
            if (!uris.contains(singleUri.toString())) {
                uris.add(singleUri.toString())
            }
        }
        // An empty result logs the raw intent, which may be null.
        if (uris.isEmpty()) {
            ZChatSDKLogger.logFileSelectionIntent(data)
        }
        return uris
    }

    /**
     * requestCode must be one of the codes requestMediaPermissions was given; any other code is
     * ignored silently.
     */
    fun onMediaPermissionResult(
        activity: FragmentActivity,
        cameraLauncher: ActivityResultLauncher<Intent>,
        requestCode: Int,
        grantResults: IntArray,
    ) {
        when (requestCode) {
            2 -> {
                // Exactly one result is required, so an empty array, as returned for a cancelled
                // request, is handled as a denial.
                if ((grantResults.size == 1) && (grantResults[0] == PermissionChecker.PERMISSION_GRANTED)) {
                    // Replays the settings stored before the request. With camera now granted in a
                    // video mode, this may go on to request audio with code 4.
                    openMediaChooser(
                        activity,
                        cameraLauncher,
                        maxNumberImages,
                        limit,
                        chatMediaChooseType,
                        maxRecordingMillis,
                        minRecordingMillis,
                    )
                } else {
                    // The denied permission is recorded so that the next openMediaChooser call can
                    // compare it with the rationale state.
                    PermissionUtils.markPermissionRequested(activity, Manifest.permission.CAMERA)
                    ZChatSDKLogger.trackJumboLogs("CAMERA_PERMISSION_DENIED")
                    interaction.onPermissionDenied()
                }
            }
            4 -> {
                if ((grantResults.size == 1) && (grantResults[0] == PermissionChecker.PERMISSION_GRANTED)) {
                    openMediaChooser(
                        activity,
                        cameraLauncher,
                        maxNumberImages,
                        limit,
                        chatMediaChooseType,
                        maxRecordingMillis,
                        minRecordingMillis,
                    )
                } else {
                    PermissionUtils.markPermissionRequested(activity, Manifest.permission.RECORD_AUDIO)
                    ZChatSDKLogger.trackJumboLogs("AUDIO_PERMISSION_DENIED")
                    interaction.onPermissionDenied()
                }
            }
            3 -> {
                // Both results must be granted; a partial grant takes the denial branch, and only
                // the denied entries are recorded.
                if ((grantResults.size == 2) && (grantResults[0] == PermissionChecker.PERMISSION_GRANTED) && (grantResults[1] == PermissionChecker.PERMISSION_GRANTED)) {
                    openMediaChooser(
                        activity,
                        cameraLauncher,
                        maxNumberImages,
                        limit,
                        chatMediaChooseType,
                        maxRecordingMillis,
                        minRecordingMillis,
                    )
                } else {
                    // getOrNull avoids an index error when the result array is shorter than two,
                    // such as after a cancelled request.
                    if (grantResults.getOrNull(
                            0,
                        ) ==
                        PackageManager.PERMISSION_DENIED
                    ) {
                        // Camera permission explicitly denied
                        PermissionUtils.markPermissionRequested(activity, Manifest.permission.CAMERA)
                    }
                    if (grantResults.getOrNull(
                            1,
                        ) ==
                        PackageManager.PERMISSION_DENIED
                    ) {
                        // Audio permission explicitly denied
                        PermissionUtils.markPermissionRequested(
                            activity,
                            Manifest.permission.RECORD_AUDIO,
                        )
                    }
                    ZChatSDKLogger.trackJumboLogs("CAMERA_AUDIO_PERMISSION_DENIED")
                    interaction.onPermissionDenied()
                }
            }
        }
    }

    /**
     * Dialog content is chosen by exact array match, so order matters: [RECORD_AUDIO, CAMERA]
     * matches no branch and yields null dialog data.
     */
    fun requestMediaPermissions(
        activity: FragmentActivity?,
        requiredPermissions: Array<String>,
        requestCode: Int,
        isHardReject: Boolean,
    ) {
        // A null, finishing or destroyed activity means no dialog and no permission request.
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        val dialogData =
            when {
                // openMediaChooser never passes this permission; the branch serves direct callers
                // of this public method.
                requiredPermissions.contentEquals(
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                ) -> {
                    PermissionUtils.PermissionDialogData(
                        icon = IconData("E9B4"),
                        permissionMessage =
                            ZTextData.Companion.create(
                                14,
                                TextData(
                                    if (isHardReject) {
                                        // The hard-reject state selects the denied message and the
                                        // matching primary button text instead of the first-time
                                        // wording.
                                        ChatSdkSettings.mediaDeniedMessage
                                    } else {
                                        ChatSdkSettings.mediaNotGivenMessage
                                    },
                                    ChatColorProvider.getPermissionTextColor(),
                                ),
                                colorAttr = R.attr.color_text_primary,
                                defaultTextColor = R.color.sushi_grey_900,
                            ),
                        primaryButton =
                            ButtonData().apply {
                                text =
                                    if (isHardReject) {
                                        activity.resources.getString(R.string.chat_sdk_permission_dialog_primary_button_is_denied)
                                    } else {
                                        activity.resources.getString(R.string.chat_sdk_permission_dialog_primary_button)
                                    }
                                color = ChatUiKit.getAccentColorData()
                            },
                        secondaryButton =
                            ButtonData().apply {
                                text = activity.resources.getString(R.string.chat_sdk_permission_dialog_secondary_button)
                                color = ChatUiKit.getAccentColorData()
                            },
                        secondaryIcon = null,
                    )
                }
                requiredPermissions.contentEquals(arrayOf(Manifest.permission.CAMERA)) -> {
                    PermissionUtils.PermissionDialogData(
                        icon = IconData("E94D"),
                        permissionMessage =
                            ZTextData.Companion.create(
                                14,
                                TextData(
                                    if (isHardReject) {
                                        ChatSdkSettings.cameraDeniedMessage
                                    } else {
                                        ChatSdkSettings.cameraNotGivenMessage
                                    },
                                    ChatColorProvider.getPermissionTextColor(),
                                ),
                                colorAttr = R.attr.color_text_primary,
                                defaultTextColor = R.color.sushi_grey_900,
                            ),
                        primaryButton =
                            ButtonData().apply {
                                text =
                                    if (isHardReject) {
                                        activity.resources.getString(R.string.chat_sdk_permission_dialog_primary_button_is_denied)
                                    } else {
                                        activity.resources.getString(R.string.chat_sdk_permission_dialog_primary_button)
                                    }
                                color = ChatUiKit.getAccentColorData()
                            },
                        secondaryButton =
                            ButtonData().apply {
                                text = activity.resources.getString(R.string.chat_sdk_permission_dialog_secondary_button)
                                color = ChatUiKit.getAccentColorData()
                            },
                        secondaryIcon = null,
                    )
                }
                requiredPermissions.contentEquals(arrayOf(Manifest.permission.RECORD_AUDIO)) -> {
                    // The audio dialog's content is built by PermissionDialogFactory from the same
                    // hard-reject flag.
                    PermissionDialogFactory.createPermissionDialogData(isHardReject)
                }
                // This combined case ignores isHardReject; openMediaChooser sends the pair only
                // from its non-hard-reject branch.
                requiredPermissions.contentEquals(
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                ) -> {
                    PermissionUtils.PermissionDialogData(
                        icon = IconData("E94D"),
                        secondaryIcon = IconData("E967"),
                        permissionMessage =
                            ZTextData.Companion.create(
                                14,
                                TextData(
                                    ChatSdkSettings.cameraAudioNotGivenMessage,
                                    ChatColorProvider.getPermissionTextColor(),
                                ),
                                colorAttr = R.attr.color_text_primary,
                                defaultTextColor = R.color.sushi_grey_900,
                            ),
                        secondaryButton =
                            ButtonData().apply {
                                // Unlike the other branches, these texts come from
                                // AtomicUiKit.getString, not from the activity's resources.
                                text = AtomicUiKit.getString(R.string.chat_sdk_permission_dialog_secondary_button)
                                color = ChatUiKit.getAccentColorData()
                            },
                        primaryButton =
                            ButtonData().apply {
                                text = AtomicUiKit.getString(R.string.chat_sdk_permission_dialog_primary_button)
                                color = ChatUiKit.getAccentColorData()
                            },
                    )
                }
                else -> {
                    null
                }
            }

        // The handler gets this chooser, the permissions and the request code, which
        // onMediaPermissionResult later matches.
        val handler =
            PermissionRequestHandler(
                activity,
                this,
                activity,
                requiredPermissions,
                requestCode,
            )

        // isHardReject goes to the dialog as well as into its text, so both must come from the
        // same rationale check.
        PermissionUtils.showPermissionDialog(
            activity,
            dialogData,
            isHardReject,
            handler,
        )
    }

    /**
     * The caller's hook for a refused media permission; in this class it is invoked only from the
     * denial branches of onMediaPermissionResult.
     */
    interface ChatMediaInteraction {
        fun onPermissionDenied()

        /**
         * The permission dialog was cancelled, or settings were opened instead of asking again.
         */
        fun onPermissionFlowCompleted()
    }
}
