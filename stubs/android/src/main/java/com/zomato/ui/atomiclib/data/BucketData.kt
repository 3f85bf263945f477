// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data

import java.io.Serializable

/** Holds the design token a colour is taken from. */
data class BucketData(
    val token: ColorToken? = null
) : Serializable
