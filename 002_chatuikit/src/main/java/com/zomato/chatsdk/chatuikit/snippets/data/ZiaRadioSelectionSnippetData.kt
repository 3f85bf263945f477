/*
 * Groups a list of snippet rows with a ButtonData and a ZiaInteractiveChildData. Each may be null,
 * but none has a default, so all three must be passed.
 */
package com.zomato.chatsdk.chatuikit.snippets.data

import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

import java.io.Serializable

data class ZiaRadioSelectionSnippetData(
    val snippets: List<UniversalRvData>?,
    val buttonData: ButtonData?,
    val ziaInteractiveChildData: ZiaInteractiveChildData?,
) : Serializable
