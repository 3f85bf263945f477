/*
 * Runs a customer-satisfaction feedback screen: it takes a form either from the "feedback" intent
 * extra or from the repository, shows a rating selector with per-question answer views, and sends
 * the answers back as a SubmitCSAT request. The view model's repo.feedback object is the shared
 * model. bindFeedback fills it, answerListener changes its options and text answers in place, and
 * the submit lambda and the button-enable check read it. LiveData observers on the view model
 * drive all screen changes, so observeViewModel must be registered before startInitialFlow. Screen
 * outcomes go back to the caller as result codes 1 (logout) and 555 (finish with a session extra).
 */
package com.zomato.chatsdk.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.CSATForm
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.chatcorekit.network.response.Feedback
import com.zomato.chatsdk.chatcorekit.network.response.Questionnaire
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSAT
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSATResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiService
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.dataClassToString
import com.zomato.chatsdk.chatsdk.BaseChatActivity
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.toFeedbackRatingViewData
import com.zomato.chatsdk.chatsdk.toQuestionsAndTagsData
import com.zomato.chatsdk.chatsdk.FeedbackQuestionsTagsView
import com.zomato.chatsdk.chatsdk.FeedbackRatingHandler
import com.zomato.chatsdk.chatsdk.FeedbackNoContentListener
import com.zomato.chatsdk.chatsdk.NoContentViewDataFactory
import com.zomato.chatsdk.chatuikit.data.FeedbackRatingViewData
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.FeedbackActivityRepo
import com.zomato.chatsdk.utils.helpers.FeedbackSelectionTypes
import com.zomato.chatsdk.viewmodels.FeedbackActivityViewModel
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.lifecycle.observeNullable
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTag
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.AlertData
import com.zomato.ui.atomiclib.data.BucketData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ZImageData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.AlertPopupUtils
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setImageData
import com.zomato.ui.atomiclib.utils.setTextData

/**
 * Screen for one conversation's feedback form; every view reference is nullable and is filled in
 * onCreate.
 */
class FeedbackActivity : BaseChatActivity() {

    /**
     * Read from the "EXTRA_CONVERSATION_ID" extra and sent with both the form fetch and the
     * submission.
     */
    var conversationId: String? = null
    /**
     * Read from the "feedbackId" extra; it is attached to every analytics event, where a null
     * becomes the text "null".
     */
    var feedbackId: String? = null
    var viewModel: FeedbackActivityViewModel? = null

    var appBarLayout: AppBarLayout? = null
    var backArrow: ZIconFontTextView? = null
    var experienceTitle: ZTextView? = null
    var titleText: ZTextView? = null
    var ratingText: ZTextView? = null
    var scrollView: ScrollView? = null
    var submitButtonContainer: FrameLayout? = null
    var tagsLayout: LinearLayout? = null

    var noFeedbackView: LinearLayout? = null
    var noFeedbackImage: ZRoundedImageView? = null
    var noFeedbackTitle: ZTextView? = null
    var noFeedbackMessage: ZTextView? = null

    var rateItemsContainer: FeedbackRateView? = null

    var submitButton: ZButton? = null
    var progressBar: ProgressBar? = null
    var toolbar: Toolbar? = null
    var retryLayout: ChatSDKNoContentView? = null

    /**
     * Last logged retry-screen state, so the RETRY_SCREEN_VISIBLE and RETRY_SCREEN_GONE events are
     * logged only when the state changes.
     */
    var retryScreenVisible: Boolean = false
    /**
     * Popup shown after a successful submit. When it is null, a successful submit finishes the
     * screen straight away.
     */
    var submitSuccessPopup: AlertData? = null

