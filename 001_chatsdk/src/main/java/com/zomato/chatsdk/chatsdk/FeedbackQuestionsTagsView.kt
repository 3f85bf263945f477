/*
 * Shows one feedback question as a LinearLayout: tappable tags for single- or multi-select
 * questions, or an editable text field for text questions. Answers go back through Interaction.
 * setData is expected once after construction. It stores the data, sets the question text and
 * fills the branch that matches the question type. Tag taps report the question and tag ids but
 * never restyle the tag themselves; the companion's styleTag is public so a caller can do that.
 */
package com.zomato.chatsdk.chatsdk

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.TypedValue
import android.widget.EditText
import android.widget.LinearLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatuikit.data.CSATQuestionType
import com.zomato.chatsdk.chatuikit.data.QuestionsAndTagsData
import com.zomato.chatsdk.chatuikit.data.RatingTagsData
import com.zomato.chatsdk.chatuikit.helpers.enableScrolling
import com.zomato.chatsdk.chatuikit.helpers.setHapticFeedback
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZTag
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.BucketData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.TagData
import com.zomato.ui.atomiclib.data.text.ZTagData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.setPaddingDimens
import com.zomato.ui.atomiclib.utils.setTextData

class FeedbackQuestionsTagsView(context: Context?, val interaction: Interaction) :
    LinearLayout(context) {

    /**
     * Both callbacks receive the question id converted from questionID with toInt().
     */
    interface Interaction {
        fun onRatingSelected(questionId: Int, tagId: Int)
        fun onTextSubmitted(text: String, questionId: Int)
    }

    val tagsLayout: FlowLayout?
    val questionText: ZTextView?
    val inputField: EditText?
    var questionsAndTags: QuestionsAndTagsData? = null

    /**
     * The layout must be inflated before the findViewById calls, or they would find nothing to
     * bind.
     */
    init {
        inflate(context, R.layout.feedback_questions_tags, this)
        tagsLayout = findViewById(R.id.tagsLayout)
        questionText = findViewById(R.id.question)
        inputField = findViewById(R.id.editText)
        inputField.enableScrolling()

    }

    /**
     * Returns trimmed text, or an empty string when the field or its text is null.
     */
    fun getInputText() : String = inputField?.text?.toString()?.trim() ?: ""

    /**
     * Each call adds tags and a text watcher without removing earlier ones, so call it once per
     * view instance.
     */
    fun setData(questionsAndTags: QuestionsAndTagsData) {
        this.questionsAndTags = questionsAndTags
        questionText?.setTextData(
            ZTextData.create(
                type = 24,
                textData = questionsAndTags.question,
                colorAttr = R.attr.color_text_secondary
            )
        )

        when (questionsAndTags.questionType) {
            CSATQuestionType.SINGLE_SELECT, CSATQuestionType.MULTI_SELECT -> {
                val tagsList = questionsAndTags.options
                // Only the branch that matches the question type is made visible; the other view
                // keeps its layout default visibility.
                tagsLayout?.visibility = VISIBLE
                tagsList.forEach { tagsLayout?.addView(createTag(it)) }
            }

            CSATQuestionType.TEXT -> {
                // A blank saved answer becomes null, so the field stays empty and shows the hint.
                val answer = questionsAndTags.textAnswer?.takeIf { it.isNotBlank() }
                inputField?.visibility = VISIBLE
                // If getColor returns null, the text color is left unchanged; the hint below uses
                // the same token.
                ChatUiKit.getColor(
                    context,
                    ColorData(
                        bucket = BucketData(
                            token = ColorToken.COLOR_TEXT_DEFAULT
                        )
                    )

                )?.let { inputField?.setTextColor(it) }
                ChatUiKit.getColor(
                    context,
                    ColorData(
                        bucket = BucketData(
                            token = ColorToken.COLOR_TEXT_DEFAULT
                        )
                    )
                )?.let { inputField?.setHintTextColor(it) }
                // Reads a pixel dimension for ZTextView type 14 and falls back to 15dp converted
                // to pixels when context is null.
                val textSize = context?.resources?.getDimensionPixelOffset(
                    ZTextView.resolveZTextType(
                        type = 14
                    )
                )?.toFloat() ?: dpToPXFloat(15f)

                // The value is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled a
                // second time as sp.
                inputField?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

                inputField?.hint = this.questionsAndTags?.placeHolder
                // The saved answer is set before the watcher is attached below, so restoring it
                // does not trigger onTextSubmitted.
                inputField?.setText(answer)
                // Replaces the whole filters array with one length filter; with no charLimit, the
                // existing filters are kept.
                this.questionsAndTags?.charLimit?.let {

                    InputFilter.LengthFilter(it.toInt()).let { filter ->
                        inputField?.filters = arrayOf(filter)
                    }
                }
                inputField?.addTextChangedListener(QuestionTextWatcher(this))
            }
        }
    }

    /**
     * Returns null until setData has run or when questionID is null.
     */
    val questionId: Int? get() = questionsAndTags?.questionID?.toInt()

    /**
     * Returns null when the view has no context; otherwise it builds a wrap-content tag for the
     * FlowLayout.
     */
    fun createTag(tagData: RatingTagsData) : ZTag? {
        val context = context ?: return null
        val zTag = ZTag(context, null).apply {
            layoutParams = FlowLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            setTagSize(2)
        }
        styleTag(data = tagData.tag, isSelected = tagData.selected, zTag)
        zTag.setOnClickListener {
            // The shared animator is created lazily on the first tap and reused after that.
            if (ScaleAnimator.instance == null) {
                ScaleAnimator.instance = ScaleAnimator()
            }
            ScaleAnimator.instance.animateScale(it, 0.85f, 0.1f, 0.05f)
            it.setHapticFeedback()
            // No callback is sent when questionID is null.
            questionsAndTags?.questionID?.let { rawQuestionId -> interaction.onRatingSelected(rawQuestionId.toInt(), tagData.id) }

        }
        return zTag
    }

    class QuestionTextWatcher(
        private val view: FeedbackQuestionsTagsView
    ) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        /**
         * Runs after every edit, including deletions, so the listener always gets the full trimmed
         * text rather than a delta.
         */
        override fun afterTextChanged(s: Editable?) {
            view.questionId?.let {
                view.interaction.onTextSubmitted(
                    view.getInputText(),
                    it
                )
            }
        }

    }

    companion object {

        /**
         * Both states use stroke size 3. A selected tag gets a white background with a light grey
         * stroke, and an unselected tag gets the quaternary background with a darker grey stroke.
         */
        fun styleTag(data: TagData, isSelected: Boolean, tag: ZTag) {
            val tagData =
                if (isSelected)
                    ZTagData.create(
                        tagData = data,
                        strokeSize = 3,
                        backgroundColorAttr = R.attr.color_base_white,
                        strokeColorResID = R.color.sushi_grey_050
                    )
                else
                    ZTagData.create(
                        tagData = data,
                        strokeSize = 3,
                        backgroundColorAttr = R.attr.color_text_quaternary,
                        strokeColorResID = R.color.sushi_grey_400
                    )

            tag.setZTagData(tagData)
            tag.setPaddingDimens(
                R.dimen.sushi_spacing_page_side,
                R.dimen.sushi_spacing_mini,
                R.dimen.sushi_spacing_page_side,
                R.dimen.sushi_spacing_mini
            )
        }

    }

}
