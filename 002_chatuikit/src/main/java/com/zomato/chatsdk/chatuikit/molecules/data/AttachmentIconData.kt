/*
 * Describes one attachment option as a list item. It pairs a required AttachmentIcon type with an
 * optional icon, title and media icons config.
 */
package com.zomato.chatsdk.chatuikit.molecules.data

import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

/**
 * Data-class equality compares all four properties, including mediaIconsConfig, which defaults to
 * null.
 */
data class AttachmentIconData(
    val iconType: AttachmentIcon,
    val icon: IconData?,
    val title: TextData?,
    val mediaIconsConfig: MediaIconsConfig? = null
) : UniversalRvData