    /**
     * Fetches views, reads the ids, builds the view model, then registers observers and wires the
     * button before the initial flow starts, so emissions from that flow find handlers in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_feedback)

        appBarLayout = findViewById(R.id.appBarLayout)
        backArrow = findViewById(R.id.back_arrow)
        experienceTitle = findViewById(R.id.experience)
        noFeedbackImage = findViewById<ZRoundedImageView>(R.id.no_feedback_image_view)
        noFeedbackMessage = findViewById<ZTextView>(R.id.no_feedback_message)
        noFeedbackTitle = findViewById<ZTextView>(R.id.no_feedback_title)
        noFeedbackView = findViewById<LinearLayout>(R.id.no_feedback_view)
        progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        rateItemsContainer = findViewById<FeedbackRateView>(R.id.rate_items_container)
        ratingText = findViewById<ZTextView>(R.id.rating_text)
        retryLayout = findViewById<ChatSDKNoContentView>(R.id.retry_layout)
        scrollView = findViewById<ScrollView>(R.id.scrollView)
        submitButton = findViewById<ZButton>(R.id.submit_button)
        submitButtonContainer = findViewById<FrameLayout>(R.id.submit_button_container)
        tagsLayout = findViewById<LinearLayout>(R.id.tagsLayout)
        titleText = findViewById<ZTextView>(R.id.titlee)
        toolbar = findViewById<Toolbar>(R.id.tool_bar)

        // The two extras use different key styles ("EXTRA_CONVERSATION_ID" and "feedbackId"), and
        // a caller must use exactly these keys.
        conversationId = intent.getStringExtra("EXTRA_CONVERSATION_ID")
        feedbackId = intent.getStringExtra("feedbackId")
        setFitSystemWindowsForViews(arrayListOf(toolbar), true)
        val parentLayout = findViewById<LinearLayout>(R.id.parent_layout)
        handleInsets(parentLayout, parentLayout, parentLayout)

        // The view model is created only while the activity is not finishing or destroyed.
        // Otherwise it stays null, and every later step that needs it (observers, submit, rating
        // selection) does nothing.
        viewModel = (if (!isFinishing && !isDestroyed) this else null)?.let {
            val api = RetrofitHelper.createRetrofitService(ChatCoreApiService::class.java, "CHAT")
            val repo = FeedbackActivityRepo(api)
            ViewModelProvider(it, FeedbackActivityViewModel.Factory(repo))
                .get(FeedbackActivityViewModel::class.java)
        }

        observeViewModel()
        setupBottomButton()
        viewModel?.startInitialFlow()
    }

    /**
     * Logs after the default back handling has run, so the event is logged even though the screen
     * is already finishing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        hideKeyboard(this)
        ZChatSDKLogger.trackJumboLogs("FEEDBACK_ON_BACK_PRESSED")
    }

    /**
     * Logs the screen opening, then sets up the submit click handler, the button look and the
     * retry view. The rating name comes from the "feedbackRatingViewData" extra.
     */
    fun setupBottomButton() {
        ZChatSDKLogger.trackJumboLogs(
            "OPENED_CSAT",
            hashMapOf(
                "var1" to (intent.getSerializableExtra("feedbackRatingViewData") as? FeedbackRatingViewData)?.ratingName.toString(),
                "feedback_id" to feedbackId.toString()
            )
        )

        scrollView?.apply {
            setBackgroundColor(getResolvedColorToken(context, ColorToken.COLOR_BACKGROUND_PRIMARY))
        }

        // Submit handler: hides the keyboard of every question input, logs the answers, then
        // builds and sends the request. The request is sent only when a view model exists.
        val submitButtonPressed: (View) -> Unit = { _: View ->
            tagsLayout?.let { layout ->
                for (i in 0 until layout.childCount) {
                    (layout.getChildAt(i) as? FeedbackQuestionsTagsView)?.inputField?.let { it.hideKeyboard(this@FeedbackActivity) }
                }
            }

            ZChatSDKLogger.trackJumboLogs(
                "CLICKED_FEEDBACK_SUBMIT",
                hashMapOf(
                    "var1" to viewModel?.getSelectedRating()?.ratingName.toString(),
                    "var2" to viewModel?.let {
                        // Answers for logging, keyed by question id as a string. For select
                        // questions the value is the serialised list of selected tag names, for
                        // text questions it is the typed answer, and for any other type it is an
                        // empty string.
                        val answers = HashMap<String, String?>()
                        it.repo.feedback?.selectedFeedbackRating?.questions?.forEach { question ->
                            answers[question.questionID.toString()] = when (question.questionType) {
                                "singleSelect", "multiselect" -> {
                                    question.options?.filter { tag -> tag.selected }
                                        ?.map { tag -> tag.tag.toString() }
                                        ?.dataClassToString()
                                }
                                "text" -> question.textAnswer
                                else -> ""
                            }
                        }
                        answers.dataClassToString()
                    }.toString(),
                    "var3" to viewModel?.getSelectedRating()?.selectedData.toString(),
                    "feedback_id" to feedbackId.toString(),
                )
            )

            val chatCoreRequest = viewModel?.let { vm ->
                val conversationId = this.conversationId
                val feedbackId = this.feedbackId
                // Each question of the selected rating becomes a Questionnaire with the ids of its
                // selected options (options with a null id are dropped) and its text answer. With
                // no selected rating the list is empty rather than null.
                val questionnaire = vm.repo.feedback?.selectedFeedbackRating?.questions?.mapTo(ArrayList()) { question ->
                    Questionnaire(
                        question.questionID,
                        question.options?.filter { tag -> tag.selected }?.mapNotNullTo(ArrayList()) { tag -> tag.id },
                        question.textAnswer
                    )
                } ?: ArrayList()
                // The form id and the rating id both come from the selected rating, so they are
                // null when no rating has been chosen.
                val feedback = vm.repo.feedback?.selectedFeedbackRating

                SubmitCSAT(
                    conversationId,
                    feedbackId,
                    feedback?.id,
                    feedback?.feedbackRatingId,
                    questionnaire
                )
            }

            chatCoreRequest?.let {
                viewModel?.repo?.submitCSAT(it)
            }
        }

        submitButton?.apply {
            setOnClickListener(submitButtonPressed)
        }

        // Uses the bottom button from the extra's form when there is one. Otherwise it builds a
        // solid, large "submit review" button in the accent colour.
        val feedback = intent.getSerializableExtra("feedback") as? Feedback
        submitButton?.setButtonData(feedback?.bottomButton ?: ButtonData().apply {
            text = resolveString(R.string.chat_sdk_submit_review)
            type = "solid"
            size = "large"
            bgColor = ChatUiKit.getAccentColorData()
            color = ColorData(bucket = BucketData(ColorToken.COLOR_BUTTON_PRIMARY_LABEL))
        })

        // The retry view starts with the standard retry content, and its retry action goes through
        // FeedbackNoContentListener for this activity.
        retryLayout?.apply {
            setData(NoContentViewDataFactory.getRetryNoContentData())
            setInteraction(FeedbackNoContentListener(this@FeedbackActivity))
        }
    }

