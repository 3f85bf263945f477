/*
 * A filled feedback form sent to the server: the conversation or feedback it is for, the rating
 * picked, and the answers to its questions.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SubmitCSAT(
    @SerializedName("conversation_id")
    val conversationId: String? = null,
    @SerializedName("feedback_id")
    val feedbackId: String? = null,
    @SerializedName("rating_id")
    val ratingId: Int? = null,
    @SerializedName("feedback_rating_id")
    val feedbackRatingId: String? = null,
    @SerializedName("questionnaire")
    val questionnaire: ArrayList<Questionnaire>? = null
) : Serializable
