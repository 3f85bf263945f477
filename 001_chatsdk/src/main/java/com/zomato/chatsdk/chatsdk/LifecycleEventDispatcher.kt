/*
 * Passes the lifecycle events of the screen's view to the handlers that list items register, so an
 * item such as an audio bubble can pause or release its player with the screen without holding the
 * screen. The lifecycle is held weakly; a handler registered after the view is destroyed is told
 * at once.
 */
package com.zomato.chatsdk.chatsdk

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.zomato.ui.atomiclib.utils.ViewLifecycleEventHandlerRegisterer
import java.lang.ref.WeakReference

class LifecycleEventDispatcher : LifecycleEventObserver, ViewLifecycleEventHandlerRegisterer {

    /**
     * The view lifecycle this dispatcher observes; set by the screen when it adds the observer.
     */
    var lifecycleReference: WeakReference<Lifecycle>? = null

    private val handlers = LinkedHashSet<LifecycleEventObserver>()

    private var destroyedSource: WeakReference<LifecycleOwner>? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // A copy, so a handler may unregister itself while the event is passed on.
        handlers.toList().forEach { it.onStateChanged(source, event) }
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
            handlers.clear()
            destroyedSource = WeakReference(source)
        }
    }

    override fun registerHandler(handler: LifecycleEventObserver) {
        val source = destroyedSource?.get()
        if (lifecycleReference?.get()?.currentState == Lifecycle.State.DESTROYED && source != null) {
            handler.onStateChanged(source, Lifecycle.Event.ON_DESTROY)
            return
        }
        handlers.add(handler)
    }

    override fun unregisterHandler(handler: LifecycleEventObserver) {
        handlers.remove(handler)
    }
}
