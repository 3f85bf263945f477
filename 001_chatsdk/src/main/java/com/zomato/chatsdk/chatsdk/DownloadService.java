/*
 * Declares a suspending network call that downloads the file at a URL and wraps the raw response
 * body.
 */
package com.zomato.chatsdk.chatsdk;

import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DownloadService {

    /**
     * As a Kotlin suspend function seen from Java, it returns either the result or a suspension
     * marker and resumes the continuation later.
     */
    @Nullable
    Object downloadFile(@NotNull String url, @NotNull Continuation<? super ChatCoreBaseResponse<ResponseBody>> continuation);

}