    /**
     * Registers every view-model observer. It returns without doing anything when there is no view
     * model, which leaves the screen static.
     */
    @Suppress("ComplexMethod", "NestedBlockDepth")
    fun observeViewModel() {
        val vm = viewModel ?: return
        // True means the form can be shown: a form passed in the intent is bound directly, and
        // otherwise one is fetched. False shows the retry screen with no spinner.
        vm.accessTokenResult.observeNullable(this@FeedbackActivity) { isAvailable ->
            if (isAvailable) {
                val feedback = intent.getSerializableExtra("feedback") as? Feedback
                if (feedback != null) {
                    bindFeedback(feedback)
                } else {
                    vm.repo.getCsatForm(this.conversationId, this.feedbackId)
                }
            } else {
                updateLoadingState(true, false)
            }
        }

        // LOADING shows the retry view with its spinner, SUCCESS shows the content, and ERROR
        // shows the retry view without the spinner. A logout error returns result 1.
        vm.csatFormResponse.observeNullable(this@FeedbackActivity) { response ->
            when (response.status) {
                ChatCoreApiStatus.LOADING -> {
                    updateLoadingState(true, true)
                }

                ChatCoreApiStatus.SUCCESS -> {
                    updateLoadingState(false, false)
                    val feedback = (response.data as? CSATForm)?.feedback
                    submitSuccessPopup = feedback?.submitSuccessPopup
                    // shouldShowCsat decides whether the form is bound or the invalid-state
                    // message is shown. The success popup is taken from the response in both
                    // cases.
                    if ((response.data as? CSATForm)?.shouldShowCsat == true) {
                        bindFeedback(feedback)
                    } else {
                        showInvalidState(feedback)
                    }
                }

                ChatCoreApiStatus.ERROR -> {
                    updateLoadingState(true, false)
                }

                ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                    setResult(1)
                    finish()
                }

                else -> {}
            }
        }

