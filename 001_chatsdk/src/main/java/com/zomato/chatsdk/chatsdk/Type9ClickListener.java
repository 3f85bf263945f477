/*
 * Receives clicks on type 9 image-text snippets and ignores them, so attaching this listener makes
 * those clicks no-ops.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9.V2ImageTextSnippetDataType9;
import com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9.V2ImageTextSnippetType9Interaction;

public final class Type9ClickListener implements V2ImageTextSnippetType9Interaction {
    @Override
    public final void onImageTextType9V2Click(V2ImageTextSnippetDataType9 v2ImageTextSnippetDataType9) {
    }
}
