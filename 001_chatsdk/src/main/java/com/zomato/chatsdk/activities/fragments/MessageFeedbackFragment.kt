/*
 * Shows one chat message as a floating overlay above a blurred copy of the screen, with a row of
 * reaction icons and a vertical list of action buttons under it. The arguments supply an
 * InitModel, which onCreate reads, and onViewCreated then runs bindBubble. bindBubble builds the
 * bubble view, sets up the blur, adds buttons and reactions, and aligns everything to the sender's
 * side; a posted layout pass then places the panel vertically. Tapping an icon or button closes
 * the overlay and passes an ActionItemData to the host activity. Request actions first get the
 * message and conversation ids added, and copy actions get the bubble's text.
 */
package com.zomato.chatsdk.activities.fragments

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.ChatBaseFragment
import com.zomato.chatsdk.chatsdk.NavigationHelper
import com.zomato.chatsdk.chatsdk.NoOpAudioBubbleInteraction
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageBubbleData
import com.zomato.chatsdk.chatuikit.data.JourneyMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.JourneyResponseMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.data.WebViewBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaImageChatBubbleData
import com.zomato.chatsdk.chatuikit.helpers.onBackPressed
import com.zomato.chatsdk.chatuikit.helpers.resolveAndSetType
import com.zomato.chatsdk.chatuikit.helpers.setRectangularBackground
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.AudioBubble
import com.zomato.chatsdk.chatuikit.snippets.BaseBubbleProperties
import com.zomato.chatsdk.chatuikit.snippets.BaseChatBubble
import com.zomato.chatsdk.chatuikit.snippets.DocBubble
import com.zomato.chatsdk.chatuikit.snippets.ImageBubble
import com.zomato.chatsdk.chatuikit.snippets.JourneyMessageBubble
import com.zomato.chatsdk.chatuikit.snippets.JourneyResponseMessageBubble
import com.zomato.chatsdk.chatuikit.snippets.SimpleTextBubble
import com.zomato.chatsdk.chatuikit.snippets.WebViewBubble
import com.zomato.chatsdk.chatuikit.snippets.ZiaBaseChatBubble
import com.zomato.chatsdk.chatuikit.snippets.ZiaImageChatBubble
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.chatsdk.chatuikit.snippets.interaction.ChatSdkAudioPlayerViewModel
import com.zomato.commons.helpers.getSafely
import com.zomato.commons.helpers.isNullOrEmpty
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZSeparator
import com.zomato.ui.atomiclib.data.BucketData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getTextSizeFromData
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setMarginPixelOffset
import com.zomato.ui.atomiclib.utils.setupBlurViewWithApiVersionCheck
import com.zomato.ui.lib.data.action.CopyToClipboardData
import eightbitlab.com.blurview.BlurView
import java.io.Serializable

/**
 * Draws its own bubble, reaction and button views instead of reusing the chat list's views, so
 * every view here belongs to this fragment alone.
 */
class MessageFeedbackFragment : ChatBaseFragment() {
    /**
     * Serializable so it can travel in the fragment arguments Bundle; y is the vertical pixel
     * position used to place the panel, and conversationId is added to request action bodies.
     */
    data class InitModel(
        val bubble: BaseBubbleData?,
        val reaction: List<IconData>?,
        val bottomButtons: List<ButtonData>,
        val y: Float,
        val conversationId: String?,
    ) : Serializable

    /**
     * Kept for the whole lifetime, because the button, reaction, alignment and action code all
     * read from it after onCreate.
     */
    private var initModel: InitModel? = null
    /**
     * A copy of initModel.bubble, read by bindBubble to pick a view and by the copy-to-clipboard
     * branch to find the text.
     */
    private var bubbleData: BaseBubbleData? = null
    /**
     * Stays null when the host activity does not implement ActionListener, and in that case
     * selected actions are dropped.
     */
    private var listener: ActionListener? = null
    private var chatHolder: FrameLayout? = null
    private var reactionContainer: LinearLayout? = null
    private var reactionChatHolderContainer: LinearLayout? = null
    private var bottomButtonsContainer: LinearLayout? = null

