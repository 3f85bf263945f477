/*
 * A date range field of a dynamic form: its id, title, the button showing the chosen range and an
 * error text shown below it.
 */
package com.zomato.chatsdk.chatuikit.atoms.data

import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.chatsdk.chatuikit.rv.data.ChatBaseInput

/**
 * buttonData is replaced when a range is picked and errorText when the form is validated; the
 * picker view then refreshes just that part.
 */
class ChatDateRangePickerViewData(
    override val id: String?,
    val title: TextData?,
    button: ChatFormButtonData?
) : ChatBaseInput {
    var buttonData: ChatFormButtonData? = button
    var errorText: TextData? = null
}
