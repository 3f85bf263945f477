// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils.rv.data

import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/** A snippet that is one full-width button; the list shows it as a button row. */
data class ActionSnippetType2Data(
    override val id: String? = null,
    val buttonData: ButtonData? = null
) : UniversalRvData, IdentifierInterface, Serializable
