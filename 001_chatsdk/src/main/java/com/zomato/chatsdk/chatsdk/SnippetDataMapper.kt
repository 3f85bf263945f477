/*
 * Turns server snippet responses into the list of UI data objects a chat view renders, adding
 * separator objects and collapse buttons around them. mapSnippets walks the responses in order,
 * and for each one may add a top separator, then a mapped or passed-through data object, then a
 * bottom separator. Item-list snippets go to addItemListSnippets, which spreads the parent's
 * radius, border, highlight and span settings over the child items, then adds the children, its
 * own bottom separator and any collapse button. Nested listings and previews recurse through
 * mapSnippets. Several steps write into the response objects themselves, and many are added to the
 * output as the same instances. areAllSnippetsSupported separately checks layout types against
 * supportedSnippetTypes.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.response.ChatGenericListingSnippetResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatMediaCarouselSnippetResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatMultiItemSelectionSnippetContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.network.response.ChatStaticListingItemSnippetResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatTextSnippetType3Response
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionBottomSheetComponentResponse
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionV2SnippetData
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionV2StepperStateData
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.data.BottomSheetActionButtonData
import com.zomato.chatsdk.chatuikit.data.BottomSheetData
import com.zomato.chatsdk.chatuikit.data.ChatItemSelectionSectionData
import com.zomato.chatsdk.chatuikit.data.ChatMultiItemSelectionSnippetData
import com.zomato.chatsdk.chatuikit.data.HeaderContainerData
import com.zomato.chatsdk.chatuikit.data.ItemSelectionBottomSheetComponentData
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2Data
import com.zomato.chatsdk.chatuikit.data.ItemSelectionV2StepperColorConfig
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.OwnerData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.helpers.MediaType
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatGenericListingSnippetData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetItemData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatStaticListingItemData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.chatsdk.curator.SpacingConfigHolder
import com.zomato.commons.helpers.getSafely
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.image.Border
import com.zomato.ui.atomiclib.data.interfaces.BackgroundColorProvider
import com.zomato.ui.atomiclib.data.interfaces.ParentIdentifierInterface
import com.zomato.ui.atomiclib.data.interfaces.ShadowDecorationInterface
import com.zomato.ui.atomiclib.data.interfaces.SnippetCornerRadiusData
import com.zomato.ui.atomiclib.data.radiobutton.type3.RadioButton3Data
import com.zomato.ui.atomiclib.data.radiobutton.type3.ZRadioButton3Data
import com.zomato.ui.atomiclib.data.zbutton.ZCollapsibleButtonRendererData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.ui.atomiclib.snippets.BaseSnippetData
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparator
import com.zomato.ui.atomiclib.utils.dpToPX
import com.zomato.ui.atomiclib.utils.dpToPXFloat
import com.zomato.ui.atomiclib.utils.getScreenWidth
import com.zomato.ui.atomiclib.utils.rv.data.SpanLayoutConfigData
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfig
import com.zomato.ui.atomiclib.utils.rv.helper.SpanLayoutConfigProvider
import com.zomato.ui.atomiclib.utils.rv.interfaces.BorderProvider
import com.zomato.ui.lib.data.textfield.TextFieldType2Data
import com.zomato.ui.lib.organisms.separator.textseparator.ZSeparatorWithTextData
import com.zomato.ui.lib.organisms.snippets.checkbox.type1.CheckBoxModel
import com.zomato.ui.lib.organisms.snippets.crystal.data.EmptySnippetData
import com.zomato.ui.lib.organisms.snippets.radiobutton.type8.RadioButtonDataType8
import com.zomato.ui.lib.organisms.snippets.imagetext.type27.ImageTextSnippetDataType27
import com.zomato.ui.lib.organisms.snippets.imagetext.type45.ImageTextSnippetDataType45
import com.zomato.ui.lib.organisms.snippets.imagetext.v3type30.V3ImageTextSnippetDataType30
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListResponse
import com.zomato.ui.lib.snippets.SnippetResponseData

import java.util.Locale

/**
 * Holds no mutable state of its own apart from the constant type list. Each call works on its
 * arguments and reads shared settings, resources and the screen width.
 */
object SnippetDataMapper {

    /**
     * Reports whether every response's layoutData.snippetType is in supportedSnippetTypes. A null
     * list and an empty list both give true. An entry whose layoutData or snippetType is null
     * gives false, because null is never in the list.
     */
    fun List<SnippetResponseData>?.areAllSnippetsSupported(): Boolean {
        return this?.all {
            supportedSnippetTypes.contains(it.layoutData?.snippetType)
        } ?: true
    }

