/*
 * Handles taps inside the type-1 action input bottom sheet by changing the sheet's own data and
 * then refreshing the sheet. A radio change rewrites the selection flags in sheetData.listData,
 * feeds the list back to the adapter and may replace the primary action. A stepper change stores
 * the new count and reports it to the listener with the parent message and selected snippet. It
 * then re-checks the submit button.
 */
package com.zomato.chatsdk.activities

import com.zomato.chatsdk.chatsdk.DefaultBottomSheetInteraction
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.ui.atomiclib.data.radiobutton.type3.ZRadioButton3Data

internal class BottomSheetActionHandler(
    val bottomSheet: ActionInputBottomSheetType1Fragment
) : DefaultBottomSheetInteraction() {

    override fun onRadioButtonSnippet3SelectedChanged(data: ZRadioButton3Data?) {
        // Single-select: every radio item is cleared except the one whose id matches. With null
        // data, items whose id is null end up selected.
        bottomSheet.sheetData?.listData?.filterIsInstance<ZRadioButton3Data>()?.forEach {
            it.selected = it.id == data?.id
        }

        bottomSheet.sheetData?.let {
            bottomSheet.adapter?.setItems(it.listData)
        }

        // Only this action type swaps the primary action's click action for the chosen radio's own
        // action.
        if (data?.clickAction?.actionType == "change_message_sending_client_id") {
            bottomSheet.sheetData?.primaryAction?.clickAction = data.clickAction
        }
    }

    override fun onItemSelectionStepperIncrement(
        data: ItemSelectionV2Data,
        sectionId: String?,
        itemId: String?,
        optionId: String?
    ) {
        bottomSheet.updateStepperCount(sectionId, itemId, optionId, data.stepperCount)
        bottomSheet.listener?.onItemSelectionStepperCountChanged(
            bottomSheet.parentMessageData,
            bottomSheet.selectedSnippetData,
            sectionId,
            itemId,
            optionId,
            data.stepperCount
        )
        // This runs after the count is stored, so the button state reflects the new quantity.
        bottomSheet.updateSubmitButtonState()
    }

    override fun onItemSelectionStepperDecrement(
        data: ItemSelectionV2Data,
        sectionId: String?,
        itemId: String?,
        optionId: String?
    ) {
        bottomSheet.updateStepperCount(sectionId, itemId, optionId, data.stepperCount)
        bottomSheet.listener?.onItemSelectionStepperCountChanged(
            bottomSheet.parentMessageData,
            bottomSheet.selectedSnippetData,
            sectionId,
            itemId,
            optionId,
            data.stepperCount
        )
        bottomSheet.updateSubmitButtonState()
    }

    /**
     * A breach with no message string shows nothing.
     */
    override fun onItemSelectionIncrementFail(data: ItemSelectionV2Data) {
        data.maxQuantityBreachString?.let {
            bottomSheet.showToast(it)
        }
    }
}
