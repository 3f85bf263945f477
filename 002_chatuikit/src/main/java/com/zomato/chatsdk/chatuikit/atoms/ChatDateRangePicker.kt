/*
 * Shows a titled form field with a button that opens a date range picker and an error line beneath
 * it. setData stores the view data and fills the title, the embedded ChatFormButton and the error
 * text. A later tap on the button reads the stored id and passes it to the interaction given at
 * construction, so taps before any setData do nothing.
 */
package com.zomato.chatsdk.chatuikit.atoms

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.StyleRes

import com.zomato.chatsdk.chatuikit.R
import com.zomato.chatsdk.chatuikit.atoms.data.ChatDateRangePickerViewData
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.utils.rv.helper.DataBindable
import com.zomato.ui.atomiclib.utils.setTextData

import kotlin.jvm.JvmOverloads

class ChatDateRangePicker @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    @StyleRes defStyleRes: Int = 0,
    interaction: ChatDateRangePickerInteraction? = null
) : LinearLayout(ctx, attrs, defStyleAttr, defStyleRes), DataBindable<ChatDateRangePickerViewData> {

    /**
     * Callback that receives the id of the bound data whose button was tapped; it can be supplied
     * only through the constructor.
     */
    interface ChatDateRangePickerInteraction {
        fun openDateRangePicker(inputId: String)
    }

    private val titleView: ZTextView
    private val button: ChatFormButton
    private val errorTextView: ZTextView

    /**
     * Last non-null data passed to setData; the refresh methods and the click handler read it, so
     * they see null until the first bind.
     */
    private var viewData: ChatDateRangePickerViewData? = null

    init {
        inflate(ctx, R.layout.chat_date_range_picker_view, this)
        titleView = findViewById(R.id.input_title)
        button = findViewById(R.id.picker_button)
        errorTextView = findViewById(R.id.error_text)
        orientation = VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(
                0,
                0,
                0,
                ChatUiKit.getDimensionPixelSize(R.dimen.sushi_spacing_loose)
            )
        }


        // This replaces the click listener that ChatFormButton sets on itself in its own init, so
        // taps on the button body reach onPickerClick instead of the button's own interaction.
        button.setOnClickListener { onPickerClick(this, interaction, it) }
    }

    override fun setData(data: ChatDateRangePickerViewData?) {
        // Null input leaves the previous data and views untouched.
        data ?: return
        viewData = data

        titleView.setTextData(
            ZTextData.Companion.create(
                24,
                data.title,
                defaultTextColor = R.color.sushi_grey_500
            )
        )

        setButtonData()
        setErrorText()
    }

    fun setButtonData() {
        button.setData(viewData?.buttonData)
    }

    fun setErrorText() {
        errorTextView.setTextData(
            ZTextData.Companion.create(
                21,
                viewData?.errorText,
                colorAttr = R.attr.themeColor500,
                defaultTextColor = R.color.sushi_red_500
            )
        )
    }
    companion object{
        private fun onPickerClick(
            picker: ChatDateRangePicker,
            interaction: ChatDateRangePickerInteraction?,
            view: View
        ) {
            // Calls back only when data has been bound, that data has an id and an interaction
            // exists; otherwise the tap is ignored.
            picker.viewData?.id?.let { interaction?.openDateRangePicker(it) }
        }
    }
}
