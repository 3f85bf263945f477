/*
 * Serializable UI data for one interactive child, with its type, ids, content, an untyped action
 * and optional buttons, payload, secondary actions and accessibility data.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.snippets.AccessibilityVoiceOverData
import java.io.Serializable

/**
 * type and optionPayLoad are var, and as data-class properties they feed equals and hashCode, so
 * changing them changes both.
 */
data class ZiaInteractiveChildData(
    var type: ZiaInteractiveChildTypes,
    val id: Long,
    val valueId: String,
    val content: ZiaInteractiveChildContent,
    val action: Any?,
    val buttonsData: List<ButtonData>?=null,
    var optionPayLoad: ActionItemData? = null,
    val secondaryClickActions: List<ActionItemData>? = null,
    val contentDescription: AccessibilityVoiceOverData? = null,
) : ZiaBaseUIData, Serializable {
    /**
     * Default card ids, "-1" for valueId and -1L for id.
     */
    companion object {
        const val DEFAULT_VALUE_ID_FOR_CARD = "-1"
        const val DEFAULT_ID_FOR_CARD = -1L
    }
}
