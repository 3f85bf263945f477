// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils

import androidx.lifecycle.LifecycleEventObserver

/**
 * Lets a view inside a list hear the lifecycle events of the screen that shows it (for example to
 * pause playback when the screen pauses) without holding the screen itself.
 */
interface ViewLifecycleEventHandlerRegisterer {
    fun registerHandler(handler: LifecycleEventObserver)
    fun unregisterHandler(handler: LifecycleEventObserver)
}
