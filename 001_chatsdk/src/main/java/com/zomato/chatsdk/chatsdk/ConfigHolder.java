/*
 * Process-wide holder for the chat configuration, null until assigned.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.chatcorekit.network.response.Config;

import org.jetbrains.annotations.Nullable;

public final class ConfigHolder {
    @Nullable
    public static Config config;
}
