/*
 * Baseline bottom-sheet interaction: the multi-select bottom button uses the interface's default
 * behavior, every radio selection is allowed, and radio button clicks do nothing.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.chatuikit.snippets.interaction.BottomSheetInteraction;
import com.zomato.ui.atomiclib.data.action.ActionItemData;
import com.zomato.ui.atomiclib.data.radiobutton.type3.ZRadioButton3Data;

import org.jetbrains.annotations.Nullable;

public class DefaultBottomSheetInteraction implements BottomSheetInteraction {
    public final void onChatMultiItemSelectionSnippetBottomButtonClicked(@Nullable ActionItemData clickAction) {
        BottomSheetInteraction.DefaultImpls.onChatMultiItemSelectionSnippetBottomButtonClicked(this, clickAction);
    }

    /**
     * Returns true for any value, so no new radio selection is ever blocked.
     */
    public final boolean isRadioButtonSnippet3NewSelectedValueAllowed(boolean isSelected) {
        return true;
    }

    public final void onRadioButtonSnippet3ButtonClicked(@Nullable ZRadioButton3Data data) {
    }
}
