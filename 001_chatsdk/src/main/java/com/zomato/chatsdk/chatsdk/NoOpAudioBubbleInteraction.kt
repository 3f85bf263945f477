/*
 * An AudioBubble.AudioBubbleInteraction whose callbacks all do nothing: no message is marked read,
 * nothing is downloaded, and every cache query reports that no media is cached. It fits wherever
 * the interaction interface must be supplied but no reaction is wanted.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatuikit.data.AudioBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.CacheBubbleData
import com.zomato.chatsdk.chatuikit.snippets.AudioBubble

class NoOpAudioBubbleInteraction: AudioBubble.AudioBubbleInteraction {
    override fun markMessageAsRead(internalMessageId: String) {
        //no-op
    }

    override fun onAudioPlayed(audioData: AudioBubbleDataInterface) {
        //No-op
    }

    override fun checkMediaInCacheAndRequestDownload(
        cacheData: CacheBubbleData,
        url: String?
    ): Pair<String?, Boolean> {
        // The result never depends on cacheData or url: the path is always null and the flag
        // always false.
        return null to false
    }

    override fun checkMediaInCache(key: String): String? {
       // Every key misses, so callers always fall back to their no-cache path.
       return null
    }

    override fun downloadMediaAndCache(url: String?, path: String, fileName: String?) {
       //no-op
    }

    override fun onBubbleBottomButtonClicked(chatBubble: BaseBubbleData) {
      //no-op
    }

    override fun onBubbleLongPressed(chatBubble: BaseBubbleData, xValue: Float) {
        //no-op
    }

    override fun onLeftIconClicked(chatBubble: BaseBubbleData) {
       //no-op
    }

    override fun onReplyHolderClicked(chatBubble: BaseBubbleData) {
      //no-op
    }
}
