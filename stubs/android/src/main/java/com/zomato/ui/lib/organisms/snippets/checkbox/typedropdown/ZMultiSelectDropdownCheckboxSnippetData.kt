// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown

import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusData
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusInterface
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.snippets.BaseSnippetData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.lib.organisms.snippets.checkbox.type1.CheckBoxModel
import java.io.Serializable

/**
 * A dropdown of checkboxes: a title row that opens and closes the list of [checkboxes] below
 * it ([isExpanded]); the ticks are kept on the checkbox models.
 */
data class ZMultiSelectDropdownCheckboxSnippetData(
    override val id: String? = null,
    val titleData: TextData? = null,
    val subtitleData: TextData? = null,
    val checkboxes: List<CheckBoxModel>? = null,
    var isExpanded: Boolean? = null,
    override var bgColor: ColorData? = null,
    override var snippetCornerRadiusData: SnippetCornerRadiusData? = null
) : BaseSnippetData(), UniversalRvData, IdentifierInterface, BackgroundColorProvider,
    SnippetCornerRadiusInterface, Serializable
