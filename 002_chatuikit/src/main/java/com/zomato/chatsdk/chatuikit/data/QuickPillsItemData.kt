/*
 * Describes one pill item for a UniversalRvData list, made of its button data, an action and
 * optional line and width values.
 */
package com.zomato.chatsdk.chatuikit.data

import com.zomato.ui.atomiclib.data.button.PillButtonData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData

/**
 * action is typed Any, so the code that handles it must cast it; lines and width are vars that
 * default to null.
 */
data class QuickPillsItemData(
                              val buttonData: PillButtonData,
                              val action: Any,
                              var lines: Int? = null,
                              var width: Int? = null) : UniversalRvData
