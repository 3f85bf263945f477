// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.data

import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.snippets.BaseSnippetData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/**
 * A page header: an image beside a title and subtitle, and an optional close icon at the end
 * that closes the screen.
 */
data class SnippetHeaderType4DataV2(
    val id: String? = null,
    val imageData: ImageData? = null,
    val titleData: TextData? = null,
    val subtitleData: TextData? = null,
    val closeIcon: IconData? = null
) : BaseSnippetData(), UniversalRvData, Serializable
