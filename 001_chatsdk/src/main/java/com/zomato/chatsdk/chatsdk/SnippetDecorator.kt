/*
 * Turns chat snippet response data into decorated list rows and appends them to a caller-owned
 * list. addSingleSnippetItem handles standalone snippets. addSnippetItems handles an optional
 * header plus the items of a SnippetItemListResponse. Each row that is kept goes through the same
 * order of steps: spacing, then corner radii, then background colour, then border, and only then
 * is it added to finalList. The order matters because the radius logic reads the itemSpacing that
 * the spacing step has just written. All values come from two places: the enclosing list
 * response's snippetConfig and snippetData, and the snippet's own snippetConfig and spacingConfig.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.chatcorekit.network.response.BlankCanvasData
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusData
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusInterface
import com.zomato.ui.atomiclib.data.interfaces.SpacingConfigInterface
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.zbutton.ZButtonItemData
import com.zomato.ui.atomiclib.data.zbutton.ZButtonItemRendererData
import com.zomato.ui.atomiclib.snippets.BaseSnippetData
import com.zomato.ui.atomiclib.snippets.ItemSpacing
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.lib.organisms.separator.textseparator.ZSeparatorWithTextData
import com.zomato.ui.lib.organisms.snippets.checkbox.typedropdown.ZMultiSelectDropdownCheckboxSnippetData
import com.zomato.ui.lib.organisms.snippets.crystal.data.EmptySnippetData
import com.zomato.ui.lib.organisms.snippets.imagetext.v2_type9.V2ImageTextSnippetDataType9
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type37.V2ImageTextSnippetDataType37
import com.zomato.ui.lib.organisms.snippets.imagetext.v2type79.V2ImageTextSnippetType79Data
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListResponse
import com.zomato.ui.lib.utils.rv.data.ActionSnippetType2Data
import com.zomato.ui.lib.utils.rv.data.SnippetHeaderType4DataV2

/**
 * Stateless; every method mutates the UniversalRvData passed in, so callers must not share one
 * instance between rows they expect to style differently.
 */
object SnippetDecorator {

    // Apply corner radii treating the item as both the first and the last one
    @JvmStatic
    fun applyCornerRadii(
        universalRvData: UniversalRvData,
        listOfResponseData: ChatSnippetResponseData?,
        chatSnippetResponseData: ChatSnippetResponseData?,
        curIndex: Int,
        maxIndex: Int
    ) {
        // Passing true for both flags means the radius rules depend only on curIndex/maxIndex when
        // a list response exists, or only on the snippet's own config when it does not.
        applyCornerRadiiDetailed(
            universalRvData = universalRvData,
            listOfResponseData = listOfResponseData,
            chatSnippetResponseData = chatSnippetResponseData,
            curIndex = curIndex,
            maxIndex = maxIndex,
            isFirstLevelItem = true,
            isLastLevelItem = true
        )
    }

