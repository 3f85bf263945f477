/*
 * Turns a list of picked media and a caption into one queued email message, building an
 * EmailMessageQueueData entry for each media item and wrapping them in a SendMessageQueueData
 * keyed by the temporary message id.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.request.BuilderBodyData
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.repositories.data.EmailMessageQueueData
import com.zomato.chatsdk.repositories.data.EmailMessagesQueueData
import com.zomato.chatsdk.repositories.data.ReplyMessageData
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import com.zomato.chatsdk.repositories.data.SendingMessageClientData

object EmailMessageUtils {
    fun buildEmailMessageQueue(
        mediaList: ArrayList<MediaMetaData?>?,
        imageCaption: String,
        messageId: String,
        parentMsgId: String?,
        replyMessage: ReplyMessageData?,
        version: Int?,
        sendingMessageClientData: SendingMessageClientData?,
        builderBodyData: BuilderBodyData?,
    ): SendMessageQueueData {
        val emailMessageQueueDataList = ArrayList<EmailMessageQueueData>()
        // mediaList must not be null or this throws; a null entry still adds an entry, with a null
        // key and media item and an empty path.
        mediaList!!.forEach {
            val mediaType = it?.mediaType
            val mediaId = it?.mediaKey
            val contentType = ChatMediaUtils.getContentTypeValue(mediaType)
            // The processed output path wins over the original image path, and with neither set
            // the path is empty.
            val outputImagePath = it?.output_image_path ?: it?.image_path ?: ""
            emailMessageQueueDataList.add(EmailMessageQueueData(mediaId, contentType, outputImagePath, it))
        }

        // The caption becomes the message text, and the sender's profile photo URL is read at
        // build time.
        return SendMessageQueueData(
            message = EmailMessagesQueueData(
                caption = imageCaption,
                emailMessages = emailMessageQueueDataList,
                builderData = builderBodyData,
                associatedParentMessageId = parentMsgId,
            ),
            messageId = messageId,
            replyMessage = replyMessage,
            messageType = "email_message",
            sendingMessageClientData = sendingMessageClientData,
            ownerImage = ChatCoreResourceUtils.getUserProfilePhotoURL()
        )
    }
}
