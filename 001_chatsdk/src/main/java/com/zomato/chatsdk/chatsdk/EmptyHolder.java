/*
 * A class with no members or behavior.
 */
package com.zomato.chatsdk.chatsdk;

public final class EmptyHolder {
}
