/*
 * Wraps a lambda as a LiveData Observer whose equality and hash follow the wrapped function. A new
 * adapter built from the same function therefore matches one already registered, for example on
 * removal.
 */
package com.zomato.chatsdk.activities.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter to wrap a Kotlin lambda as a LiveData Observer<T>.
 * Two adapters are equal when they wrap the same function.
 */
internal class FunctionObserverAdapter<T>(
    private val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Only another Observer that is also a FunctionAdapter can compare equal. hashCode uses the
     * same delegate so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean =
        if (other is Observer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
