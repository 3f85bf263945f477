// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.image

import java.io.Serializable

/** A lottie animation: where to load it from, its size in dp and how often it repeats (-1 forever). */
data class AnimationData(
    val url: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val repeatCount: Int? = null
) : Serializable
