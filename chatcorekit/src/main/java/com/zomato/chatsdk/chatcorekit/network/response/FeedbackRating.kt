/*
 * One rating the user can give in a feedback form: its value and name, the images shown when it
 * is picked or not, and the questions asked after it is picked.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FeedbackRating(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("feedback_rating_id")
    val feedbackRatingId: String? = null,
    @SerializedName("rating")
    val rating: Int? = null,
    @SerializedName("rating_name")
    val ratingName: String? = null,
    @SerializedName("selected_data")
    val selectedData: String? = null,
    @SerializedName("un_selected_data")
    val unSelectedData: String? = null,
    @SerializedName("questions")
    val questions: List<QuestionsAndTags>? = null
) : Serializable
