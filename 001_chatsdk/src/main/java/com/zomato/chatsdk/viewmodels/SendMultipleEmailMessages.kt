/*
 * Turns a batch of picked local files into media metadata and sends them all as one multi-media
 * message through the view model. Each item is converted by a ChatMediaUtils helper chosen by its
 * type, and the results are collected in input order. Only after the loop is the loading list
 * reset and a single pending id generated for the whole batch.
 */
package com.zomato.chatsdk.viewmodels

import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.ui.atomiclib.utils.getSafely

internal fun sendMultipleEmailMessages(
    vm: ChatSDKMainActivityVM,
    mediaList: List<BaseLocalMediaData>?,
    text: String?,
    replyData: ReplyData?,
    chatId: String?,
    position: Int?
) {
    // Entries are nullable, so a failed conversion still takes up its slot. With a null mediaList
    // the list stays empty, and an empty batch is still passed on with the text.
    val mediaMetaDataList = mutableListOf<MediaMetaData?>()
    mediaList?.forEachIndexed { index, media ->
        val mediaMetaData = when (media.mediaType) {
            LocalMediaType.IMAGE -> {
                ChatMediaUtils.createImageMetaData(media.uri.orEmpty()).also {
                    it?.mediaType = LocalMediaType.IMAGE
                }
            }

            else -> {
                // Every type other than image is matched here. A type not listed falls through to
                // the generic file copy, which keeps the item's own mediaType.
                when {
                    media.mediaType == LocalMediaType.VIDEO -> {
                        ChatMediaUtils.buildVideoMetaData(
                            durationMillis = media.duration,
                            uriString = media.uri.orEmpty()
                        )?.also {
                            it.mediaType = LocalMediaType.VIDEO
                            // Videos are marked as unprocessed and take the picked item's duration
                            // converted to an Int.
                            it.processed = false
                            it.duration = media.duration.toInt()
                        }
                    }

                    media.mediaType == LocalMediaType.PDF -> {
                        // PDFs, like generic files, are copied to the cache and carry the file id
                        // as their mediaKey.
                        ChatMediaUtils.copyPdfToCache(media.uri)?.also {
                            it.mediaType = LocalMediaType.PDF
                            it.mediaKey = media.fileId
                            it.display_name = media.fileName?.text
                        }
                    }

                    media.mediaType == LocalMediaType.AUDIO -> {
                        ChatMediaUtils.buildAudioMetaData(
                            durationMillis = media.duration,
                            uriString = media.uri
                        )?.also {
                            it.mediaType = LocalMediaType.AUDIO
                        }
                    }

                    else -> {
                        ChatMediaUtils.copyFileToCache(media.uri)?.also {
                            it.mediaType = media.mediaType
                            it.mediaKey = media.fileId
                            it.display_name = media.fileName?.text
                        }
                    }
                }
            }
        }
        // The entry is added even when it is null, so its index always equals the loop index and
        // getSafely(index) below reaches this item's entry.
        mediaMetaDataList.add(mediaMetaData)

        // Each entry takes the file name and falls back to the local uri as its image path
        mediaMetaDataList.getSafely(index)?.display_name = media.fileName?.text
        mediaMetaDataList.getSafely(index)?.image_path =
            mediaMetaDataList.getSafely(index)?.image_path ?: media.uri
    }
    vm.selectedMediaLiveData?.value = mutableListOf()
    // One pending id covers the whole batch. For example, three files lead to one
    // sendMultipleMediaMessages call, not three.
    val pendingMessageId = ChatMediaUtils.generateUniqueId()
    vm.sendMultipleMediaMessages(mediaMetaDataList, text, pendingMessageId, replyData, chatId, position)
}
