/*
 * Carries header text, an optional expanded body, colours, border and a height ratio for a banner
 * that expands and collapses.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

/**
 * As a plain class rather than a data class, instances compare equal only by identity.
 */
class ExpandableBannerViewData(
    val headerTitle: TextData?,
    val headerSubtitle: TextData? = null,
    val expandedContent: TextData? = null,
    val isExpanded: Boolean? = false,
    val bgColor: ColorData? = null,
    val borderColor: ColorData? = null,
    val heightRatio: Float? = null
) : Serializable
