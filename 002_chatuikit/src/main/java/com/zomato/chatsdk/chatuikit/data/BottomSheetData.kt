/*
 * Describes a serializable bottom sheet: an optional title, subtitle, image, action buttons,
 * snippet list and submit button, each null by default.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.lib.snippets.SnippetResponseData
import java.io.Serializable

data class BottomSheetData(
    val title: TextData? = null,
    val subtitle: TextData? = null,
    val buttons: List<BottomSheetActionButtonData>? = null,
    val bottomSheetType: String? = null,
    val listData: List<SnippetResponseData>? = null,
    val submitAction: ButtonData? = null,
    val image: ImageData? = null,
    override var bgColor: ColorData? = null
) : Serializable, BackgroundColorProvider