    // Add single snippet item: includes spacing, radii, bg color and border when applicable
    @JvmStatic
    fun addSingleSnippetItem(
        listOfResponseData: ChatSnippetResponseData?,
        chatSnippetResponseData: ChatSnippetResponseData,
        finalList: ArrayList<UniversalRvData>,
        curIndex: Int,
        maxIndex: Int
    ) {
        // Only the listed snippet types produce a row; any other snippetData yields null and
        // nothing is added to finalList.
        val snippetItemData: UniversalRvData? = when (val data = chatSnippetResponseData.snippetData) {
            is EmptySnippetData -> data
            is SnippetHeaderType4DataV2 -> data
            is ZSeparatorWithTextData -> data
            is ActionSnippetType2Data -> {
                // An ActionSnippetType2Data is re-wrapped as a button renderer. It produces
                // nothing if buttonData is null, and falls back to ColorData("theme", "500") when
                // the button has no bgColor. Width -1 and height -2 are passed through as they
                // stand.
                data.buttonData?.let { buttonData ->
                    ZButtonItemRendererData(
                        data = ZButtonItemData(
                            width = -1,
                            height = -2,
                            type = buttonData.type,
                            size = buttonData.size,
                            text = TextData(buttonData.text.orEmpty(), null, null),
                            clickAction = buttonData.clickAction,
                            bgColor = buttonData.bgColor
                                ?: ColorData("theme", "500"),
                            id = buttonData.identificationData?.id,
                        ),
                        id = data.id
                    )
                }
            }
            is ZMultiSelectDropdownCheckboxSnippetData -> data
            else -> null
        }

        // Spacing must run before radii, because applyCornerRadiiDetailed checks itemSpacing.top
        // and itemSpacing.bottom when choosing a radius for the specific item types.
        snippetItemData?.let { universalRvData ->
            applyItemSpacing(
                universalRvData = universalRvData,
                chatSnippetResponseData = chatSnippetResponseData,
                isFirstLevelItem = true,
                isLastLevelItem = true
            )

            applyCornerRadii(
                universalRvData = universalRvData,
                listOfResponseData = listOfResponseData,
                chatSnippetResponseData = chatSnippetResponseData,
                curIndex = curIndex,
                maxIndex = maxIndex
            )

            // This overwrites bgColor even with null when the list response's snippetData is not
            // BlankCanvasData.
            applyBgColor(
                universalRvData = universalRvData,
                listOfResponseData = listOfResponseData
            )

            applyBorder(
                universalRvData = universalRvData,
                chatSnippetResponseData = chatSnippetResponseData
            )

            // A row is appended only after every decoration step, so finalList never holds a
            // half-styled item from this method.
            finalList.add(universalRvData)
        }
    }

    // Add snippet items for list-based layouts (type 79, 37, 9) including header (type 4)
    @JvmStatic
    fun addSnippetItems(
        listOfResponseData: ChatSnippetResponseData?,
        chatSnippetResponseData: ChatSnippetResponseData,
        finalList: ArrayList<UniversalRvData>,
        curIndex: Int,
        maxIndex: Int
    ) {
        // The layout's snippetType takes precedence; the response's own type is used only when
        // layoutData or its snippetType is null.
        val snippetType = chatSnippetResponseData.layoutData?.snippetType
            ?: chatSnippetResponseData.type

        // Header first if present
        (chatSnippetResponseData.snippetData as? SnippetItemListResponse)?.header?.let { header ->
            val headerData = if (header.type == "snippet_header_type_4")
                // Any header type other than this one, or a data object that fails the cast, is
                // silently skipped while the item list is still processed.
                header.data as? SnippetHeaderType4DataV2 else null

            headerData?.let { h ->
                applyItemSpacing(
                    universalRvData = h,
                    chatSnippetResponseData = chatSnippetResponseData,
                    isFirstLevelItem = true,
                    isLastLevelItem = true
                )

                // With a null chatSnippetResponseData, the header's radii come only from the list
                // response. If listOfResponseData is null, both topRadius and bottomRadius become
                // null. The header type is not in the specific-type branch, so only the
                // BaseSnippetData corners are set.
                applyCornerRadii(
                    universalRvData = h,
                    listOfResponseData = listOfResponseData,
                    chatSnippetResponseData = null,
                    curIndex = curIndex,
                    maxIndex = maxIndex
                )

                applyBgColor(
                    universalRvData = h,
                    listOfResponseData = listOfResponseData
                )

                applyBorder(
                    universalRvData = h,
                    chatSnippetResponseData = chatSnippetResponseData
                )

                finalList.add(h)
            }
        }

        (chatSnippetResponseData.snippetData as? SnippetItemListResponse)?.itemList?.let { items ->
            items.forEachIndexed { index, item ->
                val snippetItemData: UniversalRvData? = when (snippetType) {
                    "v2_image_text_snippet_type_79" -> item as? V2ImageTextSnippetType79Data
                    "v2_image_text_snippet_type_37" -> item as? V2ImageTextSnippetDataType37
                    "v2_image_text_snippet_type_9" -> item as? V2ImageTextSnippetDataType9
                    else -> null
                }

                // Items that fail the cast for the chosen snippetType are dropped, but they still
                // count toward index and lastIndex. If the first item is dropped, no kept item is
                // treated as first.
                snippetItemData?.let { universalRvData ->
                    val isFirstLevelItem = index == 0
                    // A one-item list makes index 0 both first and last, so that item gets top and
                    // bottom spacing and radii.
                    val isLastLevelItem = index == items.lastIndex

                    applyItemSpacing(
                        universalRvData = universalRvData,
                        chatSnippetResponseData = chatSnippetResponseData,
                        isFirstLevelItem = isFirstLevelItem,
                        isLastLevelItem = isLastLevelItem
                    )

                    // The per-item flags are combined with curIndex/maxIndex. Example: in group 0
                    // of 3 (maxIndex 2), with 3 items, only item 0 can receive the list response's
                    // topRadius. None of them receives its bottomradius, because curIndex is not
                    // 2.
                    applyCornerRadiiDetailed(
                        universalRvData = universalRvData,
                        listOfResponseData = listOfResponseData,
                        chatSnippetResponseData = chatSnippetResponseData,
                        curIndex = curIndex,
                        maxIndex = maxIndex,
                        isFirstLevelItem = isFirstLevelItem,
                        isLastLevelItem = isLastLevelItem
                    )

                    applyBgColor(
                        universalRvData = universalRvData,
                        listOfResponseData = listOfResponseData
                    )

                    applyBorder(
                        universalRvData = universalRvData,
                        chatSnippetResponseData = chatSnippetResponseData
                    )

                    finalList.add(universalRvData)
                }
            }
        }
    }

