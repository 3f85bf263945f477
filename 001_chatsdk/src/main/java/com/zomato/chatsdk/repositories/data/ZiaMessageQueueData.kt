/*
 * Holds one queued chat message: its text, an optional bot answer blueprint, whether it is the
 * primary message, the parent message id, a TTL, item selection input and an extension type. Only
 * @Expose fields go through Gson, and the class is also Java Serializable. As a StringSupplier it
 * hands out the parent message id as its value.
 */
package com.zomato.chatsdk.repositories.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zomato.chatsdk.chatcorekit.network.request.BotAnswerBluePrint
import com.zomato.chatsdk.chatcorekit.network.request.OptionsItemSelectionV2
import com.zomato.chatsdk.chatsdk.StringSupplier
import java.io.Serializable

data class ZiaMessageQueueData(
    @Expose
    @SerializedName("text")
    val text: String?,
    @Expose
    @SerializedName("ziaOptionData")
    var ziaOptionData: BotAnswerBluePrint?,
    @Expose
    @SerializedName("isPrimaryMessage")
    var isPrimaryMessage: Boolean,
    @Expose
    @SerializedName("associatedParentMessageId")
    val associatedParentMessageId: String?,
    @Expose
    @SerializedName("TTL")
    val ttl: Long?,
    @Expose
    @SerializedName("itemSelectionV2Input")
    val itemSelectionV2Input: List<OptionsItemSelectionV2>?,
    @Expose
    @SerializedName("messageExtensionTopType")
    val messageExtensionTopType: String?
) : StringSupplier, Serializable {

    /**
     * Builds an empty instance with every nullable field null and isPrimaryMessage false.
     */
    constructor() : this(null, null, false, null, null, null, null)

    // Supplies the parent message id this queued message belongs to
    override fun getValue(): String? = associatedParentMessageId
}
