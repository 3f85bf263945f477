// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.init.providers

/** Marks the host's tracker of what data the kit's views show. */
interface UiDataTrackerProvider