    /**
     * Maps the responses in input order into a fresh list. parentId is passed on to child items
     * and media, isSender picks the owner side and colours, and startPadding shifts the left
     * padding and shrinks the type-45 right padding. An entry whose snippetData matches none of
     * the branches adds nothing itself, but its top and bottom separators are still added.
     */
    fun mapSnippets(
        snippetsDataList: List<SnippetResponseData>?,
        parentId: String? = null,
        isSender: Boolean = false,
        startPadding: Int = 0,
    ): ArrayList<Any> {
        // Typed as Any because data objects, separator configs and button renderers are mixed in
        // one list, in display order.
        val mappedSnippetList = arrayListOf<Any>()

        // index is the position among the responses. addItemListSnippets uses it as a fallback
        // snippet identifier.
        snippetsDataList?.forEachIndexed { index, snippetResponseData ->
            val blueDuckLeftPadding =
                ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_extra) + startPadding
            // For image_text_snippet_type_45 the right padding is a quarter of the screen width
            // minus startPadding and the nano spacing. On a 1080 px screen with startPadding 16
            // that is 270 - 16 - nano px. Other types use the extra spacing, while the left side
            // always adds startPadding.
            val blueDuckRightPadding =
                if (snippetResponseData.layoutData?.snippetType == "image_text_snippet_type_45") {
                    (getScreenWidth() * 0.25f).toInt() - startPadding -
                        ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_nano)
                } else ChatUiKit.getDimensionPixelOffset(R.dimen.sushi_spacing_extra)
            // This padding pair is only used by item-list children and the collapse button. The
            // other branches ignore it.
            val spacingConfiguration = SpacingConfigHolder(
                blueDuckLeftPadding,
                blueDuckRightPadding
            )

