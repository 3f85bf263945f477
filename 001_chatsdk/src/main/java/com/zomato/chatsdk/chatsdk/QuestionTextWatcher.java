/*
 * Reports a feedback question's text after each edit by passing the view's current input and the
 * question id to its interaction's onTextSubmitted; the before-change and on-change callbacks do
 * nothing.
 */
package com.zomato.chatsdk.chatsdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.zomato.chatsdk.chatuikit.data.QuestionsAndTagsData;

public final class QuestionTextWatcher implements TextWatcher {
    public final FeedbackQuestionsTagsView host;

    public QuestionTextWatcher(FeedbackQuestionsTagsView feedbackQuestionsTagsView) {
        this.host = feedbackQuestionsTagsView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        QuestionsAndTagsData questionsAndTagsData = this.host.getQuestionsAndTags();
        // Edits are not reported until questionsAndTags is set on the view.
        if (questionsAndTagsData != null) {
            int questionID = questionsAndTagsData.getQuestionID();
            FeedbackQuestionsTagsView feedbackQuestionsTagsView = this.host;
            // The text is read back from the view through getInputText rather than from the
            // Editable passed in, and it is sent on every edit, not only when typing ends.
            feedbackQuestionsTagsView.getInteraction().onTextSubmitted(feedbackQuestionsTagsView.getInputText(), questionID);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
