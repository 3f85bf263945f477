// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.viewrenderer.base

/**
 * How wide a renderer makes its item views: 1 fills the list's width, 2 shows the item as one
 * of its VisibleCardsInterface.visibleCards cards across the screen (wrapping its content when the
 * item sets no card count). A renderer built without a width leaves the view's own width.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class ViewWidth
