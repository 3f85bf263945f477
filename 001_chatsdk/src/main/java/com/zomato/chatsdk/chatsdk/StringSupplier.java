/*
 * Supplies a string on request; the value may be null.
 */
package com.zomato.chatsdk.chatsdk;

import org.jetbrains.annotations.Nullable;

public interface StringSupplier {
    @Nullable
    String getValue();
}
