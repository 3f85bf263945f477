/*
 * Turns server-sent chat action contents into on-screen UI: media pickers, quick reply pills,
 * alert popups, bottom sheets, toast-style banners, text input sheets, file upload pickers and a
 * top info banner. Each handler reads a nullable response object and drops list entries that lack
 * a button or an action. It then either fills one of the lateinit snippet views and toggles its
 * visibility, or passes built data to the ActionListener. Those lateinit views must be assigned
 * before a handler that uses them runs, because reading an unassigned lateinit property throws.
 * Contents missing required labels or a title are logged through ZChatSDKLogger, and the related
 * view is hidden.
 */
package com.zomato.chatsdk.activities.fragments

import com.zomato.chatsdk.activities.ActionInputBottomSheetType1Data
import com.zomato.chatsdk.activities.TextInputBottomSheetFragmentData
import com.zomato.chatsdk.activities.TextInputBottomSheetZiaType
import com.zomato.chatsdk.chatcorekit.network.response.BottomSheetDataTypeV1
import com.zomato.chatsdk.chatcorekit.network.response.ChatAlertData
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatcorekit.network.response.QuickReplyPillsActionContent
import com.zomato.chatsdk.chatcorekit.network.response.SelectMediaActionContent
import com.zomato.chatsdk.chatcorekit.network.response.TextInputActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ToastActionContent
import com.zomato.chatsdk.chatcorekit.network.response.TopBannerActionContent
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatsdk.SnippetDataMapper
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.ActionableButton
import com.zomato.chatsdk.chatuikit.data.QuickPillsItemData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerData
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.QuickPillsSnippet
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerData
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerSnippet
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.data.StatusBarConfig
import com.zomato.ui.atomiclib.utils.AlertPopupUtils
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.getSafely

