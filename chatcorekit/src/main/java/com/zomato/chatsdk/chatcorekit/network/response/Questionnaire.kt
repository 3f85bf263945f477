/*
 * The answer to one feedback question: the ids of the tags picked, or the typed text.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Questionnaire(
    @SerializedName("question_id")
    val questionId: Int? = null,
    @SerializedName("selected_tag_ids")
    val selectedTagIds: ArrayList<Int>? = null,
    @SerializedName("text_answer")
    val textAnswer: String? = null
) : Serializable
