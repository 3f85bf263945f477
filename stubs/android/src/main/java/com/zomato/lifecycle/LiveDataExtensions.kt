// Stand-in for the outside LiveData helpers com.zomato.lifecycle (not served by any registry): written from this project's callers.
package com.zomato.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.util.IdentityHashMap

/**
 * Observes while owner is active and hands observer every value that is not null.
 */
fun <T> LiveData<T>.observeNullable(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner) { value -> if (value != null) observer(value) }
}

/**
 * The Observer registered for each (ObserverNullable, LiveData) pair, so it can be removed again.
 */
private val foreverObservers = IdentityHashMap<ObserverNullable<*>, IdentityHashMap<LiveData<*>, Observer<*>>>()

/**
 * Observes without a lifecycle and hands observer every value that is not null, until
 * removeObserverNullable is called with the same observer.
 */
fun <T> LiveData<T>.observeForeverNullable(observer: ObserverNullable<T>) {
    val wrapper = Observer<T> { value -> if (value != null) observer.onChanged(value) }
    val previous = synchronized(foreverObservers) {
        foreverObservers.getOrPut(observer) { IdentityHashMap() }.put(this, wrapper)
    }
    @Suppress("UNCHECKED_CAST")
    (previous as? Observer<T>)?.let { removeObserver(it) }
    observeForever(wrapper)
}

fun <T> LiveData<T>.removeObserverNullable(observer: ObserverNullable<T>) {
    val wrapper = synchronized(foreverObservers) {
        val byLiveData = foreverObservers[observer]
        val registered = byLiveData?.remove(this)
        if (byLiveData != null && byLiveData.isEmpty()) foreverObservers.remove(observer)
        registered
    }
    @Suppress("UNCHECKED_CAST")
    (wrapper as? Observer<T>)?.let { removeObserver(it) }
}

@JvmName("observeForeverNullableOn")
fun <T> observeForeverNullable(liveData: LiveData<T>, observer: ObserverNullable<T>) {
    liveData.observeForeverNullable(observer)
}

@JvmName("removeObserverNullableFrom")
fun <T> removeObserverNullable(liveData: LiveData<T>, observer: ObserverNullable<T>) {
    liveData.removeObserverNullable(observer)
}
