/*
 * Callback contract for media processing, receiving a possibly null transformer when ready, and
 * either a result with local and remote paths plus metadata, or an error text.
 */
package com.zomato.chatsdk.chatsdk;

import com.linkedin.android.litr.MediaTransformer;
import com.zomato.chatsdk.chatuikit.data.MediaMetaData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MediaProcessListener {
    void onTransformerReady(@Nullable MediaTransformer transformer);
    void onMediaProcessed(@NotNull String localMediaUrl, @NotNull String url, @NotNull MediaMetaData mediaMetaData);
    void onMediaFailed(@NotNull String error);
}
