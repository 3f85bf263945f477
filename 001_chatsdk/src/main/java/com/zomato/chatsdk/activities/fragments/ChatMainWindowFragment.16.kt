/*
 * Handles a click on a chat bubble component by finding the item in the current dynamic node's
 * response whose id matches the clicked component, turning that item's form data into a submission
 * payload, and passing it to the view model. The form snippet's text template is filled in from
 * the matched item's own snippet, or, for media carousels, the form data is rebuilt from the
 * selected media and serialised again with Gson. Tracking, identity and selection values are then
 * collected into an ordered parameter map. The type of the clicked snippet decides which
 * ApiCallActionData, if any, is sent to submitFormResponse. Only the first matching item is
 * handled, because the loop stops after it.
 */
package com.zomato.chatsdk.activities.fragments

import android.widget.ProgressBar
import com.zomato.chatsdk.chatcorekit.network.response.ChatMediaCarouselSnippetResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatMultiItemSelectionSnippetContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.network.response.ChatStaticListingItemSnippetResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatTextSnippetType3Response
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionBottomSheetComponentResponse
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ItemSelectionPayloadHelper
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatuikit.data.ChatMultiItemSelectionSnippetData
import com.zomato.chatsdk.chatuikit.data.ItemSelectionBottomSheetComponentData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.helpers.ComponentIdInterface
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.commons.helpers.getSafely
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListResponse

/**
 * Chat fragment that also serves as host and listener for several chat interfaces; its
 * bubble-click handling reads and writes shared state through viewModel.
 */