    // -------------------- Helper functions --------------------

    @JvmStatic
    fun applyBgColor(
        universalRvData: UniversalRvData,
        listOfResponseData: ChatSnippetResponseData?
    ) {
        // A null list response leaves any existing bgColor untouched; a non-null one always
        // replaces it.
        if (listOfResponseData != null && universalRvData is BackgroundColorProvider) {
            universalRvData.bgColor = (listOfResponseData.snippetData as? BlankCanvasData)?.bgColor
        }
    }

    /**
     * Sets the generic BaseSnippetData corners first, then, for four item types, a four-corner
     * SnippetCornerRadiusData. The second step reads the first step's result.
     */
    @JvmStatic
    fun applyCornerRadiiDetailed(
        universalRvData: UniversalRvData,
        listOfResponseData: ChatSnippetResponseData?,
        chatSnippetResponseData: ChatSnippetResponseData?,
        curIndex: Int,
        maxIndex: Int,
        isFirstLevelItem: Boolean,
        isLastLevelItem: Boolean
    ) {
        // BaseSnippetData corners
        (universalRvData as? BaseSnippetData)?.let { baseSnippetData ->
            baseSnippetData.topRadius =
                if (listOfResponseData != null) {
                    // With a list response, a top radius needs both the first group (curIndex 0)
                    // and the first item within it; every other row gets null.
                    if (curIndex == 0 && isFirstLevelItem) {
                        listOfResponseData.snippetConfig?.topRadius
                    } else null
                } else {
                    // Without a list response, the snippet's own config decides, gated only by the
                    // first-item flag.
                    if (isFirstLevelItem) chatSnippetResponseData?.snippetConfig?.topRadius else null
                }

            baseSnippetData.bottomRadius =
                if (listOfResponseData != null) {
                    // This mirrors the top rule: the bottom radius needs both the last group
                    // (curIndex == maxIndex) and the last item.
                    if (curIndex == maxIndex && isLastLevelItem) {
                        listOfResponseData.snippetConfig?.bottomradius
                    } else null
                } else {
                    if (isLastLevelItem) chatSnippetResponseData?.snippetConfig?.bottomradius else null
                }
        }

        // Specific item corners for certain types
        when (universalRvData) {
            is V2ImageTextSnippetType79Data,
            is V2ImageTextSnippetDataType37,
            is V2ImageTextSnippetDataType9,
            is ZMultiSelectDropdownCheckboxSnippetData -> {
                // For these types, the radius chosen above is reused only when the row has no
                // vertical spacing on that side. Otherwise the snippet's own config radius
                // applies.
                if (listOfResponseData != null) {
                    val topRadius = if (isFirstLevelItem) {
                        val baseSnippetData = universalRvData as? BaseSnippetData
                        // Example: first item of group 0, list topRadius 12f, itemSpacing.top null
                        // gives 12f on both top corners. If itemSpacing.top is set, the chat
                        // snippet's topRadius is used instead, or null if that config is missing.
                        if (baseSnippetData?.topRadius != null && baseSnippetData.itemSpacing?.top == null) {
                            baseSnippetData.topRadius
                        } else chatSnippetResponseData?.snippetConfig?.topRadius
                    } else {
                        // Inner rows get explicit 0f corners rather than null, so items stacked
                        // inside one card meet with square edges.
                        0f
                    }

                    val bottomRadius = if (isLastLevelItem) {
                        val baseSnippetData = universalRvData as? BaseSnippetData
                        // The same rule applies to the bottom. Because applyItemSpacing writes
                        // itemSpacing.bottom only for the last item, this check matters only when
                        // isLastLevelItem is true.
                        if (baseSnippetData?.bottomRadius != null && baseSnippetData.itemSpacing?.bottom == null) {
                            baseSnippetData.bottomRadius
                        } else chatSnippetResponseData?.snippetConfig?.bottomradius
                    } else {
                        0f
                    }


                    (universalRvData as? SnippetCornerRadiusInterface)?.let { snippetCornerRadiusInterface ->
                        snippetCornerRadiusInterface.snippetCornerRadiusData = SnippetCornerRadiusData(
                            topRadius,
                            topRadius,
                            bottomRadius,
                            bottomRadius
                        )
                    }
                } else {
                    // Without a list response, the first and last items take the snippet's own
                    // radii, which may be null, and inner items get 0f.
                    val topRadius = if (isFirstLevelItem) {
                        chatSnippetResponseData?.snippetConfig?.topRadius
                    } else {
                        0f
                    }

                    val bottomRadius = if (isLastLevelItem) {
                        chatSnippetResponseData?.snippetConfig?.bottomradius
                    } else {
                        0f
                    }

                    (universalRvData as? SnippetCornerRadiusInterface)?.let { snippetCornerRadiusInterface ->
                        snippetCornerRadiusInterface.snippetCornerRadiusData = SnippetCornerRadiusData(
                            topRadius,
                            topRadius,
                            bottomRadius,
                            bottomRadius
                        )
                    }
                }
            }
        }
    }

