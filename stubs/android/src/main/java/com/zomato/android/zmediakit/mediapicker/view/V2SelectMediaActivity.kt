// Stand-in for the outside media kit com.zomato.android.zmediakit (not served by any registry): written from this project's callers.
package com.zomato.android.zmediakit.mediapicker.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.zomato.android.zmediakit.init.ZMediaKit
import com.zomato.android.zmediakit.photos.photos.model.SelectMediaSource
import com.zomato.android.zmediakit.utils.FileUtils

/**
 * Photo and video picker. It shows no screen of its own: it opens the system document picker
 * for the requested media type, drops videos outside the allowed length, keeps at most the
 * allowed number of items (after any preselected ones) and returns them as URI strings under
 * "selected_media_string_list". Fewer items than the minimum, or a cancelled picker, end with
 * RESULT_CANCELED.
 */
class V2SelectMediaActivity : ComponentActivity() {

    private val pickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onPicked(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) openPicker()
    }

    private fun openPicker() {
        val mimeTypes = when (intent.getStringExtra(EXTRA_MEDIA_TYPE)) {
            MEDIA_TYPE_IMAGE -> arrayOf("image/*")
            MEDIA_TYPE_VIDEO -> arrayOf("video/*")
            else -> arrayOf("image/*", "video/*")
        }
        val pickIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxLimit() > 1)
        }
        try {
            pickerLauncher.launch(pickIntent)
        } catch (e: ActivityNotFoundException) {
            ZMediaKit.communicator?.logException(e)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun onPicked(result: ActivityResult) {
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        val picked = ArrayList<Uri>()
        val clipData = data.clipData
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) clipData.getItemAt(i).uri?.let { picked.add(it) }
        } else {
            data.data?.let { picked.add(it) }
        }
        // Keep read access for uploads that run after this screen is gone.
        picked.forEach { uri ->
            try {
                contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: SecurityException) {
                ZMediaKit.communicator?.logException(e)
            }
        }
        val allowed = picked.filter { isAllowedLength(it) }
        val dropped = picked.size - allowed.size

        val preselected = intent.getStringArrayListExtra(EXTRA_SELECTED_MEDIA).orEmpty().filterNotNull()
        val selection = (preselected + allowed.map { it.toString() }).distinct().take(maxLimit())

        if (dropped > 0 && intent.getBooleanExtra(EXTRA_SHOW_DEFAULT_TOAST, false)) {
            Toast.makeText(this, "$dropped video(s) outside the allowed length were left out", Toast.LENGTH_SHORT).show()
        }
        if (selection.size < intent.getIntExtra(EXTRA_MIN_LIMIT, 1)) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(
                Activity.RESULT_OK,
                Intent().putStringArrayListExtra(EXTRA_SELECTED_MEDIA, ArrayList(selection))
            )
        }
        finish()
    }

    /**
     * Images always pass; a video passes when its length lies within the allowed seconds (a
     * maximum of 0 or less means no upper bound).
     */
    private fun isAllowedLength(uri: Uri): Boolean {
        val mimeType = FileUtils.getMimeType(uri, this) ?: return true
        if (!mimeType.startsWith("video/")) return true
        val durationMs = FileUtils.getMediaDuration(uri, this)
        val minSeconds = intent.getIntExtra(EXTRA_MIN_VIDEO_SECONDS, 0)
        val maxSeconds = intent.getIntExtra(EXTRA_MAX_VIDEO_SECONDS, 0)
        if (durationMs < minSeconds * 1000L) return false
        return maxSeconds <= 0 || durationMs <= maxSeconds * 1000L
    }

    private fun maxLimit(): Int = intent.getIntExtra(EXTRA_MAX_LIMIT, 1).coerceAtLeast(1)

    companion object {
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_SELECTED_MEDIA = "selected_media_string_list"
        private const val EXTRA_MAX_LIMIT = "maximum_media_select_limit"
        private const val EXTRA_MIN_LIMIT = "minimum_media_select_limit"
        private const val EXTRA_MEDIA_TYPE = "media_type"
        private const val EXTRA_MAX_VIDEO_SECONDS = "max_video_seconds_allowed"
        private const val EXTRA_MIN_VIDEO_SECONDS = "min_video_seconds_allowed"
        private const val EXTRA_SHOW_DEFAULT_TOAST = "should_show_default_toast"
        private const val MEDIA_TYPE_IMAGE = "media_type_image"
        private const val MEDIA_TYPE_VIDEO = "media_type_video"

        @JvmStatic
        fun getPhotoPickIntent(context: Context, source: SelectMediaSource): Intent =
            Intent(context, V2SelectMediaActivity::class.java).putExtra(EXTRA_SOURCE, source)
    }
}
