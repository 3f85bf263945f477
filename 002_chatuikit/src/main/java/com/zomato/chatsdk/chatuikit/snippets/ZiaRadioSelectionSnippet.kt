/*
 * Shows a vertical list of radio options and separators from ZiaRadioSelectionSnippetData, with a
 * submit button placed last. setData rebuilds every child view and starts the button disabled and
 * grey; the button becomes enabled only if some option is default-selected. When the user picks an
 * option, radioInteraction copies that option's payload into ziaInteractiveChildData, marks only
 * the matching option as selected in the model, refreshes each radio view, and enables the button.
 * A submit click is forwarded to Interaction without any data, so the caller reads the chosen
 * payload from the bound model.
 */
package com.zomato.chatsdk.chatuikit.snippets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StyleRes
import androidx.core.view.children
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.data.ZiaRadioSelectionSnippetData
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparatorType
import com.zomato.ui.atomiclib.utils.getColorFromAttr
import com.zomato.ui.atomiclib.utils.getDimensionPixelOffset
import com.zomato.ui.atomiclib.utils.getResolvedColorToken
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setPaddingDimens
import com.zomato.ui.lib.organisms.snippets.radiobutton.type8.RadioButtonDataType8
import com.zomato.ui.lib.organisms.snippets.radiobutton.type8.RadioButtonSnippetType8
import com.zomato.ui.lib.snippets.SnippetConfigSeparatorTypeView

class ZiaRadioSelectionSnippet @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    private val interaction: Interaction? = null
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes), DataBindable<ZiaRadioSelectionSnippetData> {

    /**
     * The button is created once and added again on every setData after removeAllViews, which
     * keeps it as the last child.
     */
    private val submitButton: ZButton = ZButton(ctx)
    /**
     * This holds the most recently bound model; radioInteraction reads it through safe calls, so a
     * selection made before any setData changes nothing.
     */
    private var data: ZiaRadioSelectionSnippetData? = null
    private val itemLayoutParams: LayoutParams
    private val separatorLayoutParams: LayoutParams
    /**
     * Selection is matched by id: with options a, b and c, choosing b sets isDefaultSelected true
     * only on b and false on a and c, and then every radio child redraws from its data.
     */
    private val radioInteraction = object : RadioButtonSnippetType8.Interaction {
        override fun onRadioButtonSnippet8SelectedChanged(data: RadioButtonDataType8?) {
            this@ZiaRadioSelectionSnippet.data?.ziaInteractiveChildData?.optionPayLoad = data?.payload
            this@ZiaRadioSelectionSnippet.data?.snippets?.forEach {
                if (it is RadioButtonDataType8) {
                    it.isDefaultSelected = (data?.id == it.id)
                }
            }
            children.forEach {
                if (it is RadioButtonSnippetType8) {
                    it.updateSnippetSelection()
                }
            }
            // The flag is cleared just before the check below, so after any selection the button
            // takes the theme color.
            this@ZiaRadioSelectionSnippet.data?.buttonData?.isActionDisabled = 0
            val buttonColor =
                if (this@ZiaRadioSelectionSnippet.data?.buttonData?.isActionDisabled == 1) {
                    ChatUiKit.getColor(
                        context,
                        R.color.sushi_grey_500
                    )
                } else {
                    getColorFromAttr(context, R.attr.themeColor500)
                }
            submitButton.setButtonColor(buttonColor)
        }
    }


    interface Interaction {
        fun onRadioSubmitButtonClicked()
    }

    init {
        setBackgroundColor(getResolvedColorToken(context, ColorToken.COLOR_SURFACE_PRIMARY))
        // Start and end padding use the same base spacing that separatorLayoutParams later
        // offsets.
        setPaddingDimens(R.dimen.sushi_spacing_base, end = R.dimen.sushi_spacing_base)
        orientation = VERTICAL
        submitButton.setOnClickListener {
            interaction?.onRadioSubmitButtonClicked()
        }
        // One params object is shared by all radio children, and each gets a bottom margin of base
        // spacing.
        itemLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = context.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        }

        separatorLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = context.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
            // A negative start margin equal to the start padding lets separators extend to the
            // left edge of this view.
            marginStart = -context.getDimensionPixelOffset(R.dimen.sushi_spacing_base)
        }
    }

    override fun setData(t: ZiaRadioSelectionSnippetData?) {
        data = t
        // Clearing the children first means that binding the same view again does not stack
        // duplicate rows.
        removeAllViews()
        // The button starts disabled (1), and the loop below clears the flag only when an option
        // is default-selected.
        t?.buttonData?.isActionDisabled = 1
        val list = data?.snippets
        // With a single option and no radio button shown, that option's payload is used directly
        if (list != null && list.size == 1) {
            val item = list.getSafely(0)
            if (item is RadioButtonDataType8) {
                val snippetData = item as? RadioButtonDataType8
                val childData = data?.ziaInteractiveChildData
                // A null shouldShowRadioButton counts as shown, so the payload is copied only when
                // it is explicitly false.
                if (!(snippetData?.shouldShowRadioButton ?: true) && childData != null) {
                    childData.optionPayLoad = snippetData?.payload
                }
            }
        }

        // Entries that are neither radio data nor separators are skipped without adding a view.
        data?.snippets?.forEach {
            when (it) {
                is RadioButtonDataType8 -> {
                    // Any default-selected option enables the button, even when several options
                    // are marked selected.
                    if (it.isDefaultSelected == true) {
                        t?.buttonData?.isActionDisabled = 0
                    }
                    addView(
                        RadioButtonSnippetType8(context, interaction = radioInteraction).apply {
                            setData(it)
                        },
                        itemLayoutParams
                    )
                    if (it.isDefaultSelected == true) {
                        t?.buttonData?.isActionDisabled = 0
                    }
                }

                is SnippetConfigSeparatorType -> {
                    addView(
                        SnippetConfigSeparatorTypeView(context).apply {
                            setData(it)
                        },
                        separatorLayoutParams
                    )
                }
            }
        }

        // The button's type and size are set on the model on every bind, overwriting any values it
        // arrived with.
        t?.buttonData?.apply {
            setType("solid")
            setSize("medium")
        }
        submitButton.setButtonData(t?.buttonData)
        addView(submitButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Disabled means grey 500; otherwise the theme's themeColor500 attribute is used, which
        // matches the color logic in radioInteraction.
        val buttonColor = if (data?.buttonData?.isActionDisabled == 1) {
            ChatUiKit.getColor(
                context,
                R.color.sushi_grey_500
            )
        } else {
            getColorFromAttr(context, R.attr.themeColor500)
        }
        submitButton.setButtonColor(buttonColor)

    }


}
