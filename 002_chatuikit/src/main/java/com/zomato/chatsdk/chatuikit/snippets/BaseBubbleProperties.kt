/*
 * Abstract LinearLayout base for chat message bubbles that binds child views from a
 * BaseBubbleData. Most helpers are extension functions on the bubble's children: timestamp, owner
 * name and picture, header block, reaction icon, message extension, background shape and bottom
 * spacing. Subclasses supply getData and hideReactionIcon. The long-press handler asks getData for
 * the bubble's data only when the press happens, then passes it to the optional interaction.
 * setTailAndMargin sets the background first and then replaces this view's padding and layout
 * params, so any later call to removeBottomPadding overrides that spacing.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.ChatCollectionData
import com.zomato.chatsdk.chatuikit.data.ChatMessageExtensionData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.helpers.setBubbleColor
import com.zomato.chatsdk.chatuikit.helpers.setRectangularBackground
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZCircularImageView
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.atom.staticviews.setTextData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.config.LayoutConfigData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.ColorTokenResolver
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setImageDataWithNoPlaceholder
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setPaddingFromLayoutConfigData
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.atomiclib.utils.setUpLayoutParam

abstract class BaseBubbleProperties @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    private val interaction: ChatCollectionData.ChatCollectionInteraction? = null
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes) {

    /**
     * Read lazily by the long-press listener, so it should return the data currently bound, not
     * data captured at setup.
     */
    abstract fun getData(): BaseBubbleData?

    fun ZTextView.setBubbleTimeStamp(baseBubbleData: BaseBubbleData?) {
        // Only an explicit false hides the timestamp; a null flag or null data still goes through
        // setTextData with whatever timeData is present, and this branch never sets the view back
        // to VISIBLE.
        if (baseBubbleData?.shouldShowTimestamp == false) {
            visibility = View.GONE
        } else {
            setTextData(
                ZTextData.create(21, baseBubbleData?.timeData, defaultTextColor = R.color.sushi_grey_600)
            )
        }
    }

    fun ZTextView.setBubbleOwnerName(zTextData: ZTextData?) {
        setTextData(zTextData)
    }

    fun ZRoundedImageView.setBubbleOwnerImage(
        ownerPicture: ImageData?,
        isLast: Boolean
    ) {
        setUpLayoutParam(
            ownerPicture,
            R.dimen.size_28,
            R.dimen.size_28
        )
        setImageDataWithNoPlaceholder(ownerPicture)
        // INVISIBLE keeps the 28-size slot in the layout, so consecutive bubbles from one owner
        // stay aligned while only the last shows the picture; a view that is already GONE is left
        // GONE.
        if (!isLast && visibility == View.VISIBLE) {
            visibility = View.INVISIBLE
        }
    }

    abstract fun hideReactionIcon()

    fun setBaseLayoutParams(baseBubbleData: BaseBubbleData?) {
        // Worked cases: last in window gives size_6 whatever else is set; not last in collection
        // gives dimen_16 with a header or size_6 without; last in collection, a null flag or null
        // data falls to dimen_14.
        val margin = if (baseBubbleData?.isLastMessageInWindow == true) {
            R.dimen.size_6
        } else if (baseBubbleData?.isLastMessageInCollection == false) {
            if (baseBubbleData.shouldShowHeader)
                R.dimen.dimen_16
            else
                R.dimen.size_6
        } else {
            R.dimen.dimen_14
        }

        // The chosen dimension becomes bottom padding, so the gap sits inside this view rather
        // than outside it.
        this.setPaddingFromLayoutConfigData(
            LayoutConfigData(
                paddingBottom = margin
            )
        )
        // New params replace the old ones entirely, dropping any margins previously set on this
        // view.
        this.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Does nothing unless the owner type is known; a null receiver skips every background change.
     */
    fun ChatBubbleBackground?.setBackgroundDrawable(
        context: Context?,
        baseBubbleData: BaseBubbleData?,
        isLast: Boolean
    ) {
        baseBubbleData?.owner?.ownerType?.also { ownerType ->
            if (baseBubbleData.shouldShowHeader) {
                // A header bubble always gets the centered background, whether or not the
                // new-bubble flag is on.
                this?.setBackground(ChatUiKit.getDrawable(ownerType.normalCenteredBackground))
            } else if (ChatUiKit.chatUiInitInterface?.isNewChatBubbleEnabled() != true) {
                if (context != null) {
                    this?.setBackground(
                        ContextCompat.getDrawable(
                            context,
                            if (isLast) {
                                ownerType.tailedBackground
                            } else {
                                ownerType.normalBackground
                            }
                        )
                    )
                } else {
                    // With no context, drawing goes through setBubbleDirectionAndTail instead of a
                    // drawable resource.
                    this?.setBubbleDirectionAndTail(
                        ownerType.tailDirection,
                        isLast
                    )
                }
            }
            (this as? View)?.background?.also { drawableBackground ->
                val layerDrawable = drawableBackground as? LayerDrawable
                val gradientDrawable = layerDrawable?.getDrawable(0) as? GradientDrawable
                gradientDrawable?.apply {
                    // A configured border radius is read in dp, for example 8 becomes 8dp in
                    // pixels; with none set, 12dp is used.
                    val radius = if (baseBubbleData.baseChatSnippetBubbleConfig?.border?.radius != null) {
                        baseBubbleData.baseChatSnippetBubbleConfig?.border?.radius?.dpToPXFloat() ?: 0f
                    } else {
                        12f.dpToPXFloat()
                    }
                    // Eight values are x/y pairs for the four corners, so every corner gets the
                    // same radius.
                    cornerRadii = floatArrayOf(
                        radius,
                        radius,
                        radius,
                        radius,
                        radius,
                        radius,
                        radius,
                        radius
                    )
                }
            }
        }
    }

    fun ChatBubbleBackground?.setTailAndMargin(
        context: Context?,
        baseBubbleData: BaseBubbleData?
    ) {
        // A missing collection flag counts as last, so the bubble gets the tailed background and,
        // from setBaseLayoutParams, the dimen_14 padding.
        val isLastItem = baseBubbleData?.isLastMessageInCollection ?: true
        this.setBackgroundDrawable(context, baseBubbleData, isLastItem)
        setBaseLayoutParams(baseBubbleData)
    }

    /**
     * Same params reset as setBaseLayoutParams but with zero bottom padding; calling it after
     * setTailAndMargin undoes that spacing.
     */
    fun removeBottomPadding() {
        this.setPaddingFromLayoutConfigData(
            LayoutConfigData(
                paddingBottom = R.dimen.dimen_0
            )
        )
        this.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    fun setReactionIcon(reactionIcon: ZIconFontTextView, baseBubbleData: BaseBubbleData?) {
        // Only the first reaction icon is shown; any further entries are ignored.
        val iconData = baseBubbleData?.bubbleReactionIcon?.reactionIcons?.getSafely(0)
        reactionIcon.setIconData(
            ZIconData.create(iconData, colorRes = R.color.sushi_grey_600)
        )
        // Placement and background are set only when an icon exists; otherwise the view keeps its
        // previous gravity and background.
        if (iconData != null) {
            with(reactionIcon) {
                val lpt = this.layoutParams as? FrameLayout.LayoutParams
                // Receiver reactions sit at END, and every other owner type, including a null one,
                // sits at START; the params are set again so the new gravity is applied. If the
                // params are not FrameLayout params, gravity is skipped but the background is
                // still set.
                if (baseBubbleData?.owner?.ownerType == OwnerType.RECEIVER) {
                    lpt?.gravity = Gravity.END
                    lpt?.apply {
                        this@with.layoutParams = this
                    }
                } else {
                    lpt?.gravity = Gravity.START
                    lpt?.apply {
                        this@with.layoutParams = this
                    }
                }
                // Falls back to white fill and grey_300 stroke when the icon's colours cannot be
                // resolved.
                val bgColor = ChatUiKit.getColor(context, iconData.bgColor)
                    ?: ChatUiKit.getColor(context, R.color.sushi_color_white)
                val borderColor = ChatUiKit.getColor(context, iconData.border?.colors?.getSafely(0))
                    ?: ChatUiKit.getColor(context, R.color.sushi_grey_300)
                setRectangularBackground(
                    bgColor = bgColor,
                    strokeColor = borderColor
                )
            }
        }
    }

    fun ChatBubbleBackground.updateBubbleColor(baseBubbleData: BaseBubbleData?) {
        setBubbleColor(baseBubbleData)
    }

    fun StaticTextView.setMessageExtension(chatMessageExtension: ChatMessageExtensionData?) {
        if (chatMessageExtension != null) {
            setTextData(
                ZTextData.create(12, chatMessageExtension.titleData)
            )
            // Micro spacing separates the text from any compound drawable set by the text data.
            compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.sushi_spacing_micro)
            // An unresolved bgColor falls back to the transparent base token.
            setBackgroundColor(
                getColorFromData(
                    context,
                    chatMessageExtension.bgColor
                ) ?: ColorTokenResolver.getResolvedColorToken(
                    context,
                    ColorToken.COLOR_BASE_TRANSPARENT
                )
            )
        } else {
            // Null data hides the view; the non-null branch does not set it visible again.
            visibility = View.GONE
        }
    }

    fun setOnLongClickListener(view: View) {
        view.setOnLongClickListener {
            // y here is this bubble's own position, not the pressed child's, because the lambda
            // resolves y on the enclosing layout.
            getData()?.also { data ->
                interaction?.onBubbleLongPressed(data, y)
            }
            // Returning true consumes the long press.
            return@setOnLongClickListener true
        }
    }

    fun setUpHeaderData(headerLayout: ConstraintLayout, currentData: BaseBubbleData) {
        val data = currentData.owner

        val title: ZTextView = headerLayout.findViewById(R.id.title)
        val name = data?.ownerName
        // Owners without a name are shown with a generic label
        if (name != null && name.text.isNullOrEmpty()) {
            name.text = "Customer"
        }
        title.setTextDataWithMarkdown(
            ZTextData.create(
                24,
                name,
                colorAttr = R.attr.color_text_default
            )
        )

        val timeStamp: ZTextView = headerLayout.findViewById(R.id.timestamp)
        timeStamp.setTextDataWithMarkdown(
            ZTextData.create(13, currentData.timeData, defaultTextColor = R.color.sushi_grey_600)
        )

        val subTitle: ZTextView = headerLayout.findViewById(R.id.participantsTV)
        subTitle.setTextDataWithMarkdown(
            ZTextData.create(
                13,
                currentData.subtitle,
                defaultTextColor = R.color.sushi_grey_600
            )
        )

        val description: ZTextView = headerLayout.findViewById(R.id.subtitle)
        description.setTextDataWithMarkdown(
            ZTextData.create(
                13,
                data?.ownerDesignation,
                gravity = 15,
                defaultTextColor = R.color.sushi_grey_600
            )
        )

        // A null or empty picture URL uses the bundled default icon; otherwise the same user_image
        // view is bound from the owner picture data.
        if (data?.ownerPicture?.url.isNullOrEmpty()) {
            val icon: ZCircularImageView = headerLayout.findViewById(R.id.user_image)
            icon.setImageResource(R.drawable.default_user_icon)
        } else {
            val imageView: ImageView = headerLayout.findViewById(R.id.user_image)
            imageView.setImageDataWithVisibility(data?.ownerPicture)
        }
    }

    companion object
}
