/*
 * Renders one chat message bubble: owner name and image, timestamp, a markdown main title, a
 * reaction icon and, when the bound data marks its interactive child options visible, a panel with
 * one view per child type. setData is the entry point. It stores the data that later rebind
 * events, click callbacks and tracking calls read, resets stepperTotal, and rebuilds the panel
 * from scratch. Child views call back into this class, which adds haptic feedback and forwards to
 * interaction with the bound data as the parent message. After layout, a posted step caps the
 * panel width at three quarters of the screen, and rendering outcomes for generic children are
 * reported through ChatUiKit tracking.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleRebindEvent
import com.zomato.chatsdk.chatuikit.data.BaseChatSnippetBubbleConfig
import com.zomato.chatsdk.chatuikit.data.ChatCollectionData
import com.zomato.chatsdk.chatuikit.data.ChatMultiItemSelectionSnippetData
import com.zomato.chatsdk.chatuikit.data.ItemSelectionBottomSheetComponentData
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.chatsdk.chatuikit.data.JourneyMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaCardNonInteractiveType
import com.zomato.chatsdk.chatuikit.data.ZiaGenericInteractiveChildType
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.chatsdk.chatuikit.data.ZiaNormalInteractiveType
import com.zomato.chatsdk.chatuikit.data.ZiaRadioInteractiveChildType
import com.zomato.chatsdk.chatuikit.data.ZiaStepperInteractiveType
import com.zomato.chatsdk.chatuikit.helpers.getBubbleLeftPadding
import com.zomato.chatsdk.chatuikit.helpers.getBubbleRightPadding
import com.zomato.chatsdk.chatuikit.helpers.ItemSelectionDynamicNodeUpdateProvider
import com.zomato.chatsdk.chatuikit.helpers.screenWidth
import com.zomato.chatsdk.chatuikit.helpers.setHapticFeedback
import com.zomato.chatsdk.chatuikit.helpers.setTextDataMarkDownWthLinkify
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.data.ChatGenericListingSnippetData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.chatsdk.chatuikit.snippets.data.ZiaRadioSelectionSnippetData
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.MarginConfigData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.utils.getDimensionPixelOffset
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.setImportanceForAccessibility as setAccessibilityImportance
import com.zomato.ui.atomiclib.utils.setMargin
import com.zomato.ui.atomiclib.utils.setMarginData
import com.zomato.ui.atomiclib.utils.setPaddingFromLayoutConfigData
import com.zomato.ui.atomiclib.utils.setPaddingFromSpacingConfigData
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setTalkbackText
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable

/**
 * Implements the single-select, multi-select and radio interaction interfaces itself, so those
 * child snippets are built with this bubble as their interaction and call its overrides directly.
 * The optional interaction is also passed up to BaseBubbleProperties.
 */
