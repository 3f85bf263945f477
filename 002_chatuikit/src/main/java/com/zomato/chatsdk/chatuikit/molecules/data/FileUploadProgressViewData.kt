/*
 * Serializable bundle of display data: an icon, a title, an optional subtitle, a progress value
 * with its maximum, an intermediate flag defaulting to false, and track and indicator colors.
 */
package com.zomato.chatsdk.chatuikit.molecules.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import java.io.Serializable

class FileUploadProgressViewData(
    val icon: IconData,
    val title: TextData,
    val subtitle: TextData? = null,
    val progress: Int,
    val maxProgress: Int,
    val intermediate: Boolean = false,

    val trackColorData: ColorData,
    val indicatorColorData: ColorData
) : Serializable
