// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.utils.rv.data;

/**
 * An item that knows its own left and right spacing in pixels. Written in Java so Kotlin callers
 * may read both {@code getLeftSpacing()} and {@code leftSpacing}.
 */
public interface SpacingConfigurationHolder {
    int getLeftSpacing();

    int getRightSpacing();
}
