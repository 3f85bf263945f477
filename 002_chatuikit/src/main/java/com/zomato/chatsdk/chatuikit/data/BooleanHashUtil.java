/*
 * Folds a boolean into a running hash: adds Boolean.hashCode to the accumulator, then multiplies.
 */
package com.zomato.chatsdk.chatuikit.data;

public final class BooleanHashUtil {
    public static int combineBooleanHash(boolean booleanValue, int multiplierValue, int multiplier) {
        return (multiplierValue + Boolean.hashCode(booleanValue)) * multiplier;
    }
}
