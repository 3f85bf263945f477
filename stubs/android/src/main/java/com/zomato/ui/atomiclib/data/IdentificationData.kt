// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import java.io.Serializable

/** Identifies an element (e.g. a button) for the server. */
data class IdentificationData(
    val id: String? = null
) : Serializable