    /**
     * Generated once per fragment instance, so that bindBubble can find the BlurView wrapper that
     * onCreateView created.
     */
    private val blurViewId = View.generateViewId()
    private var feedbackFragment: LinearLayout? = null
    private var feedbackFragmentFront: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one the caller uses when it builds the arguments; a missing or
        // wrong-typed value ends up as null through the safe cast.
        val model = arguments?.getSerializable("message_feedback_fragment_init_model") as? InitModel
        if (model != null) {
            initModel = model
            bubbleData = model.bubble
            model.bubble?.internalMessageId.apply {

            }
        } else {
            // Without a model there is nothing to show, so the fragment logs the problem and
            // removes itself instead of drawing an empty overlay.
            ZChatSDKLogger.logAndPrintException(Exception("Message id passed null, closing"))
            NavigationHelper.popFragment(this)
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the host context is checked, so a parent fragment that implements ActionListener is
        // not picked up.
        if (context is ActionListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_message_feedback, container, false)
        // The inflated layout goes inside a BlurView, which makes the BlurView the fragment's root
        // view; bindBubble later looks it up by blurViewId to configure the blur.
        val rootViewWithBlur = BlurView(requireContext()).apply {
            id = blurViewId
            addView(rootView)
        }

        return rootViewWithBlur
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These lookups must run before bindBubble, because every later step works through these
        // fields and does nothing when they are null.
        feedbackFragment = view.findViewById(R.id.feedback_fragment)
        feedbackFragmentFront = view.findViewById(R.id.feedback_fragment_front)
        chatHolder = view.findViewById(R.id.chat_holder)
        reactionContainer = view.findViewById(R.id.reaction_container)
        reactionChatHolderContainer = view.findViewById(R.id.reaction_chat_holder_container)
        bottomButtonsContainer = view.findViewById(R.id.bottom_buttons_container)

        bindBubble()
    }

    /**
     * Runs the whole setup in order: bubble view, blur, buttons, reactions, then alignment.
     * Alignment comes last because it changes layout params on containers that the earlier steps
     * have already filled.
     */
    fun bindBubble() {
        val bubbleItem = bubbleData
        if (bubbleItem != null) {
            // When the context is null the bubble is skipped but chatHolder stays visible; it is
            // hidden only when bubbleData is null.
            context?.let { safeContext ->
                val bubble = when (bubbleItem) {
                    is TextBubbleData ->
                        SimpleTextBubble(safeContext)
                    is ImageBubbleData ->
                        ImageBubble(safeContext)
                    is AudioBubbleData -> {
                        // The view model comes straight from its factory with seek dragging turned
                        // off and a no-op interaction, so the preview can play but not be scrubbed
                        // or start chat actions.
                        AudioBubble(
                            context = safeContext,
                            audioPlayerViewModel = ChatSdkAudioPlayerViewModel.Factory(
                                isAutoPlayEnabled = true,
                            ).create(ChatSdkAudioPlayerViewModel::class.java),
                            interaction = NoOpAudioBubbleInteraction(),
                            vmLifecycleOwner = this,
                        )
                    }
                    is WebViewBubbleData ->
                        WebViewBubble(safeContext)
                    is DocBubbleData ->
                        DocBubble(safeContext)
                    is JourneyMessageBubbleData ->
                        JourneyMessageBubble(safeContext)
                    is JourneyResponseMessageBubbleData ->
                        JourneyResponseMessageBubble(safeContext)
                    is ZiaBaseChatBubbleData ->
                        ZiaBaseChatBubble(safeContext)
                    is ZiaImageChatBubbleData ->
                        ZiaImageChatBubble(safeContext)
                    else -> null
                }
                (bubble as? BaseChatBubble)?.setData(bubbleItem)
                (bubble as? ZiaBaseChatBubble)?.setData((bubbleItem as? ZiaBaseChatBubbleDataInterface))
                (bubble as? BaseChatBubble)?.hideReactionIcon()
                (bubble as? ZiaBaseChatBubble)?.hideReactionIcon()
                (bubble as? BaseBubbleProperties)?.removeBottomPadding()
                // Each data class maps to exactly one bubble type; any other type gives null, and
                // then nothing is added to chatHolder. Both setData casts run because a view may
                // be a BaseChatBubble or a ZiaBaseChatBubble, and the cast that does not match is
                // skipped.
                bubble?.let { baseBubble ->
                    chatHolder?.addView(baseBubble as View)
                }
            }
        } else {
            chatHolder?.visibility = View.GONE
        }

        val rootViewWithBlur = view?.findViewById<BlurView>(blurViewId)
        // The blur is set up only while the fragment is attached and the activity is neither
        // finishing nor destroyed, because the blur reads from the activity's decor view.
        val hostActivity = takeIf { it.isAdded }?.activity?.takeUnless { hostActivity -> hostActivity.isFinishing || hostActivity.isDestroyed }
        val rootView = hostActivity?.window?.decorView as? ViewGroup
        val safeContext = context

        if (rootView != null && safeContext != null) {
            rootViewWithBlur?.let {
                // Blurs the whole decor view behind the overlay with radius 10 and a black overlay
                // at 44 percent; if the helper returns null, both setters are skipped.
                setupBlurViewWithApiVersionCheck(
                    blurView = it,
                    rootView = rootView,
                )?.setBlurRadius(10f)?.setOverlayColor(
                    ChatUiKit.getColor(
                        safeContext,
                        R.color.color_black_alpha_forty_four,
                    ),
                )
            }
        }

        addBottomButtons()
        addReactionIcons()
        alignToOwnerSide()

        // A tap on the backdrop closes the overlay. Taps on child views with their own listeners
        // do not reach this handler.
        feedbackFragment?.setOnClickListener {
            onBackClick()
        }
    }

