/*
 * Forwards the right-button click of a type 37 image-text snippet to
 * ChatGenericListingFragment.handleActionClick, together with the label layout captured at
 * construction; clicks on the snippet itself are ignored.
 */
package com.zomato.chatsdk.chatsdk;

import android.widget.LinearLayout;

import com.zomato.ui.atomiclib.data.IdentificationData;
import com.zomato.ui.atomiclib.data.action.ActionItemData;
import com.zomato.ui.atomiclib.data.button.ButtonData;
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type37.V2ImageTextSnippetDataType37;
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type37.V2ImageTextSnippetType37Interaction;

import java.util.List;

public final class Type37ClickListener implements V2ImageTextSnippetType37Interaction {
    public final ChatGenericListingFragment fragment;
    public final LinearLayout labelLayout;

    public Type37ClickListener(ChatGenericListingFragment chatGenericListingFragment, LinearLayout linearLayout) {
        this.fragment = chatGenericListingFragment;
        this.labelLayout = linearLayout;
    }

    @Override
    public final void onV2ImageTextSnippetType37RightButtonClicked(V2ImageTextSnippetDataType37 v2ImageTextSnippetDataType37, ActionItemData actionItemData) {
        ChatGenericListingFragment chatGenericListingFragment = this.fragment;
        LinearLayout linearLayout = this.labelLayout;
        // Each value taken from the snippet is null if the snippet or any link in its chain is
        // null, so a null snippet still forwards the click with all three values null.
        String id = v2ImageTextSnippetDataType37 != null ? v2ImageTextSnippetDataType37.getId() : null;
        ButtonData rightButton;
        IdentificationData identificationData;
        // The button id comes from the right button's IdentificationData, separate from the
        // snippet's own id.
        String buttonId = (v2ImageTextSnippetDataType37 == null || (rightButton = v2ImageTextSnippetDataType37.getRightButton()) == null || (identificationData = rightButton.getIdentificationData()) == null) ? null : identificationData.getId();
        // The secondary click actions are passed through unchanged; they are null when the snippet
        // has no right button.
        List secondaryClickActions = (v2ImageTextSnippetDataType37 == null || (rightButton = v2ImageTextSnippetDataType37.getRightButton()) == null) ? null : rightButton.getSecondaryClickActions();
        chatGenericListingFragment.handleActionClick(linearLayout, actionItemData, id, buttonId, secondaryClickActions);
    }

    /**
     * Clicks on the whole snippet do nothing; only the right button acts.
     */
    @Override
    public final void onV2ImageTextSnippetType37SnippetClicked(ActionItemData actionItemData) {
    }
}
