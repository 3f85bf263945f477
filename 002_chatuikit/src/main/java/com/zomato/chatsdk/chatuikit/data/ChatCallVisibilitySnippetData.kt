/*
 * Carries the content of a chat call snippet: title, end title, image, background colour, border
 * and a duration config. It implements the title, identifier and recycler-item interfaces so it
 * can be shown as a list item.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.interfaces.TitleInterface
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

import java.io.Serializable

data class ChatCallVisibilitySnippetData(
    override val id: String? = null,
    override val titleData: TextData? = null,
    val bgColor: ColorData? = null,
    val image: ImageData? = null,
    val endTitle: TextData? = null,
    val durationConfig: ChatCallSnippetDurationConfigData? = null,
    val border: Border? = null
) : Serializable, TitleInterface, IdentifierInterface, UniversalRvData {

    @Transient
    var countdownAnchorElapsedRealtimeMs: Long? = null
}