            // The top separator is appended before the snippet's own data, so it sits above it in
            // the list.
            snippetResponseData.snippetConfig?.topSeparator?.takeIf {
                it.snippetConfigSeparatorType != null
            }?.let {
                addSeparator(
                    list = mappedSnippetList,
                    separator = snippetResponseData.snippetConfig?.topSeparator
                )
            }
            // Each branch either adds the data object as is, wraps the response in a UI data
            // class, or delegates to addItemListSnippets.
            when (val snippetData = snippetResponseData.snippetData) {
                // Item lists and empty snippets get no bottom separator here
                is SnippetItemListResponse -> {
                    // addItemListSnippets appends the children, the separators between them, the
                    // bottom separator and any collapse button by itself.
                    addItemListSnippets(
                        sender = snippetData,
                        parentSnippetData = snippetResponseData,
                        list = mappedSnippetList,
                        parentId = parentId,
                        index = index,
                        spacingConfiguration = spacingConfiguration
                    )
                    // Returning here skips the generic bottom separator below. addItemListSnippets
                    // places that separator itself, so it can sit above the collapse button.
                    return@forEachIndexed
                }

                is CheckBoxModel -> {
                    // Added as the same object the response holds, with no fields copied.
                    mappedSnippetList.add(snippetData)
                }

                // The radio rows of a bot question's radio option (ZiaRadioSelectionSnippet).
                is RadioButtonDataType8 -> mappedSnippetList.add(snippetData)

                is EmptySnippetData -> {
                    // Empty snippets can get a top separator but never a bottom one, because of
                    // the early return below.
                    mappedSnippetList.add(snippetData)
                    return@forEachIndexed
                }

                is TextFieldType2Data -> {
                    mappedSnippetList.add(snippetData)
                }

                is ChatTextSnippetType3Response -> {

                    // A true flag turns the text snippet from a plain card into an attachment
                    // bubble with files. A null flag counts as false.
                    if (snippetData.includeMediaSupport == true) {
                        // This event is logged every time such a snippet is mapped, so mapping the
                        // same message again logs again.
                        ZChatSDKLogger.trackJumboLogsWithTableName(
                            "one_support_events",
                            ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                                setEventName("TEXT_SNIPPET_TYPE_3_MEDIA_RENDERED")
                            }
                        )
                        // ownerType only chooses the background colour. The OwnerData below
                        // derives the side from isSender again.
                        val ownerType = if (isSender) OwnerType.SENDER else OwnerType.RECEIVER
                        val bgColor = when {
                            // Incoming bubbles take the configured incoming colour, which may be
                            // null. Outgoing bubbles take ChatColorProvider's colour.
                            ownerType == OwnerType.RECEIVER ->
                                ChatSdkSettings.colorConfig?.messaging?.incomingMessage?.bgColor
                            else -> ChatColorProvider.getOutgoingBgColor()
                        }

                        // shouldCollapse is true when the title text has 512 characters or fewer,
                        // and a missing title counts as zero characters. A 600-character title
                        // gives false, and an absent title gives true.
                        mappedSnippetList.add(
                            AttachmentBubbleData(
                                bubbleColor = bgColor,
                                internalMessageId = "",
                                owner = OwnerData(
                                    when (isSender) {
                                        true -> OwnerType.SENDER
                                        else -> OwnerType.RECEIVER
                                    },
                                    0,
                                    ""
                                ),
                                messageId = snippetResponseData.id.orEmpty(),
                                mediaList = snippetData.files?.map {
                                    // Every file gets the conversation parentId as its id, not a
                                    // per-file id. Files are not downloaded up front, and the link
                                    // is empty when the url is null.
                                    ChatGenericMediaData(
                                        index = parentId.orEmpty(),
                                        mediaType = when (it.type?.uppercase(Locale.ROOT)) {
                                            // The server type is upper-cased with the root
                                            // locale and compared with enum names. So "pdf" gives
                                            // PDF, while "docx" or a null type falls through to
                                            // DOCUMENT.
                                            MediaType.TEXT.name -> MediaType.TEXT
                                            MediaType.PDF.name -> MediaType.PDF
                                            MediaType.CSV.name -> MediaType.CSV
                                            MediaType.IMAGE.name -> MediaType.IMAGE
                                            MediaType.VIDEO.name -> MediaType.VIDEO
                                            MediaType.SPREADSHEET.name -> MediaType.SPREADSHEET
                                            MediaType.WORD_DOCUMENT.name -> MediaType.WORD_DOCUMENT
                                            MediaType.PRESENTATION.name -> MediaType.PRESENTATION
                                            else -> MediaType.DOCUMENT
                                        },
                                        icon = ChatSdkSettings.docConfig.bubbleImage,
                                        isDownloading = false,
                                        path = it.url.orEmpty(),
                                        fileName = it.fileName,
                                        key = it.key,
                                        mediaMetaData = MediaMetaData(
                                            duration = it.videoAttributes?.duration,
                                        ),
                                    )
                                },
                                text = snippetData.titleData,
                                isExpanded = (snippetData.titleData?.text ?: "").length <= 512,
                                // A snippet bubble has no reply, delivery, read or time state of
                                // its own.
                                replyData = null,
                                deliveryStatus = null,
                                isExpired = null,
                                ziaBaseMetaData = null,
                                bubbleLeftIconPopUp = null,
                                deliveryStatusColor = null,
                                timeData = null,
                                timestamp = 0L,
                                hasPrimaryUserRead = null,
                                linkColor = null,
                                strokeColor = null,
                                shouldShowTimestamp = false,
                                shouldShowReadStatus = false
                            )
                        )
                    } else {
                        // The config's top radius goes to both top corners and its bottom radius
                        // to both bottom corners; either may be null.
                        val bottomRadius = snippetResponseData.snippetConfig?.bottomradius
                        val topRadius = snippetResponseData.snippetConfig?.topRadius
                        val data = SnippetCornerRadiusData(trTopRadius = topRadius, tlTopRadius = topRadius, brBottomRadius = bottomRadius, blBottomRadius = bottomRadius)
                        // spacingConfig is read only when the response is a
                        // ChatSnippetResponseData. Any other SnippetResponseData gives null.
                        mappedSnippetList.add(
                            ChatTextSnippetType3Data(
                                id = snippetData.id,
                                componentId = snippetResponseData.id,
                                titleData = snippetData.titleData,
                                subtitleData = snippetData.subtitleData,
                                bgColor = snippetData.bgColor,
                                snippetBgColor = snippetData.snippetBgColor,
                                clickAction = snippetData.clickAction,
                                rightIcon = snippetData.rightIcon,
                                cornerRadius = snippetData.cornerRadius,
                                snippetBorderData = snippetResponseData.snippetConfig?.border,
                                snippetCornerRadiusData = data,
                                spacingConfigData = (snippetResponseData as? ChatSnippetResponseData)?.spacingConfig,
                                isUserTheSender = isSender
                            )
                        )
                    }
                }
                is ChatGenericListingSnippetResponse -> {
                    // Child items go through a recursive mapSnippets call with default arguments.
                    // They therefore get no parentId, the receiver side and zero startPadding,
                    // whatever this call received. Their own separators are included.
                    mappedSnippetList.add(
                        ChatGenericListingSnippetData(
                            id = snippetData.id,
                            snippets = mapSnippets(snippetData.items).filterIsInstance<UniversalRvData>(),
                            snippetBgColor = snippetData.snippetBgColor,
                            snippetBorderData = snippetResponseData.snippetConfig?.border,
                            snippetCornerRadiusData = SnippetCornerRadiusData(
                                trTopRadius = snippetResponseData.snippetConfig?.topRadius,
                                tlTopRadius = snippetResponseData.snippetConfig?.topRadius,
                                brBottomRadius = snippetResponseData.snippetConfig?.bottomradius,
                                blBottomRadius = snippetResponseData.snippetConfig?.bottomradius,
                            ),
                            componentId = snippetResponseData.id,
                            bgColor = snippetData.bgColor,
                            isUserTheSender = isSender
                        )
                    )
                }
                is ChatStaticListingItemSnippetResponse -> {
                    // Copies the row fields and uses the same per-corner radius pattern as the
                    // text snippet. itemSpacing comes from the outer snippet config.
                    mappedSnippetList.add(
                        ChatStaticListingItemData(
                            id = snippetData.id,
                            titleData = snippetData.titleData,
                            subtitleData = snippetData.subtitleData,
                            rightTextData = snippetData.rightText,
                            snippetBgColor = snippetData.snippetBgColor,
                            snippetBorderData = snippetResponseData.snippetConfig?.border,
                            spacingConfigData = (snippetResponseData as? ChatSnippetResponseData)?.spacingConfig,
                            snippetCornerRadiusData = SnippetCornerRadiusData(
                                trTopRadius = snippetResponseData.snippetConfig?.topRadius,
                                tlTopRadius = snippetResponseData.snippetConfig?.topRadius,
                                brBottomRadius = snippetResponseData.snippetConfig?.bottomradius,
                                blBottomRadius = snippetResponseData.snippetConfig?.bottomradius,
                            ),
                            itemSpacing = snippetResponseData.snippetConfig?.itemSpacing,
                            componentId = snippetResponseData.id,
                            isUserTheSender = isSender
                        )
                    )
                }

