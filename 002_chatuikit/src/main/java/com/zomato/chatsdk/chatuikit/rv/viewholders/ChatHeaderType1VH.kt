/*
 * Binds ChatHeaderType1Data onto a chat header view: title, subtitle, optional image or text tag,
 * user image, right icons, right button, back icon, background lottie and rounded corners. The
 * constructor looks up child views and wires the back icon and right button listeners once. Each
 * bind stores the data and then redraws every part. Click listeners read the stored data when they
 * fire, so they follow the latest bind. Changes in right icon and right button visibility are
 * reported through ChatUiKit.trackJumboEvent, and user actions go to the optional
 * ChatHeaderType1Interaction.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import android.view.View
import android.widget.LinearLayout
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.data.ActionableIcon
import com.zomato.chatsdk.chatuikit.data.ChatHeaderType1Data
import com.zomato.chatsdk.chatuikit.helpers.setHapticFeedback
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZCircularImageView
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTag
import com.zomato.ui.atomiclib.atom.staticviews.StaticIconView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.atom.staticviews.setIconData
import com.zomato.ui.atomiclib.atom.staticviews.setTextData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.text.ZIconData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.lottie.LottieImageView
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.getBackButtonTalkbackText
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.rv.interfaces.RoundedShapeInterface
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setImportanceForAccessibility
import com.zomato.ui.atomiclib.utils.setOnClickListenerWithTracking
import com.zomato.ui.atomiclib.utils.setPartiallyRoundedRectangleBackgroundDrawable
import com.zomato.ui.atomiclib.utils.setTalkbackText
import com.zomato.ui.atomiclib.utils.setUpLayoutParam
import com.zomato.ui.lib.utils.setPartiallyRoundedRectangleBackgroundWithGradientAndStroke
import java.lang.ref.WeakReference

class ChatHeaderType1VH(
    private val itemView: View,
    private val interaction: ChatHeaderType1Interaction? = null
) {
    private val title: StaticTextView = itemView.findViewById(R.id.title)
    private val titleTag: ZTag = itemView.findViewById(R.id.title_tag)
    private val titleImageTag: ZRoundedImageView = itemView.findViewById(R.id.title_image_tag)
    private val subtitle: StaticTextView = itemView.findViewById(R.id.subtitle)
    private val rightIcons: LinearLayout = itemView.findViewById(R.id.right_icons)
    private val backIcon: StaticIconView = itemView.findViewById(R.id.back)
    private val userImage: ZCircularImageView = itemView.findViewById(R.id.user_image)
    private val rightButton: ZButton = itemView.findViewById(R.id.right_button)
    private val bgLottie: LottieImageView = itemView.findViewById(R.id.bg_lottie)

    /**
     * Icon code used for the back icon whenever the bound data has no leftIconData.
     */
    private val backIconCode: String = "E804"
    /**
     * Applied as padding on all four sides of each right icon created in setRightIcons.
     */
    private val iconPadding = ChatUiKit.getDimensionPixelOffset(
        R.dimen.sushi_spacing_mini
    )

    /**
     * Latest bound data, read later by the right button listener.
     */
    private var headerData: ChatHeaderType1Data? = null
    /**
     * Last applied shape; setRoundedShapeInterface compares against it to skip redrawing when the
     * radii are unchanged.
     */
    private var roundedShape: RoundedShapeInterface? = null

    init {
        itemView.also { view ->
            view.elevation = ChatUiKit.getDimensionPixelOffset(R.dimen.elevation_regular).toFloat()
            // This plain background is replaced by a white rounded drawable once
            // setRoundedShapeInterface sees radii that differ from the stored shape.
            view.setBackgroundColor(
                view.context.getResolvedColorToken(ColorToken.COLOR_BACKGROUND_PRIMARY)
            )
        }
        backIcon.apply {
            setImportanceForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            setTalkbackText(getBackButtonTalkbackText())
            setOnClickListener {
                interaction?.onBackIconClicked()
            }
        }

        setRightButtonClickListener()
    }

    fun getRoundedShapeInterface() = roundedShape

    fun setRoundedShapeInterface(value: RoundedShapeInterface?) {
        // Radii equal to the stored ones only update the reference. This includes a null value
        // while nothing is stored yet, so no drawable is built and the background stays as set in
        // init.
        if (value?.topRadius == roundedShape?.topRadius &&
            value?.bottomRadius == roundedShape?.bottomRadius) {
            roundedShape = value
            return
        }

        // A null shape or null radius gives 0f, a square corner; otherwise the dp value is
        // converted to pixels.
        val topLeftRadius = value?.topRadius?.dpToPX() ?: 0f
        val topRightRadius = value?.topRadius?.dpToPX() ?: 0f
        val bottomLeftRadius = value?.bottomRadius?.dpToPX() ?: 0f
        val bottomRightRadius = value?.bottomRadius?.dpToPX() ?: 0f

        // Each corner takes an x and y radius pair. Both top corners share topRadius and both
        // bottom corners share bottomRadius, so topRadius 12 gives 12.dpToPX() in the first four
        // slots.
        val roundedShape = floatArrayOf(
            topLeftRadius, topLeftRadius,
            topRightRadius, topRightRadius,
            bottomLeftRadius, bottomLeftRadius,
            bottomRightRadius, bottomRightRadius
        )
        itemView.setPartiallyRoundedRectangleBackgroundDrawable(
            ChatUiKit.getColor(itemView.context, R.color.sushi_white),
            roundedShape
        )
        this.roundedShape = value
    }

    fun bind(headerData: ChatHeaderType1Data) {
        // Stored first, so the later this.headerData reads and the click listeners see this data.
        this.headerData = headerData
        title.setTextData(
            ZTextData.create(
                type = 24,
                textData = headerData.title,
                colorAttr = R.attr.color_text_default,
                defaultTextColor = R.color.sushi_black
            )
        )

        subtitle.setTextData(
            ZTextData.create(
                type = 13,
                textData = this.headerData?.subtitle,
                colorAttr = R.attr.color_text_tertiary,
                defaultTextColor = R.color.sushi_grey_600
            )
        )

        setRightIcons(this.headerData?.rightIcons)
        val userImageData = this.headerData?.userImage
        // Sized to 36 by 36 before loading, so the image takes that size when present.
        userImage.setUpLayoutParam(
            userImageData,
            R.dimen.size_36,
            R.dimen.size_36
        )
        userImage.setImageDataWithVisibility(userImageData)

        val tagData = this.headerData?.tagData
        // An image tag shows the image view and hides the text tag. Without an image, the text tag
        // is shown and the image view is hidden.
        tagData?.image?.let { imageData ->
            titleImageTag.apply {
                setUpLayoutParam(
                    imageData,
                    6.0f,
                    R.dimen.sushi_spacing_extra
                )
            }
            titleImageTag.setImageDataWithVisibility(imageData)
            titleTag.visibility = View.GONE
        } ?: run {
            titleTag.setTagDataWithSizeAndVisibility(
                tagData = tagData,
                errorPlaceholderColorId = R.color.color_transparent,
                verticalPadding = R.dimen.sushi_spacing_micro,
                horizontalPadding = R.dimen.sushi_spacing_mini
            )
            titleImageTag.visibility = View.GONE

            // One radius fills all eight slots, so every corner rounds equally; no tag or radius
            // means square corners.
            val cornerRadius = tagData?.cornerRadius?.dpToPX() ?: 0f
            val roundedRectangleCornerRadii = floatArrayOf(
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius
            )

            // A gradient gets a stroked rounded background. Without a gradient, the tag's own
            // colour or gradient setter is used instead.
            tagData?.gradientColorData?.let {
                titleTag.setPartiallyRoundedRectangleBackgroundWithGradientAndStroke(
                    gradientColorData = it,
                    roundedShape = roundedRectangleCornerRadii,
                    strokeColor = ChatUiKit.getColor(
                        itemView.context,
                        tagData?.borderColor
                    ) ?: ChatUiKit.getColor(itemView.context, R.color.color_transparent),
                    strokeWidth = if (tagData?.borderColor != null) {
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_pico)
                    } else {
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_femto)
                    }
                )
            } ?: run {
                titleTag.setBackgroundColorOrGradient(tagData)
            }
        }

        val button = this.headerData?.rightButton
        val currentVisibility = rightButton.visibility == View.VISIBLE
        val buttonData = button
        val text = buttonData?.text
        val prefixIcon = buttonData?.prefixIcon
        val prefixCode = prefixIcon?.code
        // Counts as visible only when text, prefix icon code and suffix icon code are all
        // non-blank. Buttons missing any of these count as gone.
        val newVisibility = buttonData.let {
            !text.isNullOrBlank() && prefixIcon != null && !prefixCode.isNullOrBlank() && !it?.suffixIcon?.code.isNullOrBlank()
        }
        // Checked against the view's current visibility before the button is rebound, so the event
        // fires only on a change, not on every bind.
        if (currentVisibility != newVisibility) {
            val event = if (newVisibility) "HEADER_RIGHT_BUTTON_VISIBLE"
                        else "HEADER_RIGHT_BUTTON_GONE"
            ChatUiKit.trackJumboEvent(event)
        }
        rightButton.setButtonDataWithVisibility(
            button,
            R.dimen.sushi_spacing_micro
        )

        val leftIconData = this.headerData?.leftIconData
        // Falls back to backIconCode when the data has no left icon.
        backIcon.setIconData(
            ZIconData.create(
                iconData = leftIconData ?: IconData(backIconCode),
                defaultColorAttr = R.attr.color_icon_default
            )
        )

        // Plain let without a safe call, so setData is called even when bgLottieData is null.
        this.headerData?.bgLottieData.let {
            bgLottie.setData(it)
        }
        // The header data itself supplies the radii for the rounded background.
        setRoundedShapeInterface(this.headerData)
    }

    fun setRightIcons(icons: List<ActionableIcon>?) {
        // Cleared first so each call replaces the icons instead of appending to the previous set.
        rightIcons.removeAllViews()
        icons?.forEach { icon ->
            val iconView = ZIconFontTextView(itemView.context).apply {
                setIconData(
                    icon.iconData,
                    ChatUiKit.getAccentColor(itemView.context)
                )
                setPadding(iconPadding, iconPadding, iconPadding, iconPadding)

                setOnClickListener {
                    // The item view is passed inside a WeakReference, so the receiver does not
                    // keep it strongly reachable.
                    interaction?.onRightIconClicked(action = icon.action, viewRef = WeakReference(itemView))
                    it.setHapticFeedback()
                }
            }
            rightIcons.addView(iconView)
        }

        // Codes are joined with ", ". A null list becomes the text "null", and a null code inside
        // the list becomes "null" too.
        val iconCodes = icons?.joinToString { it.iconData?.code.toString() }.toString()
        // Visible only when the list has at least one icon; null or empty hides the row.
        val icon = (icons?.size ?: 0) > 0
        updateRightIcons(
            icon, iconCodes
        )
    }

    fun updateRightIcons(icon: Boolean, iconCodes: String) {
        // Compared before visibility is set below, so the event fires only when the row switches
        // between shown and hidden.
        val currentVisibility = rightIcons.visibility == View.VISIBLE
        if (currentVisibility != icon) {
            val event = if (icon) "HEADER_RIGHT_ICON_VISIBLE" else "HEADER_RIGHT_ICON_GONE"
            ChatUiKit.trackJumboEvent(event, hashMapOf("icons" to iconCodes))
        }

        rightIcons.visibility = if (icon) View.VISIBLE else View.GONE
    }

    fun setRightButtonClickListener() {
        // Both lambdas read headerData when they run. This lets a listener set once in init act on
        // whichever data was bound last.
        rightButton.setOnClickListenerWithTracking(
            { headerData?.rightButton },
            {
                interaction?.onRightButtonClicked(headerData?.rightButton)
            }
        )
    }

    /**
     * onRightButtonClicked has an empty default body, so implementers need only handle the right
     * icon and back icon.
     */
    interface ChatHeaderType1Interaction {
        fun onRightIconClicked(action: Any?, viewRef: WeakReference<View>?)
        fun onBackIconClicked()
        fun onRightButtonClicked(data: ButtonData?) {}
    }

    companion object
}
