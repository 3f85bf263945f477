/*
 * Decides whether the chat screen may use shared storage and, when it may not, asks for access
 * through an ActivityResultLauncher supplied by the caller. checkStoragePermission builds the
 * permission list for the running API level and returns early on full or user-selected access.
 * Otherwise it either shows a rationale snackbar whose OK action starts the request, or starts the
 * request at once. The grant result reaches only the launcher's callback, never this function's
 * return value.
 */
package com.zomato.chatsdk.chatsdk

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.utils.helpers.StoragePermissionMediaType
import com.zomato.chatsdk.utils.helpers.StoragePermissionStatus
import com.zomato.ui.atomiclib.init.AtomicUiKit

object StoragePermissionHelper {

    /**
     * Checks the storage permissions and, when they are missing, requests them through [activityResultLauncher].
     * If [showSnackbarIfNeeded] is set and a rationale should be shown, a snackbar with the rationale
     * ([rationaleRes] or [ChatSdkSettings.storageRationale]) is shown first and the request starts from its action.
     * @return [StoragePermissionStatus.FULL] if all permissions are granted,
     *         [StoragePermissionStatus.PARTIAL] if only user-selected media access is granted,
     *         otherwise [StoragePermissionStatus.DENIED].
     */
    @JvmStatic
    @JvmOverloads
    fun checkStoragePermission(
        activity: ChatSDKMainActivity,
        activityResultLauncher: ActivityResultLauncher<Array<String>>?,
        showSnackbarIfNeeded: Boolean,
        @StringRes rationaleRes: Int? = null,
        mediaType: StoragePermissionMediaType = StoragePermissionMediaType.IMAGES
    ): StoragePermissionStatus {

        // No permission needed below Marshmallow
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return StoragePermissionStatus.FULL
        }

        val permissions: ArrayList<String> = ArrayList()

        // READ and WRITE_EXTERNAL_STORAGE are listed only up to API 33; from API 34 the list stays
        // empty.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        val permissionStatus = permissions.map {
            ContextCompat.checkSelfPermission(activity, it)
        }.filter { it == PackageManager.PERMISSION_GRANTED }

        // Counts grants against requests. On API 30 with READ granted and WRITE denied, 1 is not 2
        // and the check goes on. With an empty list, 0 equals 0 and FULL is returned.
        if (permissionStatus.size == permissions.size) {
            return StoragePermissionStatus.FULL
        }

        // True when the system asks for a rationale on at least one listed permission: find
        // returns the first such permission, let turns it into true, and a null result becomes
        // false.
        val shouldShowRationale: Boolean = permissions.find {
            ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
        }?.let { true } == true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
            && ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return StoragePermissionStatus.PARTIAL
        }

        // All three conditions must hold for the snackbar. It stays until dismissed or tapped, and
        // DENIED is returned at once because the request starts only from its OK action.
        if (activityResultLauncher != null
            && showSnackbarIfNeeded
            && shouldShowRationale
        ) {
            val rootView: View = activity.findViewById(android.R.id.content)
            val rationale = rationaleRes?.let {
                AtomicUiKit.getString(it)
            } ?: ChatSdkSettings.storageRationale

            Snackbar
                .make(
                    rootView,
                    rationale,
                    Snackbar.LENGTH_INDEFINITE
                )
                .setAction(R.string.ok) {
                    launchStoragePermissionRequest(activityResultLauncher, mediaType, it)
                }
                .show()
            return StoragePermissionStatus.DENIED
        } else if (activityResultLauncher != null) {
            launchStoragePermissionRequest(activityResultLauncher, mediaType)
        }
        return StoragePermissionStatus.DENIED
    }

    private fun launchStoragePermissionRequest(
        activityResultLauncher: ActivityResultLauncher<Array<String>>,
        mediaType: StoragePermissionMediaType,
        view: View? = null
    ) {
        // Built the same way as in checkStoragePermission, so the request covers exactly the
        // permissions that were checked.
        val permissions: ArrayList<String> = ArrayList()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        activityResultLauncher.launch(permissions.toTypedArray())
    }

}
