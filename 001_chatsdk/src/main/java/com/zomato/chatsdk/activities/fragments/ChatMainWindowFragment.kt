/*
 * The chat SDK's main conversation screen. The fragment binds the chat window, the input snippets
 * and the banners around them in onViewCreated, turns what the main view model publishes (message
 * fetches, sends and delivery states, session updates, media uploads, server-driven actions) into
 * view changes, and hands the user's taps on bubbles, banners, header icons and pickers to the view
 * model or to the host's ActionListener. It also serves as the no-content host, MQTT subscriber and
 * media selection listener. A private helper object at the end of the file applies window insets
 * to the padded root layout and the header, handles jump-to-bottom clicks, forwards Zia child
 * visibility to the chat window, and maps a Zia submit response status onto fragment calls. A
 * successful submit runs its actions, then updates the sent message's state, adds the bot
 * messages, updates the session channel and refreshes the Zia failure state, in that order. The
 * lateinit views must be assigned before any handler or helper that touches them runs.
 */
package com.zomato.chatsdk.activities.fragments

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair as AndroidXPair
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ActionInputBottomSheetType1Data
import com.zomato.chatsdk.activities.AudioInputBottomSheetChatSDKFragment
import com.zomato.chatsdk.activities.ExpandedImageActivity
import com.zomato.chatsdk.activities.MediaShowcaseActivity
import com.zomato.chatsdk.activities.TextInputBottomSheetFragmentData
import com.zomato.chatsdk.activities.TextInputBottomSheetZiaType
import com.zomato.chatsdk.activities.WebViewActivity
import com.zomato.chatsdk.activities.fragments.base.ChatMediaChooseType
import com.zomato.chatsdk.chatcorekit.init.ChatSdkNotificationsData
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.network.request.BotAnswerBluePrint
import com.zomato.chatsdk.chatcorekit.network.response.AppConfigs
import com.zomato.chatsdk.chatcorekit.network.response.BaseErrorResponse
import com.zomato.chatsdk.chatcorekit.network.response.BlueTickMessage
import com.zomato.chatsdk.chatcorekit.network.response.BottomSheetDataTypeV1
import com.zomato.chatsdk.chatcorekit.network.response.CallActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatAlertData
import com.zomato.chatsdk.chatcorekit.network.response.ChatBaseAction
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus.COMMAND_FETCH_COMPLETED
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus.COMMAND_FETCH_FAILED
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus.COMMAND_FETCH_IN_PROGRESS
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreApiStatus.COMMAND_NEED_REFRESH
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreBaseResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatCoreResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatHeaderData
import com.zomato.chatsdk.chatcorekit.network.response.ChatMediaCarouselSnippetResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatMultiItemSelectionSnippetContent
import com.zomato.chatsdk.chatcorekit.network.response.ChatPopupMenuData
import com.zomato.chatsdk.chatcorekit.network.response.ChatSessionPubSubChannel
import com.zomato.chatsdk.chatcorekit.network.response.ChatSnippetResponseData
import com.zomato.chatsdk.chatcorekit.network.response.ChatStaticListingItemSnippetResponse
import com.zomato.chatsdk.chatcorekit.network.response.ChatTextSnippetType3Response
import com.zomato.chatsdk.chatcorekit.network.response.ChatWindowState
import com.zomato.chatsdk.chatcorekit.network.response.ClosingCta
import com.zomato.chatsdk.chatcorekit.network.response.CompleteUploadResponse
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.chatsdk.chatcorekit.network.response.CreateIssueStatusType
import com.zomato.chatsdk.chatcorekit.network.response.CustomBottomBannerData
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxContent
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxData
import com.zomato.chatsdk.chatcorekit.network.response.CustomReplyBoxType
import com.zomato.chatsdk.chatcorekit.network.response.DeeplinkActionContent
import com.zomato.chatsdk.chatcorekit.network.response.DynamicNodeTapResponse
import com.zomato.chatsdk.chatcorekit.network.response.DynamicRequestResponse
import com.zomato.chatsdk.chatcorekit.network.response.EmailActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ErrorStateBanner
import com.zomato.chatsdk.chatcorekit.network.response.FileUploadActionContent
import com.zomato.chatsdk.chatcorekit.network.response.FormBottomSheetData
import com.zomato.chatsdk.chatcorekit.network.response.GetMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionBottomSheetComponentResponse
import com.zomato.chatsdk.chatcorekit.network.response.ItemSelectionV2ChatAction
import com.zomato.chatsdk.chatcorekit.network.response.MediaUrlResponse
import com.zomato.chatsdk.chatcorekit.network.response.MessageBody
import com.zomato.chatsdk.chatcorekit.network.response.MessageClientIdActionItemData
import com.zomato.chatsdk.chatcorekit.network.response.MqttMessageData
import com.zomato.chatsdk.chatcorekit.network.response.MqttTypingEvent
import com.zomato.chatsdk.chatcorekit.network.response.MultiMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.QuickReplyPillsActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ReplyActionContent
import com.zomato.chatsdk.chatcorekit.network.response.RequestActionContent
import com.zomato.chatsdk.chatcorekit.network.response.SelectMediaActionContent
import com.zomato.chatsdk.chatcorekit.network.response.SendMessageResponse
import com.zomato.chatsdk.chatcorekit.network.response.SendPillMessageActionContent
import com.zomato.chatsdk.chatcorekit.network.response.StartSessionResponse
import com.zomato.chatsdk.chatcorekit.network.response.SubmitCSATResponse
import com.zomato.chatsdk.chatcorekit.network.response.TextInputActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ToastActionContent
import com.zomato.chatsdk.chatcorekit.network.response.TopBannerActionContent
import com.zomato.chatsdk.chatcorekit.network.response.ZiaSubmitResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ChatJumboEventMetadata
import com.zomato.chatsdk.chatcorekit.tracking.UnifiedChatEventsTableBuilder
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.ChatResponseParserUtils
import com.zomato.chatsdk.chatcorekit.utils.dataClassToString
import com.zomato.chatsdk.chatcorekit.utils.deserializeStringifiedClass
import com.zomato.chatsdk.chatcorekit.utils.getMetaDataForChatAction
import com.zomato.chatsdk.chatsdk.AttachmentConfigHelper
import com.zomato.chatsdk.chatsdk.BaseChatFragment
import com.zomato.chatsdk.chatsdk.BotMessageExceptionHandler
import com.zomato.chatsdk.chatsdk.BottomActionBannerClickListener
import com.zomato.chatsdk.chatsdk.BottomBannerTransitionCallback
import com.zomato.chatsdk.chatsdk.ChatActionDispatcher
import com.zomato.chatsdk.chatsdk.ChatColorProvider
import com.zomato.chatsdk.chatsdk.ChatConfig
import com.zomato.chatsdk.chatsdk.ChatFormBottomSheet
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatNoContentViewHost
import com.zomato.chatsdk.chatsdk.ChatRefreshListener
import com.zomato.chatsdk.chatsdk.ChatSDKUtils
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.ChatThemedActivity
import com.zomato.chatsdk.chatsdk.ChatUiMappers
import com.zomato.chatsdk.chatsdk.ChatWindowInteractionHandler
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.DarkModeChecker
import com.zomato.chatsdk.chatsdk.ErrorBannerFactory
import com.zomato.chatsdk.chatsdk.FeedbackRatingHandler2
import com.zomato.chatsdk.chatsdk.ImagePreviewLauncher
import com.zomato.chatsdk.chatsdk.ItemSelectionPayloadHelper
import com.zomato.chatsdk.chatsdk.LifecycleEventDispatcher
import com.zomato.chatsdk.chatsdk.MediaSelectionListener
import com.zomato.chatsdk.chatsdk.MediaTypeHandler
import com.zomato.chatsdk.chatsdk.SendMessageExceptionHandler
import com.zomato.chatsdk.chatsdk.SnippetDataMapper
import com.zomato.chatsdk.chatsdk.WebviewFallbackLauncher
import com.zomato.chatsdk.chatsdk.toQuestionsAndTagsData
import com.zomato.chatsdk.chatuikit.chatwindow.ChatWindow
import com.zomato.chatsdk.chatuikit.data.ActionableButton
import com.zomato.chatsdk.chatuikit.data.ActionableButtonWithSubtitle
import com.zomato.chatsdk.chatuikit.data.ActionableIcon
import com.zomato.chatsdk.chatuikit.data.AttachmentBubbleData
import com.zomato.chatsdk.chatuikit.data.AudioBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseBubbleData
import com.zomato.chatsdk.chatuikit.data.BaseLocalMediaData
import com.zomato.chatsdk.chatuikit.data.ChatCallSnippetDurationConfigData
import com.zomato.chatsdk.chatuikit.data.ChatCallVisibilitySnippetData
import com.zomato.chatsdk.chatuikit.data.ChatHeaderType1Data
import com.zomato.chatsdk.chatuikit.data.ChatMultiItemSelectionSnippetData
import com.zomato.chatsdk.chatuikit.data.ChatSDKNoContentViewData
import com.zomato.chatsdk.chatuikit.data.ClosingBannerType1ViewData
import com.zomato.chatsdk.chatuikit.data.DataMessageBubbleContent
import com.zomato.chatsdk.chatuikit.data.DocBubbleData
import com.zomato.chatsdk.chatuikit.data.ErrorStateBannerData
import com.zomato.chatsdk.chatuikit.data.ExpandableBannerViewData
import com.zomato.chatsdk.chatuikit.data.FeedbackRatingViewData
import com.zomato.chatsdk.chatuikit.data.ImageBubbleData
import com.zomato.chatsdk.chatuikit.data.ImageBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ImageNetworkState
import com.zomato.chatsdk.chatuikit.data.ItemSelectionBottomSheetComponentData
import com.zomato.chatsdk.chatuikit.data.JourneyResponseMessageBubbleData
import com.zomato.chatsdk.chatuikit.data.LocalMediaItemData
import com.zomato.chatsdk.chatuikit.data.LocalMediaType
import com.zomato.chatsdk.chatuikit.data.MediaMetaData
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.data.QuestionsAndTagsData
import com.zomato.chatsdk.chatuikit.data.QuickPillsItemData
import com.zomato.chatsdk.chatuikit.data.ReplyData
import com.zomato.chatsdk.chatuikit.data.SnippetMessageData
import com.zomato.chatsdk.chatuikit.data.TextBubbleData
import com.zomato.chatsdk.chatuikit.data.TextBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.UploadSource
import com.zomato.chatsdk.chatuikit.data.WebViewBubbleData
import com.zomato.chatsdk.chatuikit.data.ZiaBaseChatBubbleDataInterface
import com.zomato.chatsdk.chatuikit.data.ZiaChildVisibility
import com.zomato.chatsdk.chatuikit.data.ZiaInteractiveChildData
import com.zomato.chatsdk.chatuikit.helpers.ComponentIdInterface
import com.zomato.chatsdk.chatuikit.helpers.DeliveryStatus
import com.zomato.chatsdk.chatuikit.helpers.MediaType
import com.zomato.chatsdk.chatuikit.helpers.ScrollType
import com.zomato.chatsdk.chatuikit.helpers.addWithoutNullValues
import com.zomato.chatsdk.chatuikit.helpers.buttonDrawablePadding
import com.zomato.chatsdk.chatuikit.helpers.createReadableTimeString
import com.zomato.chatsdk.chatuikit.helpers.getAtopColorFilter
import com.zomato.chatsdk.chatuikit.helpers.hideKeyboard
import com.zomato.chatsdk.chatuikit.helpers.setRectangularBackground
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIcon
import com.zomato.chatsdk.chatuikit.molecules.data.AttachmentIconData
import com.zomato.chatsdk.chatuikit.molecules.data.ChatGenericMediaData
import com.zomato.chatsdk.chatuikit.molecules.data.InputSnippetType
import com.zomato.chatsdk.chatuikit.molecules.data.MediaIconsConfig
import com.zomato.chatsdk.chatuikit.rv.viewholders.ChatHeaderType1VH
import com.zomato.chatsdk.chatuikit.snippets.BaseMessageInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerData
import com.zomato.chatsdk.chatuikit.snippets.BottomActionBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatCallVisibilitySnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatHeaderSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.ChatSDKNoContentView
import com.zomato.chatsdk.chatuikit.snippets.ChatTextSnippetType3
import com.zomato.chatsdk.chatuikit.snippets.ClosingBannerViewType1
import com.zomato.chatsdk.chatuikit.snippets.CustomBottomBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.ExpandableBanner
import com.zomato.chatsdk.chatuikit.snippets.QuickPillsSnippet
import com.zomato.chatsdk.chatuikit.snippets.TicketInputSnippet
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerData
import com.zomato.chatsdk.chatuikit.snippets.TopInfoBannerSnippet
import com.zomato.chatsdk.chatuikit.snippets.data.ChatMediaCarouselSnippetData
import com.zomato.chatsdk.chatuikit.snippets.data.ChatTextSnippetType3Data
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.chatsdk.notification.ChatSdkNotificationUtil
import com.zomato.chatsdk.repositories.ChatSDKMainActivityRepo
import com.zomato.chatsdk.repositories.data.ActionOrigin
import com.zomato.chatsdk.repositories.data.DocumentSelectData
import com.zomato.chatsdk.repositories.data.RequestAction
import com.zomato.chatsdk.repositories.data.SendDocumentData
import com.zomato.chatsdk.repositories.data.SendLocationData
import com.zomato.chatsdk.repositories.data.SendMediaData
import com.zomato.chatsdk.repositories.data.SendMessageCommonData
import com.zomato.chatsdk.repositories.data.SendMessageData
import com.zomato.chatsdk.repositories.data.SendMessageQueueData
import com.zomato.chatsdk.repositories.data.SendingMessageClientData
import com.zomato.chatsdk.utils.ChatCacheDirUtils
import com.zomato.chatsdk.utils.ChatFCMTokenManager
import com.zomato.chatsdk.utils.helpers.FeedbackSelectionTypes
import com.zomato.chatsdk.utils.helpers.MqttAuthData
import com.zomato.chatsdk.utils.helpers.MqttTopicConfig
import com.zomato.chatsdk.utils.helpers.filterFilesBySize
import com.zomato.chatsdk.utils.helpers.openEmailComposer
import com.zomato.chatsdk.utils.helpers.openFile
import com.zomato.chatsdk.utils.helpers.performDeeplinkAction
import com.zomato.chatsdk.viewmodels.ChatSDKMainActivityVM
import com.zomato.chatsdk.viewmodels.helpers.LocalMediaFile
import com.zomato.chatsdk.views.ErrorStateBannerView
import com.zomato.chatsdk.views.FeedbackRateView
import com.zomato.commons.helpers.BasePreferencesManager
import com.zomato.lifecycle.observeNullable
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.atom.ZButton
import com.zomato.ui.atomiclib.atom.ZIconFontTextView
import com.zomato.ui.atomiclib.atom.ZRoundedImageView
import com.zomato.ui.atomiclib.atom.ZTextView
import com.zomato.ui.atomiclib.atom.staticviews.StaticTextView
import com.zomato.ui.atomiclib.atom.staticviews.setTextData
import com.zomato.ui.atomiclib.data.BucketData
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.ColorToken
import com.zomato.ui.atomiclib.data.IconData
import com.zomato.ui.atomiclib.data.StatusBarConfig
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.data.action.ApiCallActionData
import com.zomato.ui.atomiclib.data.action.ApiCallActionResponse
import com.zomato.ui.atomiclib.data.button.ButtonData
import com.zomato.ui.atomiclib.data.image.ImageData
import com.zomato.ui.atomiclib.data.image.ZImageData
import com.zomato.ui.atomiclib.data.interfaces.IdentifierInterface
import com.zomato.ui.atomiclib.data.radiobutton.type3.RadioButton3Data
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.data.text.ZTextData
import com.zomato.ui.atomiclib.data.zbutton.ZCollapsibleButtonRendererData
import com.zomato.ui.atomiclib.molecules.FlowLayout
import com.zomato.ui.atomiclib.snippets.SnippetConfigSeparatorType
import com.zomato.ui.atomiclib.utils.AlertPopupUtils
import com.zomato.ui.atomiclib.utils.WindowInsetsHandler
import com.zomato.ui.atomiclib.utils.executeAfterAllRvAnimationsAreFinished
import com.zomato.ui.atomiclib.utils.getColorFromData
import com.zomato.ui.atomiclib.utils.getSafely
import com.zomato.ui.atomiclib.utils.rv.data.UniversalRvData
import com.zomato.ui.atomiclib.utils.setBackgroundImage
import com.zomato.ui.atomiclib.utils.setCircleShape
import com.zomato.ui.atomiclib.utils.setIconData
import com.zomato.ui.atomiclib.utils.setImageDataWithVisibility
import com.zomato.ui.atomiclib.utils.setPaddingInInt
import com.zomato.ui.atomiclib.utils.setTextData
import com.zomato.ui.atomiclib.utils.setTextDataWithMarkdown
import com.zomato.ui.atomiclib.utils.smoothScrollToPositionSnapStart
import com.zomato.ui.lib.organisms.snippets.models.SnippetItemListResponse
import java.io.Serializable
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Main conversation screen of the chat SDK. It hosts the chat window, the message input
 * snippets and the banners shown around them.
 */
