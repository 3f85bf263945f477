// Stand-in for the outside media kit com.zomato.android.zmediakit (not served by any registry): written from this project's callers.
package com.zomato.android.zmediakit.photos.photos.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.zomato.android.zmediakit.init.ZMediaKit
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Camera screen. A camera is a device, so this shows nothing of its own: it hands the capture to
 * the device's camera app (a video when "camera_mode_video" is set or only videos are asked for,
 * otherwise a photo) and returns what was captured under "image_paths": a photo as a JPEG file
 * in the app's files folder, a video as the URI the camera app gave. Anything else ends with
 * RESULT_CANCELED.
 */
class CameraActivity : ComponentActivity() {

    private val captureLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onCaptured(it) }

    private val isVideo: Boolean
        get() = intent.getBooleanExtra(EXTRA_VIDEO_MODE, false) ||
            intent.getStringExtra(EXTRA_MEDIA_TYPE) == MEDIA_TYPE_VIDEO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) openCamera()
    }

    private fun openCamera() {
        val captureIntent = if (isVideo) {
            Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
                val maxSeconds = intent.getIntExtra(EXTRA_MAX_RECORDING_SECONDS, 0)
                if (maxSeconds > 0) putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxSeconds)
            }
        } else {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        }
        try {
            captureLauncher.launch(captureIntent)
        } catch (e: ActivityNotFoundException) {
            ZMediaKit.communicator?.logException(e)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun onCaptured(result: ActivityResult) {
        val data = result.data
        val path = if (result.resultCode == Activity.RESULT_OK && data != null) {
            if (isVideo) data.data?.toString() else savePhoto(data)
        } else {
            null
        }
        if (path == null) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(EXTRA_IMAGE_PATHS, arrayListOf(path)))
        }
        finish()
    }

    /**
     * Writes the photo the camera app returned to files/camera/ and gives its path.
     */
    private fun savePhoto(data: Intent): String? {
        val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            data.extras?.getParcelable(EXTRA_DATA, Bitmap::class.java)
        } else {
            @Suppress("DEPRECATION")
            data.extras?.getParcelable(EXTRA_DATA) as? Bitmap
        } ?: return null
        return try {
            val folder = File(filesDir, "camera").apply { mkdirs() }
            val file = File(folder, "IMG_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
            file.absolutePath
        } catch (e: IOException) {
            ZMediaKit.communicator?.logException(e)
            null
        }
    }

    private companion object {
        const val EXTRA_MEDIA_TYPE = "media_type"
        const val EXTRA_VIDEO_MODE = "camera_mode_video"
        const val EXTRA_MAX_RECORDING_SECONDS = "max_recording_seconds"
        const val EXTRA_IMAGE_PATHS = "image_paths"
        const val EXTRA_DATA = "data"
        const val MEDIA_TYPE_VIDEO = "media_type_video"
        const val JPEG_QUALITY = 90
    }
}
