// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/** A popup: image, title, message and up to three buttons; a blocking popup cannot be dismissed. */
open class AlertData(
    var image: ImageData? = null,
    var title: TextData? = null,
    var message: TextData? = null,
    var positiveAction: ButtonData? = null,
    var negativeAction: ButtonData? = null,
    var neutralAction: ButtonData? = null,
    var isBlocking: Boolean? = null
) : Serializable
