// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown

import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import java.io.Serializable

/**
 * A closed dropdown field: its title, the text shown while nothing is picked, and the picks
 * made in it ([selectedCheckboxesMap]: checkbox id to ticked).
 */
data class ZMultiSelectDropdownContainerData(
    val id: String? = null,
    val titleData: TextData? = null,
    val placeholderData: TextData? = null,
    var selectedCheckboxesMap: HashMap<String, Boolean>? = null
) : UniversalRvData, Serializable
