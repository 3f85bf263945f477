/*
 * Turns picked or captured media into MediaMetaData and local copies for a chat upload flow, and
 * builds the item lists, file paths, ids and colors the chat screens use. Images are decoded at a
 * reduced size, rotated upright from EXIF, and re-encoded as JPEG into a private temp directory.
 * Documents are copied byte for byte into the same directory, while videos and audio only gather
 * size, dimensions and duration. Every copy is placed by getTempFile, which resolves names under
 * the directory from getTempDirectory and refuses any name that leads outside it. Most entry
 * points need ChatSdk.applicationContext and return null or an empty result when it is unset,
 * logging failures instead of throwing them.
 */
package com.zomato.chatsdk.chatsdk

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.widget.Toast
import androidx.core.net.toFile
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import com.zomato.android.zmediakit.utils.FileUtils
import com.zomato.chatsdk.activities.fragments.base.ChatMediaChooseType
import com.zomato.chatsdk.chatcorekit.network.request.SupportedContentTypes
import com.zomato.chatsdk.chatcorekit.network.response.MessageLevelThemingConfigs
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatuikit.data.AudioItemData
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.UploadSource
import com.zomato.chatsdk.chatuikit.helpers.PathTypes
import com.zomato.chatsdk.chatuikit.helpers.ThemeVariations
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.utils.helpers.HtmlImageException
import com.zomato.chatsdk.utils.helpers.HtmlTagException
import com.zomato.chatsdk.viewmodels.helpers.LocalMediaFile
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.getSafely
import org.xml.sax.XMLReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID

/**
 * Holds no mutable state of its own; behaviour is driven by ChatConfig and ChatSdk, read at each
 * call.
 */
