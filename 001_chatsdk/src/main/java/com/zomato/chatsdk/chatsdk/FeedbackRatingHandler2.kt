/*
 * Handles a rating picked in a FeedbackRateView. When the chosen rating carries questions, it
 * starts FeedbackActivity for a result on the chat fragment, passing the Feedback, the rating data
 * and the conversation id from the fragment's view model. Otherwise it logs a click event and
 * submits a SubmitCSAT through the view model's repo.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Intent
import com.zomato.chatsdk.activities.FeedbackActivity
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import com.zomato.chatsdk.chatcorekit.network.response.Feedback
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSAT
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.data.FeedbackRatingViewData
import com.zomato.chatsdk.views.FeedbackRateView

/**
 * Rating callback for [FeedbackRateView]: opens the feedback screen when the selected rating
 * has questions, otherwise submits the rating directly.
 */
class FeedbackRatingHandler2(
    private val feedbackRateView: FeedbackRateView,
    private val chatFragment: ChatMainWindowFragment,
    private val feedback: Feedback
) : FeedbackRateView.FeedbackRatingListener {
    override fun onRatingSelected(data: FeedbackRatingViewData) {
        // A null context drops the selection entirely: nothing is opened, tracked or submitted.
        feedbackRateView.context?.let { ctx ->
            if (data.questions?.isNotEmpty() == true) {
                val viewModel = chatFragment.viewModel
                Intent(
                    ctx,
                    FeedbackActivity::class.java
                ).apply {
                    putExtra("feedback", feedback)
                    putExtra("feedbackRatingViewData", data)
                    putExtra("EXTRA_CONVERSATION_ID", viewModel?.initData?.conversationId)
                    // The cast picks the String overload of putExtra, so the extra is stored as a
                    // null String.
                    putExtra("feedbackId", null as String?)
                    // The result comes back to the fragment, not the activity, under request code
                    // 699, which the fragment's result handling must match.
                    chatFragment.startActivityForResult(
                        this,
                        699
                    )
                }
            } else {
                ZChatSDKLogger.trackJumboLogs(
                    "CLICKED_RATING_SUBMIT",
                    hashMapOf(
                        Pair("var1", data.ratingName),
                        Pair("var3", data.selectedData.url)
                    )
                )
                // Without a view model, the click is still tracked but nothing is submitted.
                chatFragment.viewModel?.let { viewModel ->
                    val id = data.id
                    val feedbackRatingId = data.feedbackRatingId
                    // Only the conversation id, rating id and feedbackRatingId are filled; the
                    // other two SubmitCSAT arguments are null.
                    viewModel.repo.submitFeedback(
                        SubmitCSAT(viewModel.initData?.conversationId, null, id, feedbackRatingId, null)
                    )
                }
            }
        }
    }
}
