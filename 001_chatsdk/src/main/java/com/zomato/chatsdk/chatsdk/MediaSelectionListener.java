/*
 * Callbacks to send a chosen media item or document, or to clear the current selection.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.repositories.data.SendDocumentData;
import com.zomato.chatsdk.repositories.data.SendMediaData;

import org.jetbrains.annotations.NotNull;

public interface MediaSelectionListener {
    void sendMedia(@NotNull SendMediaData data);

    void sendDocument(@NotNull SendDocumentData data);

    void clearSelection();
}
