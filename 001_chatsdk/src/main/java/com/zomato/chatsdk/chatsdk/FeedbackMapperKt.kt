/*
 * Maps network feedback responses into view data for the rating screen. A rating maps only when
 * its value, name and both image URLs are present. Its questions map only when id, text, mandatory
 * flag and type are present, and incomplete questions are dropped rather than failing the rating.
 * Each option becomes a tag whose colours come from the selected or unselected config.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.FeedbackRating
import com.zomato.chatsdk.chatcorekit.network.response.QuestionsAndTags
import com.zomato.chatsdk.chatuikit.data.CSATQuestionType
import com.zomato.chatsdk.chatuikit.data.FeedbackRatingViewData
import com.zomato.chatsdk.chatuikit.data.QuestionsAndTagsData
import com.zomato.chatsdk.chatuikit.data.RatingTagsData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.data.BucketData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.TagData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.TextData

internal fun FeedbackRating?.toFeedbackRatingViewData(): FeedbackRatingViewData? {
    if (this == null) return null
    val ratingValue = rating
    val ratingName = ratingName
    val selectedData = selectedData
    val unSelectedData = unSelectedData
    // If any of the four required fields is null, the whole rating maps to null.
    if (ratingValue != null && ratingName != null && selectedData != null && unSelectedData != null) {
        // Both images are fixed at 50 by 50. The value is converted with toInt, and the final
        // positional argument is always false.
        return FeedbackRatingViewData(
            id = id,
            feedbackRatingId = feedbackRatingId,
            rating = ratingValue.toInt(),
            ratingName = ratingName,
            unSelectedData = ImageData(url = unSelectedData, height = 50, width = 50),
            selectedData = ImageData(url = selectedData, height = 50, width = 50),
            questions = questions.orEmpty().mapNotNull { it.toQuestionsAndTagsData() },
            false,
        )
    }
    return null
}

internal fun QuestionsAndTags.toQuestionsAndTagsData(): QuestionsAndTagsData? {
    val qID = questionID
    val question = question
    val mandatoryData = mandatory
    val questionTypeValue = questionType
    if (qID != null && question != null && mandatoryData != null && questionTypeValue != null) {
        val mandatory = mandatoryData
        val questionID = qID.toInt()
        val question = TextData(text = question)
        val options = options.orEmpty().mapNotNull {
            // Options without an id are skipped.
            val id = it.id ?: return@mapNotNull null
            val selected = it.selected

            // A selected option falls back to the accent colour. An unselected option falls back
            // to a white surface-primary colour because the elvis binds inside the else branch.
            val backgroundColor =
                if (selected) it.selectedRatingTagConfig?.ratingTagBgColor ?: ChatUiKit.getAccentColorData() else it.unselectedRatingTagConfig?.ratingTagBgColor
                    ?: ColorData(color = "white", shade = "500", bucket = BucketData(token = ColorToken.COLOR_SURFACE_PRIMARY))
            // Text and border colours have no fallback and stay null when the config is missing.
            val textColor = if (selected) it.selectedRatingTagConfig?.ratingTagTextColor else it.unselectedRatingTagConfig?.ratingTagTextColor
            val borderColor = if (selected) it.selectedRatingTagConfig?.ratingTagBorderColor else it.unselectedRatingTagConfig?.ratingTagBorderColor

            val tagData = TagData(
                titleData = TextData(text = it.tag, color = textColor),
                bgColorData = backgroundColor,
                borderColorData = borderColor,
            )
            // Every tag carries its question's id and mandatory flag.
            RatingTagsData(
                id = id.toInt(),
                tag = tagData,
                questionID = questionID,
                selected = selected,
                mandatory = mandatory,
            )
        }
        // Only "text" and "singleSelect" are matched exactly. Any other string, such as "rating",
        // becomes MULTI_SELECT.
        val questionType = when (questionTypeValue) {
            "text" -> CSATQuestionType.TEXT
            "singleSelect" -> CSATQuestionType.SINGLE_SELECT
            else -> CSATQuestionType.MULTI_SELECT
        }
        // The placeholder, character limit and text answer are passed through unchecked and may be
        // null.
        return QuestionsAndTagsData(
            questionID = questionID,
            question = question,
            options = options,
            questionType = questionType,
            mandatory = mandatory,
            placeHolder = placeHolder,
            charLimit = charLimit,
            textAnswer = textAnswer,
        )
    }
    return null
}
