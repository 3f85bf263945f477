/*
 * Defines work started inside a given coroutine scope, plus a separate state reset.
 */
package com.zomato.chatsdk.chatsdk;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

public interface CoroutineScopeCallback {
    void clearState();

    void startWork(@NotNull CoroutineScope coroutineScope);
}
