/*
 * Turns server chat config and response models into the data classes that chat UI widgets render,
 * reading global colours and typing-bubble settings from ChatConfig. Each function maps its input
 * without keeping state and passes nulls through, except where it fills defaults: button type and
 * size, timer durations, and the disclaimer text style. createBubbleBottomContainerData is the one
 * function that changes its argument, writing defaults into the given button data before wrapping
 * it.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.BubbleBottomContainer
import com.zomato.chatsdk.chatcorekit.network.response.CustomBottomBannerData
import com.zomato.chatsdk.chatcorekit.network.response.MessageInputBoxColor
import com.zomato.chatsdk.chatcorekit.network.response.MessageInputSnippetConfig
import com.zomato.chatsdk.chatuikit.data.BubbleBottomContainerData
import com.zomato.chatsdk.chatuikit.data.CustomBottomBannerSnippetData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.TypingBubbleData
import com.zomato.chatsdk.chatuikit.data.colorData.MessageInputSnippetColors
import com.zomato.chatsdk.chatuikit.data.colorData.MessageInputSnippetUiConfig
import com.zomato.chatsdk.chatuikit.helpers.createReadableTimeString
import com.zomato.chatsdk.chatuikit.molecules.data.CircularTimerViewData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData

object ChatUiMappers {
    /**
     * Returns null unless ChatConfig supplies both the owner image and the typing animation;
     * either one alone gives no bubble.
     */
    fun createTypingBubbleData(): TypingBubbleData? {
        val typingBubbleIconData = ChatConfig.chatWindowConfig?.typingBubble?.ownerImage
        val typingAnimationData = ChatConfig.chatWindowConfig?.typingBubble?.typingAnimation

        return if (typingBubbleIconData != null && typingAnimationData != null) {
            TypingBubbleData(typingBubbleIconData, typingAnimationData)
        } else {
            null
        }
    }

    /**
     * Mixes two sources. Box colours come from the given color and are all null when it is null,
     * while separator, reply and cursor colours always come from ChatConfig's global colour
     * config.
     */
    fun createMessageInputSnippetColors(color: MessageInputBoxColor?): MessageInputSnippetColors {
        val placeholderTextColor = color?.placeHolderColor
        val inputTextColor = color?.textColor
        val snippetBgColor = color?.bgColor
        val inputBoxColor = color?.inputBgColor
        val leftIconColor = color?.leftIconColor
        val rightIconColor = color?.rightIconColor
        val cameraIconColor = color?.previewIconColor
        // The input-type switch icon and the quote-reply CTA both take the outgoing message
        // separator colour.
        val changeInputBoxTypeIconColor = ChatConfig.colorConfig?.messaging?.outgoingMessage?.verticalSeparatorColor
        val quiteReplyCTAColor = ChatConfig.colorConfig?.messaging?.outgoingMessage?.verticalSeparatorColor

        val cancelIconColor =
            ChatConfig.colorConfig?.windowComponents?.replyContainer?.cancelIconColor
        val replyingToColor =
            ChatConfig.colorConfig?.windowComponents?.messageInputBox?.cursorColor
        val outgoingReplyMessageUsernameColor =
            ChatConfig.colorConfig?.windowComponents?.replyContainer?.usernameColor
        val outgoingReplyMessageTextColor =
            ChatConfig.colorConfig?.windowComponents?.replyContainer?.textColor

        // Rating text and star colours reuse the box's left and right icon text colours.
        val ratingTextColor = color?.leftIconTextColor
        val ratingStarColor = color?.rightIconTextColor

        return MessageInputSnippetColors(
            placeholderTextColor,
            inputTextColor,
            snippetBgColor,
            inputBoxColor,
            leftIconColor,
            rightIconColor,
            cameraIconColor,
            changeInputBoxTypeIconColor,
            quiteReplyCTAColor,
            cancelIconColor,
            replyingToColor,
            outgoingReplyMessageUsernameColor,
            outgoingReplyMessageTextColor,
            ratingTextColor,
            ratingStarColor
        )
    }

    /**
     * A null config gives null limits and line counts, but the disclaimer is still built as
     * size-10 centred text with null text and grey 600 as its default colour.
     */
    fun createMessageInputSnippetUiConfig(config: MessageInputSnippetConfig?): MessageInputSnippetUiConfig {
        return MessageInputSnippetUiConfig(
                chatLimit = config?.sendMessageCharLimit,
                shouldShowCharCount = config?.shouldShowCharCount,
                maxInputLines = config?.maxInputLines,
                minInputLines = config?.minInputLines,
                bottomText = ZTextData.create(
                        type = 10,
                        textData = config?.bottomText,
                        defaultTextColor = R.color.sushi_grey_600,
                        alignment = "center"
                )
        )
    }

    /**
     * Both branches format the timestamp the same way. Only the colour differs: the incoming time
     * label colour for RECEIVER and the outgoing one for every other owner.
     */
    fun createTimeText(owner: OwnerType, timestamp: Long): TextData {
        val time: String?
        val colorData: ColorData?
        if (owner == OwnerType.RECEIVER) {
            time = createReadableTimeString(timestamp)
            colorData = ChatConfig.colorConfig?.messaging?.incomingMessage?.timeLabelColor
        } else {
            time = createReadableTimeString(timestamp)
            colorData = ChatConfig.colorConfig?.messaging?.outgoingMessage?.timeLabelColor
        }

        return TextData(
            text = time,
            color = colorData,
            maxLines = 1,
            animationDuration = 2
        )
    }

    fun createBubbleBottomContainerData(buttonData: BubbleBottomContainer?): BubbleBottomContainerData? {
        // Returns no container when the response has none. A null inner buttonData still gives a
        // container wrapping null.
        buttonData ?: return null
        // Writes the defaults into the response object itself, so later reads of the same model
        // also see solid and medium. Values that are already set are kept.
        buttonData.buttonData?.apply {
            if (type == null) {
                type = "solid"
            }
            if (size == null) {
                size = "medium"
            }
        }
        return BubbleBottomContainerData(buttonData.buttonData)
    }

    fun createCustomBottomBannerSnippetData(
        config: CustomBottomBannerData?,
        isCurrentStateVisible: Boolean
    ): CustomBottomBannerSnippetData {
        // While the current state is not yet visible, currentState is mapped; once it is visible,
        // endState is mapped instead. A null config or a null chosen state leaves every field
        // null.
        val dataToUse = if (isCurrentStateVisible.not()) config?.currentState else config?.endState
        // A timer is built only when the chosen state has one. Missing total, remaining or
        // transition times become 0, so a timer with only totalTime 30 gets
        // timeLeftForTimerInSeconds 0.
        return CustomBottomBannerSnippetData(
                bgColor = dataToUse?.bgColor,
                title = dataToUse?.title,
                subtitle = dataToUse?.subtitle,
                leftImage = dataToUse?.leftImage,
                circularTimerViewData = dataToUse?.timer?.let { timerData ->
                    CircularTimerViewData(
                            middleHeaderText = timerData.middleHeaderText,
                            middleTimeText = timerData.middleTimeText,
                            totalTime = timerData.totalTime ?: 0,
                            remainingTime = timerData.remainingTime ?: 0,
                            trackColor = timerData.trackColor,
                            indicatorColor = timerData.indicatorColor,
                            bgColor = timerData.bgColor,
                            endTrackColor = timerData.endTrackColor,
                            endBgColor = timerData.endBgColor,
                            transitionTime = timerData.transitionTime ?: 0
                    )
                },
                bottomLottieImageData = dataToUse?.bottomImage,
                spacingConfigData = dataToUse?.spacingConfigData
        )
    }
}