object ChatMediaUtils {
    /**
     * Chooses between a file the app saved itself, whose path contains filesDir, and a content URI
     * from a picker. A saved file gets fresh timestamp metadata and the original is deleted once
     * its bitmap is loaded. A content URI gets its metadata from the resolver instead. The bitmap
     * is then rotated to match its EXIF orientation and compressed into a temp file named after
     * display_name, or an empty name when that is null. The compressed file's bounds and length
     * become height, width and size. Returns null without a context, when the temp name is
     * refused, or on any exception.
     */
    fun createImageMetaData(uri: String): MediaMetaData? {
        val imageCompressionRatio = ChatConfig.imageCompressionRatio
        val applicationContext = ChatSdk.applicationContext
        if (applicationContext != null) {
            try {
                // True only when the raw URI string contains the app's files directory path; this
                // one flag picks the branch below and later sets the source to Camera or Gallery.
                val isSavedFile = ChatSdk.applicationContext?.let {
                    uri.contains(it.filesDir.path)
                } == true
                // A file prefix is stripped first so that the saved-file branch can treat the
                // remaining string as a plain File path.
                val imageUri = Uri.parse(FileUtils.removeFilePrefixIfExists(uri))
                val file: File? = if (isSavedFile) File(imageUri.toString()) else null
                // Opened only to read EXIF data. A saved file is read directly, while anything
                // else goes through the content resolver, which may return null.
                val `is`: InputStream? =
                    if (isSavedFile) file?.let { FileInputStream(it) } else applicationContext.contentResolver.openInputStream(
                        imageUri
                    )
                var bitmap: Bitmap?
                val metaData: MediaMetaData

                //Check if file is saved in the app's files directory
                if (file != null) {
                    // Both branches decode through the same scaled loader, capped at
                    // ChatConfig.imageFlowMaxDimen, so the saved file is wrapped back into a file
                    // URI.
                    bitmap = BitmapLoader.loadScaledBitmap(
                        Uri.fromFile(file),
                        applicationContext,
                        ChatConfig.imageFlowMaxDimen
                    )
                    // A saved file has no resolver row, so its fileName is a timestamp plus jpeg
                    // and created and modified are set to now. The source file is removed after
                    // its pixels are already in memory.
                    metaData = createFileMetaData("jpeg")
                    file.delete()
                } else {
                    bitmap =
                        BitmapLoader.loadScaledBitmap(
                            imageUri,
                            applicationContext,
                            ChatConfig.imageFlowMaxDimen
                        )
                    // Gallery images take name, timestamps, size and dimensions from the resolver
                    // row; the jpeg extension only feeds the fallback fileName.
                    metaData = queryMetaDataWithExtension(
                        applicationContext.contentResolver,
                        imageUri,
                        "jpeg"
                    )
                }

                // Rotation stays 0 when the stream is null, when the tag is absent (default -1),
                // or for normal and mirrored orientations; only the three pure rotations change
                // it.
                var rotation = 0
                try {
                    val exif = `is`?.let { ExifInterface(it) }
                    if (exif != null) {
                        rotation = when (exif.getAttributeInt(
                            "Orientation",
                            -1
                        )) {
                            ExifInterface.ORIENTATION_ROTATE_90 -> {
                                90
                            }
                            ExifInterface.ORIENTATION_ROTATE_180 -> {
                                180
                            }
                            ExifInterface.ORIENTATION_ROTATE_270 -> {
                                270
                            }
                            else -> {
                                0
                            }
                        }
                    }
                    `is`?.close()
                } catch (e: IOException) {
                    // Unreadable orientation leaves the image unrotated
                }

                //Check for orientation and rotate
                bitmap = if (rotation != 0) {
                    // Example: ROTATE_90 gives rotation 90. The bitmap is redrawn through a matrix
                    // turned 90 degrees, which swaps its width and height, and filtering smooths
                    // the resampling.
                    val matrix = Matrix()
                    matrix.postRotate(rotation.toFloat())
                    Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
                } else {
                    bitmap
                }
                //Extract latlong if have
                val exifInterface =
                    `is`?.let { ExifInterface(it) }?.latLong

                // latLong is a two-element array of latitude then longitude; without GPS tags it
                // is null and the coordinates keep their defaults.
                if (exifInterface != null) {
                    metaData.latitude = exifInterface[0]
                    metaData.longitude = exifInterface[1]
                }

                // Write image  in cache file
                val displayName = metaData.display_name ?: ""
                // A null temp file means the name resolved outside the temp directory, so nothing
                // is written and the whole call returns null.
                val imageFile = getTempFile(displayName) ?: return null
                val fos = FileOutputStream(imageFile)
                // ChatConfig.imageCompressionRatio is passed straight to JPEG compress as its
                // quality, which that API takes in the range 0 to 100.
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, imageCompressionRatio, fos)

                //Extract other metadata
                val imagePath = imageFile.path
                // Decoding bounds only reads the header of the JPEG just written. Height and width
                // therefore describe the compressed, rotated output, not the source image.
                val bmOptions = BitmapFactory.Options()
                bmOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(imagePath, bmOptions)

                //Set all Metadata variables and return
                metaData.height = bmOptions.outHeight
                metaData.width = bmOptions.outWidth
                metaData.size = imageFile.length()
                // output_image_path is the file URI of the temp copy. For gallery images,
                // image_path still holds the source URI when the resolver query found a row.
                metaData.output_image_path = imageFile.toURI().toString()
                metaData.source = if (isSavedFile) "Camera" else "Gallery"
                return metaData
            } catch (e: Exception) {
                // Any failure is logged and turns into null, including a null bitmap reaching the
                // non-null assertions.
                ZChatSDKLogger.logAndPrintException(e)
            }
        }
        return null
    }

    /**
     * Copies in 1024-byte blocks until read returns 0 or -1, and closes both streams through use,
     * even for empty input. A null input returns at once and leaves output open. Read and write
     * errors are logged, not rethrown, so the call returns normally after a partial copy.
     */
    fun copyStream(inputStream: InputStream?, output: FileOutputStream) {
        if (inputStream == null) return
        try {
            inputStream.use { input ->
                output.use { output ->
                    val buffer = ByteArray(1024) // buffer size
                    while (true) {
                        val byteCount = input.read(buffer)
                        if (byteCount <= 0) {
                            break
                        }
                        output.write(buffer, 0, byteCount)
                    }
                }
            }
        } catch (ex: Exception) {
            ZChatSDKLogger.logAndPrintException(ex)
        }
    }

    /**
     * Used for files the app created itself, where no resolver row exists. The name is the current
     * time in milliseconds, a dot and the extension, and modified_at is copied from created_at so
     * the two always match.
     */
    private fun createFileMetaData(fileExtension: String): MediaMetaData {
        val curTime = System.currentTimeMillis()
        val metaData = MediaMetaData(
            fileName = "$curTime.$fileExtension"
        )
        metaData.created_at = System.currentTimeMillis()
        metaData.modified_at = metaData.created_at
        return metaData
    }

    /**
     * Reads the first resolver row for the URI into metadata, with a timestamp-plus-extension
     * fileName as fallback. DATE_ADDED and DATE_MODIFIED are in seconds, so they are multiplied by
     * 1000; for example, 1,700 seconds becomes 1,700,000 ms. Each column is optional, and an index
     * of -1 leaves its field at the default. Errors are logged and the partly filled metadata is
     * still returned, so this never yields null.
     */
    private fun queryMetaDataWithExtension(
        contentResolver: ContentResolver,
        imageUri: Uri,
        extensionFallback: String,
    ): MediaMetaData {
        val curTime = System.currentTimeMillis()
        val metaData = MediaMetaData(
            fileName = "$curTime.$extensionFallback"
        )
        try {
            val cursor: Cursor? = contentResolver.query(imageUri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                //Reading Metadata from Cursor
                var idx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                if (idx != -1) metaData.display_name = cursor.getString(idx)

                // Fill timestamps if columns available
                idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)
                if (idx != -1)
                    metaData.created_at = cursor.getLong(idx) * 1000L

                idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)
                if (idx != -1)
                    metaData.modified_at = cursor.getLong(idx) * 1000L
                else {
                    // This column name is tried only when DATE_MODIFIED is absent, and it is read
                    // and scaled the same way.
                    idx = cursor.getColumnIndex("last_modified");
                    if (idx != -1)
                        metaData.modified_at = cursor.getLong(idx) * 1000L
                }

                idx = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                if (idx != -1) metaData.size = cursor.getLong(idx)

                idx = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)
                if (idx != -1) metaData.width = cursor.getInt(idx)

                idx = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
                if (idx != -1) metaData.height = cursor.getInt(idx)

                // image_path is set only when a row was found, so callers cannot rely on it after
                // an empty query.
                metaData.image_path = imageUri.toString()

                // Closing the cursor
                cursor.close()
            }
        } catch (exception: Exception) {
            ZChatSDKLogger.logAndPrintException(exception)
        }
        return metaData
    }

    /**
     * Reads the same columns as queryMetaDataWithExtension, but sets no fallback fileName and
     * tries no last_modified column. copyFileToCache uses it for files of any type.
     */
    private fun queryMetaData(
        contentResolver: ContentResolver,
        imageUri: Uri,
    ): MediaMetaData {
        val metaData = MediaMetaData()
        try {
            // Querying cursor for metadata
            val cursor: Cursor? = contentResolver.query(imageUri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                //Reading Metadata from Cursor
                var idx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                if (idx != -1) metaData.display_name = cursor.getString(idx)

                // Fill timestamps if columns available
                idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)
                if (idx != -1)
                    metaData.created_at = cursor.getLong(idx) * 1000L

                idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)
                if (idx != -1)
                    metaData.modified_at = cursor.getLong(idx) * 1000L

                idx = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                if (idx != -1) metaData.size = cursor.getLong(idx)

                idx = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)
                if (idx != -1) metaData.width = cursor.getInt(idx)

                idx = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
                if (idx != -1) metaData.height = cursor.getInt(idx)

                metaData.image_path = imageUri.toString()
                // Closing the cursor
                cursor.close()
            }
        } catch (exception: Exception) {
            ZChatSDKLogger.logAndPrintException(exception)
        }
        return metaData
    }

    /**
     * For content URIs this returns DISPLAY_NAME from the first resolver row. For other schemes it
     * converts the URI to a File and takes its last segment; toFile throws for any scheme but
     * file, and that case ends in the catch as null. Null is also returned without a context, row
     * or column, or on a failed query.
     */
    fun getDisplayName(uri: Uri): String? {
        return try {
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                val context = ChatSdk.applicationContext ?: return null
                // The early returns inside use still close the cursor, because use is inline and
                // closes in a finally block.
                context.contentResolver?.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                        if (columnIndex != -1) {
                            cursor.getString(columnIndex)
                        } else
                            return null
                    } else
                        return null
                } ?: return null
            } else {
                uri.toFile().name
            }
        } catch (exception: Exception) {
            ZChatSDKLogger.logAndPrintException(exception)
            return null
        }
    }

    /**
     * Hashes the current time plus a random UUID with MD5 and hex-encodes the 16 digest bytes.
     * toHexString does not pad, so a byte 0x0A becomes "a" rather than "0a", and the result is 16
     * to 32 characters long. If MD5 is unavailable, the plain UUID string is returned instead.
     */
    fun generateUniqueId(): String {
        val input = "${System.currentTimeMillis()}${UUID.randomUUID()}"
        return try {
            val md = MessageDigest.getInstance("MD5")
            val array = md.digest(input.toByteArray())
            val sb = StringBuffer()
            for (b in array) {
                // Masking with 0xFF maps the signed byte into 0..255 first; for example, byte -1
                // prints as "ff" instead of the hex of a negative Int.
                sb.append(Integer.toHexString(b.toInt() and 0xFF))
            }
            sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            UUID.randomUUID().toString()
        }
    }

    /**
     * Pops only while the host activity is alive. A detached fragment, or a finishing or destroyed
     * activity, leaves the back stack untouched.
     */
    fun popFragment(fragment: Fragment) {
        fragment.activity?.let {
            if (!it.isFinishing && !it.isDestroyed)
                it.supportFragmentManager.popBackStack()
        }
    }

    /**
     * Copies the content at the URI byte for byte into the temp directory under its display name.
     * Both image_path and output_image_path then point at the copy's file URI. The pdf extension
     * only shapes the fallback fileName, not the copy's name. Returns null without a context, for
     * a refused name, or on any exception.
     */
    fun copyPdfToCache(uriString: String): MediaMetaData? {
        val context = ChatSdk.applicationContext ?: return null
        return try {
            val realUri = Uri.parse(uriString)
            val metadata = queryMetaDataWithExtension(context.contentResolver, realUri, "pdf")
            val displayName = metadata.display_name ?: ""
            val file = getTempFile(displayName) ?: return null
            val out = FileOutputStream(file)
            copyStream(context.contentResolver.openInputStream(realUri), out)
            metadata.output_image_path = file.toURI().toString()
            metadata.image_path = file.toURI().toString()
            metadata
        } catch (exception: Exception) {
            ZChatSDKLogger.logAndPrintException(exception)
            null
        }
    }

    /**
     * Performs the same copy as copyPdfToCache for any file type. Its metadata comes from
     * queryMetaData, so no fallback fileName is set.
     */
    fun copyFileToCache(uriString: String): MediaMetaData? {
        val context: Context = ChatSdk.applicationContext ?: return null
        try {
            val realUri = Uri.parse(uriString)
            val metadata = queryMetaData(context.contentResolver, realUri)
            val displayName = metadata.display_name ?: ""
            val file = getTempFile(displayName) ?: return null
            val out = FileOutputStream(file)
            copyStream(context.contentResolver.openInputStream(realUri), out)
            metadata.output_image_path = file.toURI().toString()
            metadata.image_path = file.toURI().toString()
            return metadata
        } catch (exception: Exception) {
            ZChatSDKLogger.logAndPrintException(exception)
        }
        return null
    }

    /**
     * Joins the name onto the temp directory and keeps it only if its canonical path still lies
     * inside. For example, "report.pdf" resolves to temp_chat_media/report.pdf and is returned,
     * while "../x" resolves to the files directory and yields null. An empty name resolves to the
     * directory itself, which passes the check. The file is not created here.
     */
    fun getTempFile(fileName: String): File? {
        val tempDir = getTempDirectory() ?: return null
        val tempFile = File("${tempDir.path}${File.separator}$fileName")
        return if (isInsideDirectory(tempDir, tempFile)) tempFile else null
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links, so a name is judged by where it really
     * ends up. The separator is appended before startsWith so that a sibling such as
     * temp_chat_media2 does not count as inside temp_chat_media.
     */
    private fun isInsideDirectory(directory: File, file: File): Boolean {
        val dirPath = directory.canonicalPath
        val filePath = file.canonicalPath
        return filePath == dirPath || filePath.startsWith(dirPath + File.separator)
    }

    /**
     * The folder sits under the app's files directory and is created on each call when needed. The
     * result of mkdirs is ignored, and the File is returned either way.
     */
    fun getTempDirectory(): File? {
        val appContext = ChatSdk.applicationContext ?: return null
        val cachePath = File(appContext.filesDir, "temp_chat_media")
        cachePath.mkdirs()
        return cachePath
    }

    /**
     * Maps local media types to the server's content-type values. FILE, null and any unlisted type
     * all fall back to DOCUMENT.
     */
    fun getContentTypeValue(type: LocalMediaType?): String? {
        return when (type) {
            LocalMediaType.IMAGE -> SupportedContentTypes.IMAGE.value
            LocalMediaType.VIDEO -> SupportedContentTypes.VIDEO.value
            LocalMediaType.AUDIO -> SupportedContentTypes.AUDIO.value
            LocalMediaType.PDF -> SupportedContentTypes.PDF.value
            LocalMediaType.CSV -> SupportedContentTypes.CSV.value
            LocalMediaType.SPREADSHEET -> SupportedContentTypes.SPREADSHEET.value
            LocalMediaType.WORD_DOCUMENT -> SupportedContentTypes.WORD_DOCUMENT.value
            LocalMediaType.PRESENTATION -> SupportedContentTypes.PRESENTATION.value
            LocalMediaType.TEXT -> SupportedContentTypes.TEXT.value
            LocalMediaType.FILE -> SupportedContentTypes.DOCUMENT.value
            else -> SupportedContentTypes.DOCUMENT.value
        }
    }

    /**
     * Paths take the form parentDirectory/messageId-uniqueId.jpeg, and the unique id keeps
     * repeated saves for one message apart. A null parentDirectory is written into the string as
     * the text "null".
     */
    fun buildImagePath(messageId: String, parentDirectory: String?): String {
        return "$parentDirectory/$messageId-${generateUniqueId()}.jpeg"
    }

    /**
     * Builds the same path shape as buildImagePath, with the extension taken from the name or URL
     * when it is only letters and digits, and otherwise from the media type.
     */
    fun buildFilePath(
        messageId: String,
        parentDirectory: String?,
        type: LocalMediaType?,
        fileNameOrUrl: String?
    ): String {
        // Sanitize extension to avoid weird chars and path tricks
        val safe = fileNameOrUrl
            ?.substringAfterLast('.', "")
            ?.lowercase()
            ?.takeIf { it.isNotBlank() && it.all { c -> c in 'a'..'z' || c in '0'..'9' } }

        // Examples: "Report.PDF" gives "pdf", while "file.pdf?x=1" gives "pdf?x=1", which fails
        // the character test. A name with no dot gives "" and also falls back. Without a usable
        // extension, the type picks a default, and every other type, images and videos included,
        // becomes bin.
        val ext = safe ?: when(type) {
            LocalMediaType.PDF -> "pdf"
            LocalMediaType.CSV -> "csv"
            LocalMediaType.SPREADSHEET -> "xlsx"
            LocalMediaType.WORD_DOCUMENT -> "docx"
            LocalMediaType.PRESENTATION -> "pptx"
            LocalMediaType.TEXT -> "txt"
            else -> "bin"
        }

        return "$parentDirectory/$messageId-${generateUniqueId()}.$ext"
    }

    fun buildVideoPath(messageId: String, parentDirectory: String?): String {
        return "$parentDirectory/$messageId-${generateUniqueId()}.mp4"
    }

    /**
     * Reads width and height from a filesystem path. A missing key becomes an empty string whose
     * toInt throws; that exception is logged and whatever was already parsed is kept. For example,
     * a width of "1920" with no height gives (1920, 0). Errors from setDataSource are not caught
     * here.
     */
    private fun getVideoSize(path: String): Pair<Int, Int> {
        val retriever = MediaMetadataRetriever()
        var width = 0
        var height = 0
        retriever.setDataSource(path)
        try {
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).orEmpty().toInt()
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).orEmpty().toInt()
        } catch (e: NumberFormatException) {
            ZChatSDKLogger.logAndPrintException(e)
        }
        retriever.release()
        return width to height
    }

    /**
     * Works like getVideoSize, but resolves the URI through the application context, so content
     * URIs can be read.
     */
    private fun getVideoSizeFromUri(uri: Uri): Pair<Int, Int> {
        val retriever = MediaMetadataRetriever()
        var width = 0
        var height = 0
        retriever.setDataSource(ChatSdk.applicationContext, uri)
        try {
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).orEmpty().toInt()
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).orEmpty().toInt()
        } catch (e: NumberFormatException) {
            ZChatSDKLogger.logAndPrintException(e)
        }
        retriever.release()
        return width to height
    }

    /**
     * Opens directions to the given coordinate, first through the maps app's activity, then
     * through any ACTION_VIEW handler, and finally shows a toast if neither launches. NEW_TASK on
     * the first intent allows starting it from a non-activity context.
     */
    fun openMapDirections(
        lat: Double?,
        long: Double?
    ) {
        val context  = ChatSdk.context ?: return
        // Locale.ENGLISH keeps a dot as the decimal separator, and %f prints six decimals, so
        // 12.9716 becomes 12.971600. A null coordinate is printed as the text null.
        val mapUri = Uri.parse(String.format(
            Locale.ENGLISH,
            "https://maps.google.com/maps?daddr=%f,%f&dirflg=%s", lat, long,"d"
        ))
        val intent = Intent(Intent.ACTION_VIEW, mapUri)
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (argh: Throwable) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, mapUri))
            } catch (argh2: Throwable) {
                Toast.makeText(context, "Please install a maps application",
                    Toast.LENGTH_LONG).show()
            }
        }
    }


    /**
     * When both image and video are listed, order decides: video first gives VIDEOS_AND_PHOTOS,
     * otherwise PHOTOS_AND_VIDEOS. For example, ["video","image"] gives VIDEOS_AND_PHOTOS and
     * ["image","video","audio"] gives PHOTOS_AND_VIDEOS. A list with only one of them gives PHOTOS
     * or VIDEOS, and null, empty or unrelated lists default to PHOTOS.
     */
    fun resolveChooseType(mediaTypes: List<String>?): ChatMediaChooseType {
        return when {
            mediaTypes?.containsAll(listOf("image", "video")) == true -> {
                if (mediaTypes.getSafely(0) == "video") {
                    ChatMediaChooseType.VIDEOS_AND_PHOTOS
                } else {
                    ChatMediaChooseType.PHOTOS_AND_VIDEOS
                }
            }
            mediaTypes?.containsAll(listOf("image")) == true -> {
                ChatMediaChooseType.PHOTOS
            }
            mediaTypes?.containsAll(listOf("video")) == true -> {
                ChatMediaChooseType.VIDEOS
            }
            else -> {
                ChatMediaChooseType.PHOTOS
            }
        }
    }

    /**
     * Turns picked files into adapter items in order, marking the one at imageSelectedIndex as
     * selected; an index outside the list selects none. The type comes from the resolved MIME type
     * first and the display-name extension second. Audio becomes AudioItemData titled with the
     * last segment of the URI string, and everything else becomes LocalMediaItemData titled with
     * the resolver display name. A file whose item build throws is logged and dropped, so the
     * result can be shorter than the input.
     */
    fun buildMediaItems(
        context: Context?,
        fileList: List<LocalMediaFile>,
        imageSelectedIndex: Int,
        uploadSource: UploadSource?
    ): ArrayList<Any> {

        if( context == null ) return ArrayList()

        return fileList
            .withIndex()
            .mapNotNullTo(ArrayList<Any>()) {
                val isSelected = it.index == imageSelectedIndex
                val uri = Uri.parse(it.value.uriString)
                val mimeType = FileUtils.getMimeType(uri,context)
                // Parameters after ';' are dropped and the type lowercased, so "Text/CSV;
                // charset=utf-8" compares as "text/csv". A null MIME type becomes "", and then
                // only the extension can classify the file.
                val mime = mimeType?.substringBefore(';')?.trim()?.lowercase().orEmpty()

                // Check extension after getting display name
                val ext: String = getDisplayName(uri)
                    ?.substringAfterLast('.', "")
                    ?.lowercase()
                    ?: ""

                // Order matters. The image, video and audio prefixes win first, and the text/
                // prefix is checked last so that text/csv and text/rtf are claimed by the CSV and
                // word branches before it. For example, an empty MIME type with display name
                // "Q3.XLSX" gives SPREADSHEET, and an unknown MIME type with no known extension
                // gives FILE.
                val mediaType = when {
                    mime.startsWith("image/") -> LocalMediaType.IMAGE
                    mime.startsWith("video/") -> LocalMediaType.VIDEO
                    mime.startsWith("audio/") -> LocalMediaType.AUDIO
                    mime == "application/pdf" -> LocalMediaType.PDF
                    ext == "pdf" -> LocalMediaType.PDF

                    // CSV
                    ext == "csv" ||
                            mime == "text/csv" || mime == "text/comma-separated-values" ||
                            mime == "application/csv" || mime == "text/x-csv" ||
                            mime == "application/x-csv" -> LocalMediaType.CSV

                    // Spreadsheets (Excel, Sheets exports, iWork Numbers)
                    ext in setOf("xls","xlsx","xlsm","ods","numbers") ||
                            mime == "application/vnd.ms-excel" ||
                            mime == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" ||
                            mime == "application/vnd.ms-excel.sheet.macroenabled.12" ||
                            mime == "application/vnd.oasis.opendocument.spreadsheet" ||
                            mime == "application/vnd.apple.numbers" -> LocalMediaType.SPREADSHEET

                    // Word docs (Word/Docs/Pages)
                    ext in setOf("doc","docx","docm","odt","rtf","pages") ||
                            mime == "application/msword" ||
                            mime == "application/vnd.openxmlformats-officedocument.wordprocessingml.document" ||
                            mime == "application/vnd.ms-word.document.macroenabled.12" ||
                            mime == "application/vnd.oasis.opendocument.text" ||
                            mime == "application/rtf" || mime == "text/rtf" ||
                            mime == "application/vnd.apple.pages" -> LocalMediaType.WORD_DOCUMENT

                    // Presentations (PowerPoint/Slides/Keynote)
                    ext in setOf("ppt","pptx","pptm","pps","ppsx","odp","key") ||
                            mime == "application/vnd.ms-powerpoint" ||
                            mime == "application/vnd.openxmlformats-officedocument.presentationml.presentation" ||
                            mime == "application/vnd.ms-powerpoint.presentation.macroenabled.12" ||
                            mime == "application/vnd.openxmlformats-officedocument.presentationml.slideshow" ||
                            mime == "application/vnd.oasis.opendocument.presentation" ||
                            mime == "application/vnd.apple.keynote" -> LocalMediaType.PRESENTATION

                    // Plain text & other text-ish
                    ext in setOf("txt","log","json","xml","md") ||
                            mime.startsWith("text/") ||
                            mime == "application/json" || mime == "application/xml" -> LocalMediaType.TEXT

                    else -> LocalMediaType.FILE
                }

                // Duration is read only for audio and video; other items carry 0. The tick color
                // comes from the photo picker config and may be null.
                try {
                    when (mediaType) {
                        LocalMediaType.AUDIO -> AudioItemData(
                            fileId = it.value.fileId,
                            isSelected = isSelected,
                            mediaType = mediaType,
                            uri = it.value.uriString,
                            duration = FileUtils.getMediaDuration(uri, context),
                            fileName = TextData(File(it.value.uriString).name),
                            uploadStatus = it.value.uploadStatus
                        )
                        else -> LocalMediaItemData(
                            fileId = it.value.fileId,
                            uri = it.value.uriString,
                            isSelected = isSelected,
                            duration =
                                if (mediaType == LocalMediaType.VIDEO)
                                    FileUtils.getMediaDuration(uri, context)
                                else
                                    0,
                            fileName = TextData(getDisplayName(uri)),
                            uploadStatus = it.value.uploadStatus,
                            mediaType = mediaType,
                            uploadSource = uploadSource,
                            selectedImageBorderColor = ChatConfig.colorConfig?.photoPicker?.selectionColor
                        )
                    }
                }catch (ex: Exception){
                    ZChatSDKLogger.logAndPrintException(ex)
                    null
                }

            }
    }
    /**
     * Keeps the display name's extension and replaces the rest with a unique id, so "IMG_1.jpg"
     * becomes id.jpg. With no dot, substringAfterLast returns the whole name, so "notes" becomes
     * id.notes.
     */
    fun generateFileName(displayName: String): String{
        val extension = displayName.substringAfterLast(".")
        val name = "${generateUniqueId()}.${extension}"
        return name
    }
    /**
     * True only when both ids are non-null and both match the init interface: userId against its
     * userId, and chatUserId against its clientId. Without an init interface the comparisons are
     * against null, and the non-null checks make them false.
     */
    fun isCurrentUser(chatUserId: Int?, userId: String?): Boolean{
        return userId != null
                && userId == ChatCoreResourceUtils.chatCoreInitInterface?.getUserId()
                && chatUserId!=null
                && chatUserId==ChatCoreResourceUtils.chatCoreInitInterface?.getClientId()
    }

    /**
     * As an Html.ImageGetter, this makes every img tag met during HTML parsing throw
     * HtmlImageException instead of supplying a drawable. The parse therefore stops unless the
     * caller catches the exception.
     */
    val imageGetter = Html.ImageGetter { imageUrl ->
        createImageDrawable(imageUrl)
    }

    /**
     * Never returns; the Drawable return type only satisfies the ImageGetter contract.
     */
    private fun createImageDrawable(imageUrl: String): Drawable {
        throw HtmlImageException()
    }

    /**
     * Html calls a TagHandler for tags it does not handle itself, both when they open and when
     * they close.
     */
    val tagHandler = Html.TagHandler { opening, tag, output, xmlReader ->
        handleCustomTag(opening, tag, output, xmlReader)
    }

    private fun handleCustomTag(
        opening: Boolean,
        tag: String?,
        output: Editable?,
        xmlReader: XMLReader?
    ) {
        // Tags listed in ChatConfig.htmlTagsToExclude are skipped, and any other tag throws
        // HtmlTagException and stops the parse. A null tag passes only if the exclude list
        // contains null.
        when (tag) {
            in ChatConfig.htmlTagsToExclude -> return
            else -> throw HtmlTagException()
        }
    }

    /**
     * Saved files, whose path is under filesDir, get timestamp mp4 metadata plus size and
     * dimensions read straight from the path. Content URIs get resolver metadata instead. If width
     * and height are both still 0 or null, as for a row without those columns, they are read again
     * from the URI. Duration is narrowed from the caller's milliseconds to Int, and
     * output_image_path keeps the original string. Returns null without a context or on any
     * exception.
     */
    fun buildVideoMetaData(
        durationMillis: Long,
        uriString: String,
    ): MediaMetaData? {
        val applicationContext = ChatSdk.applicationContext ?: return null
        try {
            val isSavedFile = ChatSdk.applicationContext?.let {
                uriString.contains(it.filesDir.path)
            } == true
            val videoUri = Uri.parse(uriString)
            val videoMetaData = if(isSavedFile){ createFileMetaData("mp4")}else{ queryMetaDataWithExtension(applicationContext.contentResolver, videoUri, "mp4")}
            if(isSavedFile) {
                //Extract other metadata with video size
                val sizeWithDimens = getVideoSize(videoUri.path!!)
                videoMetaData.width = sizeWithDimens.first
                videoMetaData.height = sizeWithDimens.second
                videoMetaData.size = videoUri.toFile().length()
                }
            //Height and width may be missing, read them from the uri if so
            if((videoMetaData.height ?: 0) == 0 && (videoMetaData.width ?: 0) == 0) {
            // Extract other metadata with video size, if not already fetched
            val sizeWithDimens = getVideoSizeFromUri(videoUri)
            videoMetaData.width = sizeWithDimens.first
            videoMetaData.height = sizeWithDimens.second
            }
            videoMetaData.duration = durationMillis.toInt()
            videoMetaData.output_image_path = uriString
            videoMetaData.source = if (isSavedFile) "Camera" else "Gallery"
            return videoMetaData
        } catch (exception: Exception) {
            ZChatSDKLogger.logAndPrintException(exception)
            return null
        }
    }

    /**
     * Audio is always treated as a file the app recorded. The metadata gets a timestamp aac name,
     * the caller's duration, and the byte length of uriString read as a plain path. File.length
     * gives 0 for a path that does not exist, so an unresolvable string yields size 0 rather than
     * an error.
     */
    fun buildAudioMetaData(
        durationMillis: Long,
        uriString: String,
    ):MediaMetaData? {
        val applicationContext = ChatSdk.applicationContext
        try {
            val uri = Uri.parse(uriString)
            val metadata = createFileMetaData("aac")
            metadata.duration = durationMillis.toInt()
            val file = File(uriString)
            metadata.size = file.length()
            return metadata
        } catch (exception: Exception) {
            ZChatSDKLogger.logAndPrintException(exception)
            return null
        }
    }

    /**
     * Returns a copy trimmed to the bytes read, so refilling the shared buffer on the next call
     * cannot change chunks already handed out. At end of stream the stream is closed and null ends
     * the sequence. For example, with chunkSize 4 and 10 bytes, chunks of 4, 4 and 2 are followed
     * by null.
     */
    private fun readChunk(input: InputStream, buffer: ByteArray): ByteArray? =
        when (val bytesRead = input.read(buffer)) {
            -1 -> null.also { input.close() }
            else -> buffer.copyOf(bytesRead)
        }

    /**
     * Strings without a URI scheme are opened as files, and everything else goes through the
     * content resolver; null means no stream could be opened. The sequence is lazy, reads the
     * single open stream, and can be iterated only once. It closes the stream only when iterated
     * to the end.
     */
    fun openChunkedStream(
        path: String,
        chunkSize: Int
    ): Pair<Sequence<ByteArray>,Int>? {
        val stream: InputStream? =
            if (Uri.parse(path).scheme == null)
                File(path).inputStream()
            else ChatSdk.applicationContext?.contentResolver?.openInputStream(Uri.parse(path))

        stream ?: return null

        val buffer = ByteArray(chunkSize)
        // The Int is available() at opening time, which counts bytes readable without blocking,
        // not a guaranteed total length.
        return generateSequence { readChunk(stream, buffer) } to stream.available()
    }

    /**
     * Picks the dark or light variation from the current mode, then the incoming colors when
     * isIntoMessage is true and the outgoing colors otherwise. It returns the entry matching key
     * among bubble background, accent, title and subtitle. Null comes back for a null key, a
     * missing variation or theme content, or a key matching none of the four.
     */
    fun getMessageColor(key:String?, isIntoMessage:Boolean):ColorData?{
        val variation:String?
        val isDarkMode =  DarkModeChecker.isDarkModeActive()
        variation = if(isDarkMode) ThemeVariations.DARK_THEME.themeName else ThemeVariations.LIGHT_THEME.themeName
        val variations = ChatConfig.colorConfig?.customTheme?.variations
        val variationTheme = variations?.firstOrNull { it.themeType == variation }
        if(variationTheme != null && key != null) {
            val incoming:MessageLevelThemingConfigs? = variationTheme.themeContent?.incomingMessage
            val outgoing:MessageLevelThemingConfigs? = variationTheme.themeContent?.outgoingMessage
            val messageColors =if( isIntoMessage ) incoming?.messageLevelColorsData else  outgoing?.messageLevelColorsData
            if(key == PathTypes.BUBBLE_BG.path) {
               return messageColors?.bubbleBg
            }else if (key == PathTypes.ACCENT_COLOR.path) {
               return messageColors?.accentColor
            }else if (key == PathTypes.TITLE_COLOR.path) {
               return messageColors?.titleColor
            }
            else if(key == PathTypes.SUBTITLE_COLOR.path){
              return messageColors?.subTitleColor
            }
        }

        return null
    }
}

/**
 * The name some callers use for ChatMediaUtils; both name the same helper object.
 */
typealias NavigationHelper = ChatMediaUtils
