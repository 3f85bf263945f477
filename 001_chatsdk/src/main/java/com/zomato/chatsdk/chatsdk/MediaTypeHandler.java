package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the optional receiver that selected media is handed to.
 */
public final class MediaTypeHandler {
    @Nullable
    public final MediaSelectionListener listener;

    /**
     * Leaves listener null, so there is no receiver for media events.
     */
    public MediaTypeHandler() {
        this.listener = null;
    }

    /**
     * ChatMainWindowFragment is stored as a MediaSelectionListener, so that fragment must
     * implement the interface.
     */
    public MediaTypeHandler(@Nullable ChatMainWindowFragment listener) {
        super();
        this.listener = listener;
    }
}