open class ZiaBaseChatBubble @JvmOverloads constructor(
    val ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    open val interaction: ZiaBaseChatBubbleInteraction? = null,
) : BaseBubbleProperties(
    ctx,
    attrs,
    defStyleAttr,
    defStyleRes,
    interaction
), DataBindable<ZiaBaseChatBubbleDataInterface>, ZiaSingleSelectOptionSnippet.ZiaSingleSelectOptionSnippetInteraction,
    ZiaMultiSelectOptionSnippet.ZiaMultiSelectOptionSnippetInteraction, ZiaRadioSelectionSnippet.Interaction {
    /**
     * Owns the tail, margins, drawable and colour of the bubble; its measured width also bounds
     * the options panel in the posted layout step and feeds getMaxPlaceholderWidthInPixels.
     */
    private val background: ChatBubbleBackground

    /**
     * This is the running sum of stepper counts and starts from the bound data's initial counts.
     */
    private var stepperTotal: Int = 0

    private val ownerName: ZTextView
    private val ownerImage: ZRoundedImageView
    private val mainTitle: ZTextView
    private val timestamp: ZTextView
    private val interactiveOptionsLayout: LinearLayout
    private val reactionIcon: ZIconFontTextView

    /**
     * Stays null until the first non-null setData; every later read (rebind events, button clicks,
     * tracking, the posted width step) uses whatever is stored at that moment.
     */
    private var data: ZiaBaseChatBubbleDataInterface? = null
    private val placeholderLayout: LinearLayout

    /**
     * Used only as the fallback start and end padding of placeholderLayout; mainTitle receives the
     * config values even when they are null.
     */
    private val defaultPadding = 8

    /**
     * Shows the message extension data and is refreshed at the end of every setData.
     */
    private val topTextView: StaticTextView

    /**
     * All view fields are resolved here from the inflated layout, so they exist before
     * processBaseBubbleEvent or setData can touch them.
     */
    init {
        val view = inflate(context, R.layout.zia_base_chat_bubble, this)
        background = view.findViewById(R.id.zia_base_chat_snippet)
        ownerName = view.findViewById(R.id.zia_owner_name)
        ownerImage = view.findViewById(R.id.zia_left_owner_image)
        mainTitle = view.findViewById(R.id.ziaMainTitle)
        timestamp = view.findViewById(R.id.zia_read_status_timestamp)
        interactiveOptionsLayout = view.findViewById(R.id.ziaInteractiveOptions)
        reactionIcon = view.findViewById(R.id.zia_reaction_icon)
        placeholderLayout = view.findViewById(R.id.layout_placeholder)
        topTextView = view.findViewById(R.id.top_text_view)
        // Children of the inflated layout stack vertically, and the bubble wraps its content in
        // both directions.
        orientation = VERTICAL
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )

        // The flag is read once at construction, so later changes to it do not affect an existing
        // bubble. With message actions enabled, the bubble and title get long-click handling;
        // otherwise only the title becomes selectable text, so the two behaviours never apply
        // together.
        if (ChatUiKit.chatUiInitInterface?.shouldEnableMessageActions() == true) {
            setOnLongClickListener(this as View)
            setOnLongClickListener(mainTitle)
        } else {
            mainTitle?.setTextIsSelectable(true)
        }

        // Of the eight radii values, the first four are zero and the last four use this dimension,
        // so only the last two corners of the panel are rounded. The stroke uses the same surface
        // colour as the fill.
        val leftRadius = ctx.getDimensionPixelOffset(R.dimen.dimen_10).toFloat()
        interactiveOptionsLayout.apply {
            setPartiallyRoundedRectangleBackgroundDrawableWithStroke(
                bgColor = context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY),
                radii = floatArrayOf(
                    0f, 0f,
                    0f, 0f,
                    leftRadius, leftRadius,
                    leftRadius, leftRadius
                ),
                strokeColor = context.getResolvedColorToken(ColorToken.COLOR_SURFACE_PRIMARY),
                strokeWidth = context.resources.getDimensionPixelSize(R.dimen.sushi_spacing_pico)
            )
        }

        // Accessibility
        view.setAccessibilityImportance(934890)
        // The root, its container and the bubble background all get one importance value, while
        // the options panel at the next line gets a different one.
        view.findViewById<FrameLayout>(R.id.zia_base_chat_snippet_container)?.setAccessibilityImportance(934890)
        background.setAccessibilityImportance(934890)
        interactiveOptionsLayout.setAccessibilityImportance(934891)
    }

    /**
     * The picture is shown only when the message is the last in its collection or in its window.
     * This is called both on bind and on the tail-and-margin rebind event.
     */
    private fun updateOwnerImage() {
        val ownerPicture: ImageData? = data?.owner?.ownerPicture

        val shouldShowOwnerImage = data?.isLastMessageInCollection == true || data?.isLastMessageInWindow == true
        ownerImage.setBubbleOwnerImage(ownerPicture, shouldShowOwnerImage)
    }

    /**
     * Appends one full-width action button below the children with 12-unit top, left and right
     * margins. It overwrites type and size on the passed ButtonData itself, so the caller's object
     * is changed.
     */
    private fun addButton(data: ButtonData) {
        val button = ZButton(ctx)
        val layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
        )
        layoutParams.topMargin = ctx.getDimensionPixelOffset(R.dimen.size_12)
        layoutParams.leftMargin = ctx.getDimensionPixelOffset(R.dimen.size_12)
        layoutParams.rightMargin = ctx.getDimensionPixelOffset(R.dimen.size_12)

        button.layoutParams = layoutParams

        data.type = "solid"
        data.size = "medium"
        button.setButtonData(data)
        // this.data is the bubble's message, not the ButtonData parameter. The button starts
        // enabled only if some stepper child already has a count above zero. For example, stepper
        // counts 0 and 2 enable it, and all zeros disable it until onStepperCountChanged raises
        // stepperTotal.
        val childButtonPresent = this.data?.interactiveChildOptions?.children?.any {
            ((it.type as? ZiaStepperInteractiveType)?.count ?: 0) > 0
        } == true
        button.isEnabled = childButtonPresent
        // A press submits with a null option, the bound message as parent and isPrimaryData true,
        // the same call made by the radio submit button.
        button.setOnClickListener {
            interaction?.ziaOptionSelected(
                null,
                this.data,
                true
            )
        }
        interactiveOptionsLayout.addView(button)
    }

    /**
     * Partial rebind that works on the already stored data without rebuilding the children, so the
     * caller must have updated that data object first. UPDATE_MESSAGE_BODY can fade the panel out
     * when it is visible and the data now hides it. Every other event is ignored.
     */
    open fun processBaseBubbleEvent(event: BaseBubbleRebindEvent) {
        when (event) {
            BaseBubbleRebindEvent.UPDATE_TAIL_AND_MARGIN -> {
                background.setTailAndMargin(context, data)
                updateOwnerImage()
                background.updateBubbleColor(data)
            }

            BaseBubbleRebindEvent.UPDATE_MESSAGE_BODY -> {
                toggleZiaChildVisibility(
                    if (data?.interactiveChildOptions?.visibility == true) View.VISIBLE else View.GONE
                )
                setReactionIcon(reactionIcon, data)
                background.updateBubbleColor(data)
            }

            else -> {}
        }
    }

    /**
     * A null argument is ignored and the previous binding stays on screen unchanged.
     */
    override fun setData(data: ZiaBaseChatBubbleDataInterface?) {
        if (data == null) {
            return
        }
        this.data = data
        // Resets the running stepper total to the sum of the new data's stepper counts;
        // non-stepper children count as 0. For example, steppers at 1 and 3 plus one normal child
        // give 4.
        stepperTotal = data.interactiveChildOptions?.children?.sumOf {
            (it.type as? ZiaStepperInteractiveType)?.count ?: 0
        } ?: 0
        val text = this.data?.getMainTitle()?.text
        val ownerText = this.data?.owner?.ownerName
        // Talkback text is the title, a conjunction string, then the owner name, in that order.
        setTalkbackText("$text${resources.getString(R.string.accessibility_chatowner_conjuction)}${ownerText?.text}")
        this.setBaseLayoutParams(data)

        // A message with a header is always centred; otherwise the owner type decides the side,
        // with centre as the fallback when no owner or type is set.
        val gravity = if (this.data?.shouldShowHeader == true) {
            Gravity.CENTER
        } else {
            this.data?.owner?.ownerType?.gravity ?: Gravity.CENTER
        }
        setGravity(gravity)

        timestamp.setBubbleTimeStamp(this.data)
        ownerName.setBubbleOwnerName(
            ZTextData.create(
                32,
                this.data?.owner?.ownerName,
                defaultTextColor = R.color.sushi_blue_700
            )
        )

        updateOwnerImage()
        setReactionIcon(reactionIcon, this.data)

        // The title is bound as markdown with links turned on, unlike the generic text children
        // below, which turn linkify off.
        mainTitle?.setTextDataMarkDownWthLinkify(
            data.getMainTitle(),
            12
        )
        // Hiding the panel directly here means the toggle calls below never see it VISIBLE, so
        // setData never triggers the fade-out; only processBaseBubbleEvent can.
        interactiveOptionsLayout.visibility = View.GONE

        if (data.interactiveChildOptions?.visibility == true) {
            toggleZiaChildVisibility(View.VISIBLE)
            // With the panel shown, the background is always drawn with the owner-image flag
            // false, whereas the hidden-panel branch computes it from the message position.
            background.setBackgroundDrawable(context, data, false)
            // Clears views from any earlier bind so a reused bubble does not stack old children,
            // separators and buttons.
            interactiveOptionsLayout.removeAllViews()
            // Each child type maps to one view that is added after the when. Generic children add
            // their own views inside the branch and yield null, and unknown types are tracked as
            // empty and also yield null.
            data.interactiveChildOptions?.children.orEmpty().forEachIndexed { index, child ->
                val zSingleSelectOptionSnippetView: View? = when (child.type) {

                    is ZiaNormalInteractiveType -> ZiaSingleSelectOptionSnippet(
                        ctx = ctx,
                        interaction = this,
                        ziaInteractiveChildData = child
                    )

                    is ZiaStepperInteractiveType -> ZiaMultiSelectOptionSnippet(
                        ctx = ctx,
                        ziaInteractiveChildData = child,
                        interaction = this,
                    )

                    is ZiaCardNonInteractiveType -> {
                        // Card children are display-only and get no interaction.
                        ZiaCardViewSnippet(
                            context = ctx,
                            data = child,
                        )
                    }

                    is ZiaRadioInteractiveChildType -> {
                        // Radio children use only the first entry of buttonsData, read through
                        // getSafely, as their submit button.
                        ZiaRadioSelectionSnippet(ctx = ctx, interaction = this).apply {
                            setData(
                                ZiaRadioSelectionSnippetData(
                                    snippets = child.content.snippets,
                                    buttonData = child.buttonsData.getSafely(0),
                                    ziaInteractiveChildData = child
                                )
                            )
                        }
                    }

                    is ZiaGenericInteractiveChildType -> {
                        // Every snippet in a generic child becomes its own view, added straight to
                        // the panel in order, so one child can contribute several views with no
                        // separators between them. Each rendered snippet fires one tracking event
                        // with its component id, or an empty string.
                        child.content?.snippets?.forEach { snippetData ->
                            when (snippetData) {
                                is ChatTextSnippetType3Data -> {
                                    val itemView = ChatTextSnippetType3(
                                        context = context,
                                        interaction = GenericTypeViewInteraction(
                                            snippetData,
                                            this@ZiaBaseChatBubble
                                        )
                                    ).apply {
                                        // Linkify is switched off on the data before setData so
                                        // the snippet binds with it already off.
                                        snippetData.isLinkifyAllowed = false
                                        this.setData(snippetData)
                                    }
                                    interactiveOptionsLayout.addView(itemView)
                                    trackGenericEvent(
                                        "ZIA_GENERIC_TYPE_NODE_RENDERED",
                                        snippetData.componentId.orEmpty(),
                                        TEXT_SNIPPET_TYPE_3
                                    )
                                }

                                is ItemSelectionBottomSheetComponentData -> {
                                    // A bottom-sheet component is shown only through its preview,
                                    // and only when that preview is a ChatTextSnippetType3Data.
                                    // Otherwise nothing is added and nothing is tracked. The
                                    // component itself is passed to the interaction, so a tap
                                    // selects the component rather than its preview.
                                    val previewComponent = snippetData.previewComponent
                                    if (previewComponent is ChatTextSnippetType3Data) {
                                        val itemView = ChatTextSnippetType3(
                                            context = context,
                                            interaction = GenericTypeViewInteraction(
                                                previewComponent,
                                                this@ZiaBaseChatBubble,
                                                snippetData
                                            )
                                        ).apply {
                                            previewComponent.isLinkifyAllowed = false
                                            this.setData(previewComponent)
                                        }
                                        interactiveOptionsLayout.addView(itemView)
                                        trackGenericEvent(
                                            "ZIA_GENERIC_TYPE_NODE_RENDERED",
                                            previewComponent.componentId.orEmpty(),
                                            TEXT_SNIPPET_TYPE_3
                                        )
                                    }
                                }

                                is ChatGenericListingSnippetData -> {
                                    // The listing is display-only, and its interaction implements
                                    // nothing.
                                    val itemView = ChatGenericListingSnippet(context, interaction = GenericListingInteraction()).apply {
                                        setData(snippetData)
                                    }
                                    interactiveOptionsLayout.addView(itemView)
                                    trackGenericEvent(
                                        "ZIA_GENERIC_TYPE_NODE_RENDERED",
                                        snippetData.componentId.orEmpty(),
                                        CHAT_GENERIC_LISTING_SNIPPET
                                    )
                                }

                                is ChatMediaCarouselSnippetData -> {
                                    // Carousel item taps are forwarded through
                                    // MediaCarouselInteraction with this bubble's current data as
                                    // parent.
                                    val itemView = ChatMediaCarouselSnippet(
                                        context,
                                        interaction = MediaCarouselInteraction(this@ZiaBaseChatBubble)
                                    ).apply {
                                        setData(snippetData)
                                    }
                                    interactiveOptionsLayout.addView(itemView)
                                    trackGenericEvent(
                                        "ZIA_GENERIC_TYPE_NODE_RENDERED",
                                        snippetData.componentId.orEmpty(),
                                        CHAT_MEDIA_CAROUSEL_SNIPPET
                                    )
                                }

                                is ChatMultiItemSelectionSnippetData -> {
                                    // The interaction needs the snippet, but the snippet needs the
                                    // interaction to be built. The lambda therefore reads this var
                                    // when it is called. Until the assignment below completes,
                                    // including during setData inside apply, it returns null and
                                    // stepper callbacks skip the snippet update.
                                    var snippet: ChatMultiItemSelectionSnippet? = null
                                    snippet = ChatMultiItemSelectionSnippet(
                                        context = context,
                                        interaction = MultiItemSelectionInteraction(
                                            snippetRefHolder = {
                                                snippet
                                            },
                                            baseBubbleInteraction = this@ZiaBaseChatBubble,
                                            childTypes = snippetData
                                        )
                                    ).apply {
                                        setData(snippetData)
                                    }
                                    interactiveOptionsLayout.addView(snippet)
                                    // The tracked id falls back from componentId to id to an empty
                                    // string.
                                    trackGenericEvent(
                                        "ZIA_GENERIC_TYPE_NODE_RENDERED",
                                        snippetData.componentId ?: snippetData.id ?: "",
                                        ITEM_SELECTION_SNIPPET
                                    )
                                }

                                else -> {
                                    // Unknown snippet kinds inside a generic child add no view;
                                    // only an unsupported-component event is sent.
                                    trackUnsupportedGenericEvent()
                                }
                            }
                        }
                        null
                    }

                    else -> {
                        // Any other child type adds no view and sends an empty-node event, but it
                        // still counts for separators.
                        trackEmptyGenericEvent()
                        null
                    }
                }

                // Only typed children that produced a single view reach this point; generic
                // children already added theirs.
                if (zSingleSelectOptionSnippetView != null) {
                    interactiveOptionsLayout.addView(zSingleSelectOptionSnippetView)
                }
                // A separator follows every child except the last, even one that produced no view.
                // For example, three children always give two separators.
                if (index != (data.interactiveChildOptions?.children?.size ?: 0) - 1) {
                    interactiveOptionsLayout.addView(getSeparator())
                }
            }

            // Buttons come after all children and separators, one addButton call per entry.
            data.buttonsData?.forEach {
                addButton(it)
            }

            // Posted so that the panel and background have been measured. If the panel is wider
            // than 75% of the screen (810 px on a 1080 px screen), it is fixed at that width.
            // Otherwise it takes the background width minus the mini and pico spacing used as its
            // start and end margins. this.data is read when the post runs, which may be after a
            // later setData.
            interactiveOptionsLayout.post {
                if (interactiveOptionsLayout.width > (context.screenWidth
                        .times(0.75f)).toInt()
                ) {
                    interactiveOptionsLayout.layoutParams = LinearLayout.LayoutParams(
                        (context.screenWidth * 0.75f).toInt(),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    interactiveOptionsLayout.setMargin(
                        start = R.dimen.sushi_spacing_mini,
                        end = R.dimen.sushi_spacing_pico,
                        bottom = this.data?.interactiveOptionsLayoutConfig?.marginBottom
                            ?: R.dimen.sushi_spacing_pico
                    )
                    interactiveOptionsLayout.setPaddingFromLayoutConfigData(this.data?.interactiveOptionsLayoutConfig)
                } else {
                    interactiveOptionsLayout.layoutParams = LinearLayout.LayoutParams(
                        (background.width - AtomicUiKit.getDimensionPixelOffset(
                            R.dimen.sushi_spacing_mini
                        ) - AtomicUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_pico)),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    interactiveOptionsLayout.setMargin(
                        start = R.dimen.sushi_spacing_mini,
                        end = R.dimen.sushi_spacing_pico,
                        bottom = this.data?.interactiveOptionsLayoutConfig?.marginBottom
                            ?: R.dimen.sushi_spacing_pico
                    )
                    interactiveOptionsLayout.setPaddingFromLayoutConfigData(this.data?.interactiveOptionsLayoutConfig)
                }
            }
        } else {
            // Without visible children the panel is hidden, and the background is drawn with the
            // owner-image flag, using the same last-in-collection-or-window rule as
            // updateOwnerImage.
            toggleZiaChildVisibility(View.GONE)
            val shouldShowOwnerImage =
                this.data?.isLastMessageInCollection == true || this.data?.isLastMessageInWindow == true
            background.setBackgroundDrawable(context, data, shouldShowOwnerImage)
        }

        // These three steps run in both branches, so padding, colour and top text are refreshed on
        // every bind.
        setBubbleComponentsUIConfigs(data.baseChatSnippetBubbleConfig)
        background.updateBubbleColor(this.data)
        topTextView.setMessageExtension(this.data?.messageExtensionData)
    }

    /**
     * Applies the config's spacing: start and end padding to both the placeholder, with a fallback
     * of 8, and the title, with no fallback, and bottom and end padding as the timestamp's bottom
     * and end margins.
     */
    private fun setBubbleComponentsUIConfigs(baseChatSnippetLayoutConfig: BaseChatSnippetBubbleConfig?) {
        placeholderLayout.setPaddingFromSpacingConfigData(
            SpacingConfigData(
                startPadding = baseChatSnippetLayoutConfig?.spacingConfigData?.startPadding
                    ?: defaultPadding, endPadding = baseChatSnippetLayoutConfig?.spacingConfigData?.endPadding
                    ?: defaultPadding
            )
        )
        mainTitle.setPaddingFromSpacingConfigData(
            SpacingConfigData(
                startPadding = baseChatSnippetLayoutConfig?.spacingConfigData?.startPadding,
                endPadding = baseChatSnippetLayoutConfig?.spacingConfigData?.endPadding
            )
        )
        timestamp.setMarginData(
            MarginConfigData(
                bottomMargin = baseChatSnippetLayoutConfig?.spacingConfigData?.bottomPadding,
                endMargin = baseChatSnippetLayoutConfig?.spacingConfigData?.endPadding
            )
        )
    }

    /**
     * Hides the icon with GONE, so it takes no space; setReactionIcon on the next bind or body
     * rebind decides it again.
     */
    override fun hideReactionIcon() {
        reactionIcon.visibility = View.GONE
    }

    /**
     * Returns the stored bubble data, or null before the first non-null setData.
     */
    override fun getData(): BaseBubbleData? {
        return data
    }

    /**
     * Only a VISIBLE-to-GONE change animates: alpha goes from 1.0 to 0.3 over
     * FADE_OUT_ANIM_DURATION, and visibility is set when the animation ends. Every other call
     * applies the visibility at once and restores alpha to 1.
     */
    fun toggleZiaChildVisibility(visibility: Int) {
        if (interactiveOptionsLayout.visibility == View.VISIBLE && visibility == View.GONE) {
            val alphaAnim: AlphaAnimation = AlphaAnimation(1.0f, 0.3f)
            alphaAnim.duration = FADE_OUT_ANIM_DURATION
            alphaAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    //no need to implement
                }

                override fun onAnimationEnd(animation: Animation) {
                    interactiveOptionsLayout.visibility = visibility
                }

                override fun onAnimationRepeat(animation: Animation) {
                    //no need to implement
                }
            })
            interactiveOptionsLayout.startAnimation(alphaAnim)
            return
        }
        interactiveOptionsLayout.visibility = visibility
        interactiveOptionsLayout.setAlpha(1.0f)
    }

    /**
     * Single-select picks are sent with the child as the option and isPrimaryData true.
     */
    override fun ziaSingleSelectOptionSelected(data: ZiaInteractiveChildData) {
        setHapticFeedback()
        interaction?.ziaOptionSelected(data, this.data, true)
    }

    /**
     * Multi-select picks carry isPrimaryData false, unlike single-select picks.
     */
    override fun ziaMultiSelectOptionSelected(data: ZiaInteractiveChildData) {
        setHapticFeedback()
        interaction?.ziaOptionSelected(data, this.data, false)
    }

    /**
     * Adds count to the running total and enables every ZButton in the panel only while the total
     * is positive. For example, from 0, a count of +1 enables the buttons and a later -1 disables
     * them again. Non-button children are skipped by the safe cast.
     */
    override fun onStepperCountChanged(count: Int) {
        setHapticFeedback()
        stepperTotal += count
        interactiveOptionsLayout.children.forEach { (it as? ZButton)?.isEnabled = stepperTotal > 0 }
    }

    /**
     * Radio submission sends no single option, only the bound message, with isPrimaryData true.
     */
    override fun onRadioSubmitButtonClicked() {
        setHapticFeedback()
        interaction?.ziaOptionSelected(null, this.data, true)
    }

    /**
     * Content width available inside the bubble, for example a 800 px maximum minus 24 px left and
     * 24 px right padding gives 752 px. The paddings come from the bound data, so the result
     * depends on the last setData.
     */
    fun getMaxPlaceholderWidthInPixels(): Int = background.getMaxBubbleWidth() - getBubbleLeftPadding(data) - getBubbleRightPadding(data)

    /**
     * Builds a new full-width, pico-high grey line with 12-unit top and bottom margins on each
     * call, since one view cannot be added to the panel twice.
     */
    private fun getSeparator(): View {
        return LinearLayout(ctx).apply {
            val lp = LayoutParams(
                LayoutParams.MATCH_PARENT,
                AtomicUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_pico)
            )
            lp.topMargin = ctx.getDimensionPixelOffset(R.dimen.size_12)
            lp.bottomMargin = ctx.getDimensionPixelOffset(R.dimen.size_12)
            layoutParams = lp
            setBackgroundColor(ContextCompat.getColor(ctx, R.color.sushi_grey_200))
        }
    }

    /**
     * Sends one render event with the component id and type plus message, session and journey
     * identifiers. The page, journey and journey variable fields are filled only when the data is
     * a JourneyMessageBubbleData and are empty strings otherwise, as is any missing id.
     */
    private fun trackGenericEvent(eventName: String, componentId: String, componentType: String) {
        ChatUiKit.trackJumboEventWithTableName(
            eventName,
            ChatUiKit.oneSupportEventsTableName,
            hashMapOf(
                "component_id" to componentId,
                COMPONENT_TYPE to componentType,
                "message_id" to (data?.messageId ?: ""),
                "internal_message_id" to (data?.internalMessageId ?: ""),
                "page_id" to ((data as? JourneyMessageBubbleData)?.pageId
                    ?: ""),
                "journey_id" to ((data as? JourneyMessageBubbleData)?.journeyId
                    ?: ""),
                "journey_variable_id" to ((data as? JourneyMessageBubbleData)?.journeyVariableId
                    ?: ""),
                "chat_session_id" to (data?.messageSessionId ?: "")
            )
        )
    }

    /**
     * Same identifiers as trackGenericEvent, without component id or type, because the snippet
     * kind was not recognised.
     */
    private fun trackUnsupportedGenericEvent() {
        ChatUiKit.trackJumboEventWithTableName(
            "ZIA_GENERIC_UNSUPPORTED_COMPONENT",
            ChatUiKit.oneSupportEventsTableName,
            hashMapOf(
                "message_id" to (data?.messageId ?: ""),
                "internal_message_id" to (data?.internalMessageId ?: ""),
                "page_id" to ((data as? JourneyMessageBubbleData)?.pageId
                    ?: ""),
                "journey_id" to ((data as? JourneyMessageBubbleData)?.journeyId
                    ?: ""),
                "journey_variable_id" to ((data as? JourneyMessageBubbleData)?.journeyVariableId
                    ?: ""),
                "chat_session_id" to (data?.messageSessionId ?: "")
            )
        )
    }

    /**
     * Carries only the two message ids, with empty strings when they are missing.
     */
    private fun trackEmptyGenericEvent() {
        ChatUiKit.trackJumboEventWithTableName(
            "ZIA_GENERIC_TYPE_NODE_EMPTY",
            ChatUiKit.oneSupportEventsTableName,
            hashMapOf(
                "message_id" to (data?.messageId ?: ""),
                "internal_message_id" to (data?.internalMessageId ?: ""),
            )
        )
    }

    /**
     * Callbacks to the bubble's host. ziaOptionSelected receives the chosen child, or null for
     * button and radio submits, along with the parent message. ziaGenericInteractiveOptionSelected
     * receives the tapped generic snippet or component. Extending
     * ChatMultiItemSelectionSnippetInteraction lets increment failures be forwarded unchanged.
     */
    interface ZiaBaseChatBubbleInteraction : ChatCollectionData.ChatCollectionInteraction,
        ChatMultiItemSelectionSnippet.ChatMultiItemSelectionSnippetInteraction {
        fun ziaOptionSelected(
            data: Any?, parentData: ZiaBaseChatBubbleDataInterface?, isPrimaryData: Boolean
        )
        fun ziaGenericInteractiveOptionSelected(
            parentMessageData: ZiaBaseChatBubbleDataInterface?, selectedSnippetData: Any?
        )
    }

    /**
     * Hands a tap on a generic text child to the bubble's interaction: the tapped snippet, or the
     * component it previews when there is one, becomes the selected option.
     */
    private class GenericTypeViewInteraction(
        private val snippetData: ChatTextSnippetType3Data,
        private val bubble: ZiaBaseChatBubble,
        private val componentData: Any? = null
    ) : ChatTextSnippetType3Interaction {
        /**
         * The selection prefers the bottom-sheet component, then the clicked data, then the
         * snippet this interaction was built with; for example, a plain text snippet clicked with
         * null data still reports its own snippetData.
         */
        override fun onChatTextSnippetType3Click(data: ChatTextSnippetType3Data?) {
            bubble.setHapticFeedback()
            (bubble.interaction as? ZiaBaseChatBubbleInteraction)?.ziaGenericInteractiveOptionSelected(
                bubble.data as? ZiaBaseChatBubbleDataInterface,
                componentData ?: data ?: snippetData
            )
        }
    }

    /**
     * A generic listing inside a bubble shows its snippets only; ChatGenericListingSnippet asks its
     * interaction for nothing.
     */
    private class GenericListingInteraction : ChatGenericListingSnippet.ChatGenericListingSnippetInteraction

    /**
     * A tap on a carousel item selects the whole carousel as the bubble's option.
     */
    private class MediaCarouselInteraction(
        private val bubble: ZiaBaseChatBubble
    ) : ChatMediaCarouselSnippet.ChatMediaCarouselSnippetInteraction {
        /**
         * The clicked carousel data is passed as given, even when null, with the bubble's current
         * data as the parent message.
         */
        override fun onMediaItemClicked(data: ChatMediaCarouselSnippetData?) {
            bubble.setHapticFeedback()
            (bubble.interaction as? ZiaBaseChatBubbleInteraction)?.ziaGenericInteractiveOptionSelected(
                bubble.data as? ZiaBaseChatBubbleDataInterface,
                data
            )
        }
    }

    /**
     * Stepper changes are stored on the snippet (reached through snippetRefHolder once it exists)
     * and reported with the bubble's message and the selection data to whoever tracks the counts;
     * the bottom button submits the selection as the bubble's option.
     */
    private class MultiItemSelectionInteraction(
        private val snippetRefHolder: () -> ChatMultiItemSelectionSnippet?,
        private val baseBubbleInteraction: ZiaBaseChatBubble,
        private val childTypes: ChatMultiItemSelectionSnippetData
    ) : ChatMultiItemSelectionSnippet.ChatMultiItemSelectionSnippetInteraction {

        /**
         * Computed properties, so each callback reads the bubble's interaction and data at call
         * time rather than as they were when the snippet was built.
         */
        private val bubbleInteraction: ZiaBaseChatBubbleInteraction?
            get() = baseBubbleInteraction.interaction as? ZiaBaseChatBubbleInteraction

        private val bubbleData: ZiaBaseChatBubbleDataInterface?
            get() = baseBubbleInteraction.data as? ZiaBaseChatBubbleDataInterface

        /**
         * Increment and decrement share one handler; both pass the item's new stepperCount rather
         * than a step of one.
         */
        override fun onItemSelectionStepperIncrement(
            data: ItemSelectionV2Data,
            snippetId: String?,
            sectionId: String?,
            parentId: String?
        ) {
            onStepperCountChanged(data, snippetId, sectionId, parentId)
        }

        override fun onItemSelectionStepperDecrement(
            data: ItemSelectionV2Data,
            snippetId: String?,
            sectionId: String?,
            parentId: String?
        ) {
            onStepperCountChanged(data, snippetId, sectionId, parentId)
        }

        /**
         * Forwarded directly with no haptic feedback and no change to the snippet.
         */
        override fun onItemSelectionIncrementFail(data: ItemSelectionV2Data) {
            bubbleInteraction?.onItemSelectionIncrementFail(data)
        }

        /**
         * The action data is not used; the whole selection data that was bound is submitted as the
         * generic option, with the current message as parent.
         */
        override fun onChatMultiItemSelectionSnippetBottomButtonClicked(actionItemData: ActionItemData?) {
            baseBubbleInteraction.setHapticFeedback()
            bubbleInteraction?.ziaGenericInteractiveOptionSelected(bubbleData, childTypes)
        }

        private fun onStepperCountChanged(
            data: ItemSelectionV2Data,
            snippetId: String?,
            sectionId: String?,
            parentId: String?
        ) {
            // The snippet's own count is updated first; the host is notified only if its
            // interaction also implements ItemSelectionDynamicNodeUpdateProvider, and otherwise
            // the change stays local to the snippet.
            snippetRefHolder()?.updateStepperCount(sectionId, snippetId, data.stepperCount)
            (bubbleInteraction as? ItemSelectionDynamicNodeUpdateProvider)?.onItemSelectionStepperCountChanged(
                bubbleData,
                childTypes,
                snippetId,
                sectionId,
                parentId,
                data.stepperCount
            )
        }
    }

    /**
     * FADE_OUT_ANIM_DURATION is in milliseconds for the panel fade. COMPONENT_TYPE is the tracking
     * map key, and the remaining strings are its values for each rendered generic snippet kind.
     */
    companion object {
        const val FADE_OUT_ANIM_DURATION = 450L
        const val COMPONENT_TYPE = "component_type"
        const val TEXT_SNIPPET_TYPE_3 = "text_snippet_type_3"
        const val CHAT_GENERIC_LISTING_SNIPPET = "chat_generic_listing_snippet"
        const val CHAT_MEDIA_CAROUSEL_SNIPPET = "chat_media_carousel_snippet"
        const val ITEM_SELECTION_SNIPPET = "item_selection_snippet"
    }
}
