// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.image

import com.zomato.zimageloader.CrossFadeConfig
import java.io.Serializable

/** Whether an image fades in when it replaces another, and for how many milliseconds. */
data class CrossFadeConfigData(
    val enabled: Boolean? = null,
    val duration: Int? = null
) : Serializable {

    fun toImageLoaderCrossFadeConfig(): CrossFadeConfig? {
        if (enabled == false) return null
        return duration?.let { CrossFadeConfig(true, it) } ?: CrossFadeConfig()
    }
}