class ChatMainWindowFragment :
        BaseChatFragment(),
        ChatNoContentViewHost,
        WindowInsetsHandler,
        MqttSubscriber,
        ChatHeaderType1VH.ChatHeaderType1Interaction,
        MediaSelectionListener {
    /**
     * Read only by handleTextInputAction, which takes the question id of the last Zia message from
     * it.
     */
    lateinit var chatWindow: ChatWindow
    lateinit var noContentView: ChatSDKNoContentView
    lateinit var iconFontTextView: ZIconFontTextView

    /**
     * Set by handleFileUpload before a picker opens, and not cleared anywhere in this class, so it
     * keeps the last upload request.
     */
    var fileUploadAction: FileUploadActionContent? = null

    lateinit var quickPills: QuickPillsSnippet
    lateinit var bottomActionBanner: BottomActionBannerSnippet
    lateinit var topInfoBanner: TopInfoBannerSnippet

    /**
     * Nullable, so when no listener is set, showBottomSheet and handleTextInputAction do nothing.
     */
    var listener: ActionListener? = null

    var statusBarConfig: StatusBarConfig? = null

    var isHeaderVisible: Boolean = false
    /**
     * Picks exactly one media type by testing the configs in a fixed order: audio, camera,
     * library, pdf, doc. The first enabled one wins, so with camera and library both enabled the
     * camera opens. Audio has no branch in the launching when, so an enabled audio config ends the
     * call without opening anything.
     */
    fun handleMediaSelection(content: SelectMediaActionContent?) {
        // A null content returns at once, with no picker and no logging.
        content ?: return

        val selectMediaContent = content.selectMediaContent

        val mediaType =
                when {
                    selectMediaContent?.audioConfig?.isEnabled == true ->
                            SelectMediaActionContent.MediaTypes.audio
                    selectMediaContent?.cameraConfig?.isEnabled == true ->
                            SelectMediaActionContent.MediaTypes.camera
                    selectMediaContent?.libraryConfig?.isEnabled == true ->
                            SelectMediaActionContent.MediaTypes.gallery
                    selectMediaContent?.pdfAttachmentConfig?.isEnabled == true ->
                            SelectMediaActionContent.MediaTypes.pdf
                    // Doc is only chosen when its allowed type list is non-empty, so an enabled
                    // doc config with an empty list falls through to unknown.
                    selectMediaContent?.documentAttachmentConfig?.isEnabled == true &&
                            selectMediaContent?.documentAttachmentConfig?.allowedMediaTypes?.isNotEmpty() ==
                            true -> SelectMediaActionContent.MediaTypes.doc
                    else -> SelectMediaActionContent.MediaTypes.unknown
                }

        when (mediaType) {
            SelectMediaActionContent.MediaTypes.gallery -> {
                choosePhotoVideo(
                        allowedTypes =
                                ChatMediaUtils.resolveChooseType(
                                        content.selectMediaContent?.libraryConfig?.allowedMediaTypes
                                ),
                        isCaptionAllowed = content.selectMediaContent?.captionAllowed == true
                )
            }
            SelectMediaActionContent.MediaTypes.camera -> {
                takePhotoVideo(
                        allowedTypes =
                                ChatMediaUtils.resolveChooseType(
                                        content.selectMediaContent?.cameraConfig?.allowedMediaTypes
                                ),
                        isCaptionAllowed = content.selectMediaContent?.captionAllowed == true
                )
            }
            SelectMediaActionContent.MediaTypes.doc -> {
                val mimeTypes =
                        content.selectMediaContent?.documentAttachmentConfig?.allowedMediaTypes
                if (mimeTypes?.isNotEmpty() == true) {
                    selectMediaUsingDocPicker(mimeTypes)
                }
            }
            SelectMediaActionContent.MediaTypes.pdf -> {
                // The pdf picker is limited to the single MIME type application/pdf, whatever
                // types the pdf config lists.
                selectMediaUsingDocPicker(listOf("application/pdf"))
            }
            else -> {}
        }
    }

    /**
     * Shows or hides the quick reply pill row. Hiding happens for an explicit hidden status and
     * also when no usable pill remains.
     */
    fun handleQuickReplyPills(content: QuickReplyPillsActionContent) {
        // Code to handle the ZIA Quick Reply Pills message type.
        if (content.status == "hidden") {
            // The hidden status is checked before the pills are read, so it wins even when valid
            // pills are present.
            setQuickPillsVisible(false)
            return
        }
        // Pills missing either a button or an action are dropped. For example, three pills where
        // one lacks an action give two shown pills.
        val pills =
                content.pills?.mapNotNull { it ->
                    val btn = it.button
                    val action = it.action

                    if (btn == null || action == null) null
                    else QuickPillsItemData(button = btn, action = action)
                }

        // A null pill list, or one where every entry was dropped, hides the row instead of showing
        // an empty one.
        if (pills.isNullOrEmpty()) {
            setQuickPillsVisible(false)
            return
        }
        // Data is set before the row is made visible, so it never appears with stale pills.
        quickPills.setPillsData(pills, content.maxDisplayLines, content.shouldSetMaxWidth)
        setQuickPillsVisible(true)
    }

    /**
     * A null alert is ignored. A button click hands the alert data, this fragment and the clicked
     * item to handleAlertButtonClick.
     */
    fun showAlert(data: ChatAlertData?) {
        data ?: return

        AlertPopupUtils.showAlertPopupSafely(
                data = data,
                context = context,
                callback = { handleAlertButtonClick(data, this, it) }
        )
    }

    /**
     * Builds ActionInputBottomSheetType1Data from the response and delegates display to the
     * listener. bubbleData and payload are passed through unchanged.
     */
    fun showBottomSheet(
            data: BottomSheetDataTypeV1,
            bubbleData: ZiaBaseChatBubbleDataInterface,
            payload: Any?
    ) {
        listener?.handleActionInput(
                actionInputData =
                        ActionInputBottomSheetType1Data(
                                title = data.title,
                                subtitle = data.subtitle,
                                listData =
                                        SnippetDataMapper.getSnippetListWithDefaultSnippetData(
                                                data.listData,
                                                null
                                        ),
                                buttons = data.buttons?.mapNotNull { btnData ->
                                    val btn = btnData.button
                                    val action = btnData.buttonAction

                                    if (btn == null || action == null) null
                                    else ActionableButton(btn, action)
                                },
                                submitAction = data.submitAction,
                                image = data.image,
                                bgColor = data.bgColor
                        ),
                bubbleData = bubbleData,
                payload = payload
        )
    }

    /**
     * Labels are required. Only the first button is used, read through getSafely(0), so with no
     * buttons the banner gets an ActionableButton holding null data and a null action.
     */
    fun handleToastAction(content: ToastActionContent) {
        content.labels?.let { labels ->
            bottomActionBanner.setInteraction(BottomActionBannerInteraction(this))
            bottomActionBanner.setData(
                    BottomActionBannerData(
                            labels = labels,
                            action =
                                    ActionableButton(
                                            buttonData = content.buttons.getSafely(0)?.buttonData,
                                            buttonAction = content.buttons.getSafely(0)?.action
                                    )
                    )
            )
            // autoHide is true both when showing and when hiding.
            setActionableBannerVisible(isVisible = true, autoHide = true)
        }
                ?: run {
                    ZChatSDKLogger.trackJumboLogs("TOAST_ACTION_LABEL_EMPTY")
                    setActionableBannerVisible(isVisible = false, autoHide = true)
                }
    }

    /**
     * Opens a text input sheet through the listener when labels exist, otherwise it only logs.
     */
    fun handleTextInputAction(content: TextInputActionContent) {
        content.labels?.let { labels ->
            listener?.showTextInputSheet(
                    TextInputBottomSheetFragmentData(
                            labels = labels,
                            buttons = content.buttons?.mapNotNull { it.buttonData },
                            ZiaType =
                                    TextInputBottomSheetZiaType(
                                            questionId = chatWindow.lastZiaMessageQuestionId ?: ""
                                    )
                    )
            )
        }
                ?: run {
                    ZChatSDKLogger.trackJumboLogs(
                            "TEXT_INPUT_ACTION_LABEL_EMPTY"
                    )
                }
    }

    /**
     * Saves the request, then opens the gallery or the camera. Counts, media types and video
     * durations fall back to ChatSdkSettings or to 1 when absent.
     */
    fun handleFileUpload(content: FileUploadActionContent) {
        fileUploadAction = content
        // With minUploadCount null and maxUploadCount 5, the gallery allows picking 1 to 5 items.
        val minUploads = content.minUploadCount ?: 1
        val maxUploads = content.maxUploadCount ?: 1

        // An exact match on "gallery" is needed. A null or any other method opens the camera.
        if (content.uploadMethod == "gallery") {
            choosePhotoVideo(
                    maxCount = maxUploads,
                    minCount = minUploads,
                    pillId = fileUploadAction?.pillId,
                    allowedTypes =
                            ChatMediaUtils.resolveChooseType(
                                    fileUploadAction?.mediaTypes
                                            ?: ChatSdkSettings.libraryConfig.allowedMediaTypes
                            ),
                    maxDuration = fileUploadAction?.maxDuration ?: ChatSdkSettings.maxVideoDuration,
                    minDuration = fileUploadAction?.minDuration ?: ChatSdkSettings.minVideoDuration
            )
        } else { // Any other upload method uses the camera
            // The camera path receives only the maximum count; minUploads is not passed here.
            takePhotoVideo(
                    count = maxUploads,
                    pillId = fileUploadAction?.pillId,
                    allowedTypes =
                            ChatMediaUtils.resolveChooseType(
                                    fileUploadAction?.mediaTypes
                                            ?: ChatSdkSettings.cameraConfig.allowedMediaTypes
                            ),
                    maxDuration = fileUploadAction?.maxDuration ?: ChatSdkSettings.maxVideoDuration,
                    minDuration = fileUploadAction?.minDuration ?: ChatSdkSettings.minVideoDuration
            )
        }
    }

    /**
     * Hides the banner for a hidden status, or for a missing title after logging the banner id.
     * Otherwise it fills the banner and shows it.
     */
    fun handleTopBanner(content: TopBannerActionContent) {
        if (content.status == "hidden") {
            setTopInfoBannerVisible(false)
            return
        }

        if (content.title == null) {
            ZChatSDKLogger.trackJumboLogs(
                    "TOP_INFO_BANNER_NO_TITLE",
                    hashMapOf("banner_id" to content.id.toString())
            )
            setTopInfoBannerVisible(false)
            return
        }

        // The title was already checked above, so this let always runs with a title here.
        val data: TopInfoBannerData? =
                content.title?.let {
                    TopInfoBannerData(
                            id = content.id,
                            title = it,
                            rightIconData = content.icon,
                            bgImage = content.image,
                            bgColor = content.backgroundColor
                    )
                }

        // Data is set before the banner is made visible.
        topInfoBanner.setData(data)
        setTopInfoBannerVisible(isVisible = true)
    }
}
