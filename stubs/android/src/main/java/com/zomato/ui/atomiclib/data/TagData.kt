// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/** A tag (chip): its title, background (plain or gradient), border, corner radius in dp, or an image instead. */
data class TagData(
    val titleData: TextData? = null,
    val bgColorData: ColorData? = null,
    val borderColorData: ColorData? = null,
    val gradientColorData: GradientColorData? = null,
    val cornerRadius: Float? = null,
    val image: ImageData? = null
) : Serializable {

    val borderColor: ColorData?
        get() = borderColorData
}
