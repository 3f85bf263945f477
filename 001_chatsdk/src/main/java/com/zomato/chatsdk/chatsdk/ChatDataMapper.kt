/*
 * Builds the short quoted preview shown when a chat message replies to another message, then
 * flattens that preview into plain fields. createReplyData takes its colours from
 * ChatColorProvider, relabels the quoted owner, and branches on the concrete bubble type to choose
 * the preview text, the left icon and an optional thumbnail. Every branch returns the same
 * ReplyData shape, with markdown text capped at two lines. Bubble types it does not handle are
 * logged and yield null. toReplyMessageData copies the id, text, thumbnail url, icon code and
 * sender fields out of a ReplyData. Both functions sit in the companion object, so neither can
 * read the repo the class is built with.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.CallMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageNetworkState
import com.zomato.chatsdk.chatuikit.data.JourneyMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.JourneyResponseMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.data.WebViewBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleData
import com.zomato.chatsdk.chatuikit.helpers.getTimeString
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo
import com.zomato.chatsdk.repositories.data.ReplyMessageData
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.utils.getSafely

// Converts bubble data into reply data and reply data into reply message data.
class ChatDataMapper(@JvmField val repo: ChatSDKMainActivityRepo) {

    companion object {
        @JvmStatic
        fun createReplyData(replyTo: BaseBubbleData, isStart: Boolean): ReplyData? {
            // Both SENDER and ZIA_SENDER count as the sending side. A missing owner or owner type
            // makes isSender false.
            val isSender = replyTo.owner?.ownerType == OwnerType.SENDER || replyTo.owner?.ownerType == OwnerType.ZIA_SENDER
            // Text, username and background colours depend only on isStart. The two separator
            // colours below depend only on isSender, so the two flags style different parts of the
            // preview.
            val replyTextColor = ChatColorProvider.getReplyTextColor(isStart)
            val replyUsernameColor = ChatColorProvider.getReplyUsernameColor(isStart)
            val replyBgColor = ChatColorProvider.getReplyBgColor(isStart)
            val verticalSeparatorColor = ChatColorProvider.getVerticalSeparatorColor(isSender)
            val horizontalSeparatorColor = ChatColorProvider.getReplyHorizontalSeparatorColor(isSender)

            // The owner is copied, not changed, with only ownerName replaced. If the quoted bubble
            // has no owner, the safe call yields null and the preview has no sender.
            val replyOwnerData = replyTo.owner?.copy(
                    ownerName = TextData(
                        text = replyTo.owner?.ownerName?.text.takeIf { !it.isNullOrEmpty() } ?: ChatUiKit.getString(R.string.chat_sdk_owner_you),
                        color = replyUsernameColor
                    )
            )

            // Prefers the context held by ContextHolder and falls back to the SDK application
            // context. Both may be null, so every resource lookup below defaults to an empty
            // string instead of failing.
            val context = ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext()

            // Branch order matters only if one bubble class extends another, because the first
            // matching `is` check wins. Each branch fills the same ReplyData fields, and a null
            // internalMessageId always becomes "".
            return when (replyTo) {
                is TextBubbleData -> {
                    // Plain text bubbles quote their text as it is. The preview keeps markdown and
                    // is cut to two lines.
                    val replyMessageTextData = TextData(
                        text = replyTo.text.text,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // The left icon is kept only when the quoted bubble has an icon code. It is
                    // recoloured to the reply text colour, and with no code there is no icon.
                    val leftIconData = replyTo.leftIcon?._code?.let {
                        IconData(it, color = replyTextColor)
                    }
                    // Text replies never carry a thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = leftIconData,
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is ImageBubbleData -> {
                    // A non-empty caption wins. Otherwise a label is chosen, with location checked
                    // before video. So a bubble with an empty caption, a LOCATION network state
                    // and VIDEO media type is labelled as a location.
                    val singleLineText = replyTo.text?.text
                        .takeIf { !it.isNullOrEmpty() }
                        ?.let {
                            replyTo.text?.text
                        }
                        ?: when{
                            // This branch uses the location string resource, or "" when no context
                            // is available.
                            replyTo.imageNetworkState == ImageNetworkState.LOCATION -> {
                                context?.resources?.getString(R.string.chat_sdk_location)
                                    ?: ""
                            }
                            // Video is decided from localMediaType, not from the network state.
                            replyTo.localMediaType == LocalMediaType.VIDEO -> {
                                context?.resources?.getString(R.string.chat_sdk_video)
                                    ?: ""
                            }
                            else -> {
                                // Any other image bubble, including one whose media type is null,
                                // gets the photo label.
                                context?.resources?.getString(R.string.chat_sdk_photo)
                                    ?: ""
                            }
                        }
                    // The caption or label chosen above becomes the two-line markdown preview
                    // text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // The icon code follows the same precedence as the label: location first, then
                    // video, then the default. So the icon and the text always describe the same
                    // case.
                    val leftIconData = IconData(
                        when{
                            replyTo.imageNetworkState == ImageNetworkState.LOCATION -> {
                                "E92B"
                            }
                            replyTo.localMediaType == LocalMediaType.VIDEO -> {
                                "E8A2"
                            }
                            else -> {
                                "E94D"
                            }
                        },
                        color = replyTextColor
                    )
                    // This sets cacheKey on the bubble's own image object to the bubble key, then
                    // uses that same object as the thumbnail. The quoted bubble's image is
                    // therefore changed as a side effect.
                    val thumbImageUrl = replyTo.image.let {
                        it.cacheKey = replyTo.key
                        it
                    }
                    // Image replies are the only branch that passes a thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = leftIconData,
                        message = replyMessageTextData,
                        thumbImage = thumbImageUrl,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is ZiaBaseChatBubbleData -> {
                    // The preview uses only the first top-level message's text. getSafely returns
                    // null for an empty list, so that case gives null text rather than an
                    // exception.
                    val singleLineText = replyTo.topLevelMessages.getSafely(0)
                        ?.textData
                        ?.text
                    // Text may be null here. Unlike the image and doc branches, there is no
                    // fallback label.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )

                    // These bubbles never produce a thumbnail, and the explicit null keeps the
                    // ReplyData call the same shape as the other branches.
                    val thumbImageUrl = null

                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = thumbImageUrl,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is AudioBubbleData -> {
                    // A non-empty caption wins. Otherwise the preview shows the formatted audio
                    // duration.
                    val singleLineText = replyTo.text?.text
                        .takeIf { !it.isNullOrEmpty() }
                        ?.let {
                            replyTo.text?.text
                        }
                        ?: getTimeString((replyTo.audioMetaData?.duration ?: 0).toLong())
                    // The caption or formatted duration becomes the two-line markdown preview
                    // text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Audio replies always get the fixed icon code "E967", even when a caption is
                    // shown.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = IconData(
                            "E967",
                            color = replyTextColor
                        ),
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is DocBubbleData -> {
                    // The display file name wins when it is non-empty. Otherwise the doc string
                    // resource is used, or "" when there is no context.
                    val singleLineText = replyTo.displayFileName?.text.takeIf { !it.isNullOrEmpty() }
                        ?.let {
                            replyTo.displayFileName?.text
                        }
                        ?: context?.resources?.getString(R.string.chat_sdk_doc) ?: ""
                    // The file name or doc label becomes the two-line markdown preview text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Document replies always get the fixed icon code "E9BC" and no thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = IconData(
                            "E9BC",
                            color = replyTextColor
                        ),
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is WebViewBubbleData -> {
                    // Checks run in this order: rich text, then plain text, then HTML, then media,
                    // so only the first present kind is quoted. For example, a bubble with empty
                    // text, an HTML string and two media items shows the email-message label, not
                    // the files label.
                    val singleLineText = when {
                        // A null richText counts as empty here, through the `?: false`.
                        replyTo.richText?.isNotEmpty() ?: false -> {
                            // Rich text is quoted through toString, so the preview gets its plain
                            // character content.
                            replyTo.richText?.toString()
                        }
                        // Plain text is used only when it is non-null and non-empty.
                        replyTo.text?.text.isNullOrEmpty().not() -> {
                            replyTo.text?.text
                        }
                        // HTML content is never quoted directly. Only a fixed label stands for it.
                        replyTo.htmlString.isNullOrEmpty().not() -> {
                            // This uses the email-message string resource, or "" when no context
                            // is available.
                            context?.resources?.getString(R.string.chat_email_message) ?: ""
                        }
                        (replyTo.mediaList?.size ?: 0)>0 -> {
                            // The files label is used only when at least one media item is
                            // present. A null list counts as size 0.
                            context?.resources?.getString(R.string.chat_files) ?: ""
                        }
                        else -> {
                            ""
                        }
                    }
                    // When nothing above matched, the preview text is "" rather than null.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )

                    // Web view replies never carry a thumbnail or left icon.
                    val thumbImageUrl = null

                    // This ReplyData has the same shape as the other branches, with no icon and no
                    // thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = thumbImageUrl,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is AttachmentBubbleData -> {
                    // This is the same precedence as the web view branch without the rich text and
                    // HTML steps: non-empty text first, then the files label when media exist,
                    // else "".
                    val singleLineText = when {
                        // Text is quoted only when it is non-null and non-empty.
                        replyTo.text?.text.isNullOrEmpty().not() -> {
                            replyTo.text?.text
                        }
                        (replyTo.mediaList?.size ?: 0)>0 -> {
                            // This uses the files string resource, or "" when no context is
                            // available.
                            context?.resources?.getString(R.string.chat_files) ?: ""
                        }
                        else -> {
                            ""
                        }
                    }
                    // The text or files label becomes the two-line markdown preview text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Attachment replies carry no icon and no thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is JourneyMessageBubbleData -> {
                    // The title is read only when the header is a ChatTextSnippetType3Data. Any
                    // other header type gives null text.
                    val singleLineText = (replyTo.headerData as? ChatTextSnippetType3Data)?.titleData?.text
                    // With no fallback here, a journey message can quote a null text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Journey replies carry no icon and no thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is JourneyResponseMessageBubbleData -> {
                    // Only the first curated snippet is read, and only when it is a
                    // ChatTextSnippetType3Data. A null or empty list, or another snippet type,
                    // gives null text.
                    val singleLineText = replyTo.curatedSnippets
                        ?.getSafely(0)
                        ?.let { it as? ChatTextSnippetType3Data }
                        ?.titleData
                        ?.text
                    // The snippet title, possibly null, becomes the two-line markdown preview
                    // text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Journey response replies carry no icon and no thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                is CallMessageBubbleData -> {
                    // Call bubbles quote their status text, which may be null.
                    val singleLineText = replyTo.statusText?.text
                    // The status text becomes the two-line markdown preview text.
                    val replyMessageTextData = TextData(
                        text = singleLineText,
                        color = replyTextColor,
                        isMarkdown = 1,
                        maxLines = 2
                    )
                    // Call replies carry no icon and no thumbnail.
                    ReplyData(
                        internalMessageId = replyTo.internalMessageId ?: "",
                        sender = replyOwnerData,
                        leftIcon = null,
                        message = replyMessageTextData,
                        thumbImage = null,
                        bgColor = replyBgColor,
                        verticalSeparatorColor = verticalSeparatorColor,
                        horizontalSeparatorColor = horizontalSeparatorColor
                    )
                }
                else->{
                    // Any other bubble type is logged under REPLY_PARSING_FAILED, with the
                    // bubble's toString as the payload.
                    ZChatSDKLogger.trackJumboLogs("REPLY_PARSING_FAILED", null, replyTo.toString())
                    // Returning null means callers must be ready to show no preview for
                    // unsupported bubbles.
                    null
                }
            }
        }

        /**
         * The arguments are positional, so their order must match the ReplyMessageData
         * constructor. Colours and the message's styling are dropped, and only the thumbnail url
         * and icon code survive from their objects. A ReplyData with no sender gives null name, id
         * and client id.
         */
        @JvmStatic
        fun toReplyMessageData(replyData: ReplyData) = ReplyMessageData(
            replyData.internalMessageId,
            replyData.message.text,
            replyData.thumbImage?.url,
            replyData.leftIcon?._code,
            replyData.sender?.ownerName?.text,
            replyData.sender?.ownerId,
            replyData.sender?.ownerClientId
        )
    }

}
