/*
 * Handles a rating tap on the feedback screen. It stores the chosen id pair in the activity's view
 * model, re-renders the questions from the mapped selected rating, and shows the rating name as
 * 15-sized secondary-colour text.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.FeedbackActivity
import com.zomato.chatsdk.chatuikit.data.FeedbackRatingViewData
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setTextData

internal class FeedbackRatingHandler(private val activity: FeedbackActivity) : FeedbackRateView.FeedbackRatingListener {

    override fun onRatingSelected(data: FeedbackRatingViewData) {
        activity.viewModel?.selectRating(Pair(data.id, data.feedbackRatingId))
        // Questions are not re-rendered when the mapper returns null for the selected rating.
        activity.viewModel?.getSelectedRating().toFeedbackRatingViewData()?.let { activity.renderQuestions(it) }
        activity.ratingText.setTextData(ZTextData.create(15, text = data.ratingName, colorAttr = R.attr.color_text_secondary))
    }
}
