/*
 * A feedback (CSAT) form: its titles, how a rating is picked ("star" or emoji), the ratings with
 * their questions, the rating picked so far (set on this side), the submit button and the popups
 * for a sent form and for a form that can no longer be sent.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.button.ButtonData
import java.io.Serializable

data class Feedback(
    @SerializedName("rating_title")
    val ratingTitle: String? = null,
    @SerializedName("selection_type")
    val selectionType: String? = null,
    @SerializedName("questionnaire")
    val questionnaire: List<FeedbackRating>? = null,
    @SerializedName("selected_feedback_rating")
    var selectedFeedbackRating: FeedbackRating? = null,
    @SerializedName("bottom_button")
    val bottomButton: ButtonData? = null,
    @SerializedName("submit_success_popup")
    val submitSuccessPopup: AlertData? = null,
    @SerializedName("invalid_state_popup")
    val invalidStatePopup: AlertData? = null,
    @SerializedName("form_title")
    val formTitle: String? = null,
    @SerializedName("questionnaire_title")
    val questionnaireTitle: String? = null
) : Serializable