class ChatMainWindowFragment :
    BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    /**
     * Nullable, so onBubbleComponentClick returns without doing anything while it is unset.
     */
    var viewModel: ChatSDKMainActivityVM? = null
    /**
     * Must be assigned before its first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var feedbackSubmitProgressBar: ProgressBar

    var closingBannerVisible: Boolean = false
    var formActive = false

    var roundedImageView: ZRoundedImageView? = null
    /**
     * Same lateinit rule as feedbackSubmitProgressBar: assign it before any read.
     */
    lateinit var restartChatLink: ZTextView

    // Builds the form response for the item matching the clicked component and dispatches its action.
    override fun onBubbleComponentClick(bubbleData: ZiaBaseChatBubbleDataInterface?, snippetData: Any?) {
        // Copying the mutable property into a local val lets the null check below smart-cast it
        // for the rest of the method.
        val chatMainWindowVM = viewModel
        // The second component of the findDynamicNode(null) result supplies the items to search
        // plus the header, pageId and journeyId used below.
        val response = chatMainWindowVM?.findDynamicNode(null)?.second
        if (chatMainWindowVM == null) return
        // May be null; it is added to the parameters only when non-null, and an empty id is still
        // added.
        val conversationId = chatMainWindowVM.initData?.conversationId
        val internalMessageId = bubbleData?.internalMessageId
        // With no response or no items the click is ignored.
        val chatSnippetList = response?.items ?: return
        // Header title text, taken only when the header snippet is a ChatTextSnippetType3Response;
        // only the multi-item selection formatting uses it.
        val selectedItemText = response.header?.snippetData?.let {
            (it as? ChatTextSnippetType3Response)?.titleData?.text
        }

        for (colItem in chatSnippetList) {
            // A match needs snippetData to implement ComponentIdInterface with a non-empty
            // componentId equal to colItem.id, so an empty id never matches, even an item whose id
            // is also empty.
            val snipId = (snippetData as? ComponentIdInterface)?.let { item ->
                if (!item.componentId.isNullOrEmpty() && item.componentId == colItem.id) {
                    item
                } else {
                    null
                }
            }

            // Non-null only for the matching item; every other item is skipped.
            if (snipId != null) {

                val formData: ChatSnippetResponseData? = colItem.formData

                // One id serves as the messageId parameter and is also passed to
                // submitFormResponse, so both refer to the same message.
                val generatedId: String? = ChatMediaUtils.generateUniqueId()

                // Generating rawJson manually
                if (formData != null) {
                    val formSnippetData = formData.snippetData
                    val snippetItemList: SnippetItemListResponse? = formData.snippetData as? SnippetItemListResponse
                    val layoutData = formData.layoutData

                    // Text form: the form title is a template that is filled from the matched
                    // item's snippet.
                    if (formSnippetData is ChatTextSnippetType3Response) {
                        val textToFormat = formSnippetData.titleData?.text
                        // The type of the item's own snippet picks the source, not the type of the
                        // clicked data; an unrecognised type yields null.
                        val formattedText: String? = when (val itemSnippetData = colItem.snippetData) {
                            is ChatTextSnippetType3Response -> {
                                var text = textToFormat
                                // Only the "${title}" placeholder gets a value, so any other
                                // placeholder stays in the text. For example, "You chose ${title}"
                                // with item title "Veg" becomes "You chose Veg".
                                for (placeholder in ItemSelectionPayloadHelper.textPlaceholders) {
                                    if (text != null && text.contains(placeholder)) {
                                        val replacement = if (placeholder == "\${title}") {
                                            itemSnippetData.titleData?.text
                                        } else {
                                            null
                                        }
                                        if (replacement != null) {
                                            text = text.replace(placeholder, replacement)
                                        }
                                    }
                                }
                                text
                            }
                            is ItemSelectionBottomSheetComponentResponse -> {
                                val listData = itemSnippetData.bottomSheetComponent?.listData
                                // The template itself is not kept: the result is the preview text
                                // (only when the template contains "${message}"), then a blank
                                // line, then each list entry's selected-items text. For example,
                                // preview "Pick" and two entries give "Pick\n\n" followed by both
                                // entry texts.
                                var text = if (textToFormat != null && textToFormat.contains("\${message}")) {
                                    (itemSnippetData.previewComponent?.snippetData as? ChatTextSnippetType3Response)
                                        ?.titleData?.text ?: ""
                                } else {
                                    ""
                                }
                                // The blank-line separator is added only when there is at least
                                // one list entry.
                                if ((listData?.size ?: 0) > 0) {
                                    text += "\n\n"
                                }
                                listData?.forEach { listItem ->
                                    (listItem.snippetData as? ChatMultiItemSelectionSnippetContent)?.let {
                                        text += ItemSelectionPayloadHelper.getSelectedItemsText(textToFormat, it, null)
                                    }
                                }
                                text
                            }
                            is ChatMultiItemSelectionSnippetContent -> ItemSelectionPayloadHelper.getSelectedItemsText(
                                textToFormat,
                                itemSnippetData,
                                selectedItemText
                            )
                            else -> null
                        }
                        // The title is overwritten even when formattedText is null.
                        formSnippetData.titleData?.text = formattedText
                        // Keeps the raw JSON in step with the new title by replacing every
                        // occurrence of the template string. It is skipped when either string is
                        // blank, so the raw JSON then keeps the template.
                        if (!textToFormat.isNullOrBlank() && !formattedText.isNullOrBlank()) {
                            colItem.formDataRawJSON = colItem.formDataRawJSON?.replace(
                                textToFormat,
                                formattedText
                            )
                        }
                    } else if (formSnippetData is SnippetItemListResponse &&
                        layoutData?.snippetType == "chat_media_carousel_snippet" &&
                        snippetItemList != null
                    ) {
                        // Null when the clicked data is not a carousel, and then the rebuilt
                        // itemList is null too.
                        val selectedMediaList = (snippetData as? ChatMediaCarouselSnippetData)?.selectedMediaList
                        val newList = selectedMediaList?.map {
                            // Each selected media item becomes a response model, with its listing
                            // rows copied field by field and null passed as the second argument.
                            ChatMediaCarouselSnippetResponse(
                                it.id,
                                null,
                                it.imageData,
                                it.listingSnippetsData?.map { item ->
                                    ChatStaticListingItemSnippetResponse(
                                        id = item.id,
                                        titleData = item.titleData,
                                        subtitleData = item.subtitleData,
                                        rightTextData = item.rightTextData,
                                        snippetBgColor = item.snippetBgColor
                                    )
                                },
                                it.snippetBgColor
                            )
                        } as? MutableList<ChatMediaCarouselSnippetResponse>

                        // formData is changed in place, so colItem.formData itself now holds the
                        // selected media.
                        formData.snippetData = snippetItemList.copy(itemList = newList)

                        // update the data key with the snippet key for the rawJSON
                        val jsonData = ChatCoreResourceUtils.gsonInstance?.toJsonTree(formData)
                        val formDataJsonObj = jsonData?.asJsonObject
                        val dataJsonObj = formDataJsonObj?.get("data")
                        // Without a "data" member the tree is serialised unchanged.
                        if (dataJsonObj != null) {
                            formDataJsonObj?.remove("data")
                            formDataJsonObj?.add(
                                "chat_media_carousel_snippet",
                                dataJsonObj
                            )
                        }
                        // If gsonInstance is null this is null, the raw JSON is cleared, and
                        // form_response is left out below.
                        val formDataCarousel = ChatCoreResourceUtils.gsonInstance?.toJson(formDataJsonObj)

                        colItem.formDataRawJSON = formDataCarousel
                    }
                }

                val pageId = response.pageId
                val journeyId = response.journeyId
                val formDataRawJson = colItem.formDataRawJSON

                // LinkedHashMap keeps insertion order, so keys arrive as journey_id, page_id,
                // messageId, conversationId, internal_message_id, form_response, then helper-added
                // keys. Empty values are skipped except conversationId.
                val extraParams = LinkedHashMap<String, String>()
                extraParams.clear()
                journeyId?.takeIf { it.isNotEmpty() }?.let {
                    extraParams["journey_id"] = it
                }
                pageId?.takeIf { it.isNotEmpty() }?.let {
                    extraParams["page_id"] = it
                }
                generatedId?.takeIf { it.isNotEmpty() }?.let {
                    extraParams["messageId"] = it
                }
                if (conversationId != null) {
                    extraParams["conversationId"] = conversationId
                }
                internalMessageId?.takeIf { it.isNotEmpty() }?.let {
                    extraParams["internal_message_id"] = it
                }
                // Carries the raw JSON, including any rewrite made above.
                if (formDataRawJson != null) {
                    extraParams["form_response"] = formDataRawJson
                }

                // Selection details come from the matched item's snippet; for a bottom sheet only
                // its first list entry contributes.
                val item2 = colItem.snippetData
                if (item2 is ItemSelectionBottomSheetComponentResponse) {
                    item2.bottomSheetComponent?.listData?.getSafely(0)?.let { firstItem ->
                        val itemComponent = firstItem.snippetData as? ChatMultiItemSelectionSnippetContent
                        ItemSelectionPayloadHelper.addItemSelectionPayload(itemComponent, extraParams)
                    }
                } else if (item2 is ChatMultiItemSelectionSnippetContent) {
                    ItemSelectionPayloadHelper.addItemSelectionPayload(item2, extraParams)
                }

                // Always true at this point, because a match requires snippetData to implement
                // ComponentIdInterface.
                val isItemSelected = snippetData is ComponentIdInterface

                // The branches below dispatch on the clicked snippet's type to find an API-call
                // action.
                if (isItemSelected && snippetData is ChatTextSnippetType3Data) {
                    val clickAction = snippetData.clickAction
                    val actionData = clickAction?.actionData

                    var apiCallActionData: ApiCallActionData? = null
                    if (actionData is ApiCallActionData) {
                        apiCallActionData = actionData
                    }

                    // With an API action, the component id is added and the form is submitted;
                    // nothing is submitted when formData is null.
                    if (apiCallActionData != null) {
                        ItemSelectionPayloadHelper.addComponentId(
                            extraParams,
                            colItem
                        )
                        formData?.let {
                            chatMainWindowVM.submitFormResponse(
                                context,
                                generatedId,
                                internalMessageId,
                                formData,
                                apiCallActionData,
                                extraParams,
                            )
                        }
                    } else {
                        // Without an API action the form is not submitted; the item id is recorded
                        // and the click action goes to actionItemsLiveData instead.
                        colItem.id?.takeIf { it.isNotBlank() }?.let {
                            chatMainWindowVM.clickedComponentId = it
                        }
                        snippetData.clickAction?.let {
                            // LiveData.setValue delivers synchronously to active observers and
                            // must run on the main thread.
                            chatMainWindowVM.actionItemsLiveData.setValue(listOf(it))
                        }
                    }
                } else if (isItemSelected && snippetData is ItemSelectionBottomSheetComponentData) {
                    // Bottom sheet: the first button's action is used, falling back to the preview
                    // component's click action when that action is not an API call.
                    val clickAction = snippetData.bottomSheetComponent?.buttons?.getSafely(0)?.buttonAction
                    val actionData = clickAction?.actionData

                    var apiCallActionData: ApiCallActionData? = null
                    if (actionData is ApiCallActionData) {
                        apiCallActionData = actionData
                    } else {
                        (snippetData.previewComponent as? ChatTextSnippetType3Data)?.clickAction?.actionData?.let {
                            apiCallActionData = it as? ApiCallActionData
                        }
                    }

                    // If neither source gives an API call, no component id is added and nothing is
                    // submitted.
                    apiCallActionData?.let { apiData ->
                        ItemSelectionPayloadHelper.addComponentId(
                            extraParams,
                            colItem
                        )
                        formData?.let {
                            chatMainWindowVM.submitFormResponse(
                                context,
                                generatedId,
                                internalMessageId,
                                formData,
                                apiData,
                                extraParams,
                            )
                        }
                    }
                } else if (isItemSelected && snippetData is ChatMediaCarouselSnippetData) {
                    // For carousels the component id is added before the action is checked, using
                    // the first selected media's button action.
                    ItemSelectionPayloadHelper.addComponentId(extraParams, colItem)
                    (snippetData.selectedMediaList?.getSafely(0)?.buttonData?.clickAction?.actionData as? ApiCallActionData)?.let {
                        formData?.let { formDataResolved ->
                            chatMainWindowVM.submitFormResponse(
                                context,
                                generatedId,
                                internalMessageId,
                                formDataResolved,
                                it,
                                extraParams,
                            )
                        }
                    }
                } else if (isItemSelected && snippetData is ChatMultiItemSelectionSnippetData) {
                    (snippetData.bottomButton?.clickAction?.actionData as? ApiCallActionData)?.let { clickActionData ->
                        ItemSelectionPayloadHelper.addComponentId(extraParams, colItem)
                        // Multi-item selection: the bottom button's API action triggers the
                        // submission.
                        formData?.let {
                            chatMainWindowVM.submitFormResponse(
                                context,
                                generatedId,
                                internalMessageId,
                                formData,
                                clickActionData,
                                extraParams,
                            )
                        }
                    }
                }
                // Stops after the first match, so later items with the same id are ignored.
                break
            }
        }
    }
}
