// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.text

import java.io.Serializable

/** Font of a text as the server sends it: weight ("400".."800"), size step ("050".."900") and a theming path. */
open class TextSizeData(
    open val textWeight: String? = null,
    open val textSize: String? = null,
    open val textPath: String? = null
) : Serializable
