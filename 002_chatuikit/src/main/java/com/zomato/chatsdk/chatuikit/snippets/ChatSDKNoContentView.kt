/*
 * Shows an empty or retry state inside a vertical, centered LinearLayout: a title, a message, an
 * image, a center button and a bottom button, with a progress spinner that can take their place.
 * setData stores the given ChatSDKNoContentViewData and calls the other setters, and
 * setProgressBarVisibility(false) replays that stored data to rebuild the content after loading.
 * Button clicks go to the interaction set through setInteraction, and until one is set, clicks do
 * nothing.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.StyleRes
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData
import com.zomato.chatsdk.chatuikit.helpers.getAtopColorFilter
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.interaction.ChatSDKNoContentViewInterface
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setMarginFromLayoutConfigData
import com.zomato.ui.atomiclib.utils.setTextData

class ChatSDKNoContentView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes), ChatSDKNoContentViewInterface {

        /**
         * Child views are looked up once in init from the inflated layout. centerContent is the
         * group that setProgressBarVisibility hides and shows as one unit.
         */
        val centerContent: LinearLayout
        val centerImage: ZRoundedImageView
        val titleText: ZTextView
        val messageText: ZTextView
        val centerButton: ZButton
        val bottomButton: ZButton
        val progressBar: ProgressBar

        private var interaction: ChatSDKNoContentViewInteraction? = null

        /**
         * Holds the last non-null data passed to setData, so the content can be rebuilt after the
         * progress bar is hidden.
         */
        private var data: ChatSDKNoContentViewData? = null

        /**
         * Both callbacks have empty default bodies, so an implementer overrides only the button it
         * needs.
         */
        interface ChatSDKNoContentViewInteraction {

            fun onCenterButtonClicked() {}
            fun onBottomButtonClicked() {}
        }

        /**
         * The layout is inflated into this view itself, so the lookups below must come after the
         * inflate call.
         */
        init {
        View.inflate(ctx, R.layout.no_content_view, this)
        centerContent = findViewById(R.id.center_content)
        centerImage = findViewById(R.id.center_image);
        titleText = findViewById(R.id.ncv_title);
        messageText = findViewById(R.id.ncv_message);
        centerButton = findViewById(R.id.center_button)
        bottomButton = findViewById(R.id.bottom_button)
        progressBar = findViewById(R.id.progressBar);
        gravity = Gravity.CENTER
        orientation = VERTICAL

        // Tints the spinner with the same accent color that the buttons fall back to.
        progressBar?.indeterminateDrawable?.colorFilter = getAtopColorFilter(ChatUiKit.getAccentColor(context))
        setBackgroundColor(getResolvedColorToken(context, ColorToken.COLOR_BACKGROUND_PRIMARY))
    }

    /**
     * Fills in only the missing fields and writes the defaults into the caller's ButtonData
     * object, so the stored data carries them afterwards. A null buttonData is passed on to
     * setButtonDataWithVisibility unchanged.
     */
    private fun setCenterButton(buttonData: ButtonData?) {
        centerButton?.let { button ->
            buttonData?.apply {
                type = type ?: "text"
                color = color ?: ChatUiKit.getAccentColorData()
            }
            button.setButtonDataWithVisibility(buttonData)
            // The listener is replaced on each call, so repeated setData calls do not stack
            // handlers. With a null interaction the click does nothing.
            button.setOnClickListener {
                interaction?.onCenterButtonClicked()
            }

            // Only the center button takes margins from layoutConfig. The bottom button keeps the
            // layout's own margins.
            setMarginFromLayoutConfigData(button, buttonData?.layoutConfig)
        }
    }

    /**
     * Uses the same in-place defaulting as setCenterButton, but for a filled button: a solid type,
     * a large size and an accent background when these are absent.
     */
    private fun setBottomButton(buttonData: ButtonData?) {
        bottomButton?.let { button ->
            buttonData?.apply {
                type = type ?: "solid"
                size = size ?: "large"
                bgColor = bgColor ?: ChatUiKit.getAccentColorData()
            }
            button.setButtonDataWithVisibility(buttonData)
            button.setOnClickListener {
                interaction?.onBottomButtonClicked()
            }
        }
    }

    override fun setData(chatSDKNoContentViewData: ChatSDKNoContentViewData?) {
        // A null argument leaves both the view and the stored data as they were.
        if (chatSDKNoContentViewData == null) return
        data = chatSDKNoContentViewData

        setTitle(data!!.title)
        setMessage(data!!.message)


        // An image resource id takes priority over the remote centerImage data, which is used only
        // when centerImageRes is null. Both branches then bind the two buttons the same way.
        if (data?.centerImageRes != null) {
            val localRes = data?.centerImageRes as Int
            centerImage?.visibility = View.VISIBLE
            centerImage?.setImageResource(localRes)
            setCenterButton(data?.centerButtonData)
            setBottomButton(data?.bottomButtonData)
        } else {
            centerImage?.setImageDataWithVisibility(data?.centerImage)
            setCenterButton(data?.centerButtonData)
            setBottomButton(data?.bottomButtonData)
        }
    }

    /**
     * Title and message are built with identical ZTextData arguments, so they differ only by their
     * TextData.
     */
    override fun setTitle(title: TextData?) {
        titleText?.setTextData(
            ZTextData.Companion.create(13, title, null, null, null, null, null, R.attr.color_text_default)
        )
    }

    override fun setMessage(message: TextData?) {
        messageText?.setTextData(
            ZTextData.Companion.create(13, message, null, null, null, null, null, R.attr.color_text_default)
        )
    }

    /**
     * Showing the spinner hides the content group and the bottom button. Hiding it shows the
     * content again and calls setData with the stored data, so the bottom button's visibility is
     * rebuilt from its data. If no data was ever set, setData returns at once and the bottom
     * button stays hidden.
     */
    fun setProgressBarVisibility(visibility: Boolean) {
        if (visibility) {
            progressBar.visibility = View.VISIBLE
            centerContent.visibility = View.GONE
            bottomButton.visibility = View.GONE
        } else {
            progressBar.visibility = View.GONE
            centerContent.visibility = View.VISIBLE
            setData(data)
        }
    }

    override fun setInteraction(interaction: ChatSDKNoContentViewInteraction) {
        this.interaction = interaction
    }

    /**
     * Reads the center button's current visibility, which setData sets from centerButtonData.
     * setProgressBarVisibility does not change this button directly.
     */
    fun getRefreshButtonVisibility(): Boolean {
         return centerButton?.visibility == View.VISIBLE
    }

    /**
     * Becomes false while setProgressBarVisibility(true) is in effect.
     */
    fun getRetryScreenVisibility(): Boolean {
        return centerContent.visibility == View.VISIBLE
    }

    fun getProgressBarVisibility(): Boolean {
        return progressBar.visibility == View.VISIBLE
    }
}
