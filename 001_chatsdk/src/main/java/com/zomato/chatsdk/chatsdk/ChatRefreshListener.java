/*
 * Single callback for asking the chat screen to reload its content.
 */
package com.zomato.chatsdk.chatsdk;

public interface ChatRefreshListener {
    void onRefresh();
}