    /**
     * Replaces itemSpacing with a fresh ItemSpacing each call, so spacing from an earlier pass is
     * discarded. Start and end apply to every row; top applies only to the first row and bottom
     * only to the last.
     */
    @JvmStatic
    fun applyItemSpacing(
        universalRvData: UniversalRvData,
        chatSnippetResponseData: ChatSnippetResponseData,
        isFirstLevelItem: Boolean,
        isLastLevelItem: Boolean
    ) {
        (universalRvData as? BaseSnippetData)?.let { baseSnippetData ->
            baseSnippetData.itemSpacing = ItemSpacing().apply {
                start = chatSnippetResponseData.snippetConfig?.itemSpacing?.start
                end = chatSnippetResponseData.snippetConfig?.itemSpacing?.end
            }

            // Non-first rows keep whatever top value ItemSpacing() is constructed with, so inner
            // rows get no configured top gap.
            if (isFirstLevelItem) {
                baseSnippetData.itemSpacing?.top =
                    chatSnippetResponseData.snippetConfig?.itemSpacing?.top
            }

            if (isLastLevelItem) {
                baseSnippetData.itemSpacing?.bottom =
                    chatSnippetResponseData.snippetConfig?.itemSpacing?.bottom
            }
        }

        // SpacingConfigData support
        (universalRvData as? SpacingConfigInterface)?.let { spacingConfigInterface ->
            spacingConfigInterface.spacingConfigData = chatSnippetResponseData.spacingConfig
        }
    }

    /**
     * Copies the snippet's border onto the row. A missing snippetConfig or border sets the border
     * to null and clears any previous one.
     */
    @JvmStatic
    fun applyBorder(
        universalRvData: UniversalRvData,
        chatSnippetResponseData: ChatSnippetResponseData
    ) {
        (universalRvData as? BaseSnippetData)?.let { snippetItem ->
            val border = chatSnippetResponseData.snippetConfig?.border
            snippetItem.border = border
        }
    }

}
