// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.helper

/** An item whose grid span is set by its parent list. */
interface SpanLayoutConfigProvider {
    var spanLayoutConfig: SpanLayoutConfig?
}