                is ChatMultiItemSelectionSnippetContent -> {
                    // Running total of stepper counts across all sections, later passed as
                    // totalStepperCount. An item without stepper data counts as 0. Two sections
                    // whose items hold 2 and 3 give 5.
                    var itemsCount = 0
                    val itemSelectionV2SectionData = arrayListOf<ChatItemSelectionSectionData>()
                    // Each section becomes one ChatItemSelectionSectionData. A null section still
                    // adds a section, with null header fields and null items.
                    snippetData.sections?.forEach { section ->
                        val data = section?.items?.mapIndexed { index, itemSnippets ->
                            val itemSelectionData = itemSnippets as ItemSelectionV2SnippetData
                            // Each of the three stepper colour configs may be null. The wrappers
                            // below are still built, with all fields null.
                            val enabledZeroColorConfig = itemSelectionData.itemSelectionStepperData?.colorConfigs?.enabledZeroColorConfig
                            val enabledNonZeroColorConfig = itemSelectionData.itemSelectionStepperData?.colorConfigs?.enabledNonZeroColorConfig
                            val disabledColorConfig = itemSelectionData.itemSelectionStepperData?.colorConfigs?.disabledColorConfig
                            // stepperCount defaults to 0 and interval to 1. An item is disabled
                            // only when its stepper state type is disabled. The snippet border is
                            // dropped for an item that has its own bottom separator.
                            ItemSelectionV2Data(
                                id = null,
                                labelList = listOfNotNull(itemSelectionData.title, itemSelectionData.subtitle),
                                price = itemSelectionData.subtitle2,
                                image = itemSelectionData.leftImage,
                                tag = itemSelectionData.bottomTag,
                                stepperCount = itemSelectionData.itemSelectionStepperData?.count ?: 0,
                                bottomText = itemSelectionData.bottomTextData,
                                isStepperDisabled = itemSelectionData.itemSelectionStepperData?.stepperStateData?.type == ItemSelectionV2StepperStateData.StepperStates.disabled,
                                snippetId = itemSelectionData.id,
                                snippetBgColor = itemSelectionData.snippetBgColor,
                                snippetTopRadius = if (index == 0 && section.headerContainer == null) {
                                    // Only the first item of a section without a header takes the
                                    // snippet's top radius, converted to px. With a header that
                                    // item gets 0f and the header carries the radius. A missing
                                    // top radius gives null rather than 0f.
                                    snippetResponseData.snippetConfig?.topRadius?.dpToPXFloat()
                                } else 0f,
                                snippetBottomRadius = if (index == (section.items?.size ?: 0) - 1) {
                                    // Every section's last item gets the bottom radius, so a
                                    // three-item section rounds index 2. A single-item section
                                    // without a header is rounded at both ends.
                                    snippetResponseData.snippetConfig?.bottomradius?.dpToPXFloat()
                                } else 0f,
                                snippetBorder = if (itemSelectionData.bottomSeparator == null) {
                                    (snippetResponseData as? ChatSnippetResponseData)?.snippetConfig?.border
                                } else null,
                                defaultStepperText = itemSelectionData.itemSelectionStepperData?.initialTextData,
                                placeHolderImage = itemSelectionData.placeholderImage,
                                stepperZeroColorCountConfig = ItemSelectionV2StepperColorConfig(
                                    textColor = enabledZeroColorConfig?.textColor,
                                    positiveActionButtonColor = enabledZeroColorConfig?.positiveActionButtonColor,
                                    negativeActionButtonColor = enabledZeroColorConfig?.negativeActionButtonColor,
                                    borderColor = enabledZeroColorConfig?.borderColor,
                                    bgColor = enabledZeroColorConfig?.bgColor
                                ),
                                stepperNonZeroColorCountConfig = ItemSelectionV2StepperColorConfig(
                                    textColor = enabledNonZeroColorConfig?.textColor,
                                    positiveActionButtonColor = enabledNonZeroColorConfig?.positiveActionButtonColor,
                                    negativeActionButtonColor = enabledNonZeroColorConfig?.negativeActionButtonColor,
                                    borderColor = enabledNonZeroColorConfig?.borderColor,
                                    bgColor = enabledNonZeroColorConfig?.bgColor
                                ),
                                disabledStepperColorConfig = ItemSelectionV2StepperColorConfig(
                                    textColor = disabledColorConfig?.textColor,
                                    positiveActionButtonColor = disabledColorConfig?.positiveActionButtonColor,
                                    negativeActionButtonColor = disabledColorConfig?.negativeActionButtonColor,
                                    borderColor = disabledColorConfig?.borderColor,
                                    bgColor = disabledColorConfig?.bgColor
                                ),
                                minCount = itemSelectionData.itemSelectionStepperData?.minValue,
                                maxCount = itemSelectionData.itemSelectionStepperData?.maxValue,
                                stepperSize = itemSelectionData.itemSelectionStepperData?.stepperSize,
                                maxQuantityBreachString = itemSelectionData.itemSelectionStepperData?.maxQuantityBreachString,
                                stepperInterval = itemSelectionData.itemSelectionStepperData?.interval ?: 1,
                                bottomSeparator = itemSelectionData.bottomSeparator,
                                isUserTheSender = isSender
                            )
                        }
                        // Sums after mapping, so it uses the stepperCount already defaulted to 0.
                        data?.forEach { itemSelectionData ->
                            itemsCount += itemSelectionData.stepperCount
                        }
                        // Header data is built even when the section has no header container. Its
                        // cornerRadius is the top radius as given, without the dp-to-px conversion
                        // used for items.
                        itemSelectionV2SectionData.add(
                            ChatItemSelectionSectionData(
                                headerContainerData = HeaderContainerData(
                                    headerTextData = section?.headerContainer?.titleData,
                                    headerBgColor = section?.headerContainer?.bgColor,
                                    topRadius = snippetResponseData.snippetConfig?.topRadius,
                                    spacingConfigData = (snippetResponseData as? ChatSnippetResponseData)?.spacingConfig
                                ),
                                itemSelectionSnippetsData = data,
                                spacingConfigData = if (snippetResponseData is ChatSnippetResponseData) {
                                    (snippetResponseData as? ChatSnippetResponseData)?.spacingConfig
                                } else null,
                                bgColor = section?.bgColor,
                                id = section?.id,
                                isUserTheSender = isSender
                            )
                        )
                    }
                    // The parent's background comes from the first item of the first section. The
                    // outline uses the first border colour, and border width and radii are
                    // converted from dp to px.
                    mappedSnippetList.add(
                        ChatMultiItemSelectionSnippetData(
                            itemSelectionSections = itemSelectionV2SectionData,
                            bottomButton = snippetData.bottomButton,
                            itemSpacing = snippetResponseData.snippetConfig?.itemSpacing,
                            id = snippetData.id,
                            componentId = snippetResponseData.id,
                            totalSelectedItemsCount = itemsCount,
                            containerBackgroundColor = itemSelectionV2SectionData.firstOrNull()?.itemSelectionSnippetsData?.firstOrNull()?.snippetBgColor,
                            containerStrokeColor = snippetResponseData.snippetConfig?.border?.colors?.getSafely(0),
                            containerStrokeWidth = snippetResponseData.snippetConfig?.border?.width?.dpToPXFloat(),
                            containerTopRadius = snippetResponseData.snippetConfig?.topRadius?.dpToPXFloat(),
                            containerBottomRadius = snippetResponseData.snippetConfig?.bottomradius?.dpToPXFloat()
                        )
                    )
                }

