// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.image

/** What an image view shows: the image, its url and the aspect ratio (width / height) its size gives. */
class ZImageData private constructor(
    val imageData: ImageData?,
    val url: String?,
    val width: Int?,
    val height: Int?
) {

    /** Width over height, or null when the data gives no usable size. */
    val aspectRatio: Float?
        get() = if (width != null && height != null && width > 0 && height > 0) width.toFloat() / height else null

    companion object {
        @JvmStatic
        fun create(image: ImageData?): ZImageData =
            ZImageData(image, image?.url, image?.width, image?.height)
    }
}
