/*
 * ChatDataMapper.createTextBubbleData from another version of the mapper: nothing calls it, and it builds
 * TextBubbleData, OwnerData and colours under names that no version here declares. It stands outside the build
 * (README); it was a member of ChatDataMapper's companion object.
 */
package com.zomato.chatsdk.chatsdk

@JvmStatic
fun createTextBubbleData(
    message: String,
    messageId: String,
    replyData: ReplyData?,
    senderItem: SendingMessageClientData?,
): TextBubbleData {
    // The current time in milliseconds serves as the bubble's displayed timestamp and
    // actualMessageTimeStamp, while the messageId argument becomes the clientMessageId
    // field.
    val clientMessageId = System.currentTimeMillis()
    // Status ticks are shown when there is no window config or the blue-tick flag is not
    // explicitly false.
    val showStatus =
        (ChatConfig.chatWindowConfig == null || ChatConfig.chatWindowConfig?.blueTickDisplayEnabled != false)
    // The timestamp is hidden only when a config exists and explicitly disables it.
    val hideTS =
        ChatConfig.chatWindowConfig != null && ChatConfig.chatWindowConfig?.timestampDisplayEnabled == false

    // A blank owner name counts as missing, so no sender name TextData is built.
    val hasOwnerName = !senderItem?.ownerName.isNullOrBlank()
    val ownerNameData = if (hasOwnerName) {
        TextData(
            senderItem?.ownerName,
            ListFactory.senderNameColor()
        )
    } else {
        null
    }
    // The chat_v2 template takes the owner image and name from the init interface, hides
    // the timestamp and marks the bubble as commentary. senderName still uses
    // ownerNameData either way.
    val isChatV2Enabled = ChatConfig.chatWindowConfig?.templateType == "chat_v2"

    val ownerImageData =
        if (isChatV2Enabled) ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserPhotoURL() else null
    val kitTextData = ListFactory.messageTextColor()
    val textData = TextData(
        message, kitTextData, null, null, null, null, null, null, null, null, null, null, null, 1, 2
    )
    val bubbleData = ListFactory.bubbleBackgroundColor()
    // Messages up to 512 characters are editable; a 513-character message is not.
    val isTextEditable = message.length <= 512

    return TextBubbleData(
        textData = textData,
        backgroundColor = bubbleData,
        isEditable = isTextEditable,
        extractedData = null,
        imageData = null,
        timestampTextData = TextData(
            createReadableTimeString(clientMessageId),
            ChatConfig.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
            null, null, null, null, null, null, null, null, null, null, null, 1, 2
        ),
        actualMessageTimeStamp = clientMessageId,
        owner = OwnerData(
            type = OwnerType.SENDER,
            clientId = ChatCoreResourceUtils.getChatCoreInitInterface()?.getClientId() ?: 1,
            userId = ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserId() ?: "",
            ownerImage = ownerImageData?.let { ImageData(it) },
            ownerName = if (isChatV2Enabled) {
                TextData(
                    ChatCoreResourceUtils.getChatCoreInitInterface()?.getUserName()
                )
            } else {
                ownerNameData
            }
        ),
        replyData = replyData,
        deliveryStatus = DeliveryStatus.SENDING,
        statusImageDataList = ListFactory.deliveryStatusColor(DeliveryStatus.SENDING),
        clientMessageId = messageId,
        bgColor = ListFactory.outgoingBgColor() ?: ListFactory.defaultBgColor(),
        textColor = ListFactory.outgoingTextColor(),
        showStatusImage = showStatus,
        showTimeStamp = !hideTS && !isChatV2Enabled,
        isCommentary = isChatV2Enabled,
        senderName = ownerNameData
    )
}
