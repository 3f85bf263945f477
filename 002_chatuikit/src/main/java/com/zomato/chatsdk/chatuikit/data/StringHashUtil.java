/*
 * Folds a string into a running hash, then multiplies; a null value throws NullPointerException.
 */
package com.zomato.chatsdk.chatuikit.data;

public final class StringHashUtil {
    public static int combineStringHash(String value, int multiplierValue, int multiplier) {
        return (multiplierValue + value.hashCode()) * multiplier;
    }
}
