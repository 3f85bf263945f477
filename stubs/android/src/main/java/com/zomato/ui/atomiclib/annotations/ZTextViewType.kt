// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.annotations

/**
 * Marks an Int as a text type: the tens digit is the weight (1 regular .. 5 extra bold),
 * the units digit is the size step (0 smallest .. 9 largest).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
annotation class ZTextViewType
