/*
 * Single callback invoked when something should be cleared.
 */
package com.zomato.chatsdk.chatsdk;

public interface ClearListener {
    void onClear();
}
