// Stand-in for the outside snippet library com.zomato.ui.lib (not served by any registry): written from this project's callers.

package com.zomato.ui.lib.utils

import com.zomato.ui.atomiclib.data.radiobutton.type3.RadioButton3Data
import com.zomato.ui.lib.data.textfield.TextFieldType2Data
import com.zomato.ui.lib.organisms.separator.textseparator.ZSeparatorWithTextData
import com.zomato.ui.lib.organisms.snippets.checkbox.type1.CheckBoxModel
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZMultiSelectDropdownCheckboxSnippetData
import com.zomato.ui.lib.organisms.snippets.crystal.data.EmptySnippetData
import com.zomato.ui.lib.organisms.snippets.imagetext.type27.ImageTextSnippetDataType27
import com.zomato.ui.lib.organisms.snippets.imagetext.type45.ImageTextSnippetDataType45
import com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9.V2ImageTextSnippetDataType9
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type37.V2ImageTextSnippetDataType37
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type79.V2ImageTextSnippetType79Data
import com.zomato.ui.lib.organisms.snippets.imagetext.v3type30.V3ImageTextSnippetDataType30
import com.zomato.ui.lib.organisms.snippets.radiobutton.type8.RadioButtonDataType8
import com.zomato.ui.lib.utils.rv.data.ActionSnippetType2Data
import com.zomato.ui.lib.utils.rv.data.SnippetHeaderType4DataV2
import java.lang.reflect.Type

/**
 * The data class of a snippet type of this library, for parsing a snippet's payload (or the
 * items of a list snippet of that type) with Gson; null for types it does not know.
 */
fun getCommonSnippetsDeserializerTypeHelper(type: String?): Type? = when (type) {
    "v3_image_text_snippet_type_30" -> V3ImageTextSnippetDataType30::class.java
    "image_text_snippet_type_45" -> ImageTextSnippetDataType45::class.java
    "image_text_snippet_type_27" -> ImageTextSnippetDataType27::class.java
    "v2_image_text_snippet_type_79" -> V2ImageTextSnippetType79Data::class.java
    "v2_image_text_snippet_type_37" -> V2ImageTextSnippetDataType37::class.java
    "v2_image_text_snippet_type_9" -> V2ImageTextSnippetDataType9::class.java
    "snippet_header_type_4" -> SnippetHeaderType4DataV2::class.java
    "empty_snippet" -> EmptySnippetData::class.java
    "radio_button_snippet_type_3" -> RadioButton3Data::class.java
    "radio_button_snippet_type_8" -> RadioButtonDataType8::class.java
    "action_snippet_type_2" -> ActionSnippetType2Data::class.java
    "separator_with_text" -> ZSeparatorWithTextData::class.java
    "checkbox_snippet_type_1" -> CheckBoxModel::class.java
    "multi_select_dropdown_checkbox_snippet" -> ZMultiSelectDropdownCheckboxSnippetData::class.java
    "text_field_type_2" -> TextFieldType2Data::class.java
    else -> null
}