        vm.submitResponse.observeNullable(this@FeedbackActivity) { submitResponse ->
            when (submitResponse.status) {
                // While a submit is in flight, the button text is blanked and it stops taking
                // clicks, so it cannot be tapped twice. The progress bar takes the text's place.
                ChatCoreApiStatus.LOADING -> {
                    progressBar?.visibility = View.VISIBLE
                    submitButton?.text = ""
                    submitButton?.isClickable = false
                }

                // A popup shown on success delays finishing until its callback runs. Without one,
                // finishWithSession runs at once. In both cases the button is restored.
                ChatCoreApiStatus.SUCCESS -> {
                    val responseData = submitResponse.data as? SubmitCSATResponse
                    val session = responseData?.sessionInfo
                    val currentSubmissionSuccessPopup = submitSuccessPopup
                    if (currentSubmissionSuccessPopup != null) {
                        showSubmitPopup(currentSubmissionSuccessPopup, session)
                    } else {
                        finishWithSession(session)
                    }
                    resetSubmitButton()
                }

                // Shows the backend's product message if there is one, or else a generic retry
                // toast. The screen finishes only when the error body carries a session.
                ChatCoreApiStatus.ERROR -> {
                    val errorMessage = submitResponse.error?.backendErrorResponse?.errorObject?.productMessage
                    errorMessage?.let {
                        showToast(it)
                    } ?: run { showToast(resolveString(R.string.chat_sdk_retry_toast)) }
                    val session = submitResponse.error?.backendErrorResponse?.data?.session
                    session?.let { finishWithSession(it) }
                    resetSubmitButton()
                }

                ChatCoreApiStatus.LOGOUT_USER_ERROR -> {
                    setResult(1)
                    finish()
                }

                else -> {}
            }
        }

        // Redraws one question after an answer changes. It finds the FeedbackQuestionsTagsView with a
        // matching questionId, updates its data, and restyles each ZTag by index. This assumes tag
        // child i matches option i. The loop stops at the first match.
        vm.questionsAndTags.observeNullable(this@FeedbackActivity) {
            val question = it!!
            tagsLayout?.let { container ->
                for (i in 0 until container.childCount) {
                    val view = container.getChildAt(i) as? FeedbackQuestionsTagsView
                    if (view?.questionId == question.questionID) {
                        val data = question.toQuestionsAndTagsData()
                        if (data != null && view != null) {
                            view.questionsAndTags = data
                            data.options?.forEachIndexed { index, tagData ->
                                (view.tagsLayout?.getChildAt(index) as? ZTag)?.let { tag ->
                                    FeedbackQuestionsTagsView.styleTag(tagData.tag, tagData.selected, tag)
                                }
                            }
                        }
                        break
                    }
                }
            }
        }