class ChatMainWindowFragment :
    BaseChatFragment(),
    ChatNoContentViewHost,
    WindowInsetsHandler,
    MqttSubscriber,
    ChatHeaderType1VH.ChatHeaderType1Interaction,
    MediaSelectionListener {

    /**
     * Reading any lateinit view before it is assigned throws UninitializedPropertyAccessException,
     * whereas the nullable snippets and banners below are read with safe calls and may stay null.
     *
     * Holds both snippets, so setting it to GONE hides the input whichever snippet is marked
     * visible.
     *
     * canResendMessage reads this view's visibility for SENDER bubbles. It is lateinit, so it must
     * be assigned before such a call, or Kotlin throws UninitializedPropertyAccessException.
     *
     * openExpandedImage reads its visibility to decide whether the input bar joins the
     * shared-element transition.
     */
    lateinit var inputLayout: FrameLayout
    /**
     * updateAudioIconState writes to this without a null check, so it must be assigned before that
     * method runs.
     */
    lateinit var chatInputSnippet: ChatInputSnippet
    /**
     * Points at whichever snippet applyAppConfigs made visible, and stays null until that method
     * has run.
     *
     * Nullable, and every call on it uses a safe call, so when it is null the input setup in
     * handleInitialStartup is skipped without error.
     *
     * Nullable, unlike the other input snippets; calls through it are skipped while it is null,
     * such as removing participant-switch data when a session has none.
     *
     * This stays null until assigned; media previews are applied only while it is the same snippet
     * as ticketInputSnippet.
     *
     * Nullable, so switching participants has no visible effect until a snippet is assigned.
     *
     * Nullable, so every call made through it is skipped while no input snippet is attached.
     *
     * Refers to whichever of the two snippets the last updateCustomReplyBox call chose, and is
     * null until the first call.
     *
     * Nullable, so the audio-when-empty flag is skipped while it is null, but the icon on
     * chatInputSnippet is still set.
     *
     * The active input; comparing it with ticketInputSnippet decides whether picked media are
     * staged in the view model or sent to the preview.
     *
     * Nullable. The typing branch treats null as "do nothing", because
     * null?.isSwitchParticipantVisible() == false evaluates to false.
     *
     * Nullable: input-box updates from reply actions are skipped while it is unset.
     *
     * Compared by reference with ticketInputSnippet and chatInputSnippet in onMediaPickerResult to
     * choose how picked media is sent.
     */
    var messageInputSnippet: BaseMessageInputSnippet? = null
    /**
     * Accessing any lateinit view here before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ticketInputSnippet: TicketInputSnippet
    /**
     * Supplies the associated Zia messages, the failed-message check for the current Zia and the
     * last Zia message used below.
     *
     * handleTextInputAction takes the question id of the last Zia message from it.
     *
     * Must be assigned before a result for request 699 arrives, since that path scrolls it;
     * reading it earlier throws UninitializedPropertyAccessException.
     *
     * Read by the item-selection branch for bot issues; reading it before it is assigned throws,
     * which performActions catches and logs.
     *
     * These lateinit views must be set before use; a shown-to-hidden banner change calls
     * chatWindow.getFailedMessages() and would throw UninitializedPropertyAccessException if
     * chatWindow is unset.
     */
    lateinit var chatWindow: ChatWindow

    /**
     * These lateinit views must be assigned before any method here touches them, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var containerLayout: LinearLayout
    private lateinit var noContentView: ChatSDKNoContentView
    /**
     * Reading any of these lateinit views before it is assigned throws
     * UninitializedPropertyAccessException, and setupViews touches most of them.
     */
    lateinit var progressBar: ProgressBar

    lateinit var errorStateBannerProgressBar: ProgressBar
    lateinit var errorStateBanner: ErrorStateBannerView

    lateinit var flowLayout: FlowLayout

    /**
     * Same lateinit rule as feedbackSubmitProgressBar: assign it before any read.
     */
    lateinit var restartChatLink: ZTextView
    lateinit var restartChatText: ZTextView
    lateinit var loadingProgressBar: ProgressBar
    lateinit var newMessageLayout: LinearLayout
    lateinit var newMessageTextView: ZTextView
    lateinit var newMessageIcon: ZIconFontTextView
    lateinit var bottomLayout: LinearLayout
    lateinit var iconFontTextView: ZIconFontTextView

    lateinit var quickPills: QuickPillsSnippet
    lateinit var feedbackLayout: FrameLayout
    lateinit var feedbackRateView: FeedbackRateView
    lateinit var questionView: ZTextView
    lateinit var restartChatBanner: FrameLayout
    lateinit var closingBanner: LinearLayout
    lateinit var closingText: ZTextView
    lateinit var closingPrimaryButton: ZButton
    lateinit var closingSecondaryButton: ZButton

    lateinit var bottomActionBanner: BottomActionBannerSnippet
    lateinit var topInfoBanner: TopInfoBannerSnippet
    /**
     * The banner views below are optional, and every call through them uses a safe call, so a
     * missing view only skips binding while the matching visibility setter still runs.
     */
    var expandableBanner: ExpandableBanner? = null
    lateinit var feedbackProgress: FrameLayout
    /**
     * Must be assigned before its first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var feedbackSubmitProgressBar: ProgressBar
    /**
     * Filled lazily from the closing ViewStub the first time a type-1 closing CTA arrives, then
     * reused for later updates.
     */
    var closingBanner2: ClosingBannerViewType1? = null
    /**
     * Custom bottom banner actions have no effect while this is null.
     */
    var customBottomBanner: CustomBottomBannerSnippet? = null
    /**
     * These three are nullable, so the banner setters do nothing to a view that is absent.
     */
    var bannerContainer: LinearLayout? = null

    var bottomTextView: StaticTextView? = null
    var roundedImageView: ZRoundedImageView? = null

    // Root layout that receives the window insets as padding
    var paddedLayout: ConstraintLayout? = null

    var chatHeaderSnippet: ChatHeaderSnippet? = null
    var callVisibilitySnippet: ChatCallVisibilitySnippet? = null

    /**
     * Counts calls to clearContent, and getFailureCount reports it back to the no-content host
     * logic.
     */
    var retryCount: Int = 0
    /**
     * Set by handleFileUpload before a picker opens, and not cleared anywhere in this class, so it
     * keeps the last upload request.
     *
     * Upload rules from the bot; they are read only when issueStatusType is bot, and a null value
     * falls back to one item or the ChatSdkSettings defaults.
     */
    var fileUploadAction: FileUploadActionContent? = null
    var ziaInteractiveChildData: ZiaInteractiveChildData? = null

    /**
     * Every use goes through a null-checked call, so with no view model, loading, message
     * insertion and session switches are skipped without error.
     *
     * Every use goes through a safe call, so with no view model the session, pagination and
     * live-data steps are silently skipped.
     *
     * Every use goes through a safe call, so while this is null, syncs, downloads, deletes and
     * session updates are skipped without error.
     *
     * Nullable, so every view-model call below is skipped silently while it is unset.
     *
     * When this is null, calls such as restartChat do nothing, and every visibility gate below
     * reads as not true, so the gated views are set to GONE.
     *
     * While this is null, dispatchBubbleData neither marks nor sends anything.
     *
     * Nullable, so onBubbleComponentClick returns without doing anything while it is unset.
     *
     * Must be assigned before observeViewModel runs. Every use goes through a safe call, so while
     * this is null no observers are registered and topic callbacks return at once.
     *
     * Nullable. Session updates skip when it is null, and message updates then pass null chat data
     * to the window.
     *
     * viewModel and listener are both reached only through safe calls, so when one is unset the
     * related action quietly does nothing.
     *
     * Every use goes through a safe call, so request actions, banner state and send-button
     * handling do nothing while this is null.
     *
     * Nullable, so sendMedia does nothing and toggleSnippetExpansion never takes the expand path
     * while it is unset.
     *
     * When null, every banner-manager step, the restored callback and the retry are skipped, but
     * restartChat and the visibility log can still run.
     */
    @JvmField
    var viewModel: ChatSDKMainActivityVM? = null
    /**
     * Receives every needs-refresh status from all handlers. When null, those refresh requests are
     * dropped.
     *
     * While this is null, count updates and chat restarts are silently dropped.
     *
     * Nullable, so when no listener is set, showBottomSheet and handleTextInputAction do nothing.
     *
     * Receives dismissBannerCode(-1) when the retry screen's bottom button is tapped.
     *
     * Stays null unless the host context implements ActionListener when the fragment attaches.
     *
     * Receives item selection, audio and location sends; these actions are silently dropped when
     * it is null.
     */
    var listener: ActionListener? = null
    /**
     * When this is null, setupViews never calls chatWindow.initInteraction.
     */
    var inputInteraction: ChatWindowInteractionHandler? = null

    var chatFormController: ChatFormBottomSheet? = null

    var statusBarConfig: StatusBarConfig? = null

    /**
     * Cleared on every successful session start.
     *
     * These flags hold the last requested state of each panel, and handleInitialStartup passes
     * them to the matching set…Visible or set…Visibility calls so the views come back in that
     * state.
     */
    var isHeaderVisible: Boolean = false
    /**
     * Holds the last value passed to setInputBoxVisibility, which compares against it so that it
     * logs only real changes.
     *
     * Records whether the reply box was open after the previous updateCustomReplyBox call, so
     * visibility events are logged only when that state changes.
     */
    var isLoading: Boolean = false
    /**
     * Read when a session start fails to decide whether feedbackLayout becomes visible again, and
     * cleared when a session start succeeds.
     *
     * Each flag keeps the last requested state and is compared with the new one so that only real
     * changes are logged.
     */
    private var csatBannerVisible = false
    /**
     * Set from the status of an input selection sheet in handleFormBottomSheet.
     */
    var inputSheetVisible: Boolean = false
    /**
     * Written by setErrorStateBannerVisibility with the banner's requested visibility.
     */
    var customReplyBoxEnabled: Boolean = false
    var isErrorStateBannerProgressVisible: Boolean = false
    /**
     * Passed back to setActionableBannerVisible when a second-group request fails without a
     * session in its error data.
     *
     * Per-screen UI flags. onMessageReceived reads formActive, which suppresses typing
     * indicators while true, and showHeader writes isHeaderSet.
     */
    var actionableBannerVisible: Boolean = false
    /**
     * Holds the top info banner's last requested visibility; setTopInfoBannerVisible compares
     * against it to detect a change.
     */
    var botTypingEnabled: Boolean = false
    private var closingBannerVisible: Boolean = false
    var formActive: Boolean = false
    private var expandableBannerVisible: Boolean = false
    /**
     * Records the requested state even when the live-chat check later forces the banner to GONE.
     */
    private var customBottomBannerVisible: Boolean = false
    private var bottomTextVisible = false
    private var bottomImageVisible = false
    /**
     * Ends up true only when a header was built from the arguments and chatHeaderSnippet was
     * present to show it; every other path in setupViews leaves it false.
     */
    var isHeaderSet: Boolean = false
    @JvmField
    var callVisibilityBannerVisible: Boolean = false
    /**
     * Stays null until something assigns a list, so readers must handle the null case.
     *
     * Holds the preview icon list built by the most recent ALL_ENABLED refresh, which is the same
     * list handed to the input snippet; it stays null until such a refresh runs.
     */
    var pendingBubbles: ArrayList<AttachmentIconData>? = null

    /**
     * Mutable list owned by this fragment instance; it starts empty on every new instance.
     *
     * ArrayList.remove matches entries by equals, so a RequestAction missing equality would stay
     * listed after completion.
     *
     * Actions queued for re-sending: banner key 400 copies them, clears this list and re-sends
     * each one under a single shared action id.
     */
    val messageList: ArrayList<RequestAction> = ArrayList()
    /**
     * Status from the previous session update, null before the first; compared with each new
     * status to decide whether the scroll lock is reset.
     *
     * Set by processSessionForView; it is attached to failure logs and chooses whether
     * `refreshZiaFailureState` checks for failed messages at all.
     *
     * Selects the branch taken in refreshInputOptions; null or any status other than TEXT_ENABLED
     * and ALL_ENABLED leaves the input snippet untouched.
     *
     * When this is null or any value other than bot, Zia bubbles can never be resent and
     * getLastZiaMessage returns null.
     *
     * When equal to bot, item selections carry the last Zia question id; any other value,
     * including null, sends none.
     */
    var issueStatusType: CreateIssueStatusType? = null

    /**
     * A new random value is made for each fragment instance, so log lines from two instances of
     * this screen carry different tags.
     */
    val logTag: String = UUID.randomUUID().toString()

    /**
     * Passed to chatWindow.initInteraction in the inputInteraction branch of setupViews.
     */
    val interactionCallback =
        LifecycleEventDispatcher()

    /**
     * Handles button clicks from the closing banner: only an action that is a ChatBaseAction is
     * forwarded, wrapped in a one-item list with origin GENERIC_ACTIONABLE, while a null button, a
     * null action or any other action type is ignored.
     *
     * One shared handler instance, handed to the closing banner on every update instead of
     * creating a new one.
     */
    val chatHeaderInteraction =
        object : ClosingBannerViewType1.ClosingBannerViewType1Interaction {
        override fun onChatClosingBannerViewButtonClicked(button: ActionableButton?) {
            val action = button?.action
            if (action is ChatBaseAction) {
                performActions(
                    listOf(action),
                    ActionOrigin.GENERIC_ACTIONABLE
                )
            }
        }
    }

    /**
     * Created on the first read rather than at construction, and given this fragment; every later
     * read returns that same instance.
     *
     * Lazy, so the MediaTypeHandler is built only on the first per-attachment send and is bound to
     * this fragment.
     */
    val sendMessageDelegate: Lazy<MediaTypeHandler> = lazy { MediaTypeHandler(this) }

    /**
     * Recomputed on every update; true only for a bot status in a session whose type equals
     * SessionType.NEW.
     *
     * Bot count limits apply only when the issue is bot and this flag is false, while bot media
     * types and durations apply whenever the issue is bot.
     *
     * When true and the chat input is active, picked media triggers sendReplyMessage instead of
     * sending a single document.
     */
    var isBotDisabled: Boolean = false

    val fragmentId: String = "ChatMainWindowFragment"

    var activeInputSnippet: BaseMessageInputSnippet? = null
    lateinit var retryLayout: ChatSDKNoContentView
    lateinit var restartChatContainer: FlowLayout
    lateinit var feedbackProgressView: FrameLayout
    lateinit var chatFormLayout: LinearLayout
    lateinit var restartChatProgressBar: ProgressBar
    lateinit var errorStateBannerView: ErrorStateBannerView
    lateinit var frameLayout: FrameLayout
    lateinit var linearLayout: LinearLayout
    lateinit var textView: ZTextView
    var isFlagSet = false
    var isOtherFlagSet = false
    lateinit var statusText: ZTextView
    lateinit var dropDownIconLayout: LinearLayout
    lateinit var dropDownIcon: ZIconFontTextView
    lateinit var contentLayout: LinearLayout
    lateinit var titleTextView: ZTextView
    lateinit var subtitleTextView: ZTextView
    lateinit var loaderProgressBar: ProgressBar
    lateinit var startIconView: ZIconFontTextView
    lateinit var actionLayout: LinearLayout
    lateinit var endIconView: ZIconFontTextView
    lateinit var feedbackContainer: FrameLayout
    lateinit var ratingTitleTextView: ZTextView
    lateinit var actionButton: ZButton
    var closingBannerView: ClosingBannerViewType1? = null
    var isViewCreated = false
    var isInputBlocked = false
    var isFeedbackShown = false
    var retryErrorVisible: Boolean = false

    /**
     * Dispatches first on the ordinal of the action's origin, then on the response status. Because
     * it uses ordinals, reordering the origin enum silently moves requests between branches.
     * Completed data is only used when it casts to DynamicRequestResponse; any other type is
     * ignored.
     */
    private fun handleRequestAction(action: RequestAction) {
        val data = action.actionResponse.data
        // branches are grouped by the position of the request type in its enum
        when (action.actionOrigin.ordinal) {
            // Only this group tracks the action in messageList: it is added while in progress and
            // removed on completion. On failure it is removed only for a 400 error code.
            0, 2, 3, 8 -> {
                when (action.actionResponse.status) {
                    COMMAND_FETCH_IN_PROGRESS -> {
                        setErrorStateBannerProgressVisibility(true)
                        viewModel?.bannerManager?.showOrHideRetryBanner(false, 400)
                        messageList.add(action)
                    }
                    COMMAND_FETCH_COMPLETED -> {
                        messageList.remove(action)
                        setErrorStateBannerProgressVisibility(false)
                        (data as? DynamicRequestResponse)?.apply {
                            messages?.forEach {
                                // A message is added only when the window has no message with that
                                // ID and the repository's messageIdCache does not contain it, so a
                                // message arriving twice is shown once. A null messageId is looked
                                // up as an empty string.
                                if (chatWindow.getMessageDataWithID(it.messageId ?: "") == null && !(viewModel?.repo?.messageStore?.containsMessage(it.messageId ?: "") == true)) {
                                    viewModel?.addNewMessageData(it)
                                }
                            }
                            // Order here is messages, then follow-up actions, then session switch,
                            // then custom data.
                            this.actions?.apply {
                                performActions(this, ActionOrigin.GENERIC_ACTIONABLE)
                            }
                            session?.apply {
                                viewModel?.switchSession(this)
                            }
                            parseCustomDataResponse(null, customData)
                        }
                    }
                    COMMAND_FETCH_FAILED -> {
                        setErrorStateBannerProgressVisibility(false)
                        // toast
                        showErrorToast(action.actionResponse.error?.backendErrorResponse, false)

                        val errorData = action.actionResponse.error
                        val errorCode = errorData?.code
                        // Example: an error whose code converts to 400 drops the action from
                        // messageList. Any other code, or a missing error object, keeps it listed
                        // and calls stopLoading(true, 400) instead.
                        if (errorData != null && errorCode?.toInt() == 400) {
                            messageList.remove(action)
                        } else {
                            viewModel?.bannerManager?.showOrHideRetryBanner(true, 400)
                        }
                    }
                    COMMAND_NEED_REFRESH -> {
                        listener?.onRefresh()
                    }
                    else -> {}
                }
            }

            // This group shows the banner progress but never starts the loader or touches
            // messageList. On completion it only takes the session, and its failure toast passes
            // true where the first group passes false.
            1, 4, 5 -> {
                when (action.actionResponse.status) {
                    COMMAND_FETCH_IN_PROGRESS -> setErrorStateBannerProgressVisibility(true)
                    COMMAND_FETCH_COMPLETED -> {
                        setErrorStateBannerProgressVisibility(false)
                        (action.actionResponse.data as? DynamicRequestResponse)?.session?.apply {
                            viewModel?.switchSession(this)
                        }
                    }

                    COMMAND_FETCH_FAILED -> {
                        setErrorStateBannerProgressVisibility(false)
                        // toast
                        showErrorToast(action.actionResponse.error?.backendErrorResponse, true)
                        // When the failed response carries no session, setActionableBannerVisible
                        // is called again with the stored actionableBannerVisible flag and true.
                        if (action.actionResponse.error?.backendErrorResponse?.data?.session == null) {
                            setActionableBannerVisible(actionableBannerVisible, true)
                        }
                    }

                    COMMAND_NEED_REFRESH -> {
                        listener?.onRefresh()
                    }
                    else -> {}
                }
            }

            // Only completion does work here, and in a different order from the first group:
            // actions run first, then the session switch, then new messages with the same
            // duplicate check. In-progress and failed results show no banner or toast.
            6, 7 -> {
                when (action.actionResponse.status) {
                    COMMAND_FETCH_COMPLETED -> {
                        (data as? DynamicRequestResponse)?.actions?.apply {
                            performActions(this, ActionOrigin.GENERIC_ACTIONABLE)
                        }
                        (data as? DynamicRequestResponse)?.session?.apply {
                            viewModel?.switchSession(this)
                        }
                        (data as? DynamicRequestResponse)?.messages?.forEach {
                            if (chatWindow.getMessageDataWithID(it.messageId ?: "") == null && !(viewModel?.repo?.messageStore?.containsMessage(it.messageId ?: "") == true)) {
                                viewModel?.addNewMessageData(it)
                            }
                        }
                    }

                    COMMAND_NEED_REFRESH -> listener?.onRefresh()

                    COMMAND_FETCH_IN_PROGRESS,
                    COMMAND_FETCH_FAILED -> {
                    }
                    else -> {}
                }
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Precondition: pair.first is the local message ID and pair.second must be a
     * ChatCoreBaseResponse, or the cast throws ClassCastException.
     */
    private fun handleSendMessageResult(pair: Pair<String?, Any?>) {
        val result = pair.second as ChatCoreBaseResponse<*>
        when (ChatSDKMainActivityVM.commandStatusOf(result.status)) {
            COMMAND_FETCH_IN_PROGRESS -> restartChat()
            COMMAND_FETCH_COMPLETED -> {
                val sendMessageData = result.data as? SendMessageResponse
                // A true success flag updates the local message with the server's internal ID,
                // timestamp and message. A false flag or non-SendMessageResponse data marks it
                // failed. Either way the session is switched and retryFailedMessages runs.
                if (sendMessageData?.success == true) {
                    (pair.first as? String)?.let {
                        updateMessageState(it, sendMessageData.internalMessageId, sendMessageData.timestamp, sendMessageData.message)
                    }
                } else {
                    (pair.first as? String)?.let {
                        handleSendMessageFailure(it!!)
                    }
                }
                sendMessageData?.session?.apply {
                    viewModel?.switchSession(this)
                }
                retryFailedMessages()
            }
            // On failure the message is marked failed, refreshZiaFailureState runs and failed
            // messages are retried before the error toast is shown.
            COMMAND_FETCH_FAILED -> {
                (pair.first as? String)?.let {
                    handleSendMessageFailure(it!!)
                }
                refreshZiaFailureState()
                retryFailedMessages()
                showErrorToast(result.error?.backendErrorResponse, false)
            }
            COMMAND_NEED_REFRESH -> listener?.onRefresh()
            else -> {}
        }
    }

    /**
     * Batch counterpart of handleSendMessageResult: pair.first lists the bubbles sent together.
     * While in progress, each is marked as sending with the SENDING status icon colour.
     */
    private fun handleMessageDeliveryResult(pair: Pair<List<TextBubbleData>?, Any?>) {
        val result = pair.second as ChatCoreBaseResponse<*>
        when (ChatSDKMainActivityVM.commandStatusOf(result.status)) {
            COMMAND_FETCH_IN_PROGRESS -> {
                restartChat()
                (pair.first as? List<TextBubbleData>)?.forEach { messageData ->
                    chatWindow.markDeliverySending(messageData.messageId, ChatColorProvider.getStatusIconColor(DeliveryStatus.SENDING))
                }
            }
            COMMAND_FETCH_COMPLETED -> {
                (pair.first as? List<TextBubbleData>)?.forEach { messageData ->
                    val actionMessageResponse = result.data as? MultiMessageResponse
                    // Each sent bubble is matched by messageId against the response messages. For
                    // example, if ids a and b are sent and only a comes back, a is updated and b
                    // is marked failed. return@forEach skips only the current bubble.
                    val messageBody = actionMessageResponse?.messages?.find { messageData.messageId == it.messageId }
                    if (messageBody == null) {
                        handleSendMessageFailure(messageData.messageId)
                        return@forEach
                    }
                    updateMessageState(messageBody.messageId ?: "", messageBody.internalMessageId, messageBody.timestamp, messageBody)
                }
                (result.data as? MultiMessageResponse)?.session?.apply {
                    viewModel?.switchSession(this)
                }
                retryFailedMessages()
            }
            COMMAND_FETCH_FAILED -> {
                (pair.first as? List<TextBubbleData>)?.forEach { messageData ->
                    handleSendMessageFailure(messageData.messageId)
                }
                retryFailedMessages()
                showErrorToast(result.error?.backendErrorResponse, false)
            }
            COMMAND_NEED_REFRESH -> listener?.onRefresh()
            else -> {}
        }
    }

    /**
     * Starting a session hides the feedback layout and shows the restart-chat loading state.
     * Completion resets the header and CSAT flags, then switches the session before running the
     * returned actions.
     */
    private fun parseStartSessionResponse(data: ChatCoreBaseResponse<*>) {
        when (ChatSDKMainActivityVM.commandStatusOf(data.status)) {
            COMMAND_FETCH_IN_PROGRESS -> {
                feedbackLayout.visibility = View.GONE
                setRestartChatLoadingState(true)
            }
            COMMAND_FETCH_COMPLETED -> {
                setRestartChatLoadingState(false)
                isHeaderVisible = false
                csatBannerVisible = false
                (data.data as? StartSessionResponse)?.session?.apply {
                    viewModel?.switchSession(this)
                }
                (data.data as? StartSessionResponse)?.actions?.apply {
                    performActions(this, ActionOrigin.GENERIC_ACTIONABLE)
                }
            }

            COMMAND_FETCH_FAILED -> {
                showErrorToast(data.error?.backendErrorResponse, false)
                activity?.let {
                    // falls back to the SDK's application context when no context is held
                    val context: Context? = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
                    // If neither the held context nor the SDK context is available, the toast text
                    // is an empty string.
                    it.showToast(context?.resources?.getString(R.string.chat_sdk_retry_toast) ?: "")
                }
                // Re-shows the feedback layout hidden during the in-progress step, but only when
                // the CSAT banner was visible.
                if (csatBannerVisible) feedbackLayout.visibility = View.VISIBLE
                setRestartChatLoadingState(false)
            }

            COMMAND_NEED_REFRESH -> {
                listener?.onRefresh()
            }
            else -> {}
        }
    }

    /**
     * A null data payload on SUCCESS skips both the actions and the session update, while each of
     * the two fields is handled on its own.
     */
    private fun handleCoreResponse(response: ChatCoreBaseResponse<GetMessageResponse>) {
        when (response.status) {
            ChatCoreApiStatus.SUCCESS -> {
                response.data?.actions?.let {
                    performActions(it, ActionOrigin.GENERIC_ACTIONABLE)
                }
                response.data?.session?.let { session ->
                    viewModel?.switchSession(session)
                }
            }
            // Loading needs no work here.
            ChatCoreApiStatus.LOADING -> {}
            ChatCoreApiStatus.NO_NETWORK -> {
                // The pagination cleanup runs only while a page request is in flight, so a failed
                // first load does not touch the top loader.
                if (viewModel?.paginationInProgress?.value == true) {
                    // The toast appears only if the top loader was actually showing and the
                    // fragment still has an activity, but the loader is disabled in either case.
                    if (chatWindow.getPaginationLoaderVisibility()) {
                        activity?.let {
                            // Prefer the held context, fall back to the application context
                            val context = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
                            val message = context?.resources?.getString(
                                R.string.chat_sdk_get_message_failed
                            ) ?: ""
                            it.showToast(message)
                        }
                    }
                    chatWindow.disablePaginationLoaderAtTop()
                }
                // This runs for every NO_NETWORK response, so a failed page load can show both the
                // pagination toast and this error toast.
                showErrorToast(response.error?.backendErrorResponse, false)
            }
            ChatCoreApiStatus.REFRESH -> {
                listener?.onRefresh()
            }
            else -> {}
        }
    }

    /**
     * A null config, or any type other than TICKETING, takes the chat branch. For example, a null
     * chatWindowConfig gives a null type, which fails the equality check.
     */
    private fun applyAppConfigs(appConfigs: AppConfigs?) {
        val inputSnippetType = appConfigs?.chatWindowConfig?.inputSnippetType
        if (inputSnippetType == InputSnippetType.TICKETING.type) {
            ZChatSDKLogger.trackJumboLogs("TICKETING_TYPE_INPUT_SNIPPET", var2 = logTag)
            messageInputSnippet = ticketInputSnippet
            // The snippet live data is cleared in both branches, so state from the previously
            // active snippet is not carried over.
            viewModel?.inputSnippetLiveData?.value = null
            ticketInputSnippet.visibility = View.VISIBLE
            chatInputSnippet.visibility = View.GONE
            // Attachment options enabled in the SDK settings
            val allowedIcons: MutableList<AttachmentIconData> = mutableListOf()
            val cameraAllowedMedia = ChatSdkSettings.cameraConfig.allowedMediaTypes
            // Camera and library depend only on having a non-empty allowed media list, not on an
            // isEnabled flag.
            if (!cameraAllowedMedia.isNullOrEmpty()) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.CAMERA,
                    mediaConfig = cameraAllowedMedia
                )
                allowedIcons.add(iconData)
            }
            val libraryAllowedMedia = ChatSdkSettings.libraryConfig.allowedMediaTypes
            if (!libraryAllowedMedia.isNullOrEmpty()) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.LIBRARY,
                    mediaConfig = libraryAllowedMedia
                )
                allowedIcons.add(iconData)
            }
            // The comparison with true makes a null isEnabled count as disabled.
            if (ChatSdkSettings.audioConfig.isEnabled == true) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.AUDIO,
                    mediaConfig = null
                )
                allowedIcons.add(iconData)
            }
            if (ChatSdkSettings.locationConfig.isEnabled == true) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.LOCATION,
                    mediaConfig = null
                )
                allowedIcons.add(iconData)
            }
            if (ChatSdkSettings.contactConfig.isEnabled == true) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.CONTACT,
                    mediaConfig = null
                )
                allowedIcons.add(iconData)
            }
            if (ChatSdkSettings.pdfConfig.isEnabled == true) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.PDF,
                    mediaConfig = null
                )
                allowedIcons.add(iconData)
            }
            val docAllowedMedia = ChatSdkSettings.docConfig.allowedMediaTypes
            // Doc is the only option that needs both an enabled flag and a non-empty media list.
            if (ChatSdkSettings.docConfig.isEnabled == true && !docAllowedMedia.isNullOrEmpty()) {
                val iconData = AttachmentConfigHelper.buildAttachmentIconData(
                    attachmentIcon = AttachmentIcon.DOC,
                    mediaConfig = docAllowedMedia
                )
                allowedIcons.add(iconData)
            }
            ticketInputSnippet.setAllowedAttachmentIcons(allowedIcons)
            ticketInputSnippet.toggleInputVisibility(false)
        } else {
            ZChatSDKLogger.trackJumboLogs("CHAT_TYPE_INPUT_SNIPPET", var2 = logTag)
            messageInputSnippet = chatInputSnippet
            viewModel?.inputSnippetLiveData?.value = null
            chatInputSnippet.visibility = View.VISIBLE
            ticketInputSnippet.visibility = View.GONE
        }
        // The text and the image are switched independently, so both, one or neither can show. A
        // null config hides both.
        setBottomTextVisible(appConfigs?.chatWindowConfig?.watermarkBottomView?.label != null)
        setBottomImageVisible(appConfigs?.chatWindowConfig?.watermarkBottomView?.imageData != null)
    }

    /**
     * A true flag runs the full first-start setup. A false flag only calls setChatVisible(true),
     * and only while isChatLoaded is not true; a null value also counts as not loaded.
     */
    private fun handleInitialStartup(initialStartup: Boolean) {
        if (initialStartup) {
            viewModel?.loadChatData("initialStartup", viewLifecycleOwner)
            // The interaction handler is attached only when both it and the input snippet are
            // non-null.
            inputInteraction?.let { messageInputSnippet?.setBaseMessageInputInteraction(it) }
            refreshInputOptions()
            messageInputSnippet?.setBackendConfigData(
                ChatSdkSettings.typingFeatureEnabled,
                ChatSdkSettings.typingSubscriptionThrottle,
                ChatSdkSettings.typingPublishingThrottle
            )
            ChatUiMappers.createMessageInputSnippetUiConfig(ChatSdkSettings.messageInputSnippetConfig).let { config ->
                messageInputSnippet?.setMessageInputBoxConfigs(config)
                // Bottom text is applied only when it exists and is non-empty, so an empty label
                // leaves the snippet's bottom text as it was.
                config.bottomText?.text?.takeIf { text -> text.isNotEmpty() }?.let {
                    messageInputSnippet?.setBottomText(config.bottomText)
                }
            }
            messageInputSnippet?.setColorConfig(
                ChatUiMappers.createMessageInputSnippetColors(
                    ChatSdkSettings.colorConfig?.windowComponents?.messageInputBox
                )
            )
            // The placeholder colour is applied only while a context is attached and ChatUiKit
            // resolves a colour; otherwise the view keeps its current background.
            context?.let {
                val colorInt =
                    ChatUiKit.getColor(it, ChatSdkSettings.chatWindowConfig?.chatBgImage?.placeHolderColor)
                colorInt?.let { color ->
                    view?.setBackgroundColor(color)
                }
            }
            // The image loads within the fragment's lifecycleScope, and a null or empty URL skips
            // loading entirely.
            ChatSdkSettings.chatWindowConfig?.chatBgImage?.url?.takeIf { url -> url.isNotEmpty() }?.let {
                chatWindow.setBackgroundImage(lifecycleScope, it)
            }
            // While a form is active the typing container is hidden, so free text and the form do
            // not show at the same time.
            if (formActive) {
                messageInputSnippet?.hideTypingContainer()
            }
            messageInputSnippet?.setInputHintText(ChatSdkSettings.inputBoxHint)
            val sessionPubSubData = viewModel?.sessionLiveData?.value
            // The send button stays enabled unless disableSendButton is exactly true. Missing
            // session data or a null flag both leave it enabled.
            messageInputSnippet?.enableRightButton(
                sessionPubSubData?.chatWindowState?.disableSendButton != true, true
            )
            messageInputSnippet?.setSwitchParticipantsVisibility(false)
            context?.let {
                val watermarkBottomViewData = ChatSdkSettings.watermarkBottomViewData
                val colorInt = it.getColorFromData(watermarkBottomViewData?.bgColorData)
                colorInt?.let { color ->
                    bannerContainer?.setBackgroundColor(color)
                }
            }
            // The watermark label is built with text size 12, and the image that follows is shown
            // only when its data allows.
            bottomTextView?.setTextData(ZTextData.create(12, ChatSdkSettings.watermarkBottomViewData?.label))
            roundedImageView?.setImageDataWithVisibility(ZImageData.create(ChatSdkSettings.watermarkBottomViewData?.imageData))
            ChatSdk.sdkInitInterface?.setSDKOpenedSuccess(ChatCoreApiServiceEndPoints.getPrefix())
            // The window is scrolled to the bottom before it is made visible, so it opens on the
            // latest messages.
            chatWindow.scrollToBottom()
            refreshZiaFailureState()
            chatWindow.setVisibility(View.VISIBLE)
            setCsatBannerVisible(csatBannerVisible)
            setRestartChatBannerVisible(isHeaderVisible)
            setInputBoxVisibility(isLoading)
            setProgressBarVisibility(View.GONE)
            setErrorStateBannerProgressVisibility(isErrorStateBannerProgressVisible)
            setErrorStateBannerVisibility(customReplyBoxEnabled)
            setActionableBannerVisible(actionableBannerVisible, true)
            setTopInfoBannerVisible(botTypingEnabled)
            setClosingBannerVisible(closingBannerVisible)
            setQuickPillsVisible(formActive)
            setExpandableBannerVisible(expandableBannerVisible)
            setChatFormVisibility(inputSheetVisible)
            setCustomBottomBannerVisible(customBottomBannerVisible)
            setBottomTextVisible(bottomTextVisible)
            setBottomImageVisible(bottomImageVisible)
            // Header visibility depends only on isHeaderSet: VISIBLE when it is set, GONE
            // otherwise.
            chatHeaderSnippet?.setVisibility(if (isHeaderSet) View.VISIBLE else View.GONE)
            updateStatusBarStyle()
            setCallVisibilityBannerVisible(callVisibilityBannerVisible)
            // The retry state is cleared with both arguments false before retryFailedMessages
            // runs.
            setRetryState(false, false)
            retryFailedMessages()
            // The FCM token is synced only in the omni ticketing flow. The cached token and the
            // notifications flag may each be null and are passed through as they are.
            if (ChatCoreApiServiceEndPoints.isOmniTicketingFlow()) {
                val fcmTokenCacheData = ChatCoreResourceUtils.getFCMTokenCacheData()
                ChatFCMTokenManager.syncFCMTokenWithServer(
                    ChatSdkNotificationsData(
                        fcmTokenCacheData?.token,
                        fcmTokenCacheData?.notificationsEnabled
                    )
                )
            }
            // The host's draft stands in the input box, and its message is sent once, after the
            // configured delay, as a tap on send sends it. Blank values do nothing.
            arguments?.let { args ->
                args.getString("ARG_INPUT_MESSAGE_TEXT")?.takeIf { it.isNotBlank() }?.let { messageInputSnippet?.setInputText(it) }
                args.getString("ARG_SEND_MESSAGE_TEXT")?.takeIf { it.isNotBlank() }?.let { text ->
                    lifecycleScope.launch {
                        delay(ChatSdkSettings.initialSendMessageDelay)
                        inputInteraction?.messageSnippetRightIconClicked(text, null, ChatInputSnippet.RightIconTypes.SEND_ICON)
                    }
                }
                args.remove("ARG_INPUT_MESSAGE_TEXT")
                args.remove("ARG_SEND_MESSAGE_TEXT")
            }
        } else if (viewModel?.isChatLoaded?.value != true) {
            setChatVisible(true)
        }
    }

    /**
     * Applies a full list update. resp.first goes to updateList unchanged, and resp.second is
     * filtered first.
     */
    private fun updateChatList(resp: Pair<Int, ArrayList<UniversalRvData>>) {
        val bubbles = ArrayList<UniversalRvData>()
        resp.second.forEach {
            if (it is SnippetMessageData || it is DataMessageBubbleContent) return@forEach
            bubbles.add(it)
        }
        // True when the chat has not finished loading, or when the first value of listLoadState is
        // false. For example, with isChatLoaded true and listLoadState (false, …) the button
        // shows. A null load state or a null view model gives false.
        val showScrollUpButton =
            viewModel?.let {
                it.isChatLoaded.value != true || it.paginationInProgress.value != true
            } ?: false
        chatWindow.updateList(resp.first, bubbles, showScrollUpButton)
        viewModel?.let {
            // The typing bubble is added after the list update, and only when showTypingBubble is
            // set.
            val typingBubble = if (it.isBotTypingEnabled) ChatUiMappers.createTypingBubbleData() else null
            typingBubble?.let { bubble -> chatWindow.addTypingBubble(bubble) }
        }
    }

    /**
     * Appends a batch at the end. A BaseBubbleData is kept only if ChatWindow has no message with
     * its messageId, so duplicates are dropped. For example, incoming ids 5 and 6 with 5 already
     * shown add only 6. Other items are kept unless they are one of the two excluded types.
     */
    private fun addNewChatBubbles(resp: Pair<Boolean, ArrayList<UniversalRvData>>) {
        val bubbles = ArrayList<UniversalRvData>()
        resp.second.forEach {
            if (it is BaseBubbleData) {
                if (chatWindow.getMessageDataWithID(it.messageId) == null) {
                    bubbles.add(it)
                }
            } else if (it is SnippetMessageData || it is DataMessageBubbleContent) {
                return@forEach
            } else {
                bubbles.add(it)
            }
        }
        // resp.first is passed to addChatBubblesToEnd unchanged.
        chatWindow.addChatBubblesToEnd(bubbles, resp.first)

    }

    /**
     * resp.first identifies the media item that the returned URL is written back to.
     */
    private fun handleMediaUrlResponse(resp: Pair<String, ChatCoreBaseResponse<MediaUrlResponse>>) {
        when (resp.second.status) {
            // LOADING is ignored, so nothing changes until a final status arrives.
            ChatCoreApiStatus.LOADING -> Unit
            ChatCoreApiStatus.SUCCESS -> {
                // The URL and the session are each applied only when present, so a SUCCESS
                // carrying only a session still updates the view model.
                resp.second.data?.url?.let { url -> chatWindow.updateMediaUrl(resp.first, url) }
                resp.second.data?.session?.let { session -> viewModel?.switchSession(session) }
            }
            // The backend error body, possibly null, is shown with the second argument false.
            ChatCoreApiStatus.ERROR -> showErrorToast(resp.second.error?.backendErrorResponse, false)
            // The one remaining status is left to the host
            else -> listener?.onRefresh()
        }
    }

    private fun handleVideoProcessed(processedData: Pair<String, MediaMetaData?>) {
        // The metadata may be null and is passed to ChatWindow as it is.
        chatWindow.updateVideoProcessed(processedData.first, processedData.second ?: MediaMetaData())
    }

    private fun handleConnectivityChange(showBanner: Boolean) {
        // The fragment passes itself as the host for the connectivity banner.
        updateConnectivityBanner(showBanner, this)
    }

    private fun handleErrorStateBanner(data: ErrorStateBannerData?) {
        // The data is set before the visibility changes. Null data hides the banner, and any
        // non-null data shows it.
        errorStateBanner.setData(data)
        setErrorStateBannerVisibility(data != null)
    }

    /**
     * This is routed the same way as onDeferredGenericActionsReceived, with the GENERIC_ACTIONABLE
     * origin.
     */
    fun onGenericActionsReceived(actions: List<ChatBaseAction>) {
        performActions(actions, ActionOrigin.GENERIC_ACTIONABLE)
    }

    fun onCountUpdated(count: Int) {
        updateRightButtonState(count)
    }

    fun onNoContentCodeReceived(code: Int) {
        // A null isChatLoaded counts as not loaded, so the no-content view still replaces the
        // progress bar. Once the value is true, the code is ignored.
        if (viewModel?.isChatLoaded?.value != true) {
            setProgressBarVisibility(View.GONE)
            ChatNoContentViewHost.ChatErrorStateHelper.handleResponseError(this, code)
        }
    }

    /**
     * The pair holds (mediaKey, localPath) and (isDocument, internalMessageId). A non-null
     * localPath means success. A null path always shows the retry toast and marks the bubble
     * failed only if a key exists.
     */
    fun onMediaDownloadResult(result: Pair<Pair<String?, String?>, Pair<Boolean, String?>>) {
        val mediaKey = result.first.first
        val localPath = result.first.second
        val isDocument = result.second.first
        val internalMessageId = result.second.second
        if (localPath != null) {
            if (mediaKey != null) {
                chatWindow.mediaDownloadSucceed(mediaKey, isDocument, internalMessageId)
            }
        } else {
            showToast(ChatUiKit.getString(R.string.chat_sdk_retry_toast))
            if (mediaKey != null) {
                chatWindow.mediaDownloadFailed(mediaKey, internalMessageId)
            }
        }
    }

    /**
     * For each uploaded file this finds the owning message bubble and starts a download of the
     * uploaded url, chosen by the bubble's type. A file is skipped unless its message id, url and
     * key are all non-null, and also when no bubble has that id.
     */
    fun onUploadCompleted(response: CompleteUploadResponse?) {
        val files = response?.files
        // A null response or an empty file list does nothing.
        if (!files.isNullOrEmpty() && response != null) {
            response.files?.forEach { file ->
                // Files without their own internal message id belong to the response's message
                val internalMessageId = if (!file.internalMessageId.isNullOrEmpty()) {
                    // For example, a file with internalMessageId "" falls back to the response's
                    // internalMessageId.
                    file.internalMessageId
                } else {
                    response.internalMessageId
                }
                val url = file.url
                val key = file.key
                if (internalMessageId != null && url != null && key != null) {
                    val messageData = chatWindow.getMessageDataWithInternalMessageId(internalMessageId)
                    if (messageData != null) {
                        (messageData.second as? AudioBubbleData)?.let { audioData ->
                            val audioCopy = audioData.copy()
                            // The key and url are set on a copy, so the audio bubble held by
                            // chatWindow is left unchanged, and the download is requested as a
                            // non-document.
                            audioCopy.key = key
                            audioCopy.path = url
                            viewModel?.downloadMedia(url, audioCopy.key, audioCopy.internalMessageId, false)
                        }
                        (messageData.second as? DocBubbleData)?.let { docData ->
                            val docCopy = docData.copy()
                            docCopy.key = key
                            docCopy.path = url
                            // Document bubbles are downloaded with isDocument set to true.
                            viewModel?.downloadMedia(url, docCopy.key, docCopy.internalMessageId, true)
                        }
                        (messageData.second as? AttachmentBubbleData)?.let { attachmentData ->
                            attachmentData.mediaList?.firstOrNull { it.key == key }?.let { media ->
                                media.index = attachmentData.internalMessageId.toString()
                                val mediaCopy = media.copy()
                                // Only document-like attachments are downloaded here
                                if (mediaCopy.mediaType == MediaType.PDF ||
                                    mediaCopy.mediaType == MediaType.CSV ||
                                    mediaCopy.mediaType == MediaType.SPREADSHEET ||
                                    mediaCopy.mediaType == MediaType.WORD_DOCUMENT ||
                                    mediaCopy.mediaType == MediaType.PRESENTATION ||
                                    mediaCopy.mediaType == MediaType.TEXT ||
                                    mediaCopy.mediaType == MediaType.DOCUMENT
                                ) {
                                    // This uses the attachment bubble's own internal message id,
                                    // not the one derived from the file.
                                    viewModel?.downloadMedia(url, mediaCopy.key, attachmentData.internalMessageId, true)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun onQuickPillsHideRequested() {
        setQuickPillsVisible(false)
    }

    fun onMqttDisconnected() {
        // The view model re-syncs messages, tagged with this reason and bound to the view
        // lifecycle. viewLifecycleOwner throws if this fragment has no view yet.
        viewModel?.syncMessages("mqttDisconnected", viewLifecycleOwner)
    }

    // The MQTT client lost its broker: what arrives meanwhile is fetched and polled.
    override fun onConnectionLost() {
        if (view != null) onMqttDisconnected()
    }

    /**
     * The submitting state is cleared on both SUCCESS and FAILURE. The session channel is updated
     * only when the success data carries sessionInfo. Any status other than the three handled ones
     * asks the listener to restart the chat.
     */
    fun onCsatSubmitResponse(response: ChatCoreBaseResponse<SubmitCSATResponse>) {
        when (response.status) {
            ChatCoreApiStatus.LOADING -> setFeedbackSubmitting(true)
            ChatCoreApiStatus.SUCCESS -> {
                setFeedbackSubmitting(false)
                response.data?.sessionInfo?.let { sessionInfo ->
                    viewModel?.switchSession(sessionInfo)
                }
            }
            ChatCoreApiStatus.FAILURE -> {
                setFeedbackSubmitting(false)
                // The second argument is true here, while the send-failure path passes false.
                showErrorToast(response.error?.backendErrorResponse, true)
            }
            else -> restartChat()
        }
    }

    fun onMediaPreviewsChanged(previews: List<*>?) {
        // This uses equality with the ticket snippet, so previews sent while the chat input is
        // active are dropped.
        if (messageInputSnippet == ticketInputSnippet) {
            @Suppress("UNCHECKED_CAST")
            ticketInputSnippet.setMediaPreviews(previews as? List<LocalMediaItemData>)
        }
    }

    /**
     * result.first identifies the queued message and result.second is the API response. Custom
     * data from a successful response is handed on with the queued message id before the loader is
     * hidden.
     */
    fun onSendActionResponse(result: Pair<SendMessageQueueData?, ChatCoreBaseResponse<ApiCallActionResponse>?>) {
        when (result.second?.status) {
            ChatCoreApiStatus.LOADING -> setLoaderVisible(true)
            ChatCoreApiStatus.SUCCESS -> {
                result.second?.data?.customData?.let { customData ->
                    parseCustomDataResponse(result.first?.messageId, customData)
                }
                setLoaderVisible(false)
            }
            ChatCoreApiStatus.FAILURE -> {
                // The message is marked failed only when a message id exists. The failed state,
                // loader and error handling run regardless.
                result.first?.messageId?.let { handleSendMessageFailure(it) }
                refreshZiaFailureState()
                setLoaderVisible(false)
                showErrorToast(result.second?.error?.backendErrorResponse, false)
            }
            // A missing response or status leaves the screen unchanged, unlike unknown statuses,
            // which restart the chat.
            null -> Unit
            else -> restartChat()
        }
    }

    fun onDeferredGenericActionsReceived(actions: List<ActionItemData>) {
        performActions(actions, ActionOrigin.GENERIC_ACTIONABLE)
    }

    fun onInputBlockedChanged(isBlocked: Boolean) {
        // Only direct children of chatWindow are passed to setViewEnabled. For example, isBlocked
        // = true disables every direct child.
        val isEnabled = !isBlocked
        val container: ViewGroup = chatWindow
        val childCount = container.childCount
        for (index in 0 until childCount) {
            setButtonsEnabledRecursively(container.getChildAt(index), isEnabled)
        }
    }

    fun onClosedBannerActionClicked(action: ChatBaseAction) {
        // This shares the event name and NO_PROGRESS origin with onClosedBannerButtonClicked, so
        // the two taps look the same in logs.
        ZChatSDKLogger.trackJumboLogs("CLOSED_BANNER_CLICK_ACTION", getMetaDataForChatAction(action))
        performActions(listOf(action), ActionOrigin.NO_PROGRESS)
    }

    fun onClosedBannerButtonClicked(action: ChatBaseAction) {
        ZChatSDKLogger.trackJumboLogs("CLOSED_BANNER_CLICK_ACTION", getMetaDataForChatAction(action))
        performActions(listOf(action), ActionOrigin.NO_PROGRESS)
    }

    fun onLeftIconPopupDismissed(data: BaseBubbleData) {
        // This only logs; the dismissed bubble's state is not changed.
        ZChatSDKLogger.trackJumboLogs("LEFT_ICON_POPUP_DISMISSED", messageId = data.messageId)
    }

    fun onRetryFailedMessageClicked(dialog: Dialog, data: BaseBubbleData) {
        // The dialog is dismissed before the retry starts, and only if it is still showing.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        resendFailedMessage(data)
    }

    fun onDeleteFailedMessageClicked(data: BaseBubbleData, dialog: Dialog) {
        ZChatSDKLogger.trackJumboLogs("CLICKED_DELETE_FAILED_MESSAGES", messageId = data.messageId)
        val messageId = data.messageId
        // After the view model deletes the message, the failed-message state is cleared by passing
        // null, and then the dialog is closed.
        viewModel?.deleteMessage(messageId, true)
        updateRightButtonState(null)
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun getActionSourceLabel(action: ChatBaseAction): CharSequence {
        // A null actionSource becomes an empty label.
        return action.actionSource ?: ""
    }

    /**
     * Turns off fitsSystemWindows for `paddedLayout` and sends its insets to `applyWindowInsets`;
     * if `paddedLayout` is still null, the list passed holds a null entry.
     */
    fun setupWindowInsets() {
        setFitSystemWindowsForViews(arrayListOf(paddedLayout), false)
        handleInsets(paddedLayout, paddedLayout, paddedLayout) {
            WindowInsetsHandlerCompat.applyWindowInsets(this, it)
        }
    }

    fun handleSendMessageFailure(internalMessageId: String) {
        // The message is looked up by its internal ID; an unknown ID gives null, which leads to
        // the else branch.
        val messageData = chatWindow.getMessageDataWithID(internalMessageId)?.second
        if (messageData?.deliveryStatus == DeliveryStatus.SENDING) {
            chatWindow.markFailedDelivery(internalMessageId,
                ChatColorProvider.getStatusIconColor(DeliveryStatus.FAILED),
                ChatSdkSettings.messageInfoConfig?.shouldHideLeftIcon == true
            )
            ZChatSDKLogger.trackJumboLogs( "SEND_MESSAGE_API_FAILED",
                internalMessageId = messageData?.internalMessageId,
                isNetworkConnected = ChatSDKUtils.isNetworkConnected().toString(),
                issueStatusType = issueStatusType?.toString()
            )
        } else {
            ZChatSDKLogger.trackJumboLogs( "SEND_MESSAGE_API_FAILED_AFTER_MQTT_SUCCESS",
                internalMessageId = messageData?.internalMessageId,
                isNetworkConnected = ChatSDKUtils.isNetworkConnected().toString(),
                issueStatusType = issueStatusType?.toString()
            )
        }
    }

    /**
     * Feeds a custom payload of any shape into the chat. It first logs the previous node, then
     * updates the session, runs the actions and adds the messages, and last re-keys the
     * originating message. Any early exit is logged under its own event name.
     */
    fun parseCustomDataResponse(internalMessageId: String?, bubbleData: Any?) {
        bubbleData?.let {
            val dynamicNodeTapResponse: DynamicNodeTapResponse? = try {
                // The anonymous `TypeToken` subclass keeps the full generic type for Gson to
                // deserialize into.
                val typeToken: Type = object : TypeToken<DynamicNodeTapResponse>() {}.getType()
                val gson = ChatResponseParserUtils.GSON
                // The payload is round-tripped through a Gson tree. `asJsonObject` throws when the
                // payload does not serialize to a JSON object, for example a plain string, and the
                // catch below turns that into null.
                gson.fromJson(
                    gson.toJsonTree(bubbleData).asJsonObject,
                    typeToken
                )

            } catch (e: Exception) {
                ZChatSDKLogger.logAndPrintException(e)
                null
            }
            dynamicNodeTapResponse?.let { dynamicTapResponse ->
                val messageIds = mutableListOf<String>()
                dynamicTapResponse.messages?.forEach { bodyRequest ->
                    bodyRequest.internalMessageId?.let { messageId ->

                        messageIds.add(messageId)
                    }
                }
                ZChatSDKLogger.trackJumboLogsWithTableName("one_support_events",
                    ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                        setEventName("CUSTOM_DATA_PARSED")
                        // The same ID list is looked up for each field; the pair holds the
                        // previous internal message ID (first) and node content with page and
                        // journey IDs (second).
                        setPreviousPageId(viewModel?.getNodeContentPair(messageIds)?.second?.pageId)
                        setPreviousJourneyVariableId(viewModel?.getNodeContentPair(messageIds)?.second?.journeyVariableId)
                        setPreviousInternalMessageId(viewModel?.getNodeContentPair(messageIds)?.first)
                    }
                )
                // A returned session replaces the view model's current session before actions run
                // and messages are added.
                dynamicTapResponse.session?.let {
                    viewModel?.switchSession(it)
                }
                dynamicTapResponse.actions?.let { actions ->
                    performActions(actions, ActionOrigin.GENERIC_ACTIONABLE)
                }
                // Every returned message goes through `addOrUpdateMessageWithDelay`, in list
                // order.
                dynamicTapResponse.messages?.forEach { bodyRequest ->
                    addOrUpdateMessageWithDelay(bodyRequest)
                }
                // Runs only when the caller passed an ID. The local message then takes the
                // server's internal ID and timestamp from the response.
                internalMessageId?.let { messageId ->
                    updateMessageState(
                        messageId = messageId,
                        internalId = dynamicTapResponse.internalMessageId,
                        timestamp = dynamicTapResponse.timestamp,
                        null
                    )
                }
            } ?: kotlin.run {
                ZChatSDKLogger.trackJumboLogsWithTableName("one_support_events",
                    ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                        setEventName("UNABLE_TO_PARSE_CUSTOM_DATA")
                    }
                )
                // Stops after logging, so nothing is added when parsing fails.
                return
            }
        } ?: kotlin.run {
            ZChatSDKLogger.trackJumboLogsWithTableName("one_support_events",
                ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                    setEventName("CUSTOM_DATA_NOT_FOUND")
                }
            )
            return
        }
    }

    /**
     * The failure flag is true only for a bot issue whose last received question has a failed
     * message. Any other status, or no recorded question ID, always sets it to false.
     */
    fun refreshZiaFailureState() {
        var ziaMsgFailed = false
        if(issueStatusType == CreateIssueStatusType.bot) {
            ziaMsgFailed = chatWindow.getLastZiaMessageReceivedQuestionId()?.let { questionId ->
                chatWindow.isFailedMessagePresentOfZia(questionId)
            } ?: false
        }
        if(ziaMsgFailed)
            viewModel?.setZiaFailureState(true)
        else viewModel?.setZiaFailureState(false)
    }

    /**
     * Does nothing unless multi-message retry is switched on. With failed messages present it asks
     * the view model to retry, otherwise it restarts the chat. In both cases the right button is
     * updated with the failed count, which is zero after a restart.
     */
    fun retryFailedMessages() {
        if(ChatSdkSettings.messageConfig?.isMultiMessageRetryAllowed != true) {
            return
        }
        chatWindow.getFailedMessages().let {
            if(it.isNotEmpty())
                viewModel?.requestRetry(true, null)
            else restartChat()
            updateRightButtonState(it.size)
        }
    }

    fun sendMessage(
        messageToSend: String?,
        quotedMessage: ReplyData?,
        messageType: Int?,
        mediaMeta: HashMap<String, Any?>?,
        speechId: String?
    ) {
        // A fresh id is made on every call, but only the final text path at the end of this method
        // uses it.
        val tempId = ChatMediaUtils.generateUniqueId()
        // The cast is unchecked. A value that is not a List becomes null and is treated as having
        // no media.
        val mediaSelection = viewModel?.selectedMediaLiveData?.value as? List<LocalMediaItemData>

        // When the bot is disabled or the flow is omni ticketing, the view model gets the text and
        // all media in one call. This skips the per-attachment split and the failed-message retry
        // below.
        if (isBotDisabled || ChatCoreApiServiceEndPoints.isOmniTicketingFlow()) {
            viewModel?.sendWithMedia(mediaSelection, messageToSend, quotedMessage, speechId, messageType)
            return
        } else if (ChatSdkSettings.chatWindowConfig?.allowEmailMessage == true) {
            viewModel?.sendWithMedia(mediaSelection, messageToSend, quotedMessage, speechId, messageType)
            return
        } else if ((mediaSelection?.size ?: 0) > 0){
            val delegate = sendMessageDelegate.value
            val shared = SendMessageCommonData(messageToSend.orEmpty(),quotedMessage,messageType, speechId)
            mediaSelection?.forEachIndexed { index, item ->
                when (item.mediaType) {
                    LocalMediaType.IMAGE, LocalMediaType.VIDEO -> {
                        // Only the last attachment carries the typed message
                        val msgToSend = if (index == mediaSelection.lastIndex) {
                            shared.message
                        } else {
                            ""
                        }
                        delegate.listener?.sendMedia(SendMediaData(
                            listOf(item),
                            SendMessageCommonData.copyWithMessage(shared, msgToSend)
                        ))
                    }
                    else -> {
                        // Other attachment types are first copied into the cache, and PDFs use
                        // their own copy routine. If the copy returns null, the field updates
                        // below are skipped and the document path falls back to "".
                        val cacheData = if (item.mediaType == LocalMediaType.PDF) {
                            ChatMediaUtils.copyPdfToCache(item.uri)
                        } else {
                            ChatMediaUtils.copyFileToCache(item.uri)
                        }
                        cacheData?.mediaType = item.mediaType
                        cacheData?.mediaKey = item.fileId
                        cacheData?.display_name = item.fileName?.text
                        // Each document goes through the delegate's listener. If there is no
                        // listener, that item is not sent.
                        delegate.listener?.let { listener ->
                            listener.sendDocument(
                            SendDocumentData(
                        DocumentSelectData(cacheData?.output_image_path ?: cacheData?.image_path ?: "",
                                            cacheData, item.fileName, item.fileIcon),
                                        SendMessageCommonData.copyWithMessage(shared, if (index == mediaSelection.lastIndex) {
                                            shared.message
                                        } else {
                                            ""
                                        })
                                    )
                            ) }
                    }
                }
            }
            // The selection is cleared only after every attachment has been dispatched, and the
            // method returns without sending a separate text message.
            delegate.listener?.clearSelection()
            return
        }

        // The text path reads failed messages from the chat window. If there are any and
        // multi-message retry is enabled in the config, the new message travels with them in
        // SendMessageData so the view model resends them together. Otherwise only the new message
        // is sent, using tempId.
        val pendingMessages = chatWindow.getFailedMessages()
        val messageConfig = ChatSdkSettings.messageConfig
        if (pendingMessages.isNotEmpty() && messageConfig?.isMultiMessageRetryAllowed == true) {
            viewModel?.retryFailedMessages(
                pendingMessages,
                SendMessageData(quotedMessage, messageType, messageToSend.orEmpty(), tempId, speechId, mediaMeta)
            )
        } else {
            viewModel?.sendTextMessage(
                quotedMessage,messageType,messageToSend, tempId, speechId, mediaMeta as HashMap<String, Any>?
            )
        }
    }

    /**
     * Passing true shows the progress overlay, swaps the question text for a submitting label and
     * blocks rating input. Passing false hides the overlay, restores the rating title from the
     * pub-sub channel's feedback ("" if any step is null), resets the icons and re-enables rating.
     */
    fun setFeedbackSubmitting(isSubmitting: Boolean) {
        if (isSubmitting) {
            feedbackProgressView.visibility = View.VISIBLE
            feedbackSubmitProgressBar.visibility = View.VISIBLE
            questionView.setText(getString(R.string.chat_feedback_submitting))
            feedbackRateView.setRatingEnabled(false)
        } else {
            feedbackProgressView.visibility = View.GONE
            feedbackSubmitProgressBar.visibility = View.GONE
            val feedbackTitle = viewModel?.sessionLiveData?.value?.feedback?.ratingTitle ?: ""
            questionView.setText( feedbackTitle)
            feedbackRateView.resetRatingIcons()
            feedbackRateView.setRatingEnabled(true)
        }
    }

    fun updateBottomPadding(snippetType:String?) {
        // An explicit snippetType wins, and null falls back to the configured input snippet type.
        val inputSnippetType = snippetType ?: ChatSdkSettings.chatWindowConfig?.inputSnippetType
        // Larger padding is used for the ticketing input type, or unless a header or loading state
        // is showing without a custom bottom banner. Example: header visible, no custom banner,
        // non-ticketing gives the inner test true, so shouldUseLargerPadding is false. Once a
        // custom banner is visible, the inner test is false and padding is larger.
        val shouldUseLargerPadding = (inputSnippetType == InputSnippetType.TICKETING.type) || !(
                (isHeaderVisible || isLoading) && (!customBottomBannerVisible)
                )
        // The dimension is chosen only by the custom banner flag, separately from the
        // larger-padding decision.
        val resource = if (customBottomBannerVisible) {
            R.dimen.size_88
        } else {
            R.dimen.sushi_spacing_extra
        }
        chatWindow.setBottomPadding(shouldUseLargerPadding, resource)
    }

    fun setRestartChatBannerVisible(visible: Boolean) {
        // The flag is compared before it is assigned, so the log fires only on a real change.
        if (isHeaderVisible != visible)
            ZChatSDKLogger.trackJumboLogs(if(visible) "RESTART_CHAT_BANNER_VISIBLE" else "RESTART_CHAT_BANNER_GONE")
        isHeaderVisible = visible
        restartChatBanner.visibility =if (visible) View.VISIBLE else View.GONE
        // Padding is recomputed from the requested flag. It is not recomputed after the
        // inputDisabled override below.
        updateBottomPadding(null)
        // A null or false inputDisabled hides the banner even when visible is true.
        // isHeaderVisible still keeps the requested value.
        if(viewModel?.isChatLoaded?.value != true){
            restartChatBanner.visibility = View.GONE
        }
    }

    fun setClosingBannerVisible(visible: Boolean) {
        // The same pattern applies: log on change, store the flag, then hide unless input is
        // disabled. This setter does not touch padding.
        if (closingBannerVisible!=visible)
            ZChatSDKLogger.trackJumboLogs(if(visible) "CLOSING_BANNER_VISIBLE" else "CLOSING_BANNER_GONE")
        closingBannerVisible = visible
        closingBanner.visibility=  if(visible) View.VISIBLE else View.GONE
        if(viewModel?.isChatLoaded?.value != true){
            closingBanner.visibility = View.GONE
        }
    }

    /**
     * formActive serves as this setter's visibility flag, so it records the requested quick-pill
     * state.
     */
    fun setQuickPillsVisible(visible: Boolean) {
        if (formActive != visible)
            // The pills data is serialized into the log only when showing.
            ZChatSDKLogger.trackJumboLogs(if (visible) "QUICK_PILLS_VISIBLE" else "QUICK_PILLS_GONE",
                dataOrNull = if (visible) dataClassToString(quickPills.getPillsDataForJumboLog()) else null)
        formActive = visible
        quickPills.visibility = if (visible) View.VISIBLE else View.GONE
        if(viewModel?.isChatLoaded?.value != true){
            quickPills.visibility = View.GONE
        }
        // The typing container is hidden whenever pills are requested, even if the inputDisabled
        // check has just hidden the pills.
        if (visible) {
            messageInputSnippet?.hideTypingContainer()
        }
    }

    fun setExpandableBannerVisible(visible: Boolean) {
        // The tracking map always has the screen name. Banner tracking metadata is merged in only
        // when showing, and an empty map is used if the banner or its metadata is null.
        val map = hashMapOf<String, Any?>("screen_name" to "chat_screen").apply {
            if (visible) this.putAll(expandableBanner?.trackingMetaData ?:  hashMapOf())
        }
        if (expandableBannerVisible != visible)
            ZChatSDKLogger.trackJumboLogs(if (visible) "EXPANDABLE_BANNER_VISIBLE" else "EXPANDABLE_BANNER_GONE",
                map)
        expandableBannerVisible = visible
        // expandableBanner is nullable, so these visibility calls do nothing when it is absent,
        // while the flag is still updated.
        expandableBanner?.visibility = if (visible) View.VISIBLE else View.GONE
        if(viewModel?.isChatLoaded?.value != true){
            expandableBanner?.visibility = View.GONE
        }
    }

    fun setCallVisibilityBannerVisible(visible: Boolean) {
        // When shown, the call visibility response id is attached to the log, and it may be null.
        if (callVisibilityBannerVisible!=visible)
            ZChatSDKLogger.trackJumboLogs(
                if(visible) "CALL_VISIBILITY_BANNER_SHOWN" else "CALL_VISIBILITY_BANNER_GONE",
                dataOrNull =  if(visible) viewModel?.callVisibilityResponse?.id else null
            )
        callVisibilityBannerVisible = visible
        callVisibilitySnippet?.visibility = if(visible) View.VISIBLE else View.GONE
        if(viewModel?.isChatLoaded?.value != true){
            callVisibilitySnippet?.visibility = View.GONE
        }
    }

    /**
     * When changeState is false, the view visibility changes but the flag is not updated. A later
     * call then compares against the old flag and may log again.
     */
    fun setActionableBannerVisible(visible: Boolean, changeState: Boolean) {
        if (actionableBannerVisible != visible)
            // A tag that is not a String becomes the text "null" in the log map.
            ZChatSDKLogger.trackJumboLogs(if(visible) "ACTIONABLE_BANNER_VISIBLE" else "ACTIONABLE_BANNER_GONE",
                hashMapOf("actionableBannerType" to (bottomActionBanner.tag as? String).toString()))
        if (changeState) {
            actionableBannerVisible = visible
        }
        bottomActionBanner.visibility = if (visible) View.VISIBLE else View.GONE
        if(viewModel?.isChatLoaded?.value != true){
            bottomActionBanner.visibility = View.GONE
        }
    }

    fun setTopInfoBannerVisible(visible: Boolean) {
        // Logs only on a change, so repeated calls with the same value log nothing.
        if (botTypingEnabled != visible) {
            ZChatSDKLogger.trackJumboLogs(
                if (visible) "TOP_INFO_BANNER_VISIBLE" else "TOP_INFO_BANNER_GONE",
                hashMapOf(
                    "banner_id" to topInfoBanner.bannerData?.id.toString(),
                    "message" to topInfoBanner.bannerData?.message?.text.toString(),
                    "backgroundColor" to topInfoBanner.bannerData?.backgroundColor?.type.toString()
                )
            )
        }
        // The flag is stored before the live-chat check, so it keeps the request rather than the
        // shown state. For example, visible=true with live chat null leaves the flag true but the
        // banner GONE.
        botTypingEnabled = visible
        topInfoBanner.visibility = if (botTypingEnabled) View.VISIBLE else View.GONE
        // A false or null live-chat value both hide the banner, whatever was requested.
        if (viewModel?.isChatLoaded?.value != true) {
            topInfoBanner.visibility = View.GONE
        }
    }

    /**
     * Stores any session carried by the error. It shows the server's product message if one
     * exists; only without it does showRetryMessageOn500 decide whether the generic retry text
     * appears.
     */
    fun showErrorToast(response: BaseErrorResponse?, showRetryMessageOn500: Boolean) {
        val errorSession = response?.data?.session
        if (errorSession != null) {
            viewModel?.switchSession(errorSession)
        }
        response?.errorObject?.productMessage?.let {
            showToast(it)
        } ?: run {
            if (showRetryMessageOn500) {
                // Prefers the held context reference and falls back to the application context; if
                // both are null, an empty-string toast is shown.
                val context: Context? = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
                showToast(
                    context?.resources?.getString(
                        R.string.chat_sdk_retry_toast
                    ) ?: ""
                )
            }
        }
    }

    fun addOrUpdateMessageWithDelay(messageBody: MessageBody) {
        // Without a displayDelay the message is applied immediately on the caller's thread. With
        // one, say 1500, it is applied 1500 ms later on Main, and the launch is cancelled if the
        // lifecycle is destroyed first.
        messageBody.displayDelay?.toLong()?.let { delayMillis ->
            lifecycleScope.launch(Dispatchers.Main) {
                delay(delayMillis)
                addOrUpdateMessage(messageBody)
            }
        } ?: addOrUpdateMessage(messageBody)
    }

    /**
     * A message lacking either messageId or internalMessageId is ignored entirely.
     */
    fun addOrUpdateMessage(messageBody: MessageBody) {
        ChatCoreResourceUtils.run {
            val messageId = messageBody.messageId
            val internalMessageId = messageBody.internalMessageId
            if (messageId != null && internalMessageId != null) {
                // Recorded for every complete message before the update-or-add decision.
                viewModel?.repo?.lastInternalMessageId = internalMessageId
                // Checking both the store and the window means a message present in either is
                // updated in place instead of being added twice.
                if (viewModel?.repo?.messageStore?.containsMessage(messageId) == true ||
                    chatWindow.getMessageDataWithID(messageId) != null
                ) {
                    val sectionItem = viewModel?.chatDataMapper?.toMessageSectionItem(messageBody)

                    chatWindow.updateMessageBody(messageId, sectionItem?.chatCollectionData)
                    viewModel?.repo?.updateInternalMessageId(messageId, internalMessageId)

                    // A null isReadByAll counts as unread. The awaiting flag is set only when
                    // deliveryStatus equals the awaiting constant.
                    updateMessageDeliveryStatus(
                        messageBody.messageId,
                        internalMessageId,
                        messageBody.isReadByAll ?: false,
                        messageBody.deliveryStatus == ZIA_MESSAGE_STATUS_AWAITING
                    )
                    updateMessageContent(messageId, messageBody)

                } else {
                    // Before a new message is added, the last bubble that still shows options has
                    // its quick replies hidden by posting GONE to the view model's gesture event.
                    if (ChatUiKit.chatUiInitInterface?.shouldHidePreviousMessages() == true) {
                        val ziaMessage =
                            chatWindow.getLastZiaMessageWithVisibleOptions() as? ZiaBaseChatBubbleDataInterface
                        val internalZiaMessageId = ziaMessage?.internalMessageId

                        if (internalZiaMessageId != null) {
                            viewModel?.handlerQuickReplyGestureEvent?.value =
                                Pair(internalZiaMessageId, ZiaChildVisibility.GONE)
                        }
                    }
                    viewModel?.addNewMessageData(messageBody)
                }
            }
        }
    }

    /**
     * With a body, the bubble is rebuilt from it and its content refreshed. Without one, only the
     * internal id and the timestamp are patched.
     */
    fun updateMessageState(
        messageId: String?,
        internalId: String?,
        timestamp: Long?,
        messageBody: MessageBody?
    ) {

        val messageData = if (messageBody != null) {
            viewModel?.chatDataMapper?.toMessageSectionItem(
                messageBody
            )?.chatCollectionData
        } else null
        if (messageBody != null) {
            chatWindow.updateMessageBody(messageId!!, messageData)
        } else {
            internalId?.let { chatWindow.updateInternalMessageId(messageId!!, it) }
            timestamp?.let {
                // The label text comes from createReadableTimeString and is coloured with the
                // configured outgoing-message time colour.
                val timeLabelConfig = createReadableTimeString(timestamp)
                chatWindow.updateTimeStamp(
                    messageId!!, timestamp,
                    TextData(
                        timeLabelConfig,
                        ChatSdkSettings.colorConfig?.messaging?.outgoingMessage?.timeLabelColor,
                        null, null, null, null, null, null, null, null, null, null, null,
                        1, 2
                    )
                )
            }
        }
        // Read status is always reported as false here. With a null body, the awaiting comparison
        // is false as well.
        internalId?.let {
            viewModel?.repo?.updateInternalMessageId(messageId!!, internalId)
            updateMessageDeliveryStatus(
                messageId!!,
                internalId,
                false,
                messageBody?.deliveryStatus == ZIA_MESSAGE_STATUS_AWAITING
            )
        }
        messageBody?.let {
            updateMessageContent(messageId!!, it)
        }
    }

    /**
     * Runs only when the UI kit allows content updates. Bubbles are compared by text alone:
     * non-text bubbles on both sides compare as null and are left unchanged, while "Hi" versus "Hi
     * there" triggers an update.
     */
    fun updateMessageContent(messageId: String, messageBody: MessageBody) {
        if (ChatUiKit.chatUiInitInterface?.isContentUpdationAllowed() == true) {

            val pair = chatWindow.getMessageDataWithID(messageId)
            pair?.let { currentSection ->
                val currentMessage =
                    pair.second

                val updatedMessage = viewModel
                    ?.chatDataMapper
                    ?.toMessageSectionItem(messageBody)?.chatCollectionData

                val existingText =
                    (currentMessage as? TextBubbleDataInterface)?.text?.text
                val updatedText =
                    (updatedMessage as? TextBubbleDataInterface)?.text?.text

                if (existingText != updatedText) {
                    // The first element of the window's pair is the bubble's position in the list.
                    val position = currentSection.first

                    // Only when the window returns the updated local message is it pushed into
                    // every section of the store, keeping the store and the view in agreement.
                    val localMessage = chatWindow.updateMessageContentInAllMessageList(
                        position, currentMessage, updatedMessage
                    )

                    if (localMessage != null) {
                        viewModel?.let { parent ->
                            parent.repo.messageStore.sections.forEach {
                                it?.updateContentInAllMessageList(messageId, localMessage)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the top banner, this logs on every call, whether or not the state changed.
     */
    fun setCustomBottomBannerVisible(isVisible: Boolean) {
        customBottomBannerVisible = isVisible
        ZChatSDKLogger.trackJumboLogsWithTableName(
            builder = UnifiedChatEventsTableBuilder().apply {
                setEventName(
                    if (customBottomBannerVisible)
                            "CUSTOM_BOTTOM_BANNER_SNIPPET_VISIBLE"
                    else
                            "CUSTOM_BOTTOM_BANNER_SNIPPET_GONE"
                )
            }
        )
        customBottomBanner?.visibility = if (customBottomBannerVisible) View.VISIBLE else View.GONE
        // Padding is recomputed after the requested visibility is applied and before the live-chat
        // check can force the banner to GONE.
        updateBottomPadding(null)
        if (viewModel?.isChatLoaded?.value != true) {
            customBottomBanner?.visibility = View.GONE
        }
    }

    fun updateSwitchParticipantData(
        tagId: Int?,
        header: TextData?,
        name: TextData?
    ) {
        // Replaced on every call, even when the header is blank, so the next outgoing message
        // carries this tag and name.
        viewModel?.sendingMessageClientData =
            SendingMessageClientData(
                tagId,
                name?.text
            )
        // A null or blank header text removes the switch-participant display from the input.
        if (header == null || header.text.isNullOrBlank()) {
            messageInputSnippet?.removeSwitchParticipantData()
        } else {
            messageInputSnippet?.setSwitchParticipantData(header)
        }
    }

    /**
     * A null argument makes the method count the failed messages currently in chatWindow.
     */
    fun updateRightButtonState(failedMessagesCount: Int?) {
        // Falls back to 5 when there is no message config or no limit in it.
        val maxAllowed = ChatConfig.messageConfig?.maxAllowedMessagesCount ?: 5
        val failedCount = failedMessagesCount ?: chatWindow.getFailedMessages().size
        // With the default limit of 5, four failed messages still allow sending, while five
        // disable the button.
        val canSendMore = failedCount < maxAllowed
        // True only when the current pub-sub value is a ChatSessionPubSubChannel whose window
        // state sets disableSendButton; a null or different value leaves sending governed by the
        // failed count alone.
        val disableSendButton = (viewModel?.sessionLiveData?.value as? ChatSessionPubSubChannel)?.chatWindowState?.disableSendButton == true
             messageInputSnippet?.let { 
                 it.enableRightButton(canSendMore && !disableSendButton, true) 
             }
    }

    /**
     * The flag is stored on the view model as well as being shown on screen; a null window state
     * counts as disabled and removes the bubble.
     */
    fun updateBotTypingBubble(window: ChatWindowState?) {
        if (window?.enableBotTyping == true) {
            viewModel?.isBotTypingEnabled = true
            // The bubble is added only when the mapper returns data; the flag is set to true
            // either way.
            ChatUiMappers.createTypingBubbleData()?.let {
                chatWindow.addTypingBubble(it)
            }
        } else {
            viewModel?.isBotTypingEnabled = false
            chatWindow.removeTypingBubble()
        }
    }

    /**
     * A null title passes null text data, and a null button is passed through as null, so the
     * matching view's visibility follows its data.
     */
    fun bindClosingCta(data: ClosingCta) {
        closingText.setTextData(
            data.title?.let {
                ZTextData.create(
                    23,
                    text = it,
                    defaultTextColor = R.color.sushi_grey_900
                )
            }
        )

        closingPrimaryButton.setButtonDataWithVisibility(
            data.primaryButton?.button.apply { this?.let {
                it.type = this.type ?: "outline"
                it.size = this.size ?: "medium"
            } }
        )

        closingSecondaryButton.setButtonDataWithVisibility(
            data.secondaryButton?.button.apply { this?.let {
                it.type = this.type ?: "outline"
                it.size = this.size ?: "medium"
            } }
        )

        // Click listeners are attached only when the matching action is present; the fragment is
        // passed along with the clicked view.
        data.primaryButton?.buttonAction?.let { action ->
            closingPrimaryButton.setOnClickListener { closingButtonView ->
                 onClosedBannerButtonClicked(action)
            }
        }

        data.secondaryButton?.buttonAction?.let { action ->
            closingSecondaryButton.setOnClickListener { closingButtonView ->
                 onClosedBannerActionClicked(action)
            }
        }

        closingSecondaryButton.compoundDrawablePadding = buttonDrawablePadding
        closingPrimaryButton.compoundDrawablePadding = buttonDrawablePadding
    }

    /**
     * Swaps the restart link for its spinner, so exactly one of the two is visible at a time.
     */
    fun setRestartChatLoadingState(isLoading: Boolean) {
        if (isLoading) {
            restartChatLink.visibility = View.GONE
            restartChatProgressBar.visibility = View.VISIBLE
            // Tints the spinner with the kit's accent color each time loading starts.
            restartChatProgressBar.indeterminateDrawable?.colorFilter = getAtopColorFilter(
                ChatUiKit.getAccentColor(context)
            )
        } else {
            restartChatLink.visibility = View.VISIBLE
            restartChatProgressBar.visibility = View.GONE
        }
    }

    fun restartChat() {
            // Restarts through the view model with false and no extra data; nothing happens when
            // the view model is null.
            viewModel?.requestRetry(false, null)
    }

    fun setErrorStateBannerProgressVisibility(isVisible: Boolean) {
        // The flag keeps the requested state even when the gate below hides the view.
        isErrorStateBannerProgressVisible = isVisible
        errorStateBannerProgressBar.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (viewModel?.isChatLoaded?.value != true) {
            errorStateBannerProgressBar.visibility = View.GONE
        }
    }

    /**
     * Same pattern as the banner progress: store the request, apply it, then let the chat-views
     * gate override it.
     */
    fun setErrorStateBannerVisibility(isVisible: Boolean) {
        customReplyBoxEnabled = isVisible
        errorStateBanner.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (viewModel?.isChatLoaded?.value != true) {
            errorStateBanner.visibility = View.GONE
        }
    }

    /**
     * markFailed takes precedence over markRead, and both act only through internalMessageId;
     * otherwise the status advances one step, PENDING to SENT and SENT to DELIVERED.
     */
    fun updateMessageDeliveryStatus(
        messageId: String?,
        internalMessageId: String,
        markRead: Boolean,
        markFailed: Boolean
    ) {
        if (markFailed) {
            val status = DeliveryStatus.FAILED
            val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
            chatWindow.updateDeliveryStatusWithInternalMessageId(internalMessageId, status, statusIconColorData)
        } else if (markRead) {
            val status = DeliveryStatus.READ
            val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
            chatWindow.updateDeliveryStatusWithInternalMessageId(internalMessageId, status, statusIconColorData)
        } else {
            // First try to find by internalMessageId
            val msgDataPairByInternalId = chatWindow.getMessageDataWithInternalMessageId(internalMessageId)
            // A match by internal id settles the update, and messageId is then not consulted.
            if (msgDataPairByInternalId != null) {
                // Update using internalMessageId
                msgDataPairByInternalId.second.deliveryStatus?.let {
                    // Example: a PENDING bubble that receives two plain acknowledgements becomes
                    // SENT and then DELIVERED; a READ or FAILED bubble stays as it is.
                    when (it) {
                        DeliveryStatus.SENDING -> {
                            val status = DeliveryStatus.SENT
                            val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
                            chatWindow.updateDeliveryStatusWithInternalMessageId(internalMessageId, status, statusIconColorData)
                        }
                        DeliveryStatus.SENT -> {
                            val status = DeliveryStatus.DELIVERED
                            val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
                            chatWindow.updateDeliveryStatusWithInternalMessageId(internalMessageId, status, statusIconColorData)
                        }
                        else -> {}
                    }
                }
            } else if (messageId != null) {
                // Fallback: try to find by messageId
                val msgDataPair = chatWindow.getMessageDataWithID(messageId)
                // The fallback updates the bubble by messageId, applying the same one-step
                // advance.
                if (msgDataPair != null) {
                    msgDataPair.second.deliveryStatus?.let {
                        when (it) {
                            DeliveryStatus.SENDING -> {
                                val status = DeliveryStatus.SENT
                                val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
                                chatWindow.updateDeliveryStatus(messageId, status, statusIconColorData)
                            }
                            DeliveryStatus.SENT -> {
                                val status = DeliveryStatus.DELIVERED
                                val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
                                chatWindow.updateDeliveryStatus(messageId, status, statusIconColorData)
                            }
                            else -> {}
                        }
                    }
                } else {
                    // Look the message up by messageId once more
                    val existingMsgData = chatWindow.getMessageDataWithID(messageId)
                    if (existingMsgData != null) {
                        existingMsgData.second.deliveryStatus?.let {
                            when (it) {
                                DeliveryStatus.FAILED -> {
                                    // A failed message is moved to sent
                                    val status = DeliveryStatus.SENT
                                    val statusIconColorData = ChatColorProvider.getStatusIconColor(status)
                                    chatWindow.updateDeliveryStatus(messageId, status, statusIconColorData)
                                }
                                else -> {
                                    // Other states are left unchanged
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The form is shown only when it is requested and the controller reports itself expanded; a
     * null controller keeps it GONE.
     */
    fun setChatFormVisibility(isVisible: Boolean) {
        inputSheetVisible = isVisible
        chatFormLayout.visibility = if (isVisible && chatFormController?.expanded == true) View.VISIBLE else View.GONE
        if (viewModel?.isChatLoaded?.value != true) {
            chatFormLayout.visibility = View.GONE
        }
    }

    /**
     * Accepts any View visibility constant; INVISIBLE is logged as gone, the same as GONE.
     */
    fun setProgressBarVisibility(visibility: Int) {
        // Returning early for an unchanged value keeps repeated calls from logging duplicate
        // loader events.
        if (visibility == progressBar.visibility) return
        progressBar.visibility = visibility
        if (visibility != View.VISIBLE) {
            ZChatSDKLogger.trackJumboLogs("CHAT_WINDOW_LOADER_GONE", tag = logTag)
        } else {
            ZChatSDKLogger.trackJumboLogs("CHAT_WINDOW_LOADER_VISIBLE", tag = logTag)
        }
    }

    fun setInputBoxVisibility(isVisible: Boolean) {
        // Logs only when the request differs from the previous one stored in isLoading.
        if (isLoading != isVisible) {
            ZChatSDKLogger.trackJumboLogs(
                when {
                    isVisible -> "INPUT_BOX_VISIBLE"
                    else -> "INPUT_BOX_GONE"
                }
            )
        }
        // The keyboard is hidden before the box disappears so it does not stay open over a hidden
        // input.
        messageInputSnippet?.apply {
            if (!isVisible) {
                hideKeyboard(this@ChatMainWindowFragment.context)
            }
        }
        isLoading = isVisible
        inputLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
        
        // Runs after inputLayout's visibility has been assigned and before the gate below.
        updateBottomPadding(null)
        
        // A gate that is not true hides the box even when it was requested visible, while
        // isLoading still records the request.
        if (viewModel?.isChatLoaded?.value != true) {
            inputLayout.visibility = View.GONE
        }
        // Input options and the hint text from ChatConfig are refreshed on every call, whether the
        // box is shown or hidden.
        refreshInputOptions()
        messageInputSnippet?.setInputHintText(ChatConfig.inputBoxHint)
    }

    // ------------------------------------------------------------------------
    // Input Options Logic
    // ------------------------------------------------------------------------

    // Refreshes the chat input options from the current issue status,
    // session window state and preview icon configs.
    fun refreshInputOptions() {
        // A null status matches neither named case and falls through to the else branch, which
        // does nothing.
        when (issueStatusType) {
            CreateIssueStatusType.TEXT_ENABLED -> {
                // Every step is null-safe, so a missing view model, an unset live data value or
                // empty reply box content skips configuration silently.
                val box = viewModel?.customReplyBoxData?.value?.customReplyBoxContent
                box?.let { configureChatInputSnippet(it) }
            }
            CreateIssueStatusType.ALL_ENABLED -> {
                val sessionData = viewModel?.sessionLiveData?.value
                // windowState may be null; then every "!= true" check below passes and every "==
                // true" check fails, so only ChatConfig decides what is allowed and nothing is
                // disabled.
                val windowState = sessionData?.chatWindowState

                // Determine if any media buttons are allowed
                val isMediaAllowed =
                    if (windowState?.overridenConfigs != null) {
                        // With overrides present, window-level disable flags are ignored and each
                        // media kind uses a three-way rule. A false override allows the kind even
                        // if ChatConfig has it off, and a null override defers to ChatConfig. For
                        // example, disableAudioMessage = false allows audio while
                        // audioConfig.isEnabled is false. disableDocUpload controls both the pdf
                        // and doc configs. Without overrides, the else branch needs the kind
                        // enabled in ChatConfig and not disabled by the window state.
                        val overrides = windowState.overridenConfigs
                        (
                            overrides?.disableCameraUpload == null &&
                                !ChatConfig.cameraConfig.allowedMediaTypes.isNullOrEmpty()
                            ) ||
                            overrides?.disableCameraUpload == false ||
                            (
                                overrides?.disableLibraryUpload ==
                                    null &&
                                    !ChatConfig.libraryConfig.allowedMediaTypes.isNullOrEmpty()
                                ) ||
                            overrides?.disableLibraryUpload == false ||
                            (
                                overrides?.disableAudioMessage == null &&
                                    ChatConfig.audioConfig.isEnabled == true
                                ) ||
                            overrides?.disableAudioMessage == false ||
                            (
                                overrides?.disableLocationMessage == null &&
                                    ChatConfig.locationConfig.isEnabled == true
                                ) ||
                            overrides?.disableLocationMessage == false ||
                            (
                                overrides?.disableContactMessage == null &&
                                    ChatConfig.contactConfig.isEnabled == true
                                ) ||
                            overrides?.disableContactMessage == false ||
                            (
                                overrides?.disableDocUpload == null &&
                                    ChatConfig.pdfConfig.isEnabled == true
                                ) ||
                            overrides?.disableDocUpload == false ||
                            (
                                overrides?.disableDocUpload == null &&
                                    ChatConfig.docConfig.isEnabled ==
                                    true &&
                                    !ChatConfig.docConfig.allowedMediaTypes.isNullOrEmpty()
                                ) ||
                            overrides?.disableDocUpload == false
                    } else {
                        (
                            !ChatConfig.cameraConfig.allowedMediaTypes.isNullOrEmpty() &&
                                windowState?.disableCameraUpload != true
                            ) ||
                            (
                                ChatConfig.audioConfig.isEnabled ==
                                    true &&
                                    windowState?.disableAudioMessage != true
                                ) ||
                            (
                                ChatConfig.locationConfig.isEnabled ==
                                    true &&
                                    windowState?.disableLocationMessage != true
                                ) ||
                            (
                                ChatConfig.contactConfig.isEnabled ==
                                    true &&
                                    windowState?.disableContactMessage !=
                                    true
                                ) ||
                            (
                                !ChatConfig.libraryConfig.allowedMediaTypes.isNullOrEmpty() &&
                                    windowState?.disableLibraryUpload != true
                                ) ||
                            (
                                ChatConfig.pdfConfig.isEnabled == true &&
                                    windowState?.disableDocUpload !=
                                    true
                                ) ||
                            (
                                ChatConfig.docConfig.isEnabled ==
                                    true &&
                                    !ChatConfig.docConfig.allowedMediaTypes.isNullOrEmpty() &&
                                    windowState?.disableDocUpload != true
                                )
                    }

                // The left media button appears when at least one media kind passed the rule
                // above, and is hidden otherwise.
                chatInputSnippet.setLeftButtonVisibility(isMediaAllowed)

                // Handle Preview Icons (Dynamic Configs)
                val configs = ChatConfig.previewIconConfigs
                // A fresh list is built on every call, so icons from an earlier refresh are
                // replaced rather than appended to.
                val bubbles = ArrayList<AttachmentIconData>()

                // When previewIconConfigs is null, the loop is skipped and an empty list is still
                // passed to the snippet, which clears any preview icons.
                if (configs != null) {
                    for (config in configs) {
                        // Only the camera, gallery, audio and location types produce icons,
                        // matched by exact string. Config order is kept, and a repeated type adds
                        // a repeated icon.
                        when (config.type) {
                            "camera" -> {
                                // A type is hidden if either the override or the window flag is
                                // true, and ChatConfig is not consulted here. This rule differs
                                // from isMediaAllowed. For example, an override of false with a
                                // window flag of true still counts toward the left button but
                                // hides this camera icon.
                                val disabled =
                                    windowState
                                        ?.overridenConfigs
                                        ?.disableCameraUpload ==
                                        true ||
                                        windowState?.disableCameraUpload ==
                                        true
                                if (!disabled) {
                                    bubbles.add(
                                        AttachmentIconData(
                                            AttachmentIcon.CAMERA,
                                            config.icon,
                                            null
                                        )
                                    )
                                }
                            }
                            "gallery" -> {
                                // Gallery follows the same rule as camera, using the library
                                // upload flags.
                                val disabled =
                                    windowState
                                        ?.overridenConfigs
                                        ?.disableLibraryUpload ==
                                        true ||
                                        windowState?.disableLibraryUpload ==
                                        true
                                if (!disabled) {
                                    bubbles.add(
                                        AttachmentIconData(
                                            AttachmentIcon.LIBRARY,
                                            config.icon,
                                            null
                                        )
                                    )
                                }
                            }
                            "audio" -> {
                                // Audio follows the same rule, using the audio message flags.
                                val disabled =
                                    windowState
                                        ?.overridenConfigs
                                        ?.disableAudioMessage ==
                                        true ||
                                        windowState?.disableAudioMessage ==
                                        true
                                if (!disabled) {
                                    bubbles.add(
                                        AttachmentIconData(
                                            AttachmentIcon.AUDIO,
                                            config.icon,
                                            null
                                        )
                                    )
                                }
                            }
                            "location" -> {
                                // Location follows the same rule, using the location message
                                // flags.
                                val disabled =
                                    windowState
                                        ?.overridenConfigs
                                        ?.disableLocationMessage ==
                                        true ||
                                        windowState?.disableLocationMessage ==
                                        true
                                if (!disabled) {
                                    bubbles.add(
                                        AttachmentIconData(
                                            AttachmentIcon.LOCATION,
                                            config.icon,
                                            null
                                        )
                                    )
                                }
                            }
                            else -> {
                                // Any unrecognized type is logged with the type string as payload
                                // and produces no icon, so new server types cannot break the loop.
                                ZChatSDKLogger.trackJumboLogs(
                                    "UNKNOWN_PREVIEW_ATTACHMENT_ICON",
                                    jsonPayload = config.type
                                )
                            }
                        }
                    }
                }
                // The list is assigned to pendingBubbles before use, so the fallback to an empty
                // list on the next line is never taken.
                pendingBubbles = bubbles
                chatInputSnippet.addPreviewIconList(pendingBubbles ?: arrayListOf())
                // Under ALL_ENABLED, a message can always be sent without attaching media.
                chatInputSnippet.setMediaMandatoryToSendMessageConfig(false)
                // This depends only on the window-level audio flag, not on overrides or
                // audioConfig. For example, an override of false with a window flag of true passes
                // false here.
                updateAudioIconState(windowState?.disableAudioMessage != true)
            }
            else -> Unit
        }
    }

    /**
     * Null data counts as a closed box: every enabled check compares with true, so a null chain
     * fails and the input is hidden.
     */
    fun updateCustomReplyBox(data: CustomReplyBoxData?) {
        ZChatSDKLogger.trackJumboLogsWithTableName(
            "one_support_events",
            ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                eventName = "CUSTOM_REPLY_BOX_ACTION"
                componentType = data?.type
                componentId = data?.customReplyBoxContent?.componentId
                customReplyBoxEnabled = data?.customReplyBoxContent?.enabled == true
            }
        )

        // The data is published before any view change, so observers of customReplyBoxData receive
        // it even when the box ends up hidden.
        viewModel?.customReplyBoxData?.value = data

        // Media replies go through the ticket snippet, everything else through the chat snippet
        messageInputSnippet = when (data?.type) {
            CustomReplyBoxType.MEDIA.type -> ticketInputSnippet
            else -> chatInputSnippet
        }

        ticketInputSnippet.toggleInputVisibility(true)
        messageInputSnippet?.setInputHintText(ChatSdkSettings.inputBoxHint)
        // The handler is assigned only when one exists, so otherwise the snippet keeps whatever
        // interaction it already had.
        inputInteraction?.let {
            messageInputSnippet?.setBaseMessageInputInteraction(it)
        }

        // The typing bubble follows enableBotTyping, and missing content passes false.
        updateBotTypingBubble(
            ChatWindowState(
                data?.customReplyBoxContent?.enableBotTyping == true
            )
        )

        val isOpen = data?.customReplyBoxContent?.enabled == true
        // For example, with isLoading false and enabled true, INPUT_BOX_VISIBLE is logged once; a
        // second identical call logs nothing because both values are then true.
        if (isLoading != isOpen) {
            ZChatSDKLogger.trackJumboLogs(
                if (isOpen) "INPUT_BOX_VISIBLE" else "INPUT_BOX_GONE"
            )
        }
        isLoading = isOpen

        if (isOpen) {
            // This is true only when the type matched MEDIA, because messageInputSnippet was set
            // from that same check just above.
            if (messageInputSnippet == ticketInputSnippet) {

                inputLayout.visibility = View.VISIBLE

                ticketInputSnippet.visibility = View.VISIBLE
                chatInputSnippet.visibility = View.GONE
                // Here messageInputSnippet is the ticket snippet, so the media-mandatory flag
                // lands on it; a missing flag passes false.
                messageInputSnippet?.setMediaMandatoryToSendMessageConfig(data?.customReplyBoxContent?.mediaMandatory == true)
                ticketInputSnippet.toggleInputVisibility(true)

                // Each source adds at most one icon, in the fixed order camera, library, audio,
                // PDF, document. Camera and library need a non-empty allowedMediaTypes, audio and
                // PDF need only isEnabled true, and documents need both.
                val attachmentIconList = ArrayList<AttachmentIconData>()
                attachmentIconList.clear()

                // A null or empty allowedMediaTypes adds no camera icon; otherwise that same list
                // is passed on inside MediaIconsConfig.
                data?.customReplyBoxContent?.cameraConfig?.let {
                    it.allowedMediaTypes?.let { fileTypes ->
                        if (fileTypes.isNotEmpty()) {
                            attachmentIconList.add(
                                AttachmentIconData(
                                    AttachmentIcon.CAMERA,
                                    it.icon,
                                    null,
                                    MediaIconsConfig(
                                        allowedMediaTypes = it.allowedMediaTypes
                                    )
                                )
                            )
                        }
                    }
                }
                data?.customReplyBoxContent?.libraryConfig?.let {
                    it.allowedMediaTypes?.let { fileTypes ->
                        if (fileTypes.isNotEmpty()) {
                            attachmentIconList.add(
                                AttachmentIconData(
                                    AttachmentIcon.LIBRARY,
                                    it.icon,
                                    null,
                                    MediaIconsConfig(
                                        allowedMediaTypes = it.allowedMediaTypes
                                    )
                                )
                            )
                        }
                    }
                }
                // Audio and PDF icons carry no MediaIconsConfig, only the icon from their config.
                data?.customReplyBoxContent?.audioConfig?.let {
                    if (it.isEnabled == true) {
                        attachmentIconList.add(
                            AttachmentIconData(
                                AttachmentIcon.AUDIO,
                                it.icon,
                                null
                            )
                        )
                    }
                }
                data?.customReplyBoxContent?.pdfAttachmentConfig?.let {
                    if (it.isEnabled == true) {
                        attachmentIconList.add(
                            AttachmentIconData(
                                AttachmentIcon.PDF,
                                it.icon,
                                null
                            )
                        )
                    }
                }
                data?.customReplyBoxContent?.documentAttachmentConfig?.let { docConfig ->
                    if (docConfig.isEnabled == true && docConfig.allowedMediaTypes?.isNotEmpty() == true) {
                        attachmentIconList.add(
                            AttachmentIconData(
                                AttachmentIcon.DOC,
                                docConfig.icon,
                                null,
                                MediaIconsConfig(
                                    allowedMediaTypes = docConfig.allowedMediaTypes
                                )
                            )
                        )
                    }
                }

                // When no source qualifies, an empty list is passed.
                ticketInputSnippet.setAllowedAttachmentIcons(attachmentIconList)
                ticketInputSnippet.setReplyButtonVisibilityConfig(false)
                ticketInputSnippet.setBottomText(
                    ZTextData.create(
                        12,
                        data?.customReplyBoxContent?.bottomText
                    )
                )

                // The send button stays enabled unless disableSendButton is exactly true, so a
                // null value counts as enabled.
                ticketInputSnippet.enableRightButton(
                    data?.customReplyBoxContent?.disableSendButton != true,
                    true
                )
                // Padding is set for the snippet type now shown.
                updateBottomPadding(InputSnippetType.TICKETING.type)
                ZChatSDKLogger.trackJumboLogsWithTableName(
                    "one_support_events",
                    ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                        eventName = "CUSTOM_REPLY_BOX_VISIBLE"
                        // The two visible branches log different component types, chat for the
                        // ticket snippet and chat_v2 for the chat snippet, so the events tell them
                        // apart.
                        componentType = "chat"
                        componentId = data?.customReplyBoxContent?.componentId
                    }
                )
            } else {
                inputLayout.visibility = View.VISIBLE

                ticketInputSnippet.visibility = View.GONE
                chatInputSnippet.visibility = View.VISIBLE

                // The left button, bottom text, send button and audio state for the chat snippet
                // are all derived from the same content object.
                configureChatInputSnippet(data?.customReplyBoxContent)
                updateBottomPadding(InputSnippetType.CHAT.type)
                ZChatSDKLogger.trackJumboLogsWithTableName(
                    "one_support_events",
                    ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                        eventName = "CUSTOM_REPLY_BOX_VISIBLE"
                        componentType = "chat_v2"
                        componentId = data?.customReplyBoxContent?.componentId
                    }
                )
            }

            // The input layout stays hidden unless the view model marks the input as visible
            if (viewModel == null || viewModel?.isChatLoaded?.value != true) {
                inputLayout.visibility = View.GONE
            }

        } else {
            // A closed box hides the layout and both snippets. No component type is logged, and
            // the component id is null when data is null.
            ZChatSDKLogger.trackJumboLogsWithTableName(
                "one_support_events",
                ZChatSDKLogger.getDefaultOneSupportEventsTableBuilder().apply {
                    eventName = "CUSTOM_REPLY_BOX_GONE"
                    componentId = data?.customReplyBoxContent?.componentId
                }
            )
            inputLayout.visibility = View.GONE
            chatInputSnippet.visibility = View.GONE
            ticketInputSnippet.visibility = View.GONE
        }
    }

    fun configureChatInputSnippet(data: CustomReplyBoxContent?) {
        // Because && binds tighter than ||, the two document checks form a single term. For
        // example, a document config that is enabled but has empty allowedMediaTypes adds nothing,
        // and if no other source qualifies the left button is hidden.
        val isLeftButtonEnabled = data?.cameraConfig?.allowedMediaTypes?.isNotEmpty() == true ||
                data?.libraryConfig?.allowedMediaTypes?.isNotEmpty() == true ||
                data?.audioConfig?.isEnabled == true ||
                data?.pdfAttachmentConfig?.isEnabled == true ||
                data?.documentAttachmentConfig?.isEnabled == true &&
                data?.documentAttachmentConfig?.allowedMediaTypes?.isNotEmpty() == true ||
                data?.locationConfig?.isEnabled == true

        chatInputSnippet.also {
            it.setLeftButtonVisibility(isLeftButtonEnabled)
        }
        // When reached from updateCustomReplyBox, messageInputSnippet is the chat snippet. A
        // direct call acts on whichever snippet was last chosen, or on none if nothing has been
        // chosen yet.
        messageInputSnippet?.setMediaMandatoryToSendMessageConfig(data?.mediaMandatory == true)
        // Preview icons are removed every time the snippet is configured, before the new bottom
        // text and button state are applied.
        chatInputSnippet.removePreviewIcons()
        chatInputSnippet.setBottomText(
            ZTextData.create(
                12, data?.bottomText
            )
        )

        chatInputSnippet.enableRightButton(
            data?.disableSendButton != true,
            true
        )

        // Audio state is passed separately from the left-button decision, and a missing audio
        // config passes false.
        val isEnabled = data?.audioConfig?.isEnabled == true
        updateAudioIconState(isEnabled)
    }

    fun updateAudioIconState(updateDB: Boolean) {
        // Audio counts as on only when updateDB is true and either audio or voice-to-text is
        // enabled; a null isEnabled or a null voiceToTextConfig counts as off. Example: updateDB
        // true, audioConfig.isEnabled false and voiceToTextConfig null give false, so the send
        // icon is shown.
        val isAudioEnabled = if (updateDB) {
            (ChatConfig.audioConfig.isEnabled == true || ChatConfig.voiceToTextConfig?.isEnabled == true)
        } else {
            false
        }

        // This method sets the boolean flag on messageInputSnippet (BaseMessageInputSnippet) only.
        messageInputSnippet?.setAudioWhenTextFieldEmpty(isAudioEnabled)

        // The icon always follows the same flag that was passed to messageInputSnippet, so the two
        // stay in step.
        val iconType =
            if (isAudioEnabled) ChatInputSnippet.RightIconTypes.AUDIO_ICON else ChatInputSnippet.RightIconTypes.SEND_ICON
        chatInputSnippet.setRightIconType(iconType)
    }

    /*
        Resends a failed message. For a non-primary Zia message, the failed primary Zia messages
        sharing its parent internal id are resent first.
    */
    fun resendFailedMessage(
        data: BaseBubbleData
    ) {
        // When the check fails, nothing happens at all, not even the tracking log.
        if (canResendMessage(data)) {
            ZChatSDKLogger.trackJumboLogs(
                "CLICKED_RESEND_FAILED_MESSAGES",
                internalMessageId = data.messageId
            )
            if (data.owner?.ownerType == OwnerType.ZIA_SENDER) {
                if (data.ziaBaseMetaData?.isPrimaryZiaMessage == true) {
                    dispatchBubbleData(data)
                }
                else{
                    // A null parent id is still passed to chatWindow, and whatever it returns for
                    // that id decides which messages go out.
                    val messageId =data.ziaBaseMetaData?.associatedParentInternalMessageId
                    val allAssociatedZiaMessage = chatWindow.getAllAssociatedMessagesZiaMessages(messageId)
                    allAssociatedZiaMessage?.forEach {
                        // Only primary messages still marked FAILED are redispatched, in the order
                        // returned. A null list means only data itself is sent.
                        if (it.ziaBaseMetaData?.isPrimaryZiaMessage == true && it.deliveryStatus == DeliveryStatus.FAILED) {
                            dispatchBubbleData(it)
                        }
                    }
                    // The non-primary bubble goes last, after its failed primary siblings have
                    // been dispatched.
                    dispatchBubbleData(data)
                }
            } else {
                dispatchBubbleData(data)
            }
        }
    }

    /**
     * Retries only the upload of a failed image bubble that can't be resent as a whole: an image
     * still waiting for its upload goes out again as the same message.
     */
    fun retryImageUpload(data: ImageBubbleDataInterface) {
        (data as? ImageBubbleData)?.takeIf { it.imageNetworkState == ImageNetworkState.TO_BE_UPLOADED }
            ?.let { dispatchBubbleData(it) }
    }

    fun canResendMessage(data: BaseBubbleData): Boolean {
        // Expiry wins over every owner rule, so an expired bubble is never resent.
        if (data.isExpired == true) {
            return false
        }
        return when (data.owner?.ownerType) {
            OwnerType.ZIA_SENDER -> {
                // can send only if bot is handling the conv and the bubble's ttl, if any, has passed
                if (issueStatusType != CreateIssueStatusType.bot || data.ziaBaseMetaData?.ttl?.let { it > System.currentTimeMillis() } == true) {
                    return false
                }

                // This is the parent internal id, not the bubble's own message id.
                val messageId =
                    data.ziaBaseMetaData?.associatedParentInternalMessageId

                // can send only if it is a failed message of the current Zia
                if (!chatWindow.isFailedMessageOfCurrentZia(messageId))
                    return false
                else true
            }

            // Sender bubbles are resendable only while the user can see the input. A hidden input
            // blocks the resend.
            OwnerType.SENDER -> {
                // can send only if input layout is visible
                (inputLayout.isVisible)
            }

            else -> true
        }
    }

    // Sends the bubble again through the view model according to its type
    fun dispatchBubbleData(
        bubbleData: BaseBubbleData
    ) {
        val messageId = bubbleData.messageId
        // The message is marked retrying before the type switch runs. This happens even when the
        // branch below ends up sending nothing.
        viewModel?.markMessageRetrying(messageId, true)

        updateRightButtonState(null)

        viewModel?.run {
            // The context is taken from the fragment explicitly, because inside viewModel.run the
            // receiver is the view model. It may be null if the fragment is detached.
            val context = this@ChatMainWindowFragment.context
            with(bubbleData) {
                when (this) {
                    is TextBubbleData -> {
                        // A Zia text bubble is resent as an option message, and only when its
                        // parent id, ttl and primary flag are all non-null. Otherwise nothing is
                        // sent.
                        if (owner?.ownerType == OwnerType.ZIA_SENDER) {
                            // This shadows the outer messageId with the parent internal id, so the
                            // bubble's own id has to be passed as this.messageId.
                            val messageId = ziaBaseMetaData?.associatedParentInternalMessageId
                            val ttl = ziaBaseMetaData?.ttl
                            val isPrimaryZiaMessage = ziaBaseMetaData?.isPrimaryZiaMessage

                            if(messageId != null &&
                                ttl != null &&
                                isPrimaryZiaMessage != null) {
                                // ziaOptionData is cast with as?, so a value of any other type is
                                // sent as null.
                                sendZiaOptionMessage(
                                    null,
                                    null,
                                    internalMessageId = this.messageId,
                                    messageId,
                                    ttl,
                                    isPrimaryZiaMessage,
                                    ziaBaseMetaData?.ziaOptionData as? BotAnswerBluePrint,
                                    text = text?.text,
                                    snippetName = null
                                )
                            }
                        } else {
                            // A null text is sent as an empty string.
                            sendTextMessage(
                                ziaReplyData = replyData,
                                null,
                                text = text?.text ?: "",
                                internalMessageId = this.messageId,
                                null,
                                null
                            )
                        }
                    }

                    is ImageBubbleData -> {
                        when (imageNetworkState) {
                            // Missing coordinates default to 0.0 and a missing text to an empty
                            // string, so a location bubble always produces a send.
                            ImageNetworkState.LOCATION -> sendLocationMessage(
                                sendLocationData = SendLocationData(
                                    this.image.url ?: "",
                                    this.locationLatitude ?: 0.0,
                                    this.locationLongitude ?: 0.0
                                ),
                                text = this.text?.text ?: "",
                                replyData = this.replyData,
                                null
                            )

                            // This state is resent only when imageBubbleMetaData exists. Every
                            // other image state falls into the empty branch below.
                            ImageNetworkState.TO_BE_UPLOADED -> imageBubbleMetaData?.let { mediaMetaData ->
                                sendImageMessage(
                                    mediaData = mediaMetaData,
                                    text = text?.text,
                                    internalMessageId = messageId,
                                    replyData = replyData,
                                    parentInternalMessageId = ziaBaseMetaData?.associatedParentInternalMessageId,
                                    null,
                                    localMediaType = this.localMediaType,
                                    isMediaProcessed = this.processed
                                )
                            }

                            else -> {
                                // do nothing
                            }
                        }
                    }

                    is AttachmentBubbleData -> {
                        // A null mediaList sends nothing. Each item's isProcessed flag is copied
                        // onto its MediaMetaData, and items without MediaMetaData are left out of
                        // the list that is sent.
                        mediaList?.let { el ->

                            val updatedMediaList: ArrayList<MediaMetaData> = ArrayList()
                            el.forEachIndexed { index, it ->
                                val mediaMetaData = it.mediaMetaData
                                if (mediaMetaData != null) {
                                    mediaMetaData.processed = it.isProcessed
                                    mediaMetaData.duration = it.mediaMetaData?.duration
                                    updatedMediaList.add(mediaMetaData)
                                    }
                                }

                            sendMediaMessage(
                                mediaList = updatedMediaList,
                                text = text?.text ?: "",
                                internalMessageId = messageId,
                                replyData = replyData,
                                parentInternalMessageId = ziaBaseMetaData?.associatedParentInternalMessageId,
                                null
                            )
                        }
                    }

                    is AudioBubbleData -> {
                        // The stored audio data is wrapped together with the bubble's file path
                        // and parent id, the same shape the audio bottom sheet submits. A null
                        // audioMetaData sends nothing.
                        audioMetaData?.let { el ->
                            val audioMetaDataNew = AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentSubmitData(
                                parentMessageId = ziaBaseMetaData?.associatedParentInternalMessageId,
                                mediaUri = path,
                                metaData = el
                            )
                            sendSimpleAudioMessage(
                                audioMetaData = audioMetaDataNew,
                                text = text?.text,
                                ziaReplyData = replyData,
                                null
                            )
                        }
                    }

                    is DocBubbleData -> sendDocumentMessage(
                        documentSelectData = DocumentSelectData(path, docMediaData, displayFileName, null),
                        text = text?.text ?: "",
                        parentInternalMessageId = ziaBaseMetaData?.associatedParentInternalMessageId,
                        replyData = replyData,
                        null
                    )

                    is JourneyResponseMessageBubbleData -> {
                        // formData is turned into a Gson JSON tree and parsed back as
                        // ChatSnippetResponseData. If it is not a JSON object, or parsing fails,
                        // the exception is logged and the result is null.
                        val journeyBlueprint = formData?.let {
                            val type: Type = object : TypeToken<ChatSnippetResponseData>() {}.type
                            try {
                                val gson = ChatResponseParserUtils.GSON
                                gson.fromJson<ChatSnippetResponseData>(gson.toJsonTree(it).asJsonObject, type)
                            } catch (e: Exception) {
                                ZChatSDKLogger.logAndPrintException(e)
                                null
                            }
                        }
                        val formResponse = journeyBlueprint

                        // The journey response is sent only when both the message id and the
                        // parsed form are present. A failed parse therefore skips the resend
                        // without an error.
                        if (messageId != null && formResponse != null) {
                            submitFormResponse(
                                context,
                                internalMessageId = messageId,
                                internalParentMessageId = ziaBaseMetaData?.associatedParentInternalMessageId,
                                chatSnippetResponseData = formResponse,
                                apiCallActionData = this@with.apiCallActionData,
                                requestArgs = this@with.payloadArgs
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The last Zia message is exposed only while the bot handles the issue. Under any other
     * status, or a null one, this returns null.
     */
    fun getLastZiaMessage(): ZiaBaseChatBubbleDataInterface? = if (issueStatusType == CreateIssueStatusType.bot) chatWindow.getLastZiaMessage() else null

    /**
     * Example: if visible is true and bottomViewsVisibleLD holds null, the flag becomes true and
     * the change is logged, but both views end up GONE.
     */
    fun setCsatBannerVisible(visible: Boolean) {
        if (csatBannerVisible != visible) {
            ZChatSDKLogger.trackJumboLogs(if (visible) "CSAT_BANNER_VISIBLE" else "CSAT_BANNER_GONE")
        }
        csatBannerVisible = visible
        feedbackLayout.visibility = if (visible) View.VISIBLE else View.GONE
        feedbackRateView.visibility = if (visible) View.VISIBLE else View.GONE
        // Using != true also covers a null viewModel and a LiveData that has no value yet.
        if (viewModel?.isChatLoaded?.value != true) {
            feedbackLayout.visibility = View.GONE
            feedbackRateView.visibility = View.GONE
        }
    }

    /**
     * bannerContainer is shared with setBottomImageVisible, so whichever of the two setters ran
     * last decides whether the container is shown.
     */
    fun setBottomTextVisible(visible: Boolean) {
        if (bottomTextVisible != visible) {
            ZChatSDKLogger.trackJumboLogs(
                if (visible) "BOTTOM_TEXT_VISIBLE" else "BOTTOM_TEXT_GONE"
            )
        }
        bottomTextVisible = visible
        if (visible) {
            bannerContainer?.visibility = View.VISIBLE
            bottomTextView?.visibility = View.VISIBLE
        } else {
            bannerContainer?.visibility = View.GONE
            bottomTextView?.visibility = View.GONE
        }
        if (viewModel?.isChatLoaded?.value != true) {
            bannerContainer?.visibility = View.GONE
            bottomTextView?.visibility = View.GONE
        }
    }

    /**
     * Follows the same change logging and master-switch gating as setBottomTextVisible, but for
     * the rounded image.
     */
    fun setBottomImageVisible(visible: Boolean) {
        if (bottomImageVisible != visible) {
            ZChatSDKLogger.trackJumboLogs(
                if (visible) "BOTTOM_IMAGE_VISIBLE" else "BOTTOM_IMAGE_GONE"
            )
        }
        bottomImageVisible = visible
        if (visible) {
            bannerContainer?.visibility = View.VISIBLE
            roundedImageView?.visibility = View.VISIBLE
        } else {
            bannerContainer?.visibility = View.GONE
            roundedImageView?.visibility = View.GONE
        }
        if (viewModel?.isChatLoaded?.value != true) {
            bannerContainer?.visibility = View.GONE
            roundedImageView?.visibility = View.GONE
        }
    }

    fun sendInteractiveChild(
        childData: ZiaInteractiveChildData?,
        bubbleData: ZiaBaseChatBubbleDataInterface,
        isSdkToast: Boolean
    ) {
        // A bubble without an internal message id sends nothing.
        val messageId = bubbleData.internalMessageId ?: return
        // Each send gets a new client id, so tapping the same child twice sends two distinct
        // messages.
        val clientId = ChatMediaUtils.generateUniqueId()
        viewModel?.sendZiaOptionMessage(
            childData,
            bubbleData,
            clientId,
            messageId,
            bubbleData.ttl,
            isSdkToast,
            null,
            null,
            bubbleData.messageExtensionData?.messageExtensionType
        )
    }

    fun showPopupMenu(chatPopupMenuData: ChatPopupMenuData?) {
        // If the anchor reference no longer resolves to a view, no menu is shown.
        val anchorView = chatPopupMenuData?.anchorView?.get() ?: return
        val contextActivity = activity
        // A PopupMenu needs a live window, so the menu is skipped when the fragment is detached or
        // its activity is finishing or destroyed.
        if (isAdded && contextActivity != null && !contextActivity.isFinishing && !contextActivity.isDestroyed) {
            val wrapper = ContextThemeWrapper(context, R.style.PopupMenuStyle)
            val popupMenu = PopupMenu(wrapper, anchorView, Gravity.TOP or Gravity.END)

            // Each action's list index becomes its menu item id, and each item's click listener is
            // bound to its own action.
            chatPopupMenuData?.actions?.forEachIndexed { index, action ->
                val item = popupMenu.menu.add(0, index, 0, action.label)
                item.setOnMenuItemClickListener(MenuItemClickListener(action, this))
            }
            popupMenu.show()
        }
    }

    /**
     * Forwards the selection first. Then, only while the view model holds a pending client id, it
     * looks in the switch-participants bottom sheet for the snippet with the matching snippetId
     * and returns if there is none.
     */
    fun applyClientIdAction(data: MessageClientIdActionItemData?) {
        updateSwitchParticipantData(data?.clientId, data?.title, data?.chatBubbleTitle)
        // The user's pick; later sessions keep it instead of their default (processSessionForView).
        viewModel?.selectedClientData = viewModel?.sendingMessageClientData
        if (viewModel?.sendingMessageClientData?.clientId != null) {
            val bottomSheetData = viewModel?.switchParticipantsData?.clickAction?.content as? BottomSheetDataTypeV1
            val selectedSnippet = bottomSheetData?.listData?.firstOrNull { it.id == data?.snippetId } ?: return
            // Mark the radio button whose client id matches the pending message as selected
            (selectedSnippet.snippetData as? SnippetItemListResponse)?.itemList
                ?.filterIsInstance<RadioButton3Data>()
                ?.forEach { radioButtonData ->
                    val actionData = radioButtonData.clickAction?.actionData as? MessageClientIdActionItemData
                    // Radio buttons whose action is not MessageClientIdActionItemData keep their
                    // state. Example: with pending id "b" and buttons for "a" and "b", only "b"
                    // ends up selected.
                    if (actionData != null) {
                        radioButtonData.isDefaultSelected =
                            actionData.clientId == viewModel?.sendingMessageClientData?.clientId
                    }
                }
        }
    }

    /**
     * Input selection sheets are handled here and all other sources go straight to showFormSheet.
     */
    fun handleFormBottomSheet(formBottomSheet: FormBottomSheetData, source: String?) {
        if (source == "input_selection_sheet") {
            // The form collapses before the duplicate check, so even a repeated sheet collapses
            // it.
            chatFormController?.expanded = false
            inputSheetVisible = formBottomSheet.status == "visible"
            if (inputSheetVisible) {
                // The same associatedMessageId arriving twice is submitted only once.
                if (viewModel?.inputSelectionSheetMessageId == formBottomSheet.associatedMessageId) {
                    return
                }
                viewModel?.inputSelectionSheetMessageId = formBottomSheet.associatedMessageId
                listener?.submitFormSheet(formBottomSheet)
            } else {
                // Clearing the stored id means a later visible sheet for the same message is
                // submitted again.
                viewModel?.inputSelectionSheetMessageId = null
                setChatFormVisibility(false)
            }
        } else {
            listener?.showFormSheet(formBottomSheet)
        }

    }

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
                    else QuickPillsItemData(buttonData = btn, action = action)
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
            bubbleData: ZiaBaseChatBubbleDataInterface?,
            payload: Any?
    ) {
        listener?.handleActionInput(
                data =
                        ActionInputBottomSheetType1Data(
                                title = data.title,
                                message = data.subtitle,
                                listData =
                                        SnippetDataMapper.mapSnippets(
                                                data.listData,
                                                null
                                        ),
                                actionableButtons = data.buttons?.mapNotNullTo(ArrayList()) { btnData ->
                                    val btn = btnData.button
                                    val action = btnData.buttonAction

                                    if (btn == null || action == null) null
                                    else ActionableButton(btn, action)
                                },
                                primaryAction = data.submitAction,
                                image = data.image,
                                bgColor = data.bgColor
                        ),
                payloadData = bubbleData,
                recoveryCTA = payload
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
                            actionableButton =
                                    ActionableButton(
                                            buttonData = content.buttons.getSafely(0)?.buttonData,
                                            action = content.buttons.getSafely(0)?.action
                                    )
                    )
            )
            // autoHide is true both when showing and when hiding.
            setActionableBannerVisible(visible = true, changeState = true)
        }
                ?: run {
                    ZChatSDKLogger.trackJumboLogs("TOAST_ACTION_LABEL_EMPTY")
                    setActionableBannerVisible(visible = false, changeState = true)
                }
    }

    /**
     * Opens a text input sheet through the listener when labels exist, otherwise it only logs.
     */
    fun handleTextInputAction(content: TextInputActionContent) {
        content.labels?.let { labels ->
            listener?.showTextInputSheet(
                    TextInputBottomSheetFragmentData(
                            titles = labels,
                            buttons = content.buttons?.mapNotNullTo(ArrayList()) { it.buttonData },
                            type =
                                    TextInputBottomSheetZiaType(
                                            parentMessageId = chatWindow.getLastZiaMessageQuestionId() ?: ""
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
                            message = it,
                            icon = content.icon,
                            image = content.image,
                            backgroundColor = content.backgroundColor
                    )
                }

        // Data is set before the banner is made visible.
        topInfoBanner.setData(data)
        setTopInfoBannerVisible(visible = true)
    }

    // Builds the form response for the item matching the clicked component and dispatches its action.
    fun onBubbleComponentClick(bubbleData: ZiaBaseChatBubbleDataInterface?, snippetData: Any?) {
        // Copying the mutable property into a local val lets the null check below smart-cast it
        // for the rest of the method.
        val chatMainWindowVM = viewModel
        // The second component of the findDynamicNode(null) result supplies the items to search
        // plus the header, pageId and journeyId used below.
        val response = chatMainWindowVM?.getNodeContentPair(null)?.second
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
                                for (placeholder in ItemSelectionPayloadHelper.PLACEHOLDERS) {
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
                                        text += ItemSelectionPayloadHelper.buildMessageText(textToFormat, it, null)
                                    }
                                }
                                text
                            }
                            is ChatMultiItemSelectionSnippetContent -> ItemSelectionPayloadHelper.buildMessageText(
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
                                        rightText = item.rightTextData,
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
                val selectedSnippet = colItem.snippetData
                if (selectedSnippet is ItemSelectionBottomSheetComponentResponse) {
                    selectedSnippet.bottomSheetComponent?.listData?.getSafely(0)?.let { firstItem ->
                        val itemComponent = firstItem.snippetData as? ChatMultiItemSelectionSnippetContent
                        ItemSelectionPayloadHelper.addItemSelectionPayload(itemComponent, extraParams)
                    }
                } else if (selectedSnippet is ChatMultiItemSelectionSnippetContent) {
                    ItemSelectionPayloadHelper.addItemSelectionPayload(selectedSnippet, extraParams)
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

    override fun onCameraImagesSelected(imagesUris: ArrayList<String>, limit: Int?, allowMultiple: Boolean, allowedMediaTypes: ChatMediaChooseType) {
        if (messageInputSnippet == ticketInputSnippet) {
            // Ticket input keeps the picked media in the view model instead of opening the preview
            val mediaItems = viewModel?.selectedMediaLiveData?.value as MutableList<BaseLocalMediaData>?
            mediaItems?.let {
                // Each URI gets a fresh random id, and the index passed is the list's last index,
                // so three URIs give 2.
                it.addAll(
                    ChatMediaUtils.buildMediaItems(
                        context,
                        imagesUris.map { uri -> LocalMediaFile(UUID.randomUUID().toString(), uri, null) },
                        imagesUris.lastIndex,
                        UploadSource.CAMERA
                    ) as List<LocalMediaItemData>
                )
            }
            // Writing the same mutated list back to value makes observers see the in-place
            // additions.
            viewModel?.selectedMediaLiveData?.value = mediaItems
        } else {
            // An empty selection opens no preview.
            if (imagesUris.isNotEmpty()) {
                listener?.openImagePreview(
                    ImagePreviewFragment.ImageSource.CAMERA,
                    if (issueStatusType == CreateIssueStatusType.bot && !isBotDisabled) fileUploadAction?.maxUploadCount ?: 1 else ChatSdkSettings.imageVideoMaxSelectable,
                    if (issueStatusType == CreateIssueStatusType.bot && !isBotDisabled) fileUploadAction?.minUploadCount ?: 1 else 1,
                    imagesUris,
                    messageInputSnippet?.inputText.toString(),
                    null,
                    limit,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.mediaTypes?.let { ChatMediaUtils.resolveChooseType(it) }
                        ?: allowedMediaTypes else allowedMediaTypes,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.maxDuration ?: ChatSdkSettings.maxVideoDuration else ChatSdkSettings.maxVideoDuration,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.minDuration ?: ChatSdkSettings.minVideoDuration else ChatSdkSettings.minVideoDuration,
                    allowMultiple
                )
            }
        }
    }

    override fun onGalleryImagesSelected(imagesUris: ArrayList<String>, limit: Int?, allowMultiple: Boolean, allowedMediaTypes: ChatMediaChooseType) {
        if (messageInputSnippet == ticketInputSnippet) {
            val mediaItems = viewModel?.selectedMediaLiveData?.value as MutableList<BaseLocalMediaData>?
            val imageUri =
                mediaItems?.firstOrNull { it is LocalMediaItemData && it.uploadSource == UploadSource.GALLERY && !imagesUris.contains((it as? LocalMediaItemData)?.uri) }
            // A gallery item was deselected: drop the first item that is no longer selected
            if (mediaItems != null && imageUri != null) {
                // The first staged item of any source whose URI is absent is then removed, so at
                // most one item is dropped per call.
                val mediaItem = mediaItems.firstOrNull { !imagesUris.contains(it.uri) }
                mediaItem?.let { item -> mediaItems.remove(item) }
            }
            val newSelectedImages = mutableListOf<String>()
            // Only URIs not already staged are built, so reselected items are not duplicated:
            // staged [a, b] with incoming [a, b, c] adds only c.
            for (uri in imagesUris) {
                val selectedFile = mediaItems?.firstOrNull { it.uri == uri }
                if (selectedFile == null) {
                    newSelectedImages.add(uri)
                }
            }
            // When mediaItems is null, every URI counts as new but nothing is added.
            mediaItems?.addAll(
                ChatMediaUtils.buildMediaItems(
                    context,
                    newSelectedImages.map { uri -> LocalMediaFile(UUID.randomUUID().toString(), uri, null) },
                    newSelectedImages.lastIndex,
                    UploadSource.GALLERY
                ) as List<LocalMediaItemData>
            )
            viewModel?.selectedMediaLiveData?.value = mediaItems
        } else {
            if (imagesUris.isNotEmpty()) {
                listener?.openImagePreview(
                    ImagePreviewFragment.ImageSource.LIBRARY,
                    if (issueStatusType == CreateIssueStatusType.bot && !isBotDisabled) fileUploadAction?.maxUploadCount ?: 1 else ChatSdkSettings.imageVideoMaxSelectable,
                    if (issueStatusType == CreateIssueStatusType.bot && !isBotDisabled) fileUploadAction?.minUploadCount ?: 1 else 1,
                    imagesUris,
                    messageInputSnippet?.inputText.toString(),
                    null,
                    limit,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.mediaTypes?.let { ChatMediaUtils.resolveChooseType(it) }
                        ?: allowedMediaTypes else allowedMediaTypes,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.maxDuration ?: ChatSdkSettings.maxVideoDuration else ChatSdkSettings.maxVideoDuration,
                    if (issueStatusType == CreateIssueStatusType.bot) fileUploadAction?.minDuration ?: ChatSdkSettings.minVideoDuration else ChatSdkSettings.minVideoDuration,
                    allowMultiple
                )
            }
        }
    }

    /**
     * Dismissing the picker needs no handling here.
     */
    override fun onPickerDismissed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is created only while the activity is alive; otherwise it stays null and
        // the later viewModel?. calls do nothing.
        activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let {
            val application: Application = it.application
            // A missing argument, or one of the wrong type, passes a null conversation to the
            // factory.
            val chat = arguments?.getSerializable("ARG_CONVERSATION") as? ConversationResponse
            val factory = ChatSDKMainActivityVM.ChatViewModelFactory(
                application,
                this,
                chat
            )
            viewModel = ViewModelProvider(
                this,
                factory
            )[ChatSDKMainActivityVM::class.java]
        }

        if (savedInstanceState == null) {
            // This runs only on first creation, not on recreation from saved state. The cutoff is
            // now minus messageKeepTime hours in milliseconds, so a value of 24 means 86,400,000
            // ms earlier.
            viewModel?.let { it.repo.deleteExpiredFailedMessage(System.currentTimeMillis() - (ChatSdkSettings.messageKeepTime * 3600 * 1000L)) }
        }

        // Observation starts after the view model is assigned, so a null view model cannot be
        // observed.
        observeViewModel()
        // Marks the chat screen as visible to the token manager once creation completes.
        ChatFCMTokenManager.setChatScreenVisible(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is inflated without attaching it to the container, and the super call's
        // result is discarded.
        return inflater.inflate(R.layout.fragment_chat_main, container, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        inputLayout = view.findViewById(R.id.input_layout)
        chatInputSnippet = view.findViewById(R.id.input_snippet)
        ticketInputSnippet = view.findViewById(R.id.ticket_input_snippet)
        chatWindow = view.findViewById(R.id.chat_window)
        chatFormLayout = view.findViewById(R.id.chat_form)


        retryLayout = view.findViewById(R.id.retry_layout)
        progressBar = view.findViewById(R.id.progress_bar)
        errorStateBannerProgressBar = view.findViewById(R.id.error_state_banner_progress_bar)
        errorStateBanner = view.findViewById(R.id.error_state_banner)

        restartChatContainer = view.findViewById(R.id.restart_chat_container)
        restartChatLink = view.findViewById(R.id.restart_chat_link)
        restartChatText = view.findViewById(R.id.restart_chat_text)
        restartChatProgressBar = view.findViewById(R.id.restart_chat_progress_bar)

        newMessageLayout = view.findViewById(R.id.new_message_layout)
        newMessageTextView = view.findViewById(R.id.new_message_text_view)
        newMessageIcon = view.findViewById(R.id.new_message_icon)

        dropDownIconLayout = view.findViewById(R.id.drop_down_icon_layout)
        dropDownIcon = view.findViewById(R.id.drop_down_icon)


        quickPills = view.findViewById(R.id.quick_pills)
        feedbackLayout = view.findViewById(R.id.feedbackLayout)

        feedbackRateView = view.findViewById(R.id.feedbackRateView)
        questionView = view.findViewById(R.id.question)
        restartChatBanner = view.findViewById(R.id.restart_chat_banner)

        closingBanner = view.findViewById(R.id.closing_banner)
        closingText = view.findViewById(R.id.closing_text)
        closingPrimaryButton = view.findViewById(R.id.closing_primary_button)
        closingSecondaryButton = view.findViewById(R.id.closing_secondary_button)
        view.findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.closing_buttons_container)


        bottomActionBanner = view.findViewById(R.id.bottom_action_banner)
        customBottomBanner = view.findViewById(R.id.custom_bottom_banner)
        topInfoBanner = view.findViewById(R.id.topInfoBanner)
        expandableBanner = view.findViewById(R.id.top_expandable_banner)
        feedbackProgressView = view.findViewById(R.id.feedback_progress)
        feedbackSubmitProgressBar = view.findViewById(R.id.feedback_submit_progress_bar)
        bannerContainer = view.findViewById(R.id.bottom_tv_layout)
        bottomTextView = view.findViewById(R.id.bottom_text_view)
        roundedImageView = view.findViewById(R.id.bottom_image_view)
        paddedLayout = view.findViewById(R.id.parent_layout)

        view.findViewById<LinearLayout>(R.id.bottom_layout)
        chatHeaderSnippet = view.findViewById(R.id.chat_header_snippet)
        callVisibilitySnippet = view.findViewById(R.id.call_banner_snippet)

        inputInteraction =
            ChatWindowInteractionHandler(this@ChatMainWindowFragment)
        setupViews()

        val args = arguments
        viewModel?.let {
            if (args != null) {
                val payload =
                    args.getSerializable("ARG_PAYLOAD_API_VARS")
                val conversationId = args.getString("ARG_CONVERSATION_ID")
                val conversationContext = args.getString("ARG_CONVERSATION_CONTEXT")
                val mqttAuth =
                    args.getSerializable("ARG_MQTT_AUTH_DATA") as? MqttAuthData
                val mqttConfig =
                    args.getSerializable("ARG_USER_MQTT_CONFIG") as? MqttTopicConfig

                it.initialize(
                    payload,
                    conversationId,
                    conversationContext,
                    mqttAuth,
                    mqttConfig
                )
            }
        }

        context?.let { ctx ->
            chatFormController = ChatFormBottomSheet(
                WeakReference(ctx),
                chatFormLayout,
                this@ChatMainWindowFragment
            )
        }
        chatHeaderSnippet?.setHeaderSnippetInteraction(this)
        // Show the loader only while the chat has not been loaded yet.
        if (viewModel?.isChatLoaded?.value != true) {
            setLoaderVisible(true)
        }
        val lifecycle = viewLifecycleOwner.lifecycle
        interactionCallback.lifecycleReference = WeakReference(lifecycle)
        lifecycle.addObserver(interactionCallback)

    }

    override fun onResume() {
        super.onResume()
        ZChatSDKLogger.trackJumboLogs("CHAT_WINDOW_RESUME")
        viewModel?.apply {
            isInBackground = false
            if (isChatLoaded.value == true && !isLoading) {
                val hasInternet = ChatSDKUtils.isNetworkConnected()
                val pollingEnabled =
                    com.zomato.chatsdk.chatsdk.ChatSdkSettings.enableGetMessageApiPolling
                if (!hasInternet || !pollingEnabled) {
                    refreshMessages()
                }
            }
        }
        ChatSdk.activeConversationId =
            ChatCoreResourceUtils.getChatCoreData()?.conversationId
        viewModel?.attachLifecycleOwner(viewLifecycleOwner)

        BasePreferencesManager.putInt("chat_total_unread_messages", 0)
    }

    override fun onStop() {
        super.onStop()
        ZChatSDKLogger.trackJumboLogs("CHAT_WINDOW_EXIT")
        viewModel?.apply {
            isInBackground = true
            if (isChatLoaded.value == true) {
            }
        }
        ChatSdk.activeConversationId = null
        viewModel?.onWindowStopped(activity?.isFinishing ?: false)
    }

    /**
     * Runs once after the views are bound and leaves every control in its default state with its
     * handlers attached; later banner and pill taps call back into the view model.
     */
    fun setupViews() {
        // Clears system notifications for this conversation; nothing happens if viewModel,
        // initData or conversationId is null.
        viewModel?.initData?.conversationId?.let {
            ChatSdkNotificationUtil.cancelNotificationsForConversation(it)
        }
        // The labelled run lets a successful header setup leave early through return@headerSetup,
        // so only the failure paths reach the logging below.
        run headerSetup@{
            if (viewModel != null) {
                val conversationResponse =
                    arguments?.getSerializable("ARG_CONVERSATION")
                        as? ConversationResponse
                val data = conversationResponse?.let { response ->
                    // Subtitle lists the participant names, comma separated
                    var participantNames = ""
                    // For participants A, B and C this gives "A, B, C": the lastIndex check stops
                    // a trailing separator, and a null or empty list leaves the subtitle empty.
                    response.participants?.forEachIndexed { index, participant ->
                        participantNames += participant.name
                        if (index != response.participants?.lastIndex) {
                            participantNames += ", "
                        }
                    }
                    // Title is the conversation name and subtitle is the joined names; the image
                    // is added only when imageUrl is non-null, and the one actionable icon has a
                    // null action.
                    ChatHeaderType1Data(
                        TextData(response.conversationName),
                        TextData(participantNames),
                        response.imageUrl?.let { ImageData(it) },
                        listOf(
                            ActionableIcon(
                                IconData(
                                    code = "e805",
                                    color = ColorData("grey", "600"),
                                ),
                                null,
                            ),
                        ),
                    )
                }
                if (data != null) {
                    isHeaderSet = true
                    chatHeaderSnippet?.let {
                        it.setData(data)
                        return@headerSetup
                    }
                }
            }
            // Reached when viewModel is null, the conversation argument is missing, or
            // chatHeaderSnippet is null.
            ZChatSDKLogger.trackJumboLogs(
                "MISSING_ESSENTIAL_DATA",
                hashMapOf("type" to "session_header"),
            )
            isHeaderSet = false
        }

        inputInteraction?.let { chatWindow.initInteraction(it, this, interactionCallback) }
        // Both the error banner and the retry screen start hidden, with their progress indicators
        // off.
        updateErrorState(false, false)
        setRetryState(false, false)
        retryLayout.setInteraction(
            object : ChatSDKNoContentView.ChatSDKNoContentViewInteraction {
                // Hides the retry screen and shows the chat again unless the view model reports
                // processing; a null value counts as not processing. It then stops if the fragment
                // is detached or its activity is finishing or destroyed, so no launch or retry
                // targets a dead activity.
                override fun onCenterButtonClicked() {
                    ZChatSDKLogger.trackJumboLogs(
                        "RETRY_SCREEN_BUTTON_CLICKED",
                        hashMapOf("screen_name" to "chat_screen"),
                    )
                    setRetryState(false, false)
                    if (!(viewModel?.isProcessing?.value ?: false)) setChatVisible(true)
                    val activity = this@ChatMainWindowFragment.takeIf { it.isAdded }?.activity
                        ?: return
                    if (activity.isFinishing || activity.isDestroyed) return
                    // With osLiteEnabled, the retry opens a web form for sessionId instead of
                    // restarting the view model's lifecycle with the stored payload args.
                    if (viewModel?.osLiteEnabled == true) {
                        WebviewFallbackLauncher.launchOsLiteForm(activity, getSessionId())
                    } else {
                        viewModel?.retryLifeCycle(
                            ChatCoreResourceUtils.chatCoreData?.payloadArgs,
                            null,
                            null,
                            null,
                            null,
                        )
                    }
                }

                override fun onBottomButtonClicked() {
                    listener?.dismissBannerCode(-1)
                }
            },
        )

        // Both spinners are tinted with the accent color; a drawable with no indeterminate state
        // is skipped by the safe call.
        progressBar.indeterminateDrawable?.colorFilter = ChatUiKit.getAccentColor(context)
            .let(::getAtopColorFilter)
        errorStateBannerProgressBar.indeterminateDrawable?.colorFilter = ChatUiKit.getAccentColor(context)
            .let(::getAtopColorFilter)
        restartChatLink.setOnClickListener { WindowInsetsHandlerCompat.restartSession(this, it) }

        newMessageLayout.setRectangularBackground(
            bgColor = ChatColorProvider.getJumpRecentBgColor(newMessageLayout.context),
            strokeColor = ChatColorProvider.getJumpRecentBorderColor(newMessageLayout.context),
        )
        newMessageLayout.setOnClickListener { WindowInsetsHandlerCompat.onJumpToBottomClick(this, it) }
        // Icon tint falls back to the accent color when no jump-recent title color is configured
        val newMessageIconColor =
            ChatConfig.colorConfig
                ?.windowComponents
                ?.jumpRecentControlColor
                ?.titleColor
                ?: ChatUiKit.getAccentColorData()
        newMessageIcon.setIconData(
            iconData = IconData("E8FE"),
            defaultColor = ChatUiKit.getColor(newMessageLayout.context, newMessageIconColor),
        )

        // Draws the scroll-down control as a circle sized by size_20, using the same jump-recent
        // fill and border colors as the new-message pill.
        dropDownIconLayout.setCircleShape(
            ChatColorProvider.getJumpRecentBgColor(dropDownIconLayout.context),
            ChatUiKit.getDimension(R.dimen.size_20),
            ChatUiKit.getDimensionPixelOffset(R.dimen.corner_stroke_one),
            ChatColorProvider.getJumpRecentBorderColor(dropDownIconLayout.context),
        )
        dropDownIconLayout.setOnClickListener { WindowInsetsHandlerCompat.onScrollDownClick(this, it) }
        // Same fallback as the new-message icon: the configured jump-recent title color if
        // present, otherwise the accent color.
        val dropDownIconColor =
            ChatConfig.colorConfig
                ?.windowComponents
                ?.jumpRecentControlColor
                ?.titleColor
                ?: ChatUiKit.getAccentColorData()
        dropDownIcon.setIconData(
            iconData =
                IconData(
                    code = "E8FE",
                    color = ColorData(bucket = BucketData(ColorToken.COLOR_TEXT_DEFAULT)),
                ),
            defaultColor = ChatUiKit.getColor(dropDownIconLayout.context, dropDownIconColor),
        )
        errorStateBanner.setInteraction(
            object : ErrorStateBannerView.ErrorStateBannerListener {
                // Runs the right button's clickAction first, if there is one, and then acts on the
                // banner key. A null data or an unmatched key does nothing further.
                override fun onAction(data: ErrorStateBannerData?) {
                    data
                        ?.rightButtonData
                        ?.clickAction
                        ?.let { performActions(listOf(it), ActionOrigin.GENERIC_ACTIONABLE) }
                    when (data?.key) {
                        // Key 50 restarts the chat and then hands chatWindow's failed messages to
                        // the view model to retry.
                        50 -> {
                            restartChat()
                            viewModel?.retryFailedMessages(chatWindow.getFailedMessages(), null)
                        }
                        100 -> {
                            // Key 100 acts only while the network is connected: it marks a retry
                            // in progress and hides the connectivity banner. When offline, the tap
                            // does nothing beyond the clickAction.
                            if (ChatSDKUtils.isNetworkConnected()) {
                                viewModel?.setRetryInProgress(true)
                                updateConnectivityBanner(false, this@ChatMainWindowFragment)
                            }
                        }
                        200 -> {
                            viewModel?.setRetryInProgress(true)
                        }
                        400 -> {
                            // Every action re-sent for key 400 shares one fresh UUID. Looping over
                            // a copy keeps the loop off messageList itself if sending queues
                            // actions there again.
                            val actionId = UUID.randomUUID().toString()
                            val messagesCopy = ArrayList<RequestAction>()
                            messagesCopy.addAll(messageList)
                            messageList.clear()
                            messagesCopy.forEach {
                                viewModel?.performRequestAction(
                                    it.actionContent,
                                    ActionOrigin.ERROR_STATE_BANNER,
                                    actionId,
                                    it.actionSource,
                                )
                            }
                        }
                        // Key 500 clears the bot-failure flag and sorts the FAILED bubbles tied to
                        // the last question id. The primary one goes to primaryZiaMessage, and if
                        // several are marked primary the last one wins; the rest go to the list. A
                        // null id retries nothing.
                        500 -> {
                            viewModel?.setZiaFailureState(false)
                            // Retry the failed messages tied to the last Zia question
                            val id = chatWindow.getLastZiaMessageQuestionId()
                            id?.let {
                                var primaryZiaMessage: BaseBubbleData? = null
                                val associatedFailedMessages = ArrayList<BaseBubbleData>()
                                chatWindow.getAllAssociatedMessagesZiaMessages(it)?.filter { bubbleData ->
                                    bubbleData.deliveryStatus == DeliveryStatus.FAILED
                                }?.forEach { baseBubbleData ->
                                    when {
                                        baseBubbleData.ziaBaseMetaData?.isPrimaryZiaMessage == true -> primaryZiaMessage =
                                            baseBubbleData

                                        else -> associatedFailedMessages.add(baseBubbleData)
                                    }
                                }
                                // The retry runs on the main dispatcher in lifecycleScope, so it
                                // is cancelled with the fragment's lifecycle, and
                                // BotMessageExceptionHandler is added to the coroutine context.
                                lifecycleScope.launch(
                                    Dispatchers.Main +
                                        BotMessageExceptionHandler(CoroutineExceptionHandler.Key),
                                ) {
                                    retryBotAssociatedMessages(
                                        primaryZiaMessage,
                                        associatedFailedMessages,
                                        this@ChatMainWindowFragment,
                                    )
                                }
                            }
                        }
                    }
                }
            },
        )
        quickPills.setInteraction(
            object : QuickPillsSnippet.QuickPillsSnippetInteraction {
                // Logs the pill text and runs its action only when the action is a ChatBaseAction;
                // other action types are ignored.
                override fun onPillSelected(data: QuickPillsItemData) {
                    ZChatSDKLogger.trackJumboLogs(
                        "QUICK_PILL_SELECTED",
                        null,
                        data.buttonData.text,
                    )
                    (data.action as? ChatBaseAction)?.let {
                        performActions(listOf(it), ActionOrigin.GENERIC_ACTIONABLE)
                    }
                }

                // A long press only shows the pill's label as a toast.
                override fun onPillLongClicked(data: QuickPillsItemData) {
                    this@ChatMainWindowFragment.showToast(data.buttonData.text)
                }
            },
        )
        // Raises the top info banner above its siblings so views set up earlier do not cover it.
        topInfoBanner.bringToFront()
    }

    /**
     * Binds every observer to this fragment as lifecycle owner. Each call adds another full set of
     * observers, so calling it twice makes every handler run twice per update.
     */
    fun observeViewModel() {
        viewModel?.chatPairState?.observeNullable(this) { handleSendMessageResult(it) }
        viewModel?.replyPairState?.observeNullable(this) { handleMessageDeliveryResult(it) }
        viewModel?.requestActionLiveData?.observeNullable(this) { handleRequestAction(it) }
        viewModel?.submitPairState?.observeNullable(this) { WindowInsetsHandlerCompat.handleSubmitResponse(this, it) }
        viewModel?.csatPairState?.observeNullable(this) { onCsatSubmitResponse(it) }
        viewModel?.restartIssueResult?.observeNullable(this) { parseStartSessionResponse(it) }
        viewModel?.userMessageLiveData?.observeNullable(this) { handleCoreResponse(it) }
        viewModel?.appConfigState?.observeNullable(this) { applyAppConfigs(it) }
        viewModel?.isChatLoaded?.observeNullable(this) { handleInitialStartup(it) }
        viewModel?.pairState?.observeNullable(this) { updateChatList(it) }
        viewModel?.pairStateTwo?.observeNullable(this) { addNewChatBubbles(it) }
        viewModel?.sessionPairState?.observeNullable(this) { handleMediaUrlResponse(it) }
        viewModel?.uploadPairState?.observeNullable(this) { handleVideoProcessed(it) }
        viewModel?.flagState?.observeNullable(this) { handleConnectivityChange(it) }
        // Plain observe: the null posted when the last banner is removed must reach the handler to hide it.
        viewModel?.bannerManager?.bannerLiveData?.observe(this) { handleErrorStateBanner(it) }
        viewModel?.sessionLiveData?.observeNullable(this) { processSessionForView(it) }
        viewModel?.listState?.observeNullable(this) { onGenericActionsReceived(it) }
        viewModel?.errorLiveData?.observeNullable(this) { onNoContentCodeReceived(it) }
        viewModel?.downloadResult?.observeNullable(this) { onMediaDownloadResult(it) }
        viewModel?.uploadState?.observeNullable(this) { onUploadCompleted(it) }
        viewModel?.handlerQuickReplyGestureEvent?.observeNullable(this) { WindowInsetsHandlerCompat.applyZiaChildVisibility(this, it) }
        viewModel?.selectedMediaLiveData?.observeNullable(this) { onMediaPreviewsChanged(it) }
        viewModel?.dismissPairState?.observeNullable(this) { onSendActionResponse(it) }
        // Unlike the lines above, this one uses plain observe rather than observeNullable.
        viewModel?.actionItemsLiveData?.observe(this) { onDeferredGenericActionsReceived(it) }
    }

    /**
     * The fragment reference, the MQTT subscription and the screen-visible flag are released
     * before the superclass teardown runs.
     */
    override fun onDestroy() {
        inputInteraction?.fragmentRef?.clear()
        MqttClientProvider.client?.unsubscribe(this)
        ChatFCMTokenManager.setChatScreenVisible(false)
        super.onDestroy()
    }

    /**
     * May be called several times. It only acts once every topic in the MQTT configs reports as
     * subscribed for the view model's subscriber.
     */
    override fun onTopicSubscribed(topic: Array<out String>) {
        val vm = viewModel?:return
        val subscriber = vm.subscriber
        // If initData or the config list is null, the loop is skipped and the method goes on as if
        // all topics were subscribed.
        vm.initData?.collectMqttConfigs()?.forEach {
            val topic = it.topic
            // One missing topic ends the whole method. For example, with two configs and only one
            // subscribed, the attempt count and refresh are skipped until a later callback.
            if (!ChatCoreResourceUtils.isTopicSubscribed(subscriber, topic)) {
                //Topic not subscribed
                return
            }
        }

        // Counts only complete subscriptions.
        ++vm.subscribeAttempts
        vm.refreshState()

        val lastMessageId = vm.repo.lastInternalMessageId
        // The first complete callback raises subscribeAttempts from 0 to 1, so retried is false.
        // From the second one onward it is true.
        val retried = (vm.subscribeAttempts > 1)
        // Fetches only if a last message id exists and this is the first complete subscription.
        if (lastMessageId != null && !vm.initialized) {
            vm.updateInitialFetch(retried)
        }
        // Set even when no fetch ran. If lastMessageId was null the first time, later callbacks
        // never call updateInitialFetch.
        vm.initialized = true
    }

    override fun getScreenName(): String = fragmentId

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The smart cast lets the attaching activity double as the action listener without a
        // separate registration step.
        if (context is ActionListener) listener = context
    }

    override fun getPageType(): String = "ChatMainWindowFragment"

    /**
     * The envelope is deserialized from deliveryStatsStatus. The playload argument is not read
     * here.
     */
    override fun onMessageReceived(playload: String?, deliveryStatsStatus: String?) {
        val mqttData = deserializeStringifiedClass(deliveryStatsStatus, MqttMessageData::class.java)
        // If deserialization yields null, the type is null too, so control falls to the else
        // branch and logs a null type.
        when (mqttData?.type) {
            "updateMessage" -> {
                // A message body without messageId is ignored. Otherwise the view model's mapper
                // converts it to collection data for an in-place update by id.
                val messageBody = mqttData.data as? MessageBody
                val messageId = messageBody?.messageId
                if (messageBody != null && messageId != null) {
                    val internalChatData = viewModel?.let {
                        it.chatDataMapper.toMessageSectionItem(messageBody)
                            ?.chatCollectionData
                    }
                    // Receives null data when viewModel is null or the mapper returns no section
                    // item.
                    chatWindow.updateMessageBody(messageId, internalChatData)
                }
            }
            "session" -> {
                val sessionPubSubChannel = mqttData.data as? ChatSessionPubSubChannel
                val chatSdkVM = viewModel
                if (sessionPubSubChannel != null && chatSdkVM != null) {
                    // Session changes go to the view model rather than the views, so whatever
                    // observes the view model decides how the screen reacts.
                    chatSdkVM.switchSession(sessionPubSubChannel)
                }
            }
            "message" -> {
                val messageBody = mqttData.data as? MessageBody
                if (messageBody != null) {
                    // The bubble is added or updated first, and the receipt is then logged with
                    // the MQTT client id and both message ids.
                    addOrUpdateMessageWithDelay(messageBody)
                    val metaData = ChatJumboEventMetadata(
                        clientId = ChatCoreResourceUtils.mqttInitData?.mqttClientId,
                        messageId = messageBody.messageId,
                        internalMessageId = messageBody.internalMessageId
                    )
                    ZChatSDKLogger.trackJumboLogsWithTableName(
                        builder = ZChatSDKLogger.getDefaultUnifiedChatEventsTableBuilder().apply {
                            setEventName("MQTT_MESSAGE_BUBBLE_RECEIVED")
                            setMetadata(metaData.toMap())
                        }
                    )
                }
            }
            "typingEvents" -> {
                val typingEvent = mqttData.data as? MqttTypingEvent
                // A typing indicator is shown only when all of these hold: the feature flag is on,
                // no form is active, and an input snippet exists with its switch-participant view
                // hidden.
                if (typingEvent != null && ChatSdkSettings.typingFeatureEnabled && !formActive && messageInputSnippet?.isSwitchParticipantVisible() == false) {
                    val userId = typingEvent.userId
                    // Drops typing events from the current user, so a user never sees their own
                    // indicator.
                    if (ChatMediaUtils.isCurrentUser(typingEvent.clientId, userId)) return
                    
                    if (typingEvent.type == "start") {
                        messageInputSnippet?.let { inputSnippet ->
                            val context = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
                            val isTypingText = context?.resources?.getString(R.string.chat_sdk_is_typing) ?: ""
                            // Shows only the first space-separated word of the sender's name,
                            // followed by the localized typing text inside a regular-300 style
                            // tag. For example, a two-word name "A B" renders as "A" plus that
                            // text.
                            inputSnippet.showAutoHideTypingIndicator(
                                TextData(
                                    "${typingEvent.name?.split(' ')?.first()} <regular-300|$isTypingText>",
                                    null, null, null, null, null, null, null, null, null, null, null, null,
                                    1, 2
                                )
                            )
                        }
                    } else if (typingEvent.type == "end") {
                        // Any type other than "start" or "end" leaves the indicator unchanged.
                        messageInputSnippet?.hideTypingContainer()
                    }
                }
            }
            "actions" -> {
                // The cast keeps the element type unknown, so each element is checked and anything
                // that is not a ChatBaseAction is dropped. An empty or fully filtered list still
                // reaches performActions.
                val actionsList = mqttData.data as? List<*>
                actionsList?.let { list ->
                    val mapped = ArrayList<ChatBaseAction>()
                    list.forEach { element ->
                        if (element is ChatBaseAction) {
                            mapped.add(element)
                        }
                    }
                    performActions(mapped, ActionOrigin.GENERIC_ACTIONABLE)
                }
            }
            "blueTickMessages" -> {
                // Read receipts match only on internalMessageId, so messageId is passed as null.
                // The receipt marks the message read but not delivered.
                val blueTickMessage = mqttData.data as? BlueTickMessage
                val messageId = blueTickMessage?.internalMessageId
                if (blueTickMessage != null && messageId != null) {
                    updateMessageDeliveryStatus(
                        messageId = null,
                        internalMessageId = messageId,
                        markRead = true,
                        markFailed = false
                    )
                }
            }
            "custom" -> {
                val chatCoreResponse = mqttData.data as? ChatCoreResponse
                if (chatCoreResponse != null) {
                    // Custom payloads apply their parts in a fixed order: messages first, then the
                    // session, then actions. Any absent part is skipped.
                    chatCoreResponse.messages?.forEach { messageBody ->
                        addOrUpdateMessageWithDelay(messageBody)
                    }
                    chatCoreResponse.session?.let { session ->
                        viewModel?.switchSession(session)
                    }
                    chatCoreResponse.actions?.let { actions ->
                        performActions(actions, ActionOrigin.GENERIC_ACTIONABLE)
                    }
                }
            }
            // The following event types need no handling on this screen
            "callbackUnreadMessage" -> {
            }
            "callbackSession" -> {
            }
            "callbackAgainButton" -> {
            }
            "event" -> {
            }
            else -> {
                // Unrecognized types, including a null type, are only logged. No view changes.
                ZChatSDKLogger.trackJumboLogs(
                    tag = "UNSUPPORTED_MQTT_EVENT",
                    message = mqttData?.type
                )
            }
        }
    }

    /**
     * Marks the header as set even when no header snippet exists and the method returns early.
     */
    override fun showHeader(header: ChatHeaderData) {
        isHeaderSet = true
        val headerSnippet = chatHeaderSnippet ?: return
        val title = header.title
        val subtitle = header.subtitle
        val profileImage = header.profileImage
        val headerRightIcons = header.rightIcons
        
        val actionableIcons = ArrayList<ActionableIcon>()
        // A null icon list produces an empty list. Each server icon becomes an ActionableIcon that
        // pairs the image with its action.
        if (headerRightIcons != null) {
            for (it in headerRightIcons) {
                actionableIcons.add(ActionableIcon(it.icon, it.iconAction))
            }
        }
        
        // Copies the header fields through unchanged, except that the right icons are passed in
        // their mapped form.
        headerSnippet.setData(ChatHeaderType1Data(
            title,
            subtitle,
            profileImage,
            actionableIcons,
            header.bottomRadius,
            header.topRadius,
            header.tagData,
            header.rightButton,
            header.leftIconData,
            header.bgLottieData
        ))
    }

    /**
     * Only fills the retry view with data. It does not change the view's visibility.
     */
    override fun showNoContentView(retryLayoutData: ChatSDKNoContentViewData) {
        retryLayout.setData(retryLayoutData)
    }

    /**
     * Reports that this screen has no app bar.
     */
    override fun getAppBarLayout(): AppBarLayout? = null

    override fun getFailureCount(): Int = retryCount

    override fun getNoContentView(): ChatSDKNoContentView? = retryLayout

    /**
     * Each clear counts as a failure, so three clears make getFailureCount return 3.
     */
    override fun clearContent() {
        retryCount++
    }

    /**
     * The loader state lives in the retry layout's own progress bar, so isLoaderVisible reads it
     * back from the same view.
     */
    override fun setLoaderVisible(visible: Boolean) {
        retryLayout.setProgressBarVisibility(visible)
    }

    override fun isLoaderVisible(): Boolean = retryLayout.getProgressBarVisibility()

    /**
     * Records on the view model that the error layout is ready, so the flag is lost if viewModel
     * is null.
     */
    override fun prepareErrorLayout() {
        viewModel?.errorLayoutPrepared = true
    }

    /**
     * Hides every chat section whatever the argument. The argument only drives the loading
     * indicator: true shows it and false hides it.
     */
    fun setChatVisible(visible: Boolean) {
        chatWindow.visibility = View.GONE
        inputLayout.visibility = View.GONE
        setProgressBarVisibility(if (visible) View.VISIBLE else View.GONE)
        feedbackLayout.visibility = View.GONE
        feedbackRateView.visibility = View.GONE
        restartChatBanner.visibility = View.GONE
        restartChatProgressBar.visibility = View.GONE
        errorStateBanner.visibility = View.GONE
        bottomActionBanner.visibility = View.GONE
        topInfoBanner.visibility = View.GONE
        closingBanner.visibility = View.GONE
        quickPills.visibility = View.GONE
        expandableBanner?.visibility = View.GONE
        chatFormLayout.visibility = View.GONE
        customBottomBanner?.visibility = View.GONE
        bannerContainer?.visibility = View.GONE
        bottomTextView?.visibility = View.GONE
        roundedImageView?.visibility = View.GONE
        chatHeaderSnippet?.visibility = View.GONE
        // Refreshes the status bar style after the visibility changes, since the visible sections
        // have just changed.
        updateStatusBarStyle()
    }

    /**
     * A bubble that carries a left-icon popup shows only that popup; every other click is treated
     * as a tap on a failed message and opens the resend dialog.
     */
    fun onBubbleClicked(chatBubble: BaseBubbleData) {
        val leftIconData = chatBubble.bubbleLeftIconPopUp
        if (leftIconData != null) {
            ZChatSDKLogger.trackJumboLogs("CLICKED_BUBBLE_LEFT_ICON", messageId = chatBubble.messageId)
            AlertPopupUtils.showAlertPopupSafely(
                leftIconData,
                context,
                {
                    onLeftIconPopupDismissed(chatBubble)
                }
            )
        } else {
            ZChatSDKLogger.trackJumboLogs("CLICKED_RETRY_FAILED_MESSAGES", messageId = chatBubble.messageId)
            // Sets only the positive button's label, which reads okay instead of resend when this
            // is false; the click is still handed to onDialogRetryClick either way.
            val canBeResent = canResendMessage(chatBubble)
            // Without an attached context no dialog is shown.
            context?.let {
                val dialog = Dialog(it)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_resend)
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                val messageBoxTV =
                    dialog.findViewById<View>(R.id.resend_dialog_message_box) as ZTextView
                messageBoxTV.setTextData(
                    ZTextData.create(
                        type = 14,
                        text = resources.getString(R.string.chat_sdk_message_not_sent_warning),
                        defaultTextColor = R.color.sushi_grey_900
                    )
                )

                val resendButton =
                    dialog.findViewById<View>(R.id.resend_dialog_resend_button) as ZButton
                resendButton.setButtonData(
                    ButtonData().apply {
                        text = if (!canBeResent) {
                            resources.getString(R.string.chat_sdk_okay)
                        } else {
                            resources.getString(R.string.chat_sdk_resend_dialog_positive_button)
                        }
                        color = ChatUiKit.getAccentColorData()
                    }
                )
                // The fragment itself is passed along so the handler can act on it after the
                // dialog closes.
                resendButton.setOnClickListener { onRetryFailedMessageClicked(dialog, chatBubble) }

                val deleteButton =
                    dialog.findViewById<View>(R.id.resend_dialog_delete_button) as ZButton
                deleteButton.setButtonData(
                    ButtonData().apply {
                        text = resources.getString(R.string.chat_sdk_resend_dialog_negative_button)
                        color = ChatUiKit.getAccentColorData()
                    }
                )
                deleteButton.setOnClickListener {
                    onDeleteFailedMessageClicked(chatBubble, dialog)
                }
                // A ZIA_SENDER bubble linked to a parent message loses its delete button, leaving
                // only the resend or okay button.
                if (chatBubble.owner?.ownerType == OwnerType.ZIA_SENDER) {
                    if (chatBubble.ziaBaseMetaData?.associatedParentInternalMessageId != null) {
                        deleteButton.visibility = View.GONE
                    }
                }
                dialog.show()
            }
        }
    }

    fun openExpandedImage(v: View?, imageUrl: String, transitionName: String) {
        // Does nothing when the fragment has no activity or the activity is finishing or
        // destroyed.
        activity?.takeUnless { it.isFinishing || it.isDestroyed }?.let { activity ->
            val intent = Intent(activity, ExpandedImageActivity::class.java)
            intent.putExtra("image_path", imageUrl)
            intent.putExtra("transition_name", transitionName)

            // addWithoutNullValues drops a pair whose view or name is null, for example when v is
            // null or the activity has no status-bar background view.
            val pairs = ArrayList<AndroidXPair<View?, String?>?>()
            pairs.addWithoutNullValues(AndroidXPair(v, v?.transitionName))
            pairs.addWithoutNullValues(AndroidXPair(activity.findViewById<View>(android.R.id.navigationBarBackground), Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME))
            pairs.addWithoutNullValues(AndroidXPair(activity.findViewById<View>(android.R.id.statusBarBackground), Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME))
            if (inputLayout.visibility == View.VISIBLE) {
                // Falls back to the view id as a string when no transition name is set, so the
                // input bar is not dropped just for lacking a name.
                pairs.addWithoutNullValues(AndroidXPair(inputLayout, inputLayout.transitionName ?: inputLayout.id.toString()))
            }

            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *pairs.toTypedArray())

            activity.startActivity(intent, options.toBundle())

        }
    }

    override fun onRightIconClicked(actionObject: Any?, anchorView: WeakReference<View>?) {
        // The keyboard is closed first so that it does not cover whatever the action opens.
        requireView().hideKeyboard(context)
        if (actionObject is ChatBaseAction) {
            ZChatSDKLogger.trackJumboLogs(
                "HEADER_RIGHT_ICON_CLICKED",
                actionObject.getMetaDataForChatAction()
            )
            (actionObject.content as? ChatPopupMenuData)?.anchorView = anchorView
            // NO_PROGRESS runs the action without showing a progress indicator.
            performActions(listOf(actionObject), ActionOrigin.NO_PROGRESS)
        } else {
            // Any object that is not a ChatBaseAction, null included, only resets the input state.
            listener?.resetInputState()
        }
    }

    override fun onRightButtonClicked(data: ButtonData?) {
        // A null button or a button without a clickAction does nothing.
        data?.clickAction?.let {
            performActions(listOf(it), ActionOrigin.GENERIC_ACTIONABLE)
        }
    }

    override fun onBackIconClicked() {
        activity?.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only this request code is handled here; any other result stops at the superclass.
        if (requestCode == 699) {
            // Result code 1 refreshes, 555 carries an updated session, anything else means the CSAT screen was closed
            when (resultCode) {
                1 -> listener?.onRefresh()

                555 -> {
                    val session =
                        data?.getSerializableExtra("session") as? ChatSessionPubSubChannel
                    session?.let {
                        viewModel?.switchSession(it)
                    }
                }

                else -> {
                    ZChatSDKLogger.trackJumboLogs("CLOSED_CSAT")
                    // Clears the chosen rating so the feedback view returns to its unrated state.
                    feedbackRateView.resetRatingIcons()
                }
            }
            // Runs for every result code of this request, after the branch above.
            chatWindow.scrollToBottom()
        }
    }

    /**
     * Null when the view model or its init data is missing; passed as the session id with item
     * selections.
     */
    fun getSessionId() = viewModel?.initData?.conversationId

    /**
     * Returns early unless the fragment is attached and its activity is still alive, then logs the
     * request and opens the cached file for the key.
     */
    fun openPdf(key: String) {
        if (!isAdded) return
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        ZChatSDKLogger.trackJumboLogs("PDF_VIEW_REQUESTED", hashMapOf("fileName" to key))
        activity.openFile(ChatCacheDirUtils.getCachedFile(key))
    }

    /**
     * Runs the actions in list order; one try wraps the whole loop, so an exception in one action
     * stops all later ones, while early returns skip only the current action.
     */
    fun performActions(actions: List<ActionItemData>, actionOrigin: ActionOrigin) {
        // Logs the action types and, for ChatBaseAction items, their sources as comma-joined
        // strings before any action runs.
        fun showJumboPerformActions(actions: List<ActionItemData>) {
            ZChatSDKLogger.trackJumboLogs(
                eventName = "PERFORM_ACTIONS_RECEIVED",
                data = actions.map { it.actionType }.joinToString(),
                data3 = actions.filterIsInstance<ChatBaseAction>()
                    .joinToString { it.actionSource.orEmpty() }
            )
        }
        showJumboPerformActions(actions)
        try {
            actions.forEachIndexed { index, item ->
                val actionSource =
                    (item as? ChatBaseAction)?.actionSource
                // The first branch whose type matches the action data wins; unmatched data falls
                // to the dispatcher branch at the end.
                when (val actionDataObject = item.actionData) {
                    is RequestActionContent -> {
                        // A new random UUID is made for each request action, so two identical
                        // requests in one list get distinct ids.
                        viewModel?.performRequestAction(
                            requestActionData = actionDataObject,
                            actionOrigin = actionOrigin,
                            actionId = UUID.randomUUID()
                                .toString(),
                            actionSource = actionSource
                        )
                    }

                    is BottomSheetDataTypeV1 -> {
                        // Opened with no extra arguments beyond the sheet data.
                        showBottomSheet(actionDataObject, null, null)
                    }

                    is ToastActionContent -> {
                        handleToastAction(actionDataObject)
                    }

                    is TextInputActionContent -> {
                        handleTextInputAction(actionDataObject)
                    }

                    is FileUploadActionContent -> {
                        handleFileUpload(actionDataObject)
                    }

                    /**
                     * Updates bottom text or input box visibility
                     */
                    is ReplyActionContent -> {
                        // The action's bottom text is used if present, otherwise the configured
                        // default from ChatSdkSettings.
                        messageInputSnippet?.setBottomText(
                            ZTextData.create(
                                10,
                                actionDataObject.bottomText
                                    ?: ChatSdkSettings.messageInputSnippetConfig?.bottomText,
                                defaultTextColor = R.color.sushi_grey_600,
                                alignment = "center"
                            )
                        )
                        // Only the exact string "hidden" hides the box: "hidden" gives false,
                        // while null or "visible" gives true.
                        val newStatus = actionDataObject.status != "hidden"
                        setInputBoxVisibility(newStatus)
                        /**
                         * Clear custom reply box
                         */
                        viewModel?.customReplyBoxData?.value = null
                    }

                    /**
                     * Updates top banner
                     */
                    is TopBannerActionContent -> {
                        handleTopBanner(actionDataObject)
                    }

                    is CallActionContent -> {
                        // Nothing happens without a deeplink; ACTION_DIAL opens the dialer with
                        // the number filled in rather than placing the call.
                        actionDataObject.deeplink?.let {
                            try {
                                val dialIntent = Intent(Intent.ACTION_DIAL)
                                dialIntent.data = Uri.parse(it)
                                startActivity(dialIntent)
                            } catch (ex: Throwable) {
                                ZChatSDKLogger.logAndPrintException(ex)
                            }
                        }
                    }

                    is EmailActionContent -> {
                        openEmailComposer(actionDataObject)
                    }
                    /**
                     * Performs the deeplink/webpage action
                     */
                    is DeeplinkActionContent -> {
                        performDeeplinkAction(actionDataObject)
                    }

                    is ItemSelectionV2ChatAction -> {
                        listener?.handleItemSelection(
                            chatAction = actionDataObject,
                            storedMessage = if (issueStatusType == CreateIssueStatusType.bot) {
                                // Bot issues attach the question id of the last Zia message from
                                // the chat window.
                                chatWindow.getLastZiaMessageQuestionId()
                            } else {
                                null
                            },
                            title = getSessionId()
                        )
                    }

                    is QuickReplyPillsActionContent -> {
                        handleQuickReplyPills(actionDataObject)
                    }

                    is SendPillMessageActionContent -> {
                        // Sending is disabled by the current chat window state
                        if (viewModel?.sessionLiveData?.value?.chatWindowState?.disableSendButton == true) {
                            // Marks the send button disabled and reports the blocked send in a
                            // coroutine, then skips to the next action without sending.
                            viewModel?.setSendButtonDisabled(true)
                            lifecycleScope.launch(SendMessageExceptionHandler(CoroutineExceptionHandler.Key)) {
                                messageSendClickedWhenDisabled(this@ChatMainWindowFragment)
                            }
                            return@forEachIndexed
                        }

                        // Chooses how to send by the item's action type string; any other type
                        // sends nothing.
                        when (item.actionType) {
                            "text_message" -> {
                                val message = actionDataObject.inputText
                                // A text message is sent only when inputText is non-null.
                                message?.let {
                                    sendMessage(
                                        messageToSend = message,
                                        quotedMessage = null,
                                        messageType = actionDataObject.pillId,
                                        mediaMeta = actionDataObject.metadata,
                                        speechId = actionDataObject.associatedInternalMessageId
                                    )
                                }
                            }

                            "audio" -> {
                                // For audio, inputText holds the file path; a null path is passed
                                // on as an empty string.
                                listener?.sendAudioInput(
                                    audioBottomSheetFragmentData = AttachmentConfigHelper.buildAudioBottomSheetFragmentData(),
                                    text = actionDataObject.inputText ?: "",
                                    quotedMessage = null,
                                    actionId = actionDataObject.pillId
                                )
                            }

                            "location" -> {
                                // For location, inputText is sent as a plain text reply, with null
                                // becoming an empty string.
                                listener?.sendTextReply(
                                    text = actionDataObject.inputText ?: "",
                                    quotedMessage = null,
                                    actionId = actionDataObject.pillId
                                )
                            }
                        }
                    }

                    is ChatAlertData -> {
                        showAlert(actionDataObject)
                    }

                    is ChatPopupMenuData -> {
                        showPopupMenu(actionDataObject)
                    }

                    is FormBottomSheetData -> handleFormBottomSheet(
                        actionDataObject, item.actionType
                    )

                    is MessageClientIdActionItemData -> {
                        applyClientIdAction(actionDataObject)
                    }

                    is ErrorStateBanner -> {
                        // The banner is shown only when status is exactly "visible"; any other
                        // value hides it.
                        viewModel?.bannerManager?.updateFailedMessageBanner(
                            actionDataObject.status == "visible",
                            actionDataObject.banner
                        )
                    }

                    is CustomReplyBoxData -> {
                        updateCustomReplyBox(actionDataObject)
                    }

                    is CustomBottomBannerData -> {
                        // The transition callback is set before the data, so the banner has the
                        // callback in place when it receives the new content.
                        customBottomBanner?.setCallback(
                            BottomBannerTransitionCallback(this, actionDataObject)
                        )
                        // The banner is mapped with feedbackSubmitting set to false, so it starts
                        // out of the submitting state.
                        customBottomBanner?.setData(
                            ChatUiMappers.createCustomBottomBannerSnippetData(
                                actionDataObject,
                                isCurrentStateVisible = false
                            )
                        )
                    }

                    is SelectMediaActionContent -> {
                        handleMediaSelection(content = actionDataObject)
                    }

                    else -> {
                        // Uses the same attachment and activity-liveness checks as openPdf, but a
                        // failed check skips only this action.
                        if (!isAdded) {
                            return@forEachIndexed
                        }
                        val activity = activity ?: return@forEachIndexed
                        if (activity.isFinishing || activity.isDestroyed) return@forEachIndexed
                        // Unmatched action data is handed to the shared dispatcher together with
                        // the whole action item.
                        ChatActionDispatcher.handleAction(activity, item)
                    }
                }
            }
        } catch (ex: Exception) {
            // Only Exception is caught here; Errors thrown by a handler still propagate to the
            // caller.
            ZChatSDKLogger.logAndPrintException(ex)
        }
    }

    /**
     * Flips the expanded state of the snippet keyed by dedupId in the repository's
     * expandCollapseMap, and edits the adapter rows so the list matches the new state.
     */
    fun toggleSnippetExpansion(dedupId: String?) {
        if (dedupId == null) {
            return
        }

        val repo = viewModel?.repo as? ChatSDKMainActivityRepo
        val snippetData = repo?.expandCollapseMap?.get(dedupId)
        val isExpanded = snippetData?.snippetResponseData?.layoutData?.isExpanded ?: false
        // The else branch runs when the snippet is already expanded or the view model is missing,
        // so it collapses the snippet.
        if (viewModel != null && !isExpanded) {
            val snippetResponseData =
                (viewModel?.repo as ChatSDKMainActivityRepo).expandCollapseMap[dedupId]?.snippetResponseData

            val collapsedItems = (snippetResponseData?.snippetData as? SnippetItemListResponse)

            val itemSeparator = collapsedItems?.itemSeparator
            val items =
                (snippetResponseData?.snippetData as? SnippetItemListResponse)?.itemList
            val collapsedCount = snippetResponseData?.layoutData?.collapsedCount
            // Expansion needs a list snippet with items and a collapsedCount. Nothing changes when
            // collapsedCount is already the item count or more, because no items are hidden.
            if (snippetResponseData?.snippetData is SnippetItemListResponse && items != null && collapsedCount != null) {
                if (collapsedCount < items.size) {
                    snippetResponseData.layoutData?.isExpanded = true
                    // For example, 5 items with collapsedCount 2 leaves items 2 to 4 hidden, and
                    // these 3 are the ones inserted.
                    var remainingItems: List<Any> =
                        items.subList(collapsedCount, items.size)

                    // With a separator, those 3 items become 6 rows in the order separator, item,
                    // separator, item, separator, item.
                    if (itemSeparator != null) {
                        // Place a separator before every item that gets shown
                        remainingItems =
                            remainingItems.flatMap { item: Any ->
                                arrayListOf<Any>().apply {
                                    SnippetDataMapper.addSeparator(this, itemSeparator)
                                    add(item)
                                }
                            }
                    }

                    // The collapse button that belongs to this snippet is found by matching its
                    // click action's snippetIdentifier against dedupId.
                    val child =
                        chatWindow.universalAdapter?.items?.firstOrNull {
                            it is ZCollapsibleButtonRendererData &&
                                    it.clickAction.snippetIdentifier == dedupId
                        }

                    (child as? ZCollapsibleButtonRendererData)?.expanded = true

                    // The button is redrawn in its expanded state first. The new rows then go in
                    // at the button's own index, so they sit directly above it.
                    child?.let {
                        chatWindow.universalAdapter?.updateItem(it)
                        // The index is boxed in an IntRef and passed, together with
                        // shouldSubtract, to the scroll helper that runs later.
                        val index = Ref.IntRef()
                        index.element = chatWindow.universalAdapter?.items?.indexOf(child) ?: -1
                        val shouldSubtract =
                            chatWindow.universalAdapter?.getItem(index.element - 1) is SnippetConfigSeparatorType
                        // When a separator sits right before the button, the insert point moves up
                        // by one so the new rows land above that separator.
                        if (shouldSubtract) {
                            index.element--
                        }
                        // A negative index means the button was not in the adapter, so nothing is
                        // inserted.
                        if (index.element < 0) {
                            return@let
                        }

                        remainingItems.let { rows ->
                            chatWindow.universalAdapter?.addItems(
                                rows, index.element
                            )
                            // Scrolling waits until the insert animations finish, so it runs
                            // against the final row positions.
                            chatWindow.executeAfterAllRvAnimationsAreFinished {
                                ChatMainWindowFragment.scrollToPreviousBubble(
                                    shouldSubtract,
                                    index,
                                    this,
                                    it
                                )
                            }
                        }
                    }
                }
            }
        } else {
            val snippetResponseData =
                (viewModel?.repo as? ChatSDKMainActivityRepo)?.expandCollapseMap?.get(
                    dedupId
                )?.snippetResponseData
            val items = (snippetResponseData?.snippetData as? SnippetItemListResponse)?.itemList
            if (snippetResponseData?.snippetData is SnippetItemListResponse && items != null) {
                snippetResponseData.layoutData?.isExpanded = false
                val collapsedCount = snippetResponseData.layoutData?.collapsedCount
                // The always-visible prefix holds collapsedCount items, capped at the total item
                // count.
                val visibleCount =
                    if (collapsedCount != null && collapsedCount <= items.size) collapsedCount else items.size
                val firstListNotCollapsed = items.subList(0, visibleCount)
                // The adapter position of the last always-visible item marks where the extra rows
                // begin.
                val indexOfLastExpanded = chatWindow.universalAdapter?.items?.indexOf(
                    firstListNotCollapsed[firstListNotCollapsed.size - 1]
                ) ?: -1
                val child =
                    chatWindow.universalAdapter?.items?.firstOrNull {
                        it is ZCollapsibleButtonRendererData &&
                                it.clickAction.snippetIdentifier == dedupId
                    }
                (child as? ZCollapsibleButtonRendererData)?.expanded = false

                child?.let { button ->
                    chatWindow.universalAdapter?.updateItem(button)
                    var buttonIndex = chatWindow.universalAdapter?.items?.indexOf(child) ?: -1

                    // A separator right before the button stays in the list. Only the rows between
                    // the last visible item and that separator are removed.
                    if (chatWindow?.universalAdapter?.getItem(buttonIndex - 1) is SnippetConfigSeparatorType) { buttonIndex -= 1 }


                    // If either the last visible item or the button is missing from the adapter,
                    // the list is left as it is.
                    if (indexOfLastExpanded < 0 || buttonIndex < 0) {
                        return@let
                    }
                    // The item animator is switched off so the removal happens without animation.
                    // The default animator is put back once pending animations finish.
                    chatWindow.setItemAnimator(null)

                    // For example, with the last visible item at 10 and the button's separator at
                    // 16, this removes 5 rows starting at 11, which are rows 11 to 15.
                    chatWindow.universalAdapter?.removeItems(
                        indexOfLastExpanded + 1,
                        buttonIndex - indexOfLastExpanded -1
                    )

                    chatWindow.executeAfterAllRvAnimationsAreFinished {
                        ChatMainWindowFragment.setDefaultItemAnimator(this, it)
                    }
                }
            }
        }
    }

    fun showMediaAttachments(mediaList: List<ChatGenericMediaData?>?) {
        if (!isAdded) {
            return
        }
        activity?.let { activity ->

            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            // The header reads as the count, a space, then the localized word, such as "3 "
            // followed by the string. The count part is empty when mediaList is null.
            val mediaCount = mediaList?.size?.let { "$it " } ?: ""
            // The string resource comes from the held context when one exists, and from the SDK
            // application context otherwise.
            val resourceContext = ContextHolder.contextRef?.get() ?: ChatSdk.applicationContext
            val headerText =
                mediaCount + (resourceContext?.resources?.getString(R.string.chat_attachments) ?: "")


            val intent = Intent(context, MediaShowcaseActivity::class.java).apply {
                // The list is passed only if it is Serializable. Otherwise the cast gives null and
                // a null extra is stored.
                putExtra("ATTACHMENT_DATA", mediaList as? Serializable)
                putExtra("HEADER_TEXT", headerText)
            }
            context?.let {
                ContextCompat.startActivity(it, intent, null)
            }
        }
    }

    fun openWebViewBubble(webViewData: WebViewBubbleData?) {
        if (!isAdded) {
            return
        }
        activity?.let { activity ->

            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            // Each extra is added only when its source value exists. The header is the owner's
            // name formatted into the chat_message_from string.
            val intent = Intent(context, WebViewActivity::class.java).apply {
                webViewData?.htmlString?.let {
                    putExtra("HTML_CONTENT", it)
                }

                webViewData?.owner?.ownerName?.text?.let {
                    putExtra(
                        "HEADER_TEXT",
                        ChatSDKUtils.getFormattedString(R.string.chat_message_from, it)
                    )
                }
            }
            context?.let {
                ContextCompat.startActivity(it, intent, null)
            }
        }
    }

    fun removeChatFormAndScrollToBottom() {
        if (!isAdded) {
            return
        }
        activity?.let { activity ->

            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            // Removing the form fragment by its tag does nothing when no form is showing.
            childFragmentManager.findFragmentByTag("ChatFormFragment")?.let { fragment ->
                childFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit()
            }

            // The scroll lock position is reset before the smooth scroll to the bottom.
            chatWindow.resetScrollLockPosition()
            chatWindow.scrollToBottom(ScrollType.BETTER_SMOOTH)
        }
    }

    override fun sendMedia(mediaMessageData: SendMediaData) {
        // A null message is sent as an empty string. Nothing is sent when the view model is null.
        viewModel?.sendMediaMessage(
            mediaMessageData.imageList,
            mediaMessageData.sendMessageCommonData?.message ?: "",
            mediaMessageData.sendMessageCommonData?.replyData,
            mediaMessageData.sendMessageCommonData?.associatedParentInternalMessageId,
            mediaMessageData.sendMessageCommonData?.pillId
        )
    }

    override fun sendDocument(documentData: SendDocumentData) {
        // A null message becomes an empty string, while the parent id, reply data and pill id are
        // passed through unchanged.
        viewModel?.sendDocumentMessage(
            documentData.documentSelectData,
            documentData.sendMessageCommonData?.message ?: "",
            documentData.sendMessageCommonData?.associatedParentInternalMessageId,
            documentData.sendMessageCommonData?.replyData,
            documentData.sendMessageCommonData?.pillId
        )
    }

    override fun clearSelection() {
        // Assigns a new empty list rather than clearing the old one, so LiveData observers are
        // notified.
        viewModel?.selectedMediaLiveData?.value = mutableListOf()
    }

    fun updateItemSelectionCount(
        snippetData: ZiaBaseChatBubbleDataInterface?, itemSnippetData: Any?, itemId: String?,
        sectionId: String?, mainItemId: String?, updatedCount: Int?
    ) {
        // Returns quietly when there is no view model or the snippet has no internal message id,
        // because the cached content is keyed by that id.
        val vm = viewModel ?: return
        val internalMessageId = snippetData?.internalMessageId ?: return
        val contents =
            vm.repo.messageStore.dynamicNodeContents[internalMessageId]

        val multiSelectData = contents?.items?.firstOrNull {
            (it.snippetData is ItemSelectionBottomSheetComponentResponse || it.snippetData is ChatMultiItemSelectionSnippetContent) && (it.snippetData as? IdentifierInterface)?.id == (itemSnippetData as? IdentifierInterface)?.id
        }
        // There are two ways to reach the multi-selection content. If the matched item is a bottom
        // sheet, its listData is searched for a multi-selection snippet whose id equals
        // mainItemId. Otherwise the matched item must itself be a multi-selection snippet. For a
        // bottom sheet with no matching list entry the fallback cast fails and the result is null.
        val multiSelectDataContent =
            (multiSelectData?.snippetData as? ItemSelectionBottomSheetComponentResponse)?.bottomSheetComponent?.listData?.firstOrNull {
                it.snippetData is ChatMultiItemSelectionSnippetContent && (it.snippetData as? IdentifierInterface)?.id == mainItemId
            }?.snippetData as? ChatMultiItemSelectionSnippetContent
                ?: (multiSelectData?.snippetData as? ChatMultiItemSelectionSnippetContent)

        // Mutates the cached item in place, found by section id and then item id. If any level is
        // missing, nothing changes. A null updatedCount is stored as null.
        multiSelectDataContent
            ?.sections
            ?.firstOrNull { it?.id == sectionId }
            ?.items
            ?.firstOrNull { it?.id == itemId }
            ?.updatedCount = updatedCount
    }

    /**
     * Each of these overrides names one supertype in super<...>, because Kotlin needs an explicit
     * choice when several supertypes supply the same member.
     */
    override fun setRetryState(isRetry: Boolean, showNoConnectivityMessage: Boolean) {
        ChatNoContentViewHost.ChatErrorStateHelper.updateRetryVisibility(this, isRetry, showNoConnectivityMessage)
    }

    override fun updateErrorState(isError: Boolean, isNoConnection: Boolean) {
        ChatNoContentViewHost.ChatErrorStateHelper.showDowntimeState(this, isError, isNoConnection)
    }

    override fun onBackgroundToForeground(backgroundTime: Long) {
        super<MqttSubscriber>.onBackgroundToForeground(backgroundTime)
    }

    fun updateStatusBarStyle() {
        // Skips styling when the fragment is detached or the activity is finishing or destroyed.
        if (!isAdded) return
        // Sets the dark flag as follows. With a statusBarConfig, it is true only for
        // TRANSPARENT_DARK. With no config, it follows DarkModeChecker.
        activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let {
            (it as? ChatThemedActivity)?.applyStatusBarStyle(
                it,
                statusBarConfig?.let { config ->
                    config == StatusBarConfig.TRANSPARENT_DARK
                } ?: DarkModeChecker.isDarkModeActive()
            )
        }
    }

    /**
     * Call this function to process the result received from media picker activity.
     */
    override fun onMediaPickerResult(activity: FragmentActivity, result: ActivityResult) {
        // Cancelled or failed picks are ignored, and a null or empty URI list is treated the same
        // as no pick.
        if (result.resultCode == Activity.RESULT_OK) {
            val uriList = mediaChooser.getPickedFileUris(result.data).takeUnless { it.isNullOrEmpty() }
            if (uriList != null) {
                val filteredUriList = activity.filterFilesBySize(
                    uriList,
                    ChatSdkSettings.minVideoDuration,
                    ChatSdkSettings.maxVideoDuration,
                    ChatSdkSettings.maxAttachmentSizeBytes
                )
                val limit = ChatSdkSettings.imageVideoMaxSelectable
                // Counts the slots still free. Example: a limit of 10 with 7 items already
                // selected leaves 3.
                val slotsAvailable = limit - (viewModel?.selectedMediaLiveData?.value?.size ?: 0)

                // Continuing the example, if 5 files pass the filter, the limit toast is shown and
                // only the first 3 are kept at the next step.
                if (filteredUriList.size > slotsAvailable) {
                    activity.showToast(
                        ChatSDKUtils.getFormattedString(R.string.limit_exceeded, limit)
                    )
                }

                val cappedUriList = filteredUriList.take(slotsAvailable)

                // The text and reply data are read before resetSnippet clears the input at the
                // end.
                val messageText = chatInputSnippet.inputText.orEmpty()
                val replyData = chatInputSnippet.chatReplyData
                val uploadSource: UploadSource? = null
                val mediaItems = ChatMediaUtils.buildMediaItems(
                    context,
                    cappedUriList.map { uri ->
                        val mediaUuid = UUID.randomUUID().toString()
                        // Each picked file gets a fresh random UUID, so repeated picks of the same
                        // URI still get separate ids.
                        LocalMediaFile(mediaUuid, uri, null)
                    },
                    cappedUriList.lastIndex,
                    uploadSource
                ) as List<LocalMediaItemData>

                // Appends to the existing list in place and then assigns it back so observers
                // fire. If the current value is null, nothing is added and the value stays null.
                val currentList = viewModel?.selectedMediaLiveData?.value
                currentList?.addAll(mediaItems)
                viewModel?.selectedMediaLiveData?.value = currentList

                // Media picked while the ticket input is active is only added to the selection,
                // and nothing is sent here.
                if (messageInputSnippet != ticketInputSnippet) {
                    // With the chat input active and either the bot disabled or the omni-ticketing
                    // flow on, the typed text and reply are sent through sendReplyMessage.
                    if (messageInputSnippet == chatInputSnippet && (isBotDisabled || ChatCoreApiServiceEndPoints.isOmniTicketingFlow())) {
                        sendReplyMessage(messageText, replyData)
                    } else {
                        // Otherwise only the media item at index 0 is sent as a document. PDFs and
                        // other files are copied to the cache by different helpers.
                        mediaItems.getSafely(0)?.let {
                            if (it.mediaType == LocalMediaType.PDF) {
                                ChatMediaUtils.copyPdfToCache(it.uri)
                            } else {
                                ChatMediaUtils.copyFileToCache(it.uri)
                            }.apply {
                                // The cached copy may be null. The document path then falls back
                                // from output_image_path to image_path to an empty string.
                                this?.mediaType = it.mediaType
                                this?.mediaKey = it.fileId
                                this?.display_name = it.fileName?.text
                                viewModel?.sendDocumentMessage(
                                    DocumentSelectData(
                                        this?.output_image_path
                                            ?: this?.image_path.orEmpty(),
                                        this,
                                        TextData(this?.display_name),
                                        it.fileIcon
                                    ),
                                    messageText,
                                    null,
                                    replyData,
                                    null
                                )
                            }
                        }
                    }
                }

                // The input resets after every non-empty pick, whichever branch ran above.
                chatInputSnippet.resetSnippet()
            }
        }
    }

    override fun notifyStateChanged() {
        // A state change here only hides the loader.
        setLoaderVisible(false)
    }

    /**
     * Contract the host supplies for sending replies and audio, updating bubbles, opening and
     * submitting input and form sheets, dismissing banners, and the inherited refresh and
     * image-preview callbacks.
     */
    interface ActionListener : ChatRefreshListener, ImagePreviewLauncher {
        fun sendReplyWithState(text: String, quotedMessage: ReplyData?, nextState: ChatWindowState?, overrideBubbleContent: CustomReplyBoxContent?)
        fun resetInputState()
        fun addBubble(bubble: BaseBubbleData)
        fun updateBubbleProgress(bubble: BaseBubbleData, progress: Float)
        fun handleInputSubmit(text: String, rawText: String?, actionId: Int?)
        fun showTextInputSheet(textInputBottomSheetFragmentData: TextInputBottomSheetFragmentData)
        fun sendAudioInput(audioBottomSheetFragmentData: AudioInputBottomSheetChatSDKFragment.AudioBottomSheetFragmentData, text: String, quotedMessage: ReplyData?, actionId: Int?)
        fun sendTextReply(text: String, quotedMessage: ReplyData?, actionId: Int?)
        fun handleActionInput(data: ActionInputBottomSheetType1Data, payloadData: ZiaBaseChatBubbleDataInterface?, recoveryCTA: Any?)
        fun handleItemSelection(chatAction: ItemSelectionV2ChatAction, storedMessage: String?, title: String?)
        fun dismissActiveInput()
        fun showFormSheet(formData: FormBottomSheetData)
        fun submitFormSheet(formData: FormBottomSheetData)
        fun dismissBannerCode(bannerCode: Int)
    }

    fun sendReplyMessage(text: String, replyData: ReplyData?, questionId: String? = null) = Companion.sendReplyMessage(this, text, replyData, questionId)

    companion object {
        /**
         * Lives in the companion object, so the value is shared by every instance of the fragment
         * rather than kept per screen.
         */
        var requestCode: Int = 0

        /**
         * Maps a session channel onto the screen's banners, header, feedback, input box and status
         * bar. Declared as an extension inside the companion, so the fragment's fields and methods
         * are reached through the receiver rather than through a Companion instance.
         */
        fun ChatMainWindowFragment.processSessionForView(channel: ChatSessionPubSubChannel) {

            // A blocker hides the chat and shows the retry layout filled from the popup, but the
            // method does not return here, so every section below still updates the hidden views.
            if (channel.shouldShowBlockerPopup == true) {
                retryLayout.setData(
                    ChatSDKNoContentViewData(
                        title = channel.blockerPopup?.title,
                        centerImage = channel.blockerPopup?.image,
                        message = channel.blockerPopup?.message,
                        centerButtonData = channel.blockerPopup?.neutralAction,
                    ),
                )
                setChatVisible(false)
                ChatNoContentViewHost.ChatErrorStateHelper.updateRetryVisibility(this, true, true)
            }

            // On the first update issueStatusType is null, so any non-null status counts as a
            // change and resets the scroll lock; equal statuses leave it alone.
            if (issueStatusType != channel.status)
                chatWindow.resetScrollLockPosition()
            issueStatusType = channel.status
            // Example: status bot with sessionType equal to NEW.type gives true; status chat, or a
            // bot session of any other type, gives false.
            isBotDisabled = channel.status == CreateIssueStatusType.bot && channel.sessionType == ChatSessionPubSubChannel.SessionType.NEW.type

            // The type-1 closing CTA wins over the issue-resolved CTA: the fallback chain reaches
            // issueResolvedCta only when closingCtaType1 is null, and hides the restart banner
            // only when both are null.
            channel.closingCtaType1?.let { closingCta ->
                val buttons = arrayListOf<ActionableButtonWithSubtitle>()
                // Each server button becomes one button with a subtitle, and null entries in the
                // server list still produce an entry whose button fields are all null.
                closingCta.buttons?.forEach {
                    buttons.add(ActionableButtonWithSubtitle(
                        actionButton = ActionableButton(
                            buttonData = it.actionButton?.button,
                            action = it.actionButton?.buttonAction
                        ),
                        subtitle = it.subtitle
                    ))
                }

                val closingBanner2Data = ClosingBannerType1ViewData(
                    title = closingCta.title,
                    buttons = buttons,
                    alignment = closingCta.alignment,
                    type = closingCta.type,
                    id = closingCta.id
                )
                if (closingBanner2 == null) {
                    // A ViewStub can be inflated only once, so the result is kept in
                    // closingBanner2; if the stub is not found or inflates to another type, the
                    // field stays null and the calls below are skipped.
                    closingBanner2 = (restartChatBanner.findViewById<View>(R.id.chat_closing_stub) as? ViewStub)?.inflate() as? ClosingBannerViewType1
                }
                closingBanner2?.setInteraction(chatHeaderInteraction)
                closingBanner2?.setData(closingBanner2Data)
                setRestartChatBannerVisible(true)
                // The restart frame hosts both the type-1 closing banner and the plain restart
                // text, so showing one hides the other; the issue-resolved path below does the
                // reverse.
                restartChatContainer.visibility = View.GONE
            } ?: channel.issueResolvedCta?.run {
                if ((contentData?.text.isNullOrEmpty()) &&
                    (contentData?.text.isNullOrEmpty())
                ) {
                    setRestartChatBannerVisible(false)
                    // With no content text the restart banner is hidden and the link and text
                    // views keep whatever they last showed.
                    return@run
                }

                restartChatText.setTextDataWithMarkdown(
                    ZTextData.create(
                        23,
                        textData = contentData,
                        defaultTextColor = R.color.sushi_grey_800
                    ),
                    isMarkdownEnabled = true
                )
                restartChatLink.setTextDataWithMarkdown(
                    ZTextData.create(
                        23,
                        textData = this.ctaTextData,
                        colorAttr = R.attr.color_text_brand,
                        defaultTextColor = R.color.sushi_red_400
                    ),
                    isMarkdownEnabled = true
                )
                // Restart text and link are laid out centered, both parsed as markdown.
                restartChatContainer.gravity = Gravity.CENTER_HORIZONTAL
                setRestartChatBannerVisible(true)
                closingBanner2?.visibility = View.GONE
            } ?: setRestartChatBannerVisible(false)

            // The closing banner is separate from the restart frame above, so both can be visible
            // at once.
            channel.closingCta?.let {
                bindClosingCta(it)
                setClosingBannerVisible(true)
            } ?: setClosingBannerVisible(false)

            channel.feedback?.let {
                questionView.setTextData(
                    ZTextData.create(
                        23,
                        text = it.ratingTitle,
                        colorAttr = R.attr.color_text_primary,
                        defaultTextColor = R.color.sushi_grey_900
                    )
                )
                // Only the exact string "star" selects star ratings; any other value, including
                // null, falls back to emoji.
                feedbackRateView.setFeedbackSelectionType(
                    if (it.selectionType == "star") {
                        FeedbackSelectionTypes.star
                    } else {
                        FeedbackSelectionTypes.emoji
                    }
                )
                val feedbackViewDataList = arrayListOf<FeedbackRatingViewData>()

                it.questionnaire?.forEach { questionnaire ->

                    val rating = questionnaire.rating ?: return@forEach
                    val title = questionnaire.ratingName ?: return@forEach
                    val selectedImage = questionnaire.selectedData
                        ?: return@forEach
                    val unselectedImage = questionnaire.unSelectedData
                        ?: return@forEach

                    val qAndTList = arrayListOf<QuestionsAndTagsData>()
                    // Questions that toQuestionsAndTagsData cannot convert return null and are
                    // skipped, leaving the other questions of the rating in order.
                    questionnaire.questions?.forEach { ques ->
                        val data = ques.toQuestionsAndTagsData() ?: return@forEach
                        qAndTList.add(data)
                    }
                    // Both rating images are shown at a fixed 60 by 60 size, and the rating is
                    // narrowed with toInt().
                    val feedbackRatingViewData = FeedbackRatingViewData(
                        id = questionnaire.id,
                        feedbackRatingId = questionnaire.feedbackRatingId,
                        rating = rating.toInt(),
                        ratingName = title,
                        unSelectedData = ImageData(unselectedImage, height = 60, width = 60),
                        selectedData = ImageData(selectedImage, height = 60, width = 60),
                        questions = qAndTList,
                        false
                    )
                    feedbackViewDataList.add(feedbackRatingViewData)
                }
                feedbackRateView.setData(feedbackViewDataList)

                // The handler gets the view, the fragment and the raw feedback object, so rating
                // events can reach back into this screen.
                feedbackRateView.setInteraction(FeedbackRatingHandler2(feedbackRateView, this, it))
                setCsatBannerVisible(true)
            } ?: setCsatBannerVisible(false)

            channel.topExpandableBanner?.let {
                // When expandableBanner is null the data is not bound, yet the banner is still
                // marked visible.
                expandableBanner?.setData(
                    ExpandableBannerViewData(
                        headerTitle = it.headerData?.title,
                        headerSubtitle = it.headerData?.subtitle,
                        expandedContent = it.body,
                        isExpanded = it.isExpandable,
                        bgColor = it.bgColor,
                        borderColor = it.borderColor,
                        heightRatio = it.heightRatio,
                    ),
                )
                setExpandableBannerVisible(true)
            } ?: setExpandableBannerVisible(false)

            // Only the first bottom actionable banner is used; getSafely returns null for an empty
            // list, which hides the banner.
            channel.bottomActionableBanners?.getSafely(0)?.let { banner ->
                banner.title?.let { s ->
                    bottomActionBanner.setData(
                        BottomActionBannerData(
                            labels = listOf(s),
                            actionableButton = ActionableButton(
                                buttonData = banner.actionButton?.button,
                                action = banner.actionButton?.buttonAction
                            ),
                            backgroundColor = banner.backgroundColor
                        ),
                    )
                    // The banner type rides on the view's tag, and clicks are wrapped so the
                    // handler receives this fragment.
                    bottomActionBanner.tag = banner.bannerType
                    bottomActionBanner.setInteraction(BottomActionBannerClickListener(ChatActionsFunctionReference(this)))
                }

                setActionableBannerVisible(true, true)
            } ?: setActionableBannerVisible(false, true)

            // Runs after the banner visibility changes above, so swipe gestures are rebuilt for
            // the updated layout.
            chatWindow.refreshSwipeGestures()

            // A missing header is only logged as MISSING_ESSENTIAL_DATA with type session_header;
            // the previously shown header stays.
            channel.headerData?.let { showHeader(it) } ?: ZChatSDKLogger.trackJumboLogs(
                eventName = "MISSING_ESSENTIAL_DATA",
                fieldsMap = hashMapOf("type" to "session_header")
            )

            // Example: status chat shows the box; status bot shows it only when isReplyBoxVisible
            // is exactly true, so bot with null or false hides it; every other status hides it.
            val showInputBox = channel.status == CreateIssueStatusType.chat ||
                (channel.status == CreateIssueStatusType.bot && channel.isReplyBoxVisible == true)

            setInputBoxVisibility(showInputBox)

            // Marks the conversation as the active one and clears its pending notifications; with
            // no conversationId the earlier active id is kept.
            channel.conversationId?.let { convId ->
                ChatSdk.activeConversationId = convId
                ChatSdkNotificationUtil.cancelNotificationsForConversation(convId)
            }

            updateRightButtonState(null)
            // The typing bubble follows the window state sent with the session, including a null
            // state.
            updateBotTypingBubble(channel.chatWindowState)

            // Handle call visibility banner
            channel.callVisibilityBanner?.let { callVisibilityBannerData ->
                val data = ChatCallVisibilitySnippetData(
                    id = callVisibilityBannerData.id,
                    titleData = callVisibilityBannerData.titleData,
                    bgColor = callVisibilityBannerData.bgColor,
                    image = callVisibilityBannerData.image,
                    endTitle = callVisibilityBannerData.endTitle,
                    durationConfig = ChatCallSnippetDurationConfigData(
                        seconds = callVisibilityBannerData.durationConfig?.seconds,
                        color = callVisibilityBannerData.durationConfig?.color,
                        font = callVisibilityBannerData.durationConfig?.font
                    ),
                    border = callVisibilityBannerData.border
                )
                callVisibilitySnippet?.setData(data)
                setCallVisibilityBannerVisible(true)
            } ?: setCallVisibilityBannerVisible(false)


            channel.switchParticipantsData?.let { switchParticipantsData ->
                if (viewModel?.selectedClientData == null) {
                    updateSwitchParticipantData(
                        switchParticipantsData.defaultClientId,
                        switchParticipantsData.title,
                        switchParticipantsData.chatBubbleTitle
                    )
                    viewModel?.apply { this.switchParticipantsData = switchParticipantsData }
                }
            } ?: run {
                viewModel?.apply {
                    selectedClientData = null
                }
                viewModel?.apply {
                    switchParticipantsData = null
                }
                messageInputSnippet?.removeSwitchParticipantData()
            }

            channel.customBottomBannerData?.let {
                // Visibility follows visible == true, so null hides the banner, while the callback
                // and data are still bound for later transitions.
                setCustomBottomBannerVisible(isVisible = it.visible == true)
                customBottomBanner?.setCallback(BottomBannerTransitionCallback(this@processSessionForView, it))
                customBottomBanner?.setData(ChatUiMappers.createCustomBottomBannerSnippetData(it, false))
            } ?: run {
                setCustomBottomBannerVisible(isVisible = false)
            }

            // Only the DARK type maps to TRANSPARENT_DARK; any other type maps to TRANSPARENT, and
            // an absent config clears the field. In both cases the field is assigned before
            // updateStatusBarStyle is called.
            channel.statusBarConfig?.let {
                statusBarConfig =
                    if (it.type == com.zomato.chatsdk.chatcorekit.network.response.StatusBarConfig.StatusBarType.DARK.type) {
                        StatusBarConfig.TRANSPARENT_DARK
                    } else {
                        StatusBarConfig.TRANSPARENT
                    }
                val isLightStatusBars = viewModel?.lightStatusBarsLD?.value ?: false
                updateStatusBarStyle()
            } ?: run {
                statusBarConfig = null
                val isLightStatusBars = viewModel?.lightStatusBarsLD?.value ?: false
                updateStatusBarStyle()
            }

        }

        /**
         * Walks the view tree depth-first. A `ChatTextSnippetType3` is matched before `ViewGroup`,
         * so its own children are not visited, and other leaf views are ignored.
         */
        fun setButtonsEnabledRecursively(view: View?, enable: Boolean) {
            when (view) {
                is ChatTextSnippetType3 -> {
                    view.setButtonEnabled(enable)
                }
                is ViewGroup -> {
                    val childCount = view.childCount
                    for (i in 0 until childCount) {
                        setButtonsEnabledRecursively(view.getChildAt(i), enable)
                    }
                }
            }
        }
        fun setDefaultItemAnimator(chatMainWindowFragment: ChatMainWindowFragment, it: RecyclerView) {
            // Puts a new `DefaultItemAnimator` on the fragment's `chatWindow`.
            chatMainWindowFragment.chatWindow.itemAnimator = DefaultItemAnimator()
        }
        fun scrollToPreviousBubble(
            idDialogShowingPlaceholder: Boolean,
            numberOfTimesScrollToPreviousBubbleInvoked: Ref.IntRef,
            chatMainWindowFragment: ChatMainWindowFragment,
            it: RecyclerView
        ) {
            // A detached list is not scrolled.
            if (!it.isAttachedToWindow) return

            // A shown dialog placeholder takes one more position
            val scrollToPos = if (idDialogShowingPlaceholder) {
                // The counter is offset by two when a placeholder is showing, otherwise by one. A
                // count of 3 gives position 1 or 2; results of 0 or below cause no scroll.
                numberOfTimesScrollToPreviousBubbleInvoked.element - 2
            } else {
                numberOfTimesScrollToPreviousBubbleInvoked.element - 1
            }

            if (scrollToPos > 0) {
                chatMainWindowFragment.chatWindow.smoothScrollToPositionSnapStart(scrollToPos)
            }
        }
        /**
         * Maps a button's identification ID to an action. The button's own `clickAction` wins over
         * the alert's default for that slot. A null button or an unknown ID does nothing.
         */
        fun handleAlertButtonClick(
            alertData: ChatAlertData,
            chatMainWindowFragment: ChatMainWindowFragment,
            it: ButtonData?
        ) {
            when (it?.identificationData?.id) {
                "positive_action" -> {
                    (it.clickAction ?: alertData.positiveChatAction)
                        ?.run {
                            chatMainWindowFragment.performActions(
                                listOf(this),
                                ActionOrigin.GENERIC_ACTIONABLE
                            )
                        }
                }
                "negative_action" -> {
                    (it.clickAction ?: alertData.negativeChatAction)
                        ?.run {
                            chatMainWindowFragment.performActions(
                                listOf(this),
                                ActionOrigin.GENERIC_ACTIONABLE
                            )
                        }

                }
                "neutral_action" -> {
                    (it.clickAction ?: alertData.neutralChatAction)
                        ?.run {
                            chatMainWindowFragment.performActions(
                                listOf(this),
                                ActionOrigin.GENERIC_ACTIONABLE
                            )
                        }
                }

            }
        }
        fun sendReplyMessage(
            chatMainWindowFragment: ChatMainWindowFragment,
            message: String,
            replyData: ReplyData?,
            s: String? = null
        ) {
            // `s` is passed on as the post JSON string and defaults to null.
            chatMainWindowFragment.sendMessage(message, replyData, null, null, s)
        }

        /**
         * Compared against MessageBody.deliveryStatus to decide the awaiting flag passed to
         * updateMessageDeliveryStatus.
         */
        private const val ZIA_MESSAGE_STATUS_AWAITING = "awaiting"

        /**
         * Shows or hides the connectivity banner (banner id 100), retries failed messages once it
         * goes away and logs every change of its visibility.
         */
        @JvmStatic
        fun updateConnectivityBanner(isVisible: Boolean, fragment: ChatMainWindowFragment) {
            // Always false here, so the error banner is always built as if no call option is
            // visible.
            val isCallVisible = false
            // Read before the banner is added or removed, so the later comparison sees the state
            // before this call; the key matches the id removed below.
            val prevConnectivityBannerVisibility = fragment.viewModel?.bannerManager?.banners?.get(100) != null
            // Sampled once and reused for the banner text choice, the restored callback and the
            // logged metadata, so all three agree within one call.
            val isConnected = ChatSDKUtils.isNetworkConnected()
            if (isVisible) {
                // Runs before the banner is added, every time visibility is requested, even if the
                // banner was already showing.
                fragment.restartChat()
            }
            fragment.viewModel?.bannerManager?.let { bannerManager ->
                if (isVisible) {
                    bannerManager.addBanner(
                        ErrorBannerFactory.buildErrorBanner(
                            isConnected,
                            isCallVisible,
                            TextData(
                                ChatSDKUtils.getStringResource(R.string.chat_sdk_no_internet_banner_text),
                                ChatColorProvider.errorBannerTitleColor
                            ),
                            TextData(
                                ChatSDKUtils.getStringResource(R.string.chat_sdk_no_agent_banner_text),
                                ChatColorProvider.errorBannerTitleColor
                            )
                        )
                    )
                } else {
                    bannerManager.removeBanner(100)
                }
            }

            // Example: isVisible true with the network up adds the banner and also calls
            // onConnectivityRestored.
            if (isVisible && isConnected) {
                fragment.viewModel?.onConnectivityRestored()
            }

            // Only real transitions reach here. Example: banner present (prev true) and isVisible
            // false retries the window's failed messages and logs CONNECTIVITY_BANNER_GONE;
            // showing an already-present banner logs nothing.
            if (prevConnectivityBannerVisibility != isVisible) {
                if (!isVisible) {
                    fragment.viewModel?.retryFailedMessages(fragment.chatWindow.getFailedMessages(), null)
                }
                ZChatSDKLogger.trackJumboLogsWithTableName(
                    defaultUnifiedChatEventsTableBuilder = ZChatSDKLogger.getDefaultUnifiedChatEventsTableBuilder().apply {
                        if (isVisible)
                            setEventName("CONNECTIVITY_BANNER_VISIBLE")
                        else
                            setEventName("CONNECTIVITY_BANNER_GONE")
                        // The network state is logged as the string "true" or "false" rather than
                        // a boolean.
                        setMetadata(
                            ChatJumboEventMetadata(
                                isNetworkAvailable = if (isConnected) "true" else "false"
                            ).toMap()
                        )
                    }
                )
            }
        }
    }
}

/**
 * Private to this file; each function takes the fragment as a parameter and works only through its
 * public members.
 */
private object WindowInsetsHandlerCompat {

    /**
     * Top padding stays 0 because the status bar height goes to the header margin instead. For
     * example, with the keyboard open, IME bottom 840 and bars bottom 48 give 840 bottom padding;
     * with it closed, IME bottom is 0, so the padding is 48.
     */
    fun applyWindowInsets(fragment: ChatMainWindowFragment, insets: WindowInsetsCompat) {
        val insetsSystemBars = fragment.getInsetsSystemBars(insets)
        val insetsIme = fragment.getInsetsIme(insets)

        // Set bottom padding to IME height if keyboard is visible, otherwise system bars height
        fragment.paddedLayout.setPaddingInInt(
            0,
            0,
            0,
            if (insetsIme.bottom > 0) insetsIme.bottom else insetsSystemBars.bottom
        )

        // Offset the header by the status bar height
        fragment.chatHeaderSnippet?.updateMargins(insetsSystemBars.top)
    }

    fun restartSession(
        fragment: ChatMainWindowFragment,
        view: View
    ) {
        // Tracked before the view model call, so the event is logged even when viewModel is null
        // and no restart happens.
        ZChatSDKLogger.trackJumboLogs("CONVERSATION_SESSION_RESTART_INITIATED")
        fragment.viewModel?.restartSession()
    }

    fun onJumpToBottomClick(
        fragment: ChatMainWindowFragment,
        view: View
    ) {
        // The scroll starts first and the clicked view is then hidden, so the button disappears as
        // soon as the list heads to the newest message.
        fragment.chatWindow.scrollToBottom(ScrollType.BETTER_SMOOTH)
        view.visibility = View.GONE
    }

    fun onScrollDownClick(
        fragment: ChatMainWindowFragment,
        view: View
    ) {
        // Same steps as the jump-to-bottom handler: smooth scroll to the bottom, then hide the
        // clicked view.
        fragment.chatWindow.scrollToBottom(ScrollType.BETTER_SMOOTH)
        view.visibility = View.GONE
    }

    fun applyZiaChildVisibility(
        fragment: ChatMainWindowFragment,
        pair: Pair<String, ZiaChildVisibility>
    ) {
        // pair.first names the Zia child and pair.second is the visibility; both are passed to the
        // chat window unchanged.
        fragment.chatWindow.updateZiaChildVisibility(pair.first, pair.second)
    }
    fun invokeCallback(function: Function1<Any?, kotlin.Unit>, arg: Any?) {
        // Passes arg to function unchanged and returns nothing.
        function.invoke(arg)
    }

    fun invokeCallbackSafely(function: Function1<Any?, kotlin.Unit>, arg: Any?) {
        // Passes arg to function unchanged and returns nothing.
        function.invoke(arg)
    }

    /**
     * pair.first is the id the sent message is tracked by; it is handed to updateMessageState on
     * success or handleSendMessageFailure on error.
     */
    fun handleSubmitResponse(
        fragment: ChatMainWindowFragment,
        pair: Pair<String, ChatCoreBaseResponse<ZiaSubmitResponse>>
    ) {
        when (pair.second.status) {
            // PROGRESS changes nothing, so the message keeps its current state until SUCCESS or
            // ERROR arrives.
            ChatCoreApiStatus.PROGRESS -> {}

            ChatCoreApiStatus.SUCCESS -> {
                val data = pair.second.data
                // Actions run before the message state is updated; null data or null actions skip
                // this step.
                data?.actions?.let {
                    fragment.performActions(
                        it,
                        ActionOrigin.GENERIC_ACTIONABLE
                    )
                }
                // Called even when data is null, in which case the internal id and timestamp
                // passed are both null.
                fragment.updateMessageState(
                    pair.first,
                    data?.internalMessageId,
                    data?.timestamp,
                    null
                )
                // Each bot message goes through addOrUpdateMessageWithDelay in list order, after
                // the sent message's own state has been updated.
                data?.botConversationInfo?.messages?.forEach {
                    fragment.addOrUpdateMessageWithDelay(it)
                }
                data?.session?.let {
                    fragment.viewModel?.switchSession(it)
                }

                // The failure state is refreshed on both SUCCESS and ERROR, and only after the
                // other updates in each branch.
                fragment.refreshZiaFailureState()
            }

            ChatCoreApiStatus.ERROR -> {
                // The message is marked failed before the toast is shown; the error passed on is
                // null when the response holds no backend error response.
                fragment.handleSendMessageFailure(pair.first)

                val error = pair.second.error?.backendErrorResponse
                fragment.showErrorToast(error, false)

                fragment.refreshZiaFailureState()
            }

            ChatCoreApiStatus.REFRESH -> {
                // REFRESH hands control to the listener; with no listener attached, nothing
                // happens.
                fragment
                    .listener
                    ?.onRefresh()
            }
            else -> {}
        }
    }
}
