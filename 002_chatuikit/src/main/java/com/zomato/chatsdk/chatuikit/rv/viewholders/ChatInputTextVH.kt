/*
 * Binds one text input row in a chat list: a bordered text field with a title above and an error
 * line. The init block applies styling once. bind stores the data item and sets the input type,
 * line limits, hint, enabled state and text. Typing writes the text back into the stored item's
 * valueText and reports it with the item's id, and losing focus reports that id too. Neither
 * listener fires until bind has stored an item with a non-null id.
 */
package com.zomato.chatsdk.chatuikit.rv.viewholders

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.atoms.ChatInputTextField
import com.zomato.chatsdk.chatuikit.helpers.enableScrolling
import com.zomato.chatsdk.chatuikit.helpers.setInputFromType
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.rv.data.ChatInputTextViewData
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.BucketData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.setPaddingDimens
import com.zomato.ui.atomiclib.utils.setRoundedRectangleBackgroundDrawableWithStroke
import com.zomato.ui.atomiclib.utils.setTextData

class ChatInputTextVH(view: View, interaction: ChatInputTextVHInteraction) : RecyclerView.ViewHolder(view) {
    
    private val inputField: ChatInputTextField = view.findViewById(R.id.text_input_field)
    private val titleView: ZTextView = view.findViewById(R.id.input_title)
    private val errorView: ZTextView = view.findViewById(R.id.error_text)
    
    /**
     * Null until the first bind, which keeps both listeners silent.
     */
    private var viewData: ChatInputTextViewData? = null
    
    init {
        
        // Each color tries its design token first and falls back to a fixed palette color when the
        // token lookup returns null.
        val decentSurfacePrimaryColorToken = ChatUiKit.getColor(view.context,
                                                                ColorData(bucket = BucketData(ColorToken.COLOR_SURFACE_PRIMARY)))
            ?: ChatUiKit.getColor(view.context, R.color.sushi_white)
        val decentSurfacePrimaryCornerRadius = ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_base).toFloat()
        val decentSurfacePrimaryStrokeColorToken = ChatUiKit.getColor(view.context,
                                                                      ColorData(bucket = BucketData(ColorToken.COLOR_BORDER_SUBTLE)))
            ?: ChatUiKit.getColor(view.context, R.color.sushi_grey_300)
        val decentSurfacePrimaryStrokeWidth = ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_pico)
        
        setRoundedRectangleBackgroundDrawableWithStroke(inputField,
                                                        decentSurfacePrimaryColorToken,
                                                        decentSurfacePrimaryCornerRadius,
                                                        decentSurfacePrimaryStrokeColorToken,
                                                        decentSurfacePrimaryStrokeWidth)
        inputField.gravity = Gravity.START or Gravity.TOP
        val decentTextPrimaryTokenColor = ChatUiKit.getColor(view.context,
                                                             ColorData(bucket = BucketData(ColorToken.COLOR_TEXT_PRIMARY)))
            ?: ChatUiKit.getColor(view.context, R.color.sushi_grey_900)
        
        inputField.setTextColor(decentTextPrimaryTokenColor)
        inputField.setPaddingDimens(top = R.dimen.sushi_spacing_base,
                                    bottom = R.dimen.sushi_spacing_base)
        
        inputField.enableScrolling()
        
        inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }
            
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
            
            // bind stores the item before it calls setText or clear, so binding itself runs this
            // path and reports the bound value back through onTextChange.
            override fun afterTextChanged(text: Editable?) {
                val id = viewData?.id
                if (viewData != null && id != null) {
                    // Writing into the item means a later bind of the same item restores what the
                    // user typed, as long as it is not blank.
                    viewData?.valueText?.text = text.toString()
                    interaction.onTextChange(id, text.toString())
                }
            }
        })
        
        // Only focus loss is reported, and gaining focus does nothing.
        inputField.setOnFocusChangeListener { _, hasFocus ->
            val id = viewData?.id
            if (viewData != null && id != null && !hasFocus) {
                interaction.onFocusRemoved(id)
            }
        }
    }
    
    fun bind(t: ChatInputTextViewData) {
        viewData = t
        t.inputType?.let { inputType ->
            inputField.setInputFromType(inputType)
        } ?: inputField.setInputFromType("text")
        // Single-line is reset first, and then minLines and maxLines may each set it, with
        // maxLines last. For example, minLines 1 with maxLines 3 ends multi-line, while minLines 2
        // with maxLines 1 ends single-line.
        inputField.isSingleLine = false
        t.minLines?.let { minLines ->
            inputField.isSingleLine = minLines.toInt() == 1
            inputField.setLines(minLines.toInt())
        } ?: inputField.setLines(1)
        
        t.maxLines?.let { maxLines ->
            inputField.isSingleLine = maxLines.toInt() == 1
            inputField.setMaxLines(maxLines.toInt())
        } ?: inputField.setMaxLines(Int.MAX_VALUE)
        
        titleView.setTextData(ZTextData.create(24, t.title, defaultTextColor = R.color.sushi_grey_500))
        
        (t.hint?.text)?.let { hintText ->
            inputField.hint = hintText.takeIf { it.isNotEmpty() } ?: ""
        } ?: run {
            inputField.hint = ""
        }
        
        t.isDisabled?.let { isDisabled ->
            inputField.isEnabled = !isDisabled
        } ?: run {
            inputField.isEnabled = true
        }
        
        // A missing or blank value clears the field. Both branches refresh the error line
        // afterwards, so a reused view never shows the previous item's error.
        t.valueText?.text?.takeIf(String::isNotBlank)?.let { valueText ->
            inputField.setText(valueText)
            setErrorText()
        } ?: run {
            inputField.text?.clear()
            setErrorText()
        }
    }
    
    /**
     * Reads errorText from the stored item at call time, so it can be called after that field
     * changes without a full rebind.
     */
    fun setErrorText() {
        errorView.setTextData(ZTextData.create(21, viewData?.errorText, defaultTextColor = R.color.sushi_red_500))
    }
    
    /**
     * Both callbacks receive the bound item's id, which is never null here because the listeners
     * check it first.
     */
    interface ChatInputTextVHInteraction {
        fun onTextChange(inputId: String, text: String)
        fun onFocusRemoved(inputId: String)
    }
}
