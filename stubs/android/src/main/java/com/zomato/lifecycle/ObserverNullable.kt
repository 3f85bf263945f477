// Stand-in for the outside LiveData helpers com.zomato.lifecycle (not served by any registry): written from this project's callers.
package com.zomato.lifecycle

/**
 * An observer that is only ever handed non-null values.
 */
fun interface ObserverNullable<T> {
    fun onChanged(t: T)
}
