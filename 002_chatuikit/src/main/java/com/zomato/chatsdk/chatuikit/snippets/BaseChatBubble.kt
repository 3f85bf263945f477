/*
 * A chat message bubble view that inflates one shared layout and binds a BaseBubbleData into its
 * parts: the header, the owner name and images, a reply preview, the timestamp and delivery
 * status, a reaction icon and a bottom button. setData is the full bind. It stores the data in
 * bubbleData, then sets layout params, appearance, the reply preview, the bottom container and the
 * header, and reports unread messages as read. processBaseBubbleEvent refreshes only selected
 * parts of an already bound bubble, reading the stored bubbleData. Click listeners call companion
 * helpers, which pass the current bubbleData to the interaction callbacks.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleRebindEvent
import com.zomato.chatsdk.chatuikit.data.CacheBubbleData
import com.zomato.chatsdk.chatuikit.data.ChatCollectionData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.helpers.getBubbleLeftPadding
import com.zomato.chatsdk.chatuikit.helpers.getBubbleRightPadding
import com.zomato.chatsdk.chatuikit.helpers.getDefaultReplyContainerTextColor
import com.zomato.chatsdk.chatuikit.helpers.getReplyContainerBackgroundColor
import com.zomato.chatsdk.chatuikit.helpers.getReplyContainerOwnerColor
import com.zomato.chatsdk.chatuikit.helpers.getReplyContainerTextColor
import com.zomato.chatsdk.chatuikit.helpers.setDeliveryStatusWithVisibility
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.snippets.bubble.BaseBubbleSnippet
import com.zomato.ui.atomiclib.utils.clipView
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setImageData
import com.zomato.ui.atomiclib.utils.setPaddingFromLayoutConfigData
import com.zomato.ui.atomiclib.utils.setPaddingFromSpacingConfigData
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable

/**
 * Abstract base for chat bubbles; subclasses receive the bound data through setData and can
 * refresh parts of it through processBaseBubbleEvent.
 */
