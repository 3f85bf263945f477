/*
 * Folds a long into a running hash: adds Long.hashCode, then multiplies; int overflow wraps.
 */
package com.zomato.chatsdk.chatuikit.data;

public final class LongHashUtil {
    public static int combineLongHash(long value, int multiplierValue, int multiplier) {
        return (multiplierValue + Long.hashCode(value)) * multiplier;
    }
}