                is ItemSelectionBottomSheetComponentResponse -> {
                    // Either part may be absent, and each then becomes null in the result.
                    val previewLayoutData = snippetData.previewComponent
                    val bottomSheetComponentData = snippetData.bottomSheetComponent

                    mappedSnippetList.add(
                        ItemSelectionBottomSheetComponentData(
                            previewComponent = if (previewLayoutData != null) {
                                // The preview goes through mapSnippets with this call's parentId,
                                // side and padding, and the first mapped element is kept. An empty
                                // result gives null. A non-null element must be a UniversalRvData,
                                // or the cast throws.
                                mapSnippets(
                                    snippetsDataList = listOf(previewLayoutData),
                                    parentId = parentId,
                                    isSender = isSender,
                                    startPadding = startPadding
                                ).firstOrNull() as UniversalRvData?
                            } else null,
                            bottomSheetComponent = if (bottomSheetComponentData != null) {
                                // Built only when the response has a bottom sheet. Each server
                                // button becomes a pair of button data and its action.
                                BottomSheetData(
                                    title = bottomSheetComponentData.title,
                                    subtitle = bottomSheetComponentData.subtitle,
                                    buttons = bottomSheetComponentData.buttons?.map {
                                        BottomSheetActionButtonData(
                                            button = it.button,
                                            buttonAction = it.buttonAction
                                        )
                                    },
                                    bottomSheetType = bottomSheetComponentData.bottomSheetType,
                                    listData = bottomSheetComponentData.listData,
                                    image = bottomSheetComponentData.image,
                                    submitAction = bottomSheetComponentData.submitAction,
                                    bgColor = bottomSheetComponentData.bgColor
                                )
                            } else null,
                            id = snippetData.id,
                            componentId = snippetResponseData.id,
                        )
                    )
                }

