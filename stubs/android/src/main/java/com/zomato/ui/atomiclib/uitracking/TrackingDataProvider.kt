// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.uitracking

/** Marks data that can be reported by the click tracking of the kit. */
interface TrackingDataProvider
