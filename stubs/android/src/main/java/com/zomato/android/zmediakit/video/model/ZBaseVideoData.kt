// Stand-in for the outside media kit com.zomato.android.zmediakit (not served by any registry): written from this project's callers.
package com.zomato.android.zmediakit.video.model

import java.io.Serializable

/**
 * The video a video view plays.
 */
data class ZBaseVideoData(
    var url: String? = null
) : Serializable