abstract class BaseChatBubble @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    interaction: BaseChatBubbleInteraction? = null
) : BaseBubbleProperties(ctx, attrs, defStyleAttr, defStyleRes, interaction), DataBindable<BaseBubbleData> {

    /**
     * Callbacks for user taps on the bubble; each one receives the bubble's currently bound data,
     * not a copy taken when the listener was set.
     */
    interface BaseChatBubbleInteraction : ChatCollectionData.ChatCollectionInteraction {
        fun onLeftIconClicked(chatBubble: BaseBubbleData)
        fun onReplyHolderClicked(chatBubble: BaseBubbleData)
        fun onBubbleBottomButtonClicked(chatBubble: BaseBubbleData)
    }

    /**
     * Cache contract for bubble media: trigger a download into the cache, look up a cached entry
     * by key, or look one up and request a download in a single call that returns a nullable pair.
     */
    interface CacheInteractionProvider {
        fun downloadMediaAndCache(id: String?, path: String, key: String?)
        fun checkMediaInCache(key: String): String?
        fun checkMediaInCacheAndRequestDownload(cacheData: CacheBubbleData, id: String?): Pair<String?, Boolean>?
    }

    /**
     * Kept privately so the companion click helpers can reach the listener through the bubble
     * instance; it may be null, in which case the callback calls are skipped.
     */
    private val chatInteraction = interaction

    /**
     * Last data bound by setData; null until the first non-Zia bind, and every update method reads
     * this field instead of taking a parameter.
     */
    var bubbleData: BaseBubbleData? = null

    // the layout has to be inflated before the views below are looked up
    init {
        // Property initializers and init blocks run in declaration order, so the layout must be
        // inflated here, before the findViewById fields below.
        inflate(ctx, R.layout.base_chat_bubble, this)
        orientation = VERTICAL
    }

    /**
     * This view is also cast to BaseBubbleSnippet in getMaxPlaceholderWidthInPixels, so the layout
     * must supply a view of both types under this id.
     */
    private val background = findViewById<ChatBubbleBackground>(R.id.base_chat_snippet)
    private val leftIconView = findViewById<ZIconFontTextView>(R.id.chat_left_icon)
    private val replyPrefixIcon = findViewById<ZIconFontTextView>(R.id.reply_bubble_message_prefix_icon)
    private val placeholderLayout = findViewById<LinearLayout>(R.id.layout_placeholder)
    private val headerLayout = findViewById<ConstraintLayout>(R.id.chat_header_layout)
    private val ownerNameView = findViewById<ZTextView>(R.id.owner_name)
    private val leftOwnerImage = findViewById<ZRoundedImageView>(R.id.left_owner_image)
    private val rightOwnerImage = findViewById<ZRoundedImageView>(R.id.right_owner_image)
    private val readStatusTimestamp = findViewById<ZTextView>(R.id.read_status_timestamp)
    private val replyMessage = findViewById<ZTextView>(R.id.reply_bubble_message)
    private val replyMessageSender = findViewById<ZTextView>(R.id.reply_bubble_message_sender)
    private val readStatusIcon = findViewById<ZIconFontTextView>(R.id.read_status_icon)
    private val reactionIcon = findViewById<ZIconFontTextView>(R.id.reaction_icon)
    private val replyBubbleHolder = findViewById<ConstraintLayout>(R.id.reply_bubble_holder)
    private val replyLeftDecorator = findViewById<View>(R.id.reply_bubble_left_decorator)
    private val replyThumb = findViewById<ZRoundedImageView>(R.id.reply_bubble_message_thumb)
    private val bottomContainer = findViewById<FrameLayout>(R.id.bubble_bottom_container)
    private val bottomContainerButton = findViewById<ZButton>(R.id.bubble_bottom_container_button)
    private val topTextView = findViewById<StaticTextView>(R.id.top_text_view)

    /**
     * Runs after the view fields are assigned, so the bottom button already exists when its
     * listener is attached.
     */
    init {
        setBottomButtonClickListener()
        // Long press is wired only when the host app's init interface reports message actions as
        // enabled; a null interface disables it.
        if (ChatUiKit.chatUiInitInterface?.shouldEnableMessageActions() == true) {
            setOnLongClickListener(this)
        }
        // Turning off child and padding clipping lets child views draw outside this view's bounds
        // and padding.
        clipChildren = false
        clipToPadding = false
    }

    private fun setUpHeaderLayoutUI(data: BaseBubbleData) {
        // When the header is shown, updateBubbleAppearance centres the bubble and skips the owner
        // name and images.
        if (data.shouldShowHeader) {
            headerLayout.visibility = VISIBLE
            setUpHeaderData(headerLayout, data)
        } else {
            headerLayout.visibility = GONE
        }
    }

    /**
     * Reads bubbleData, so it must run after bubbleData is assigned, as setData does; null reply
     * data hides the whole reply block.
     */
    private fun setReplyData(data: ReplyData?) {
        if(data != null) {
            // The container background follows the owner type of the current bubble, while the
            // left decorator colour follows the owner type of the reply's sender.
            val ownerType = (bubbleData as? ChatCollectionData)?.owner?.ownerType
            val replyOwnerType = data.sender?.ownerType
            replyBubbleHolder.setOnClickListener {
                onReplyHolderClick(this, it)
            }
            replyBubbleHolder.setBackgroundColor(getReplyContainerBackgroundColor(ownerType, data.bgColor, context))
            replyLeftDecorator.setBackgroundColor(getReplyContainerOwnerColor(replyOwnerType, data.verticalSeparatorColor, context))

            setTextData(replyMessageSender, ZTextData.create(
                32,
                textData = data.sender?.ownerName,
                defaultTextColor = getDefaultReplyContainerTextColor()
            ))
            setIconData(replyPrefixIcon, data.leftIcon, textColor = getReplyContainerTextColor(data.message.color, context))
            setMessageTextData(data.message)
            val thumbImage = data.thumbImage
            if(thumbImage != null) {
                setImageData(replyThumb, thumbImage)
                replyThumb.visibility = VISIBLE
            } else {
                replyThumb.visibility = GONE
            }
            // Resets the reply view to wrap content first, so a width stretched during an earlier
            // bind does not carry over before it is measured again.
            fitReplyViewWidth(replyBubbleHolder)
            replyBubbleHolder.visibility = VISIBLE
            // Rounds the reply container's corners with the base corner radius.
            clipView(replyBubbleHolder, AtomicUiKit.getDimensionPixelOffset(R.dimen.corner_radius_base).toFloat(), AtomicUiKit.getDimensionPixelOffset(R.dimen.dimen_0))
        } else {
            replyBubbleHolder.visibility = GONE
        }
    }

    private fun setMessageTextData(messageText: TextData) {
        // Markdown is always on, and the version falls back to 2 when the message does not set
        // one.
        setTextDataWithMarkdown(replyMessage, ZTextData.create(
            13,
            textData = messageText,
            defaultTextColor = getDefaultReplyContainerTextColor()
        ), shouldEnableMarkdown = true, markdownVersion = messageText.markDownVersion ?: 2)
    }

    /**
     * Example: if getMaxBubbleWidth returns 600 and both side paddings are 24, the result is 552.
     */
    fun getMaxPlaceholderWidthInPixels(shouldExcludePadding: Boolean = false): Int {
        return (background as BaseBubbleSnippet).getMaxBubbleWidth(shouldExcludePadding) - getBubbleLeftPadding(bubbleData) - getBubbleRightPadding(bubbleData)
    }

    override fun setData(data: BaseBubbleData?) {
        // Zia bubble data returns before anything else, so bubbleData and every view keep their
        // previous state.
        if (data is ZiaBaseChatBubbleDataInterface) {
            return
        }
        // A null argument also leaves the view unchanged.
        data?.let {
            bubbleData = data
            setBaseLayoutParams(data)
            updateBubbleAppearance()
            setReplyData(bubbleData?.replyData)
            updateBottomContainer()
            setUpHeaderLayoutUI(data)

            // Only an explicit false triggers the report, and a null flag is left alone. The flag
            // is then set to true even when internalMessageId is null, so binding the same object
            // again does not report it twice.
            if ((data as ChatCollectionData).hasPrimaryUserRead == false) {
                data.internalMessageId?.let { internalMessageId -> chatInteraction?.markMessageAsRead(internalMessageId) }
                data.hasPrimaryUserRead = true
            }
            topTextView.setMessageExtension(bubbleData?.messageExtensionData)
        }
    }

    /**
     * @param event - Updation event
     * @see BaseBubbleRebindEvent
     */

    open fun processBaseBubbleEvent(event: BaseBubbleRebindEvent) {
        // Partial rebinds that reuse the stored bubbleData without re-inflating or resetting
        // layout params; if nothing has been bound yet, the calls receive null data.
        when (event) {
            // Tail and margin can depend on neighbouring messages, so the owner images and bubble
            // colour are refreshed along with them.
            BaseBubbleRebindEvent.UPDATE_TAIL_AND_MARGIN -> {
                // set tail and margin
                background.setTailAndMargin(
                    context,
                    bubbleData,
                )

                // set owner images
                updateOwnerImages()

                // update bubble color
                background.updateBubbleColor(bubbleData)
            }
            BaseBubbleRebindEvent.UPDATE_MESSAGE_BODY -> {
                // set time stamp
                readStatusTimestamp.setBubbleTimeStamp(bubbleData)

                // update bubble color
                background.updateBubbleColor(bubbleData)

                // set icon data
                setIconData(
                    leftIconView, ZIconData.create(
                        iconData = bubbleData?.bubbleLeftIcon,
                        defaultColorAttr = R.attr.themeColor500,
                        colorRes = R.color.sushi_red_500
                    )
                )

                // The body refresh also rebuilds the bottom container, delivery status and
                // reaction icon, so changes to these fields show up without a full setData.
                updateBottomContainer()
                readStatusIcon.setDeliveryStatusWithVisibility(bubbleData)
                setReactionIcon(reactionIcon, bubbleData)

            }
            // The lightest rebind: it touches only the delivery status icon.
            BaseBubbleRebindEvent.UPDATE_DELIVERY_STATUS -> {
                // set delivery status
                readStatusIcon.setDeliveryStatusWithVisibility(bubbleData)
            }
        }
    }

    /**
     * Hides only the reaction icon; the next updateBubbleAppearance or body rebind runs
     * setReactionIcon on it again.
     */
    override fun hideReactionIcon(){
        reactionIcon.visibility = GONE
    }

    override fun getData(): BaseBubbleData? {
        return bubbleData
    }

    /**
     * Changes the existing params in place and does not request a layout itself, so the new width
     * applies on the next layout pass; when the params are null, nothing changes.
     */
    fun setPlaceholderWidthInPixels(sizeInPixels: Int) {
        val layoutParams = placeholderLayout.layoutParams
        layoutParams?.width = sizeInPixels
    }

    /**
     * Calling this again only replaces the listener; the handler reads bubbleData at click time.
     */
    fun setBottomButtonClickListener() {
        bottomContainerButton.setOnClickListener {
            onBottomButtonClick(this, it)
        }
    }

    fun updateBubbleAppearance() {
        val owner = (bubbleData as? ChatCollectionData)?.owner
        val ownerType = owner?.ownerType

        // set gravity
        val gravity = if(bubbleData?.shouldShowHeader == true || ownerType == null) Gravity.CENTER else ownerType.gravity
        setGravity(gravity)
        // update bubble background
        background.setBackgroundDrawable(context, bubbleData, (bubbleData as? ChatCollectionData)?.isLastMessageInCollection ?: true)

        // update padding
        val bubblePaddingData: SpacingConfigData? = bubbleData?.baseChatSnippetBubbleConfig?.spacingConfigData
        // Padding priority: an explicit spacing config from the data wins, then the header
        // padding, then the V2 padding when new bubbles are enabled, then the owner type's
        // default.
        if (bubblePaddingData != null)
            setPaddingFromSpacingConfigData(background, bubblePaddingData)
        else {
            val paddingConfig = if (bubbleData?.shouldShowHeader == true) ownerType?.headerPaddingConfig
            else if (ChatUiKit.chatUiInitInterface?.isNewChatBubbleEnabled() == true) ownerType?.paddingConfigBubbleV2
            else ownerType?.paddingConfig
            setPaddingFromLayoutConfigData(background, paddingConfig)
        }

        readStatusIcon.setDeliveryStatusWithVisibility(bubbleData)

        leftIconView.setOnClickListener {
            onLeftIconClick(this, it)
        }

        setIconData(
            leftIconView, ZIconData.create(
                iconData = bubbleData?.bubbleLeftIcon,
                defaultColorAttr = R.attr.themeColor500,
                colorRes = R.color.sushi_red_500
            )
        )
        readStatusTimestamp.setBubbleTimeStamp(bubbleData)
        updateOwnerImages()
        // Only an explicit false shows the owner name; true or null data hides it.
        if (bubbleData?.shouldShowHeader == false) {
            // Sender names are grey and every other owner type is blue.
            val color = if (owner?.ownerType == OwnerType.SENDER) R.color.sushi_grey_700 else R.color.sushi_blue_700
            ownerNameView.setBubbleOwnerName(ZTextData.create(
                32,
                textData = owner?.ownerName,
                defaultTextColor = color,
            ))
        } else ownerNameView.visibility = GONE
        background.updateBubbleColor(bubbleData)
        setReactionIcon(reactionIcon, bubbleData)
    }

    fun updateOwnerImages() {
        // A receiver's picture goes on the left; any other owner type, including a null owner,
        // uses the right image. The opposite side is always hidden.
        if (bubbleData?.shouldShowHeader == false) {
            val owner = (bubbleData as? ChatCollectionData)?.owner
            val isLastMessage = (bubbleData as? ChatCollectionData)?.isLastMessageInCollection ?: true
            if (owner?.ownerType == OwnerType.RECEIVER) {
                leftOwnerImage.setBubbleOwnerImage(owner?.ownerPicture, isLastMessage)
                rightOwnerImage.visibility = GONE
            } else {
                rightOwnerImage.setBubbleOwnerImage(owner?.ownerPicture, isLastMessage)
                leftOwnerImage.visibility = GONE
            }
        } else {
            leftOwnerImage.visibility = GONE
            rightOwnerImage.visibility = GONE
        }
    }

    /**
     * The final width is known only after layout, so the widening is posted to the background
     * view's queue.
     */
    fun fitReplyViewWidth(replyView: View) {
        replyView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT
        background.post { matchBubbleWidth(this, replyView) }
    }

    /**
     * A null bottom container hides the button's container, and non-null data shows it with micro
     * spacing.
     */
    fun updateBottomContainer() {
        val bottomContainerData = bubbleData?.bottomContainerData
        if(bottomContainerData != null) {
            bottomContainerButton.setButtonDataWithVisibility(bottomContainerData.buttonData, R.dimen.sushi_spacing_micro)
            bottomContainer.visibility = VISIBLE
        } else {
            bottomContainer.visibility = GONE
        }
    }

    companion object {
        /**
         * After notifying the listener, it clears bottomContainerData on this data object and
         * hides the container. This happens even when there is no listener, so the button
         * disappears until it is bound again with new data.
         */
        private fun onBottomButtonClick(bubble: BaseChatBubble, it: View?) {
            val bubbleData = bubble.bubbleData
            if (bubbleData != null) {
                bubble.chatInteraction?.onBubbleBottomButtonClicked(bubbleData)
                bubble.bubbleData?.bottomContainerData = null
                bubble.updateBottomContainer()
            }
        }

        /**
         * Both the data and the listener must be present; otherwise the tap is ignored.
         */
        private fun onReplyHolderClick(bubble: BaseChatBubble, it: View?) {
            val bubbleData = bubble.bubbleData
            if(bubbleData != null && bubble.chatInteraction != null)
                bubble.chatInteraction?.onReplyHolderClicked(bubbleData)
        }

        /**
         * Same guard as the reply holder: the tap is ignored without bound data or a listener.
         */
        private fun onLeftIconClick(bubble: BaseChatBubble, it: View?) {
            val bubbleData = bubble.bubbleData
            if(bubbleData != null && bubble.chatInteraction != null)
                bubble.chatInteraction?.onLeftIconClicked(bubbleData)
        }

        // widens the reply view to the bubble's inner width once the bubble is laid out
        private fun matchBubbleWidth(bubble: BaseChatBubble, replyView: View) {
            val maxSnippetWidth = bubble.background.width - getBubbleLeftPadding(bubble.bubbleData) - getBubbleRightPadding(bubble.bubbleData)
            // Example: with a background width of 700 and paddings of 30 each, the target is 640.
            // A reply view 400 wide is widened to 640, and one 680 wide is left as is, since the
            // view is only ever widened, never shrunk.
            if (replyView.width < maxSnippetWidth) {
                replyView.getLayoutParams().width = maxSnippetWidth
                replyView.requestLayout()
            }
        }
    }
}
