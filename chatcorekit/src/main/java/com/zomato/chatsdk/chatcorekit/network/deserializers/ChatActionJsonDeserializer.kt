/*
 * Which class a chat action's content is read as, by the action's type. ChatBaseAction's JSON
 * adapter and the UI kit's snippet actions both look the type up here; an unknown type is read as
 * plain JSON values (maps, lists, strings).
 */
package com.zomato.chatsdk.chatcorekit.network.deserializers

import com.zomato.chatsdk.chatcorekit.network.response.AttachmentActionContent
import com.zomato.chatsdk.chatcorekit.network.response.BottomSheetDataTypeV1
import com.zomato.chatsdk.chatcorekit.network.response.CallActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatAlertData
import com.zomato.chatsdk.chatcorekit.network.response.ChatPopupMenuData
import com.zomato.chatsdk.chatcorekit.network.response.CustomBottomBannerData
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxData
import com.zomato.chatsdk.chatcorekit.network.response.DeeplinkActionContent
import com.zomato.chatsdk.chatcorekit.network.response.EmailActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ErrorStateBanner
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatcorekit.network.response.FormBottomSheetData
import com.zomato.chatsdk.chatcorekit.network.response.GoToActionData
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionV2ChatAction
import com.zomato.chatsdk.chatcorekit.network.response.MessageClientIdActionItemData
import com.zomato.chatsdk.chatcorekit.network.response.QuickReplyPillsActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ReplyActionContent
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import com.zomato.chatsdk.chatcorekit.network.response.SelectMediaActionContent
import com.zomato.chatsdk.chatcorekit.network.response.SendPillMessageActionContent
import com.zomato.chatsdk.chatcorekit.network.response.StepperActionContent
import com.zomato.chatsdk.chatcorekit.network.response.TextInputActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ToastActionContent
import com.zomato.chatsdk.chatcorekit.network.response.TopBannerActionContent
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.lib.data.action.CopyToClipboardData
import java.lang.reflect.Type

object ChatActionJsonDeserializer {

    /**
     * To support a new action type, add its type string here with the class its content should
     * become; nothing else in this object needs to change. Several types may share one class:
     * text_message, audio and location all read into SendPillMessageActionContent. Keys must be
     * unique, because mapOf keeps only the last value for a repeated key, so a duplicate would
     * quietly replace the earlier class. The order of entries has no effect on lookup. The classes
     * come from this kit's response package and also from the UI libraries, such as
     * ApiCallActionData and CopyToClipboardData.
     */
    private val contentTypes: Map<String, Type> = mapOf(
        "request" to RequestActionContent::class.java,
        "open_bottom_sheet" to BottomSheetDataTypeV1::class.java,
        "show_toast" to ToastActionContent::class.java,
        "text_input" to TextInputActionContent::class.java,
        "file_upload" to FileUploadActionContent::class.java,
        "reply_box" to ReplyActionContent::class.java,
        "top_banner" to TopBannerActionContent::class.java,
        "call" to CallActionContent::class.java,
        "email" to EmailActionContent::class.java,
        "deeplink" to DeeplinkActionContent::class.java,
        "item_selection_v2" to ItemSelectionV2ChatAction::class.java,
        "quick_reply_pills" to QuickReplyPillsActionContent::class.java,
        "text_message" to SendPillMessageActionContent::class.java,
        "audio" to SendPillMessageActionContent::class.java,
        "location" to SendPillMessageActionContent::class.java,
        "alert" to ChatAlertData::class.java,
        "popup_menu" to ChatPopupMenuData::class.java,
        "input_selection_sheet" to FormBottomSheetData::class.java,
        "change_message_sending_client_id" to MessageClientIdActionItemData::class.java,
        "error_state_banner" to ErrorStateBanner::class.java,
        "custom_reply_box" to CustomReplyBoxData::class.java,
        "custom_bottom_banner" to CustomBottomBannerData::class.java,
        "select_media" to SelectMediaActionContent::class.java,
        "goto" to GoToActionData::class.java,
        "attachment" to AttachmentActionContent::class.java,
        "stepper" to StepperActionContent::class.java,
        "api_call_on_tap" to ApiCallActionData::class.java,
        "copy_to_clipboard" to CopyToClipboardData::class.java
    )

    /**
     * The content class of an action of this type; Any for a type without one.
     */
    @JvmStatic
    fun getAction(type: String): Type = contentTypes[type] ?: Any::class.java
}