        // The emitted value is ignored and is used only as a signal to recompute whether the
        // submit button is enabled.
        vm.ratingSelected.observeNullable(this@FeedbackActivity) {
            submitButton?.let { button ->
                val currentViewModel = viewModel
                button.isEnabled = if (currentViewModel == null ||
                    currentViewModel.repo.feedback?.selectedFeedbackRating == null
                ) {
                    false
                } else {
                    // A question blocks submission only when it is mandatory and unanswered. For
                    // example, a mandatory single-select with no selected option, or a mandatory
                    // text question with an empty answer, disables the button. Optional questions
                    // and unknown types never block it.
                    val isMandatoryNotAnswered = currentViewModel.repo.feedback?.selectedFeedbackRating?.questions?.any { question ->
                        when (question.questionType) {
                            "singleSelect", "multiselect" -> {
                                question.options?.any { tag -> tag.selected } != true && question.mandatory == true
                            }
                            "text" -> {
                                question.textAnswer.isNullOrEmpty() && question.mandatory == true
                            }
                            else -> false
                        }
                    } ?: false

                    !isMandatoryNotAnswered
                }
            }
        }
    }

    /**
     * showRetry switches between the retry view and the form (app bar, scroll view and button).
     * isRetrying shows the retry view's own spinner.
     */
    fun updateLoadingState(showRetry: Boolean, isRetrying: Boolean) {
        retryLayout?.setProgressBarVisibility(isRetrying)
        if (showRetry) {
            retryLayout?.visibility = View.VISIBLE
            appBarLayout?.visibility = View.GONE
            scrollView?.visibility = View.GONE
            submitButtonContainer?.visibility = View.GONE
        } else {
            retryLayout?.visibility = View.GONE
            appBarLayout?.visibility = View.VISIBLE
            scrollView?.visibility = View.VISIBLE
            submitButtonContainer?.visibility = View.VISIBLE
        }

        // Only a retry screen with no spinner counts as visible. For example, going from LOADING
        // (true, true) to ERROR (true, false) logs RETRY_SCREEN_VISIBLE once, and a second ERROR
        // logs nothing.
        if ((showRetry && !isRetrying) != retryScreenVisible) {
            ZChatSDKLogger.trackJumboLogs(
                if (showRetry && !isRetrying) "RETRY_SCREEN_VISIBLE" else "RETRY_SCREEN_GONE",
                hashMapOf(
                    "screen_name" to "feedback_screen",
                    "retryButtonEnabled" to retryLayout?.getRefreshButtonVisibility().toString(),
                    "feedback_id" to feedbackId.toString()
                )
            )
        }
        retryScreenVisible = showRetry && !isRetrying
    }

    /**
     * Finishes with result 555 and the session as an extra only when the session is null or has no
     * feedback. When the session has feedback, the screen stays open.
     */
    fun finishWithSession(session: ChatSessionPubSubChannel?) {
        if (session == null || session.feedback == null) {
            val result = 555
            val intent = Intent()
            intent.putExtra("session", session)
            setResult(result, intent)
            finish()
        }
    }

    /**
     * Undoes the loading look set during a submit: it hides the progress, restores the label and
     * lets the button take clicks again.
     */
    fun resetSubmitButton() {
        progressBar?.visibility = View.GONE
        submitButton?.text = resolveString(R.string.chat_sdk_submit_review)
        submitButton?.isClickable = true
    }

    /**
     * Fills the screen from a form. It stores the form in the repo only if none is stored yet,
     * selects the rating given by the extra's id pair, and then signals ratingSelected so the
     * button state is worked out for that rating.
     */
    fun bindFeedback(feedbackData: Feedback?) {
        viewModel?.let { vm ->
            val feedbackRatingViewData = intent
                .getSerializableExtra("feedbackRatingViewData") as? FeedbackRatingViewData

            if (vm.repo.feedback == null) {
                vm.repo.feedback = feedbackData
            }
            vm.selectRating(Pair(feedbackRatingViewData?.id, feedbackRatingViewData?.feedbackRatingId))
            vm.ratingSelected.value = true
        }
        submitSuccessPopup = feedbackData?.submitSuccessPopup
        renderTitle(feedbackData?.formTitle)

        experienceTitle.setTextData(ZTextData.create(
            type = 25,
            text = feedbackData?.questionnaireTitle,
            colorAttr = R.attr.color_text_secondary
        ))

        ratingText.setTextData(
            ZTextData.create(
                type = 15,
                text = viewModel?.getSelectedRating()?.ratingName,
                colorAttr = R.attr.color_text_secondary
            )
        )
        // The selected rating's value is turned into an Int and used as the selector position.
        viewModel?.getSelectedRating()?.rating?.let { rating -> rateItemsContainer?.selectedPosition = rating.toInt() }

        rateItemsContainer?.apply {
            // "star" uses the star selector. Any other value, including null, falls back to emoji.
            setFeedbackSelectionType(when (viewModel?.repo?.feedback?.selectionType) {
                "star" -> FeedbackSelectionTypes.star
                else -> FeedbackSelectionTypes.emoji
            })
        }

        // Each rating option of the form becomes a selector item. Options the mapper cannot
        // convert are dropped.
        rateItemsContainer?.setData(
            viewModel?.repo?.feedback?.questionnaire?.mapNotNullTo(ArrayList()) {
                it.toFeedbackRatingViewData()
            }
        )
        rateItemsContainer?.setInteraction(FeedbackRatingHandler(this))

        // The question list is drawn only for the selected rating and only if the mapper can
        // convert it.
        viewModel?.getSelectedRating().toFeedbackRatingViewData()?.let { data ->
            renderQuestions(data)
        }
    }

    /**
     * Shown when the form says feedback is not allowed. It replaces the scrolling form with the
     * popup's image, title and message. The submit button then becomes the popup's neutral action
     * and goes back when tapped.
     */
    fun showInvalidState(feedbackData: Feedback?) {
        val invalidStatePopup = feedbackData?.invalidStatePopup

        noFeedbackImage.setImageData(ZImageData.create(invalidStatePopup?.image))

        noFeedbackTitle.setTextData(
            ZTextData.create(
                type = 25,
                textData = invalidStatePopup?.title,
                colorAttr = R.attr.color_text_default,
            )
        )

        noFeedbackMessage.setTextData(
            ZTextData.create(
                type = 13,
                textData = invalidStatePopup?.message,
                colorAttr = R.attr.color_text_default,
            )
        )

        noFeedbackView?.visibility = View.VISIBLE
        scrollView?.visibility = View.GONE

        renderTitle(feedbackData?.formTitle)

        submitButton?.apply {
            // Type and size are filled in only when missing ("solid" and "large"). This changes
            // the neutral action object itself.
            setButtonData(invalidStatePopup?.neutralAction?.apply {
                type = type ?: "solid"
                size = size ?: "large"
            })

            setOnClickListener {
                onBackPressed()
            }
        }
    }

    /**
     * isBlocking defaults to true when the popup leaves it unset. This changes the passed
     * AlertData. Closing the popup through its callback then tries to finish with the session.
     */
    fun showSubmitPopup(successPopup: AlertData, session: ChatSessionPubSubChannel?) {
        AlertPopupUtils.showAlertPopupSafely(
            successPopup.apply { isBlocking = successPopup.isBlocking ?: true },
            this@FeedbackActivity,
            {
                finishWithSession(session)
            }
        )
    }

    /**
     * Clears the container first so that binding again does not duplicate views. Each question
     * view reports answers to answerListener.
     */
    fun renderQuestions(feedbackRatingViewData: FeedbackRatingViewData) {
        tagsLayout?.removeAllViews()
        feedbackRatingViewData.questions?.forEach { question ->
            val view = FeedbackQuestionsTagsView(tagsLayout?.context, answerListener)
            view.setData(question)
            tagsLayout?.addView(view)
        }
    }

    /**
     * Also sets up the back arrow, since both the form and the invalid state call this. With no
     * title it shows the "add review" string.
     */
    fun renderTitle(title: String?) {
        backArrow?.setOnClickListener {
            onBackPressed()
        }
        titleText.setTextData(
            ZTextData.create(
                type = 25,
                text = title ?: resolveString(R.string.chat_sdk_add_review),
                colorAttr = R.attr.color_text_default
            )
        )
    }

    // Looks the string up through the held context, falling back to the SDK's application context.
    private fun resolveString(resId: Int): String {
        val context = ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext()
        // Returns an empty string when neither context can be found.
        return context?.resources?.getString(resId) ?: ""
    }

    /**
     * Receives answers from the question views and writes them into the repo's selected-rating
     * questions, then signals the observers.
     */
    val answerListener = object : FeedbackQuestionsTagsView.Interaction {

        override fun onRatingSelected(questionId: Int, ratingTagId: Int) {
            val vm = viewModel ?: return

            val question = vm.repo.feedback?.selectedFeedbackRating?.questions?.firstOrNull {
                it.questionID == questionId
            }

            val ratingTag = question?.options?.firstOrNull { it.id == ratingTagId }

            // For a single-select question, choosing an unselected tag clears the others first.
            // Tapping the selected tag only deselects it. For example, with A selected, tapping B
            // gives only B selected, and tapping B again leaves nothing selected. Multiselect tags
            // toggle on their own.
            if (ratingTag != null && !ratingTag.selected && question?.questionType == "singleSelect") {
                question?.options?.forEach { it.selected = false }
            }

            ratingTag?.let { it.selected = !it.selected }

            // Emitting the question restyles its tags through the questionsAndTags observer.
            // ratingSelected then recomputes whether the button is enabled.
            vm.questionsAndTags.value = question
            vm.ratingSelected.value = true
        }

        override fun onTextSubmitted(
            inputText: String,
            questionId: Int
        ) {
            val vm = viewModel ?: return

            val question = vm.repo.feedback?.selectedFeedbackRating?.questions?.firstOrNull {
                it.questionID == questionId
            }

            // Stores the typed text on the matching question, which the submit request reads.
            // Nothing happens if the id matches no question.
            question?.textAnswer = inputText
            vm.ratingSelected.value = true
        }
    }

    companion object {
        @JvmField
        var sequence = 0
    }
}
