/*
 * Process-wide weak reference to a context, read by NoContentViewDataFactory.
 */
package com.zomato.chatsdk.chatsdk;

import android.content.Context;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;

public final class ContextHolder {
    /**
     * Weak, so a held activity can still be collected; get() may then return null.
     */
    @Nullable
    public static WeakReference<Context> contextRef;
}
