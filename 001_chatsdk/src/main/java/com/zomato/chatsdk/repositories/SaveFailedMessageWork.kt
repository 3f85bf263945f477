/*
 * Stores a queued outgoing message as a failed-message record. Invoke copies the queued data's
 * fields, plus the client, conversation and user details given at construction, into a
 * FailedMessageEntity. It turns the message, reply and client data into strings and stamps the
 * current time.
 */
package com.zomato.chatsdk.repositories

import com.zomato.chatsdk.chatcorekit.utils.dataClassToString
import com.zomato.chatsdk.repositories.data.FailedMessageEntity
import com.zomato.chatsdk.repositories.data.SendMessageQueueData

class SaveFailedMessageWork(
    private val data: SendMessageQueueData,
    private val repo: ChatSDKMainActivityRepo,
    private val clientId: Int,
    private val conversationId: String,
    private val userId: String,
    private val clientImage: String?,
    private val clientName: String?
) {
    suspend operator fun invoke() {
        data.run {
            // If any of these four fields is null, nothing is stored and no error is raised.
            if (message != null && messageType != null && messageId != null && version != null) {
                // If the repository has no DAO, the safe call makes this a no-op.
                repo.failedMessageDao?.insert(
                    FailedMessageEntity(
                        dataClassToString(message) ?: "",
                        clientId,
                        conversationId,
                        version.toInt(),
                        messageType,
                        messageId,
                        userId,
                        System.currentTimeMillis(),
                        replyMessage?.let { dataClassToString(it) },
                        sendingMessageClientData?.let { dataClassToString(it) },
                        clientImage.orEmpty(),
                        clientName.orEmpty()

                    )
                )
            }
        }
    }
}