    /**
     * Width of the owner's avatar, converted from dp to px, plus the mini spacing. For example, an
     * avatar width of 32 gives dpToPX(32) plus that spacing; with no owner picture, only the
     * spacing is used. This lines the panels up with the bubble rather than the avatar.
     */
    fun getOwnerImageOffset(): Int {
        return (initModel?.bubble?.owner?.ownerPicture?.width?.let { dpToPX(it) } ?: 0) +
            ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_mini)
    }

    fun addBottomButtons() {
        // Fills in missing defaults on the caller's ButtonData objects and always replaces their
        // colour. The objects in initModel are changed in place.
        initModel?.bottomButtons?.forEachIndexed { index, item ->
            val buttonView = feedbackFragment?.context?.let { context ->
                ZButton(context)
            }
            buttonView?.let { zButton ->
                item.size = item.size ?: "large"
                item.type = item.type ?: "text"
                item.color = ColorData(
                    bucket = BucketData(
                        token = ColorToken.COLOR_TEXT_DEFAULT,
                    ),
                )
                zButton.setButtonData(item)
            }
            buttonView?.let {
                // The text size comes from the button's font data when there is one, otherwise 13.
                resolveAndSetType(it, item.font?.let { font -> getTextSizeFromData(font) } ?: 13)
            }
            buttonView?.gravity = Gravity.START
            buttonView?.let {
                val padding = ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_mini)
                it.setPadding(padding, padding, padding, padding)
            }
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (LinearLayout.LayoutParams.WRAP_CONTENT))
            buttonView?.layoutParams = layoutParams
            bottomButtonsContainer?.addView(buttonView)
            buttonView?.setOnClickListener {
                onButtonClick(item)
            }
            // A separator is added after every button except the last. For example, three buttons
            // get separators after index 0 and index 1 only.
            if (index < (initModel?.bottomButtons?.size?.minus(1) ?: 0)) {
                val separator = ZSeparator(feedbackFragment?.context)
                bottomButtonsContainer?.apply {
                    val separatorLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (LinearLayout.LayoutParams.WRAP_CONTENT))
                    // The negative side margins let the separator reach past the container's
                    // padding, and clipToPadding=false below keeps that overhang visible.
                    separatorLayoutParams.setMargins(ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_extra_negative), 0, ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_extra_negative), 0)
                    addView(separator, separatorLayoutParams)
                }
                bottomButtonsContainer?.clipToPadding = false
            }
        }
        // The container is always shown, even for an empty button list, where it appears as an
        // empty rounded box.
        bottomButtonsContainer?.visibility = View.VISIBLE
        context?.let {
            bottomButtonsContainer.setRectangularBackground(
                strokeColor = ChatUiKit.getColor(it, R.color.sushi_grey_200),
                cornerRadius = (com.zomato.chatsdk.chatuikit.R.dimen.size_12),
                bgColor = ChatUiKit.getColor(it, R.color.sushi_grey_100),
            )
        }
        // The left margin matches the avatar offset so the buttons start where the bubble's
        // content starts.
        bottomButtonsContainer.setMarginPixelOffset(leftOff = getOwnerImageOffset())
    }

    fun addReactionIcons() {
        // Nothing is added and the container stays in its layout-defined state when the reaction
        // list is null or empty.
        initModel?.reaction?.takeUnless { it.isNullOrEmpty() }?.let { listData ->
            for (item in listData) {
                val buttonView = feedbackFragment?.context?.let { context ->
                    ZIconFontTextView(context)
                }
                buttonView?.setIconData(ZIconData.create(item))
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (LinearLayout.LayoutParams.WRAP_CONTENT))
                buttonView?.let {
                    val padding = ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_mini)
                    it.setPadding(padding, padding, padding, padding)
                }
                // Each icon sends its own clickAction through performActionItem, which also closes
                // the overlay.
                buttonView?.setOnClickListener {
                    onIconClick(item)
                }
                buttonView?.layoutParams = layoutParams
                reactionContainer?.addView(buttonView)
            }
            reactionContainer?.visibility = View.VISIBLE

            reactionContainer?.context?.let { context ->
                reactionContainer?.setRectangularBackground(
                    strokeColor = ChatUiKit.getColor(context, R.color.color_white),
                    cornerRadius = (com.zomato.chatsdk.chatuikit.R.dimen.size_12),
                    bgColor = ChatUiKit.getColor(context, R.color.sushi_grey_100),
                )
            }
        }
    }

    fun alignToOwnerSide() {
        // Posted so that it runs after the next layout pass, when measuredHeight values exist for
        // the clamp in adjustFeedbackPosition.
        feedbackFragmentFront?.post {
            adjustFeedbackPosition()
        }
        // Any owner other than RECEIVER, including a missing owner, is treated as the current
        // user's side and aligned to the end (right).
        if (initModel?.bubble?.owner?.ownerType != OwnerType.RECEIVER) {
            feedbackFragment?.let {
                it.gravity = Gravity.END
            }

            reactionContainer?.let {
                (it.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                    params.gravity = Gravity.START
                    it.layoutParams = params
                }
                // For end-aligned messages the reaction row keeps START gravity and gets a right
                // margin equal to the avatar offset.
                it.setMarginPixelOffset(rightOff = getOwnerImageOffset())
            }
            chatHolder?.let {
                (it.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                    params.gravity = Gravity.END
                    it.layoutParams = params
                }
            }
            reactionChatHolderContainer?.let {
                (it.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                    params.gravity = Gravity.END
                    it.layoutParams = params
                }
            }
            // Gets the same right-hand avatar offset as the reactions, so both panels line up
            // under an end-aligned bubble.
            bottomButtonsContainer?.let {
                (it.layoutParams as? LinearLayout.LayoutParams)?.let { params ->
                    params.gravity = Gravity.END
                    it.layoutParams = params
                }
                it.setMarginPixelOffset(rightOff = getOwnerImageOffset())
            }
        }
    }

    /**
     * Sets the top margin of the front panel. The preferred top is y plus micro spacing, plus
     * size_38 when there are no reactions, capped at the container height minus the panel height
     * minus size_38. For example, preferred 1004 with a container of 1600, a panel of 500 and an
     * offset of 100 gives a cap of 1000, so the top becomes 1000. When feedbackFragment is null,
     * size_200 is used as the cap.
     */
    private fun adjustFeedbackPosition() {
        val offSet = ChatUiKit.getDimensionPixelOffset(R.dimen.size_38)
        val defaultSpace = ChatUiKit.getDimensionPixelOffset(R.dimen.size_200)
        // The same attached-and-alive check as the blur, because this runs later from a posted
        // runnable, when the fragment may already be gone.
        val hostActivity = takeIf { it.isAdded }?.activity?.takeUnless { hostActivity -> hostActivity.isFinishing || hostActivity.isDestroyed }
        val targetView = feedbackFragmentFront

        if (hostActivity != null && targetView != null) {
            // Place the front panel below the bubble, but never past the space left in the container
            val topOff = (
                ((initModel?.y?.toInt() ?: 0) + ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_micro)) +
                    (if (initModel?.reaction.isNullOrEmpty()) offSet else 0)
                ).takeIf { top ->
                top <= (feedbackFragment?.let { it.measuredHeight - (feedbackFragmentFront?.measuredHeight ?: 0) - offSet } ?: defaultSpace)
            } ?: (feedbackFragment?.let { it.measuredHeight - (feedbackFragmentFront?.measuredHeight ?: 0) - offSet } ?: defaultSpace)
            // A panel taller than its container makes the cap negative, for example -50; the
            // margin is then clamped to 0 so the panel starts at the top.
            val adjustedTopOff = if (topOff >= 0) topOff else 0
            targetView.setMarginPixelOffset(topOff = adjustedTopOff)
            targetView.requestLayout()
            // The panel is shown only after its margin is set, so it does not appear at a wrong
            // position first.
            targetView.visibility = View.VISIBLE
        }
    }

    /**
     * Closes the overlay first, then passes the listener one of three things. For a
     * RequestActionContent action, its body with ids added. For copy_to_clipboard, a copy whose
     * data holds the bubble's text. For anything else, the action unchanged. A null action gives
     * null.
     */
    fun performActionItem(actionButtonData: ActionItemData?) {
        onBackClick()
        val selectedActionItem = (actionButtonData?.actionData as? RequestActionContent)?.let {
            it.apply {
                // The body map is changed in place on the caller's action data; a new HashMap is
                // created only when the body is null. Existing messageId or conversationId keys
                // are overwritten when the model has these values.
                val selectedFeedbackBody = body ?: HashMap()
                initModel?.bubble?.internalMessageId?.let { messageId ->
                    selectedFeedbackBody["messageId"] = messageId
                }
                initModel?.conversationId?.let { conversationId ->
                    selectedFeedbackBody["conversationId"] = conversationId
                }
                body = selectedFeedbackBody
            }
            actionButtonData
        } ?: (
            if (actionButtonData?.actionType == "copy_to_clipboard") {
                // The order of branches matters: data that is both a TextBubbleData and a
                // ZiaBaseChatBubbleDataInterface takes the text branch. The text can be null, for
                // example a TextBubbleData without text.
                val textToCopy = when (val bubData = bubbleData) {
                    is TextBubbleData -> {
                        bubData.text?.text
                    }
                    is ZiaBaseChatBubbleDataInterface -> {
                        (bubData as? JourneyMessageBubbleData)?.let { journeyData ->
                            (journeyData.headerData as? ChatTextSnippetType3Data)?.titleData?.text
                        } ?: (bubbleData as? ZiaBaseChatBubbleDataInterface)?.getMainTitle()?.text
                    }
                    is JourneyResponseMessageBubbleData -> {
                        // Uses the title of the first curated snippet only when it is a
                        // ChatTextSnippetType3Data; otherwise the result is an empty string.
                        bubData.curatedSnippets?.getSafely(0).let {
                            if (it is ChatTextSnippetType3Data) {
                                (it.titleData?.text ?: "")
                            } else {
                                ""
                            }
                        }
                    }
                    else -> ""
                }
                // Returns a copy, so the original action item keeps its own actionData.
                ActionItemData(
                    actionButtonData.actionType,
                    CopyToClipboardData(
                        textToCopy,
                    ),
                )
            } else {
                actionButtonData
            }
            )
        // Runs after the overlay has been asked to close, so the host gets the action while the
        // fragment is being popped.
        listener?.onActionSelected(selectedActionItem)
    }

    private fun onIconClick(iconData: IconData) {
        performActionItem(iconData.clickAction)
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun onButtonClick(buttonData: ButtonData) {
        performActionItem(buttonData.clickAction)
    }

    /**
     * Must be implemented by the host activity; onAttach checks only the activity context for it.
     */
    interface ActionListener {
        fun onActionSelected(actionItemData: ActionItemData?)
    }
}
