// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.image

import java.io.Serializable

/** An image to load from [url] (a web address or a local uri), its size in dp and the media id it stands for. */
data class ImageData(
    val url: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val mediaId: String? = null,
    val crossFadeConfig: CrossFadeConfigData? = null
) : Serializable {
    /** The key the image is cached under (the media key of the bubble that shows it). */
    var cacheKey: String? = null
}
