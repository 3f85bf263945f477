/*
 * Content of an interactive child: a required list of labels and optional snippets that default to
 * null.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

data class ZiaInteractiveChildContent(
    val labels: List<ZiaLabelText>,
    val snippets: List<UniversalRvData>? = null,
) : Serializable
