/*
 * Body of a message to the bot: uploaded files (for "media"), the message type, the sender, how
 * the text was entered, the text, the message id, the picked answer option, the item selection
 * input and the flow the bot runs.
 */
package com.zomato.chatsdk.chatcorekit.network.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ZiaSubmitRequest(
    @SerializedName("files")
    val files: ArrayList<CompleteUploadedFile>?,
    @SerializedName("type")
    val type: String,
    @SerializedName("sender_id")
    val senderId: String,
    @SerializedName("input_method")
    val inputMethod: String?,
    @SerializedName("message")
    val message: ZiaSubmitQuestionMessage?,
    @SerializedName("message_id")
    val messageId: String,
    @SerializedName("zia_option_data")
    val ziaOptionData: BotAnswerBluePrint?,
    @SerializedName("item_selection_v2_input")
    val itemSelectionV2Input: List<OptionsItemSelectionV2>?,
    @SerializedName("flow_id")
    val flowId: String? = null
) : Serializable