                is ZSeparatorWithTextData -> {
                    // Writes the outer itemSpacing into the response's own separator object, then
                    // adds that same object.
                    snippetData.itemSpacing = snippetResponseData.snippetConfig?.itemSpacing
                    mappedSnippetList.add(snippetData)
                }
            }
            // Added after the snippet's data. Item-list and empty snippets never reach this
            // because they return early.
            snippetResponseData.snippetConfig?.bottomSeparator?.takeIf {
                it.snippetConfigSeparatorType != null
            }?.let {
                addSeparator(
                    list = mappedSnippetList,
                    separator = snippetResponseData.snippetConfig?.bottomSeparator
                )
            }
        }
        // Per response, the list holds an optional top separator, then the data, then an optional
        // bottom separator, in input order.
        return mappedSnippetList
    }

    /**
     * Appends one separator object, or nothing when the separator or its type is null. mapSnippets
     * uses it for top and bottom separators, and addItemListSnippets uses it between grid items
     * and at the list's end.
     */
    fun addSeparator(list: ArrayList<Any>, separator: SnippetConfigSeparator?) {
        val config = separator?.snippetConfigSeparatorType ?: return
        when {
            // Without title text the plain separator type object is used. With a title the whole
            // separator is wrapped so the text can be shown.
            separator.title?.text.isNullOrEmpty() -> {
                // Writes colour, background and gradient into the separator's own type object and
                // appends that instance. Adding one separator several times appends the same
                // object each time: a grid showing four items appends it three times.
                config.apply {
                    colorData = separator.colorData
                    bgColor = separator.bgColor
                    gradient = separator.gradient
                }
                list.add(config)
            }
            else -> list.add(
                ZSeparatorWithTextData(separator)
            )
        }
    }

    /**
     * Lays out the children of a list snippet and appends them to list. The parent's top radius,
     * highlight and border go to the list itself when it has a title, otherwise to the first
     * child. The last child gets the bottom radius and bottom border, and middle children keep
     * side borders only. Children are then added as radio buttons, a grid slice or one media
     * carousel, followed by the bottom separator and a collapse button.
     */
    private fun addItemListSnippets(
        sender: SnippetItemListResponse,
        parentSnippetData: SnippetResponseData,
        list: ArrayList<Any>,
        parentId: String? = null,
        index: Int,
        spacingConfiguration: SpacingConfigHolder
    ) {
        // Stays true only when the list has its own title. It decides below whether the first
        // child counts as a middle item.
        var parentDataAvailable = true
        val parentBorder = parentSnippetData.snippetConfig?.border
        if (sender.titleData != null) {
            // With a title the list object is the top edge. It gets the top radius in px and a
            // border without a bottom line, leaving the bottom to the last child.
            sender.topRadius =
                parentSnippetData.snippetConfig?.topRadius?.dpToPX()?.toFloat()
            sender.highlightData = parentSnippetData.snippetConfig?.highlightData
            parentBorder?.let { border ->
                sender.border = Border(
                    width = border.width,
                    colors = border.colors,
                    radius = border.radius,
                    config = Border.Config(
                        left = border.config?.left,
                        top = border.config?.top,
                        right = border.config?.right,
                        bottom = false
                    ),
                    type = border.type
                )
            }
        } else {
            (sender.itemList?.getSafely(0) as? BaseSnippetData)?.run {
                // Without a title the first child takes the top radius, highlight and bottom-less
                // border instead. A first child that is not a BaseSnippetData gets none of these.
                topRadius =
                    parentSnippetData.snippetConfig?.topRadius?.dpToPX()?.toFloat()
                highlightData = parentSnippetData.snippetConfig?.highlightData
                parentBorder?.let { border ->
                    this.border = Border(
                        width = border.width,
                        colors = border.colors,
                        radius = border.radius,
                        config = Border.Config(
                            left = border.config?.left,
                            top = border.config?.top,
                            right = border.config?.right,
                            bottom = false
                        ),
                        type = border.type
                    )
                }
            }
            // Marks that index 0 already carries the top edge, so the middle-item pass skips it.
            parentDataAvailable = false
        }

        // Middle items keep only the side borders of the parent
        sender.itemList?.forEachIndexed { innerIndex, snippetItem ->
            if (innerIndex != (sender.itemList?.size?.minus(1)) &&
                innerIndex != 0.takeUnless { parentDataAvailable }
            ) {
                (snippetItem as? BorderProvider)?.takeIf {
                    // The index is compared with 0 only when there is no title, since 0.takeUnless
                    // gives null when parentDataAvailable is true. With four children and no
                    // title, indices 1 and 2 get side-only borders; with a title, indices 0, 1 and
                    // 2 do. Children that are not BorderProvider are skipped.
                    parentBorder != null
                }?.apply {
                    // A fresh Border is made per child, copying width, colours, radius and type,
                    // with the top and bottom lines turned off.
                    border = parentBorder?.let {
                        Border(
                            width = it.width,
                            colors = it.colors,
                            radius = it.radius,
                            config = Border.Config(
                                left = it.config?.left,
                                top = false,
                                right = it.config?.right,
                                bottom = false
                            ),
                            type = it.type
                        )
                    }
                }
            }
        }
        (sender.itemList?.getSafely((sender.itemList?.size ?: 0) - 1) as? BaseSnippetData)?.run {
            // When there is a collapsedCount the last child keeps its own bottom radius. The
            // collapse button added at the end gets the parent's bottom radius instead.
            if (parentSnippetData.layoutData?.collapsedCount == null) {
                bottomRadius =
                    parentSnippetData
                        .snippetConfig
                        ?.bottomradius
                        ?.dpToPX()
                        ?.toFloat()
            }
            // Sides already set on this child win over the parent's, and the bottom line always
            // comes from the parent. In a one-item list without a title, the single child ends up
            // with the parent's top, side and bottom settings.
            parentBorder?.let { border ->
                this.border = Border(
                    width = border.width,
                    colors = border.colors,
                    radius = border.radius,
                    config = Border.Config(
                        left = this.border?.config?.left ?: border.config?.left,
                        top = this.border?.config?.top ?: border.config?.top,
                        right = this.border?.config?.right ?: border.config?.right,
                        bottom = border.config?.bottom
                    ),
                    type = border.type
                )
            }
        }
        // The response's own type, not the layout snippetType, selects the radio button path.
        val type = parentSnippetData.type
        if (type == "radio_button_snippet_type_3") {
            // Radio children are wrapped one by one, and other children are dropped. This path
            // adds no bottom separator and no collapse button.
            sender.itemList?.forEach {
                (it as? RadioButton3Data)?.let {
                    list.add(
                        ZRadioButton3Data.create(it)
                    )
                }
            }
        } else {
            // Span settings and background are pushed into every child before the layout type
            // decides which children are shown, so hidden grid children are prepared too.
            val layoutData = parentSnippetData.layoutData
            val bgColor = sender.bgColor
            sender.itemList?.forEach {
                layoutData?.run {
                    (it as? SpanLayoutConfigProvider)?.apply {
                        // The span config is built from layoutType and sectionCount. A null
                        // layoutData leaves the children's span untouched.
                        spanLayoutConfig = SpanLayoutConfig.get(
                            SpanLayoutConfigData(
                                layoutType,
                                sectionCount
                            )
                        )
                    }
                }
                // The list's background colour is set on each child that accepts one.
                bgColor?.let { bgColor ->
                    (it as? BackgroundColorProvider)?.apply {
                        this.bgColor = bgColor
                    }
                }
            }
            sender.itemList?.let {
                // Only grid and carousel layouts append children. Any other layout type adds only
                // the bottom separator and collapse button below.
                if (parentSnippetData.layoutData?.layoutType == "grid") {
                    val separator = sender.itemSeparator
                    // Number of grid children shown: all of them when expanded, otherwise
                    // collapsedCount. A missing, zero, negative or too-large count means all. Five
                    // children with collapsedCount 3, not expanded, show three.
                    var itemCount = parentSnippetData.layoutData?.collapsedCount ?: 0
                    if (parentSnippetData.layoutData?.isExpanded == true) {
                        itemCount = it.size
                    } else if (itemCount >= it.size || itemCount <= 0) {
                        itemCount = it.size
                    }

                    it.forEach {
                        (it as? ParentIdentifierInterface)?.setParentId(parentId)
                        (it as? ShadowDecorationInterface)?.setShouldAddShadow(true)
                        (it as? ImageTextSnippetDataType27)?.setSpacingConfiguration(
                            spacingConfiguration
                        )
                        (it as? ImageTextSnippetDataType45)?.setSpacingConfiguration(
                            spacingConfiguration
                        )
                        (it as? V3ImageTextSnippetDataType30)?.setSpacingConfiguration(
                            spacingConfiguration
                        )

                        (it as? ImageTextSnippetDataType45)?.setShouldRemoveStateListAnimator(true)
                    }
                    // Separators go only between shown children. Three shown children get two
                    // separators, with none after the last.
                    it.take(itemCount).forEachIndexed { index, snippet ->
                        list.add(snippet)
                        if (index < itemCount - 1) {
                            addSeparator(
                                list = list,
                                separator = separator
                            )
                        }
                    }
                } else if (parentSnippetData.layoutData?.layoutType == "carousel") {
                    // The layout's snippetType picks the carousel kind, falling back to the
                    // response type. Only chat_media_carousel_snippet is handled.
                    val snippetType = parentSnippetData.layoutData?.snippetType ?: type
                    if (snippetType == "chat_media_carousel_snippet") {
                        val mappedSnippetList = arrayListOf<ChatMediaCarouselSnippetItemData>()
                        // Children that are not ChatMediaCarouselSnippetResponse are skipped. Each
                        // card turns its listing rows into plain ChatStaticListingItemData and
                        // takes the parent's radius, border, spacing and visibleCards.
                        it.forEach { snippetData ->
                            (snippetData as? ChatMediaCarouselSnippetResponse)?.run {
                                mappedSnippetList.add(
                                    ChatMediaCarouselSnippetItemData(
                                        id = id,
                                        imageData = image,
                                        buttonData = button,
                                        listingSnippetsData = listingSnippets?.map {
                                            ChatStaticListingItemData(
                                                id = it.id,
                                                titleData = it.titleData,
                                                subtitleData = it.subtitleData,
                                                rightTextData = it.rightText,
                                                snippetBgColor = it.snippetBgColor
                                            )
                                        },
                                        snippetBgColor = snippetBgColor,
                                        snippetCornerRadiusData = SnippetCornerRadiusData(
                                            trTopRadius = parentSnippetData.snippetConfig?.topRadius,
                                            tlTopRadius = parentSnippetData.snippetConfig?.topRadius,
                                            brBottomRadius = parentSnippetData.snippetConfig?.bottomradius,
                                            blBottomRadius = parentSnippetData.snippetConfig?.bottomradius,
                                        ),
                                        snippetBorderData = parentSnippetData.snippetConfig?.border,
                                        spacingConfigData = (parentSnippetData as? ChatSnippetResponseData)?.spacingConfig,
                                        visibleCards = parentSnippetData.layoutData?.visibleCards
                                    )
                                )
                            }
                        }
                        // All cards become a single carousel entry in the list, using the same
                        // corner radius pattern as each card.
                        list.add(
                            ChatMediaCarouselSnippetData(
                                mediaItemsList = mappedSnippetList,
                                id = parentSnippetData.id,
                                spacingConfigData = (parentSnippetData as? ChatSnippetResponseData)?.spacingConfig,
                                snippetBorderData = parentSnippetData.snippetConfig?.border,
                                snippetCornerRadiusData = SnippetCornerRadiusData(
                                    trTopRadius = parentSnippetData.snippetConfig?.topRadius,
                                    tlTopRadius = parentSnippetData.snippetConfig?.topRadius,
                                    brBottomRadius = parentSnippetData.snippetConfig?.bottomradius,
                                    blBottomRadius = parentSnippetData.snippetConfig?.bottomradius
                                )
                            )
                        )
                    }
                }
                // Added here rather than in mapSnippets, which returned early, so it sits after
                // the children and before the collapse button.
                parentSnippetData.snippetConfig?.bottomSeparator?.takeIf {
                    it.snippetConfigSeparatorType != null
                }?.let {
                    addSeparator(
                        list = list,
                        separator = parentSnippetData.snippetConfig?.bottomSeparator
                    )
                }
                // Any collapsedCount, including 0, adds a collapse button, for carousels as well
                // as grids.
                if (parentSnippetData.layoutData?.collapsedCount != null) {
                    val actionItemData = ActionItemData().apply {
                        // The identifier ties the button to this snippet. When the response has no
                        // id, the outer list index is used, so index 2 gives "2".
                        setSnippetIdentifier(parentSnippetData.id ?: index.toString())
                    }
                    // The button takes the bottom radius that the last child skipped, converted to
                    // px.
                    val bottomButtonData = ZCollapsibleButtonRendererData(
                        bgColorData = sender.bottomButton?.bgColor,
                        borderColorData = sender.bottomButton?.borderColor,
                        actionItemData = actionItemData,
                        bottomRadius = parentSnippetData.snippetConfig?.bottomradius?.dpToPX()?.toFloat(),
                    )
                    // Colour, see-more and see-less texts and padding are applied only when the
                    // bottom button has a colour. Without one the renderer keeps the values it was
                    // built with.
                    sender.bottomButton?.color?.let { color ->
                        bottomButtonData.expandedText?.apply {
                            setColor(color)
                            setText(AtomicUiKit.getString(R.string.chat_see_less))
                        }
                        bottomButtonData.collapsedText?.apply {
                            setColor(color)
                            setText(AtomicUiKit.getString(R.string.chat_see_more))
                        }
                        bottomButtonData.setSpacingConfiguration(spacingConfiguration)
                    }
                    list.add(bottomButtonData)
                }
            }
        }
    }

    /**
     * Layout snippet types accepted by areAllSnippetsSupported. The object's initialiser builds it
     * before any member is first used, so declaring it after the functions does not matter.
     */
    val supportedSnippetTypes = listOf(
        "v3_image_text_snippet_type_30",
        "image_text_snippet_type_45",
        "image_text_snippet_type_27",
        "empty_snippet",
        "text_snippet_type_3"
    )
}
