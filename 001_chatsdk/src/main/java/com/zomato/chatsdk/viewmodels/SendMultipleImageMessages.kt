/*
 * Sends picked images and videos as separate messages, one per item, in list order. Each item's
 * metadata is built on the IO dispatcher, and the send happens back on the caller's context. Every
 * item gets its own pending id.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.ReplyData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendMultipleImageMessages(
    vm: ChatSDKMainActivityVM,
    mediaList: List<BaseLocalMediaData>,
    text: String?,
    replyData: ReplyData?,
    chatId: String?,
    position: Int?
) {
    mediaList.forEachIndexed { index, media ->
        val mediaMetaData = withContext(Dispatchers.IO) {
            when {
                media.mediaType == LocalMediaType.IMAGE -> {
                    ChatMediaUtils.createImageMetaData(media.uri)
                }

                else -> {
                    // Any type other than IMAGE is handled as a video here.
                    ChatMediaUtils.buildVideoMetaData(
                        durationMillis = media.duration,
                        uriString = media.uri
                    )
                }
            }
        }?.apply {
            mediaType = media.mediaType
            // An image path that was already built is kept, and the local uri is used only when it
            // is missing.
            image_path = image_path ?: media.uri
        }

        val pendingMessageId = ChatMediaUtils.generateUniqueId()
        vm.selectedMediaLiveData?.value = mutableListOf()
        // When metadata building returns null, a bare MediaMetaData holding only the uri is sent
        // instead. The text goes only on the last item: with three items only index 2 carries it,
        // and an empty list sends nothing, not even the text.
        vm.sendMediaMessage(
            mediaMetaData = mediaMetaData ?: MediaMetaData().apply {
                image_path = media.uri
            },
            textMessage = if (index == mediaList.lastIndex) text else null,
            pendingMessageId = pendingMessageId,
            replyPendingData = replyData,
            position = position,
            mediaType = media.mediaType,
            isForwarded = false,
            chatId = chatId
        )
    }
}
