/*
 * One question of a feedback form: its text and kind ("text", "singleSelect", "multiselect"),
 * whether it must be answered, the tags to pick from (with their colours when picked or not) or
 * the typed answer, kept here as the user answers.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.ColorData
import java.io.Serializable

data class QuestionsAndTags(
    @SerializedName("question_id")
    val questionID: Int? = null,
    @SerializedName("question")
    val question: String? = null,
    @SerializedName("mandatory")
    val mandatory: Boolean? = null,
    @SerializedName("question_type")
    val questionType: String? = null,
    @SerializedName("place_holder")
    val placeHolder: String? = null,
    @SerializedName("char_limit")
    val charLimit: Int? = null,
    @SerializedName("text_answer")
    var textAnswer: String? = null,
    @SerializedName("options")
    val options: List<RatingTag>? = null
) : Serializable {

    data class RatingTag(
        @SerializedName("id")
        val id: Int? = null,
        @SerializedName("selected")
        var selected: Boolean = false,
        @SerializedName("tag")
        val tag: String? = null,
        @SerializedName("selected_rating_tag_config")
        val selectedRatingTagConfig: RatingTagConfig? = null,
        @SerializedName("unselected_rating_tag_config")
        val unselectedRatingTagConfig: RatingTagConfig? = null
    ) : Serializable

    data class RatingTagConfig(
        @SerializedName("rating_tag_bg_color")
        val ratingTagBgColor: ColorData? = null,
        @SerializedName("rating_tag_text_color")
        val ratingTagTextColor: ColorData? = null,
        @SerializedName("rating_tag_border_color")
        val ratingTagBorderColor: ColorData? = null
    ) : Serializable
}
