/*
 * A snippet of the chat (in messages, journey pages, listings, sheets): a SnippetResponseData with
 * the chat's own spacing and bubble frame, and the form data sent back when it is answered.
 * Its payload (snippetData) lies under the key named by its type; a list snippet (one whose
 * layout names a snippet type) carries a SnippetItemListResponse whose items are of that type.
 * The class behind a type is one of this package's chat snippets (see snippetClassFor) or one of
 * the snippet library's.
 */
package com.zomato.chatsdk.chatcorekit.network.response

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.zomato.ui.atomiclib.data.config.SpacingConfigData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListHeader
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListResponse
import com.zomato.ui.lib.snippets.SnippetResponseData
import com.zomato.ui.lib.utils.getCommonSnippetsDeserializerTypeHelper
import java.io.Serializable
import java.lang.reflect.Type

@JsonAdapter(ChatSnippetResponseData.PayloadAdapter::class)
class ChatSnippetResponseData(
    @SerializedName("spacing_config")
    val spacingConfig: SpacingConfigData? = null,
    @SerializedName("bubble_config")
    val bubbleConfig: BubbleConfig? = null,
    @SerializedName("form_data")
    val formData: ChatSnippetResponseData? = null,
    @SerializedName("form_data_raw_json")
    var formDataRawJSON: String? = null
) : SnippetResponseData() {

    /** The frame of the bubble the snippet sits in: the space around it and its border. */
    data class BubbleConfig(
        @SerializedName("spacing_config")
        val spacingConfig: SpacingConfigData? = null,
        @SerializedName("border")
        val border: Border? = null
    ) : Serializable

    internal class PayloadAdapter : PolymorphicContentAdapterFactory<ChatSnippetResponseData>(ChatSnippetResponseData::class.java) {
        override fun resolve(gson: Gson, json: JsonObject, value: ChatSnippetResponseData) {
            val itemType = value.layoutData?.snippetType
            val payload = value.type?.let { json.member(it) }
                ?: itemType?.let { json.member(it) }
                ?: json.member(KEY_DATA)
                ?: return
            value.snippetData = if (itemType != null && payload.isJsonObject) {
                parseItemList(gson, payload.asJsonObject, itemType)
            } else {
                gson.parseAs(payload, snippetClassFor(value.type))
            }
        }

        private fun parseItemList(gson: Gson, payload: JsonObject, itemType: String): SnippetItemListResponse {
            val list = gson.fromJson(payload, SnippetItemListResponse::class.java)
            val itemClass = snippetClassFor(itemType)
            val items = payload.member(KEY_ITEM_LIST)?.takeIf { it.isJsonArray }?.asJsonArray
                ?.mapNotNull { gson.parseAs(it, itemClass) }
            val headerJson = payload.member(KEY_HEADER)?.takeIf { it.isJsonObject }?.asJsonObject
            val header = list.header?.let {
                SnippetItemListHeader(it.type, gson.parseAs(headerJson?.member(KEY_DATA), snippetClassFor(it.type)))
            }
            return list.copy(itemList = items, header = header)
        }
    }

    companion object {
        private const val KEY_DATA = "data"
        private const val KEY_ITEM_LIST = "itemList"
        private const val KEY_HEADER = "header"

        const val TYPE_TEXT_SNIPPET_TYPE_3 = "text_snippet_type_3"
        const val TYPE_CHAT_MEDIA_CAROUSEL_SNIPPET = "chat_media_carousel_snippet"
        const val TYPE_CHAT_GENERIC_LISTING_SNIPPET = "chat_generic_listing_snippet"
        const val TYPE_CHAT_STATIC_LISTING_ITEM_SNIPPET = "chat_static_listing_item_snippet"
        const val TYPE_CHAT_MULTI_ITEM_SELECTION_SNIPPET = "chat_multi_item_selection_snippet"
        const val TYPE_ITEM_SELECTION_BOTTOM_SHEET_COMPONENT = "item_selection_bottom_sheet_component"
        const val TYPE_BLANK_CANVAS = "blank_canvas"
        const val TYPE_CHAT_HEADER = "chat_header"

        /** The class of a snippet payload of [type]; null when neither this package nor the snippet library knows it. */
        fun snippetClassFor(type: String?): Type? = when (type) {
            TYPE_TEXT_SNIPPET_TYPE_3 -> ChatTextSnippetType3Response::class.java
            TYPE_CHAT_MEDIA_CAROUSEL_SNIPPET -> ChatMediaCarouselSnippetResponse::class.java
            TYPE_CHAT_GENERIC_LISTING_SNIPPET -> ChatGenericListingSnippetResponse::class.java
            TYPE_CHAT_STATIC_LISTING_ITEM_SNIPPET -> ChatStaticListingItemSnippetResponse::class.java
            TYPE_CHAT_MULTI_ITEM_SELECTION_SNIPPET -> ChatMultiItemSelectionSnippetContent::class.java
            TYPE_ITEM_SELECTION_BOTTOM_SHEET_COMPONENT -> ItemSelectionBottomSheetComponentResponse::class.java
            TYPE_BLANK_CANVAS -> BlankCanvasData::class.java
            TYPE_CHAT_HEADER -> ChatHeaderData::class.java
            else -> getCommonSnippetsDeserializerTypeHelper(type)
        }
    }
}
