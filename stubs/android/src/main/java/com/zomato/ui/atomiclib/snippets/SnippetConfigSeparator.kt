// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.snippets

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.GradientColorData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/** A separator as the server configures it: its type, an optional title and its colours. */
data class SnippetConfigSeparator(
    val snippetConfigSeparatorType: SnippetConfigSeparatorType? = null,
    val title: TextData? = null,
    val colorData: ColorData? = null,
    val bgColor: ColorData? = null,
    val gradient: GradientColorData? = null
) : Serializable
