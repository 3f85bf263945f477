/*
 * Holds the chat SDK's process-wide settings as one mutable singleton. Every property starts with
 * a built-in default, and applyAppConfigs overlays values from an AppConfigs response. Most scalar
 * settings use an elvis fallback to their current value, so a missing key keeps the default or the
 * last applied value. Nested config objects, the "== true" flags and the rate limiter are replaced
 * outright on each call. Readers consult these properties directly, so anything read before
 * applyAppConfigs runs sees the defaults.
 */
package com.zomato.chatsdk.chatsdk

import com.zomato.chatsdk.R
import com.zomato.chatsdk.chatcorekit.network.helpers.ChatCoroutineRateLimiter
import com.zomato.chatsdk.chatcorekit.network.response.AppConfigs
import com.zomato.chatsdk.chatcorekit.network.response.AttachmentIconConfig
import com.zomato.chatsdk.chatcorekit.network.response.AudioAttachmentConfig
import com.zomato.chatsdk.chatcorekit.network.response.ChatWindowConfig
import com.zomato.chatsdk.chatcorekit.network.response.ColorConfig
import com.zomato.chatsdk.chatcorekit.network.response.DocAttachmentConfig
import com.zomato.chatsdk.chatcorekit.network.response.LocationAttachmentConfig
import com.zomato.chatsdk.chatcorekit.network.response.MessageConfig
import com.zomato.chatsdk.chatcorekit.network.response.MessageInfoConfig
import com.zomato.chatsdk.chatcorekit.network.response.MessageInputSnippetConfig
import com.zomato.chatsdk.chatcorekit.network.response.PdfAttachmentConfig
import com.zomato.chatsdk.chatcorekit.network.response.PresenceConfig
import com.zomato.chatsdk.chatcorekit.network.response.PreviewIconConfig
import com.zomato.chatsdk.chatcorekit.network.response.RateLimitingConfig
import com.zomato.chatsdk.chatcorekit.network.response.VoiceToTextAttachmentConfig
import com.zomato.chatsdk.chatcorekit.network.response.WatermarkBottomViewData
import com.zomato.ui.atomiclib.data.text.TextData
import com.zomato.ui.atomiclib.init.AtomicUiKit

/**
 * Property initializers run once, in declaration order, on first access to the object, so every
 * AtomicUiKit.getString and ChatSDKUtils.getStringResource lookup below is resolved at that moment
 * and kept as a plain String.
 */
object ChatConfig {

    /**
     * These private flags can only be changed by applyAppConfigs; only
     * imageFlowAutoDownloadEnabled and htmlMaxLines have a public reader in this object.
     */
    var messageInfoEnabled: Boolean = false
        private set
    var messageReplyEnabled: Boolean = true
        private set
    private var imageFlowAutoDownloadEnabled: Boolean = true
    var audioAutoDownloadEnabled: Boolean = false
        private set
    private var audioOneTapRecordEnabled: Boolean = false
    var pdfAutoDownloadEnabled: Boolean = false
        private set
    var docAutoDownloadEnabled: Boolean = false
        private set
    /**
     * Overwritten from attachmentConfig.imageFlowAttachmentConfig.compressionRatio when the server
     * sends it.
     */
    var imageCompressionRatio: Int = 50
    var readReceiptMaxEventBufferSize = 5
        private set

    @JvmField
    var readReceiptMaxEventBufferResetTime: Long = 2000 //2 sec

    @JvmField
    var imageVideoMaxSelectable = 5

    var retryScreenRetriesCount: Int = 3

    var mqttRetriesCount: Int = 3

    var messageKeepTime: Int = 48

    var mqttDisconnectedBannerTimeout: Long = 10000 // 10000 milliseconds = 10 seconds

    var mqttConnectedBannerTimeout: Long = 3000 //3000 milliseconds = 3 seconds

    /**
     * 5242880 is 5 × 1024 × 1024, exactly half of maxAttachmentSizeBytes.
     */
    var fileUploadChunkSize: Int = 5242880

    /**
     * Taken from imageFlowAttachmentConfig.maxDimen, the same nested config that supplies the
     * auto-download flag and the compression ratio.
     */
    @JvmField
    var imageFlowMaxDimen: Int = 1500

    var messageInputSnippetConfig: MessageInputSnippetConfig? = null

    /**
     * Replaced by messageInputSnippetConfig.placeholderText.text when present; otherwise this
     * resource string stays.
     */
    var inputBoxHint: String = AtomicUiKit.getString(R.string.chat_sdk_input_box_hint)

    var mqttConnectionWaitingTime = 5000L

    var topicSubscriptionRetryCount = 3

    /**
     * These three values are all read from typingIndicatorConfig; typingIndicatorEnabled further
     * down is a separate property that applyAppConfigs never assigns.
     */
    var typingFeatureEnabled = false
    var typingSubscriptionThrottle = 2000L
    var typingPublishingThrottle = 1200L

    /**
     * Attachment configs are swapped for the server object as a whole, never merged field by
     * field, so a server config that omits its text loses this default label.
     */
    var cameraConfig: AttachmentIconConfig = AttachmentIconConfig(
        emptyList(),
        true,
        null,
        text = TextData(ChatSDKUtils.getStringResource(R.string.chat_sdk_camera)),
    )

    var libraryConfig: AttachmentIconConfig = AttachmentIconConfig(
        emptyList(),
        true,
        null,
        text = TextData(ChatSDKUtils.getStringResource(R.string.chat_sdk_library)),
    )

    /**
     * shouldEnableOneTapRecord copies audioOneTapRecordEnabled at initialization, which is always
     * false because that field is declared earlier; later changes to the flag don't reach this
     * default object.
     */
    var audioConfig: AudioAttachmentConfig = AudioAttachmentConfig(
        false,
        null,
        text = TextData(ChatSDKUtils.getStringResource(R.string.chat_sdk_audio)),
        null,
        null,
        null,
        enableAudioWaveform = true,
        shouldEnableOneTapRecord = audioOneTapRecordEnabled
    )

    var locationConfig: LocationAttachmentConfig = LocationAttachmentConfig(
        false,
        null,
        text = TextData(ChatSDKUtils.getStringResource(R.string.chat_sdk_location)),
        null
    )

    var contactConfig: AttachmentIconConfig = AttachmentIconConfig(
        emptyList(),
        false,
        null,
        text = TextData(ChatSDKUtils.getStringResource(R.string.chat_sdk_contact)),
    )

    var pdfConfig: PdfAttachmentConfig = PdfAttachmentConfig(
        false,
        null,
        null,
        false,
        null,
        text = TextData(ChatSDKUtils.getStringResource(R.string.chat_sdk_pdf))
    )

    var docConfig: DocAttachmentConfig = DocAttachmentConfig(
        text = TextData(ChatSDKUtils.getStringResource(R.string.chat_sdk_document)),
        autoDownloadEnabled = false
    )

    /**
     * Assigned without a fallback, so a response lacking messageInputSnippetConfig resets it to
     * null.
     */
    var previewIconConfigs: List<PreviewIconConfig>? = null

    var voiceToTextConfig: VoiceToTextAttachmentConfig? = null

    /**
     * Each permission message below is replaced only by its matching non-null entry in
     * appConfigs.permissionStrings.
     */
    var mediaNotGivenMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_media_not_given_message)

    var cameraNotGivenMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_camera_not_given_message)

    var locationNotGivenMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_location_not_given_message)

    var audioNotGivenMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_audio_not_given_message)

    var audioForVideoNotGivenMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_audio_for_video_not_given_message)

    var cameraAudioNotGivenMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_camera_audio_not_given_message)

    var mediaDeniedMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_media_not_given_message_is_denied)

    var cameraDeniedMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_camera_not_given_message_is_denied)

    var locationDeniedMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_location_not_given_message_is_denied)

    var audioDeniedMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_audio_not_given_message_is_denied)

    var cameraMessage: String = AtomicUiKit.getString(R.string.chat_sdk_permission_camera_message)

    var storageMessage: String = AtomicUiKit.getString(R.string.chat_sdk_permission_storage_message)

    var cameraRationale: String = AtomicUiKit.getString(R.string.chat_sdk_permission_camera_rationale)

    var storageRationale: String = AtomicUiKit.getString(R.string.chat_sdk_permission_storage_rationale)

    var neverAgainMessage = AtomicUiKit.getString(R.string.chat_sdk_permission_dialog_neveragain_message)

    /**
     * Assigned directly, so a response without colorConfig clears any earlier value.
     */
    var colorConfig: ColorConfig? = null

    /**
     * The polling settings below all come from appConfigs.messageConfig and keep their current
     * values when that block or a key is missing.
     */
    var enableGetMessageApiPolling = false

    var defaultPollingRetryCount = 0

    var defaultFixedDelayPollingInitiationTime: Long = 30000

    var defaultRandomDelayPollingInitiationTime: Long = 15000

    var defaultPollingTimeInterval: Long = 30000

    /**
     * 30 * 1000 gives 30000 ms; the server's videoFlowAttachmentConfig.maxDuration replaces it.
     */
    @JvmField
    var maxVideoDuration: Long = 30 * 1000 //in milli seconds

    @JvmField
    var minVideoDuration: Long = 1 * 1000 //in milli seconds

    var videoCompressionMaxWidth = 640

    /**
     * The only public way to read imageFlowAutoDownloadEnabled, which applyAppConfigs sets from
     * imageFlowAttachmentConfig.autoDownloadEnabled.
     */
    fun isImageAutoDownloadEnabled(): Boolean {
        return imageFlowAutoDownloadEnabled
    }

    /**
     * Declared with val, so applyAppConfigs can never change it.
     */
    val maxAttachmentSizeBytes = 10485760L //10mb

    var initialSendMessageDelay: Long = 400

    var htmlTagsToExclude = listOf("html", "body")

    private var htmlMaxLines:Int = 7

    /**
     * Returns 7 until an htmlConfig.maxLines value has been applied.
     */
    fun getHtmlMaxLines():Int{
        return htmlMaxLines
    }

    @JvmField
    var chatWindowConfig: ChatWindowConfig? = null

    fun getChatWindowConfig(): ChatWindowConfig? = chatWindowConfig

    var messageConfig: MessageConfig? = null

    var messageInfoConfig: MessageInfoConfig? = null

    var presenceConfig: PresenceConfig? = null

    /**
     * Unlike most settings, this flag and the two after it are recomputed with "== true" on every
     * applyAppConfigs call rather than kept when the key is absent.
     */
    var shouldAllowContentUpdation: Boolean = false

    var shouldHidePreviousMessages = false

    /**
     * Starts true, but any applied response whose mqttAppConfig or its
     * updateChatWindowOnDisconnect is null sets it to false.
     */
    var updateChatWindowOnDisconnect = true

    var rateLimitingConfig : RateLimitingConfig? = null

    /**
     * Stays null until applyAppConfigs runs with a non-null argument; after that each call
     * installs a fresh limiter.
     */
    var rateLimiter: ChatCoroutineRateLimiter? = null

    /**
     * applyAppConfigs never assigns this property, so it keeps whatever callers set directly.
     */
    var typingIndicatorEnabled: Boolean = false

    var watermarkBottomViewData: WatermarkBottomViewData? = null

    /**
     * Merges a server AppConfigs into this object. It can be called more than once, and each call
     * builds on the values left by the previous one, not on the original defaults.
     */
    fun applyAppConfigs(appConfigs: AppConfigs?) {
        // A null response changes nothing, including rateLimiter, which stays null if no earlier
        // call created it.
        if (appConfigs == null) return
        // Pattern used throughout: if messageInfoConfig is missing or isEnabled is null, the
        // current value (false by default) is written back unchanged.
        messageInfoEnabled = appConfigs.messageInfoConfig?.isEnabled ?: messageInfoEnabled
        messageReplyEnabled = appConfigs.messageReplyConfig?.isEnabled ?: messageReplyEnabled // default will be turned on
        imageFlowAutoDownloadEnabled = appConfigs.attachmentConfig?.imageFlowAttachmentConfig?.autoDownloadEnabled ?: imageFlowAutoDownloadEnabled
        audioAutoDownloadEnabled = appConfigs.attachmentConfig?.audioConfig?.autoDownloadEnabled ?: audioAutoDownloadEnabled  // default will be turned off
        audioOneTapRecordEnabled = appConfigs.attachmentConfig?.audioConfig?.shouldEnableOneTapRecord ?: audioOneTapRecordEnabled  // default will be turned off
        pdfAutoDownloadEnabled = appConfigs.attachmentConfig?.pdfAttachmentConfig?.autoDownloadEnabled ?: pdfAutoDownloadEnabled // default will be turned off
        docAutoDownloadEnabled = appConfigs.attachmentConfig?.docAttachmentConfig?.autoDownloadEnabled ?: docAutoDownloadEnabled // default will be turned off
        readReceiptMaxEventBufferSize = appConfigs.readReceiptConfig?.maxEventBufferSize ?: readReceiptMaxEventBufferSize
        readReceiptMaxEventBufferResetTime =
            appConfigs.readReceiptConfig?.maxEventBufferResetTime ?: readReceiptMaxEventBufferResetTime
        imageVideoMaxSelectable = appConfigs.attachmentConfig?.imageVideoMaxSelectable ?: imageVideoMaxSelectable
        retryScreenRetriesCount =
            appConfigs.chatWindowConfig?.retryScreenRetriesCount ?: retryScreenRetriesCount
        mqttRetriesCount =
            appConfigs.mqttAppConfig?.mqttRetriesCount ?: mqttRetriesCount
        messageKeepTime =
            appConfigs.messageConfig?.messageKeepTime ?: messageKeepTime
        mqttDisconnectedBannerTimeout =
            appConfigs.mqttAppConfig?.mqttDisconnectedBannerTimeout ?: mqttDisconnectedBannerTimeout
        mqttConnectedBannerTimeout =
            appConfigs.mqttAppConfig?.mqttConnectedBannerTimeout ?: mqttConnectedBannerTimeout
        fileUploadChunkSize =
            appConfigs.attachmentConfig?.fileUploadChunkSize ?: fileUploadChunkSize
        imageFlowMaxDimen =
            appConfigs.attachmentConfig?.imageFlowAttachmentConfig?.maxDimen ?: imageFlowMaxDimen
        mqttConnectionWaitingTime =
            appConfigs.mqttAppConfig?.mqttConnectionWaitingTime ?: mqttConnectionWaitingTime
        topicSubscriptionRetryCount =
            appConfigs.mqttAppConfig?.topicSubscriptionRetryCount ?: topicSubscriptionRetryCount

        typingFeatureEnabled =
            appConfigs.typingIndicatorConfig?.typingFeatureEnabled ?: typingFeatureEnabled
        typingSubscriptionThrottle =
            appConfigs.typingIndicatorConfig?.typingFeatureSubscriptionThrottle
                ?: typingSubscriptionThrottle
        typingPublishingThrottle =
            appConfigs.typingIndicatorConfig?.typingFeaturePublishingThrottle
                ?: typingPublishingThrottle

        // Each attachment config here falls back to the object already held, so an absent server
        // entry keeps the previous config instance.
        cameraConfig = appConfigs.attachmentConfig?.cameraConfig ?: cameraConfig
        libraryConfig = appConfigs.attachmentConfig?.libraryConfig ?: libraryConfig
        audioConfig = appConfigs.attachmentConfig?.audioConfig ?: audioConfig
        locationConfig =
            appConfigs.attachmentConfig?.locationConfig ?: locationConfig
        contactConfig = appConfigs.attachmentConfig?.contactConfig ?: contactConfig
        pdfConfig = appConfigs.attachmentConfig?.pdfAttachmentConfig ?: pdfConfig
        docConfig = appConfigs.attachmentConfig?.docAttachmentConfig ?: docConfig
        // No fallback here or on the next line: an absent messageInputSnippetConfig or voiceToText
        // sets these to null.
        previewIconConfigs = appConfigs.messageInputSnippetConfig?.previewIconConfigs
        voiceToTextConfig = appConfigs.attachmentConfig?.voiceToText
        imageCompressionRatio = appConfigs.attachmentConfig?.imageFlowAttachmentConfig?.compressionRatio ?: imageCompressionRatio
        messageInputSnippetConfig = appConfigs.messageInputSnippetConfig
        inputBoxHint = appConfigs.messageInputSnippetConfig?.placeholderText?.text ?: inputBoxHint

        mediaNotGivenMessage = appConfigs.permissionStrings?.mediaNotGiven ?: mediaNotGivenMessage
        cameraNotGivenMessage = appConfigs.permissionStrings?.cameraNotGiven ?: cameraNotGivenMessage
        locationNotGivenMessage = appConfigs.permissionStrings?.locationNotGiven ?: locationNotGivenMessage
        audioNotGivenMessage = appConfigs.permissionStrings?.audioNotGiven ?: audioNotGivenMessage
        audioForVideoNotGivenMessage = appConfigs.permissionStrings?.audioForVideoNotGiven ?: audioForVideoNotGivenMessage
        cameraAudioNotGivenMessage = appConfigs.permissionStrings?.cameraAudioNotGiven ?: cameraAudioNotGivenMessage
        mediaDeniedMessage = appConfigs.permissionStrings?.mediaDenied ?: mediaDeniedMessage
        cameraDeniedMessage = appConfigs.permissionStrings?.cameraDenied ?: cameraDeniedMessage
        locationDeniedMessage = appConfigs.permissionStrings?.locationDenied ?: locationDeniedMessage
        audioDeniedMessage = appConfigs.permissionStrings?.audioDenied ?: audioDeniedMessage
        cameraMessage = appConfigs.permissionStrings?.cameraMessage ?: cameraMessage
        storageMessage = appConfigs.permissionStrings?.storageMessage ?: storageMessage
        cameraRationale = appConfigs.permissionStrings?.cameraRationale ?: cameraRationale
        storageRationale = appConfigs.permissionStrings?.storageRationale ?: storageRationale
        neverAgainMessage = appConfigs.permissionStrings?.neverAgainMessage ?: neverAgainMessage
        // From here, whole config blocks (colorConfig, chatWindowConfig, messageConfig,
        // messageInfoConfig, presenceConfig) are assigned straight from the response and become
        // null when the server omits them.
        colorConfig = appConfigs.colorConfig
        enableGetMessageApiPolling = appConfigs.messageConfig?.enableGetMessageApiPolling ?: enableGetMessageApiPolling
        defaultPollingRetryCount = appConfigs.messageConfig?.defaultPollingRetryCount ?: defaultPollingRetryCount
        defaultFixedDelayPollingInitiationTime = appConfigs.messageConfig?.defaultFixedDelayPollingInitiationTime ?: defaultFixedDelayPollingInitiationTime
        defaultRandomDelayPollingInitiationTime = appConfigs.messageConfig?.defaultRandomDelayInPollingInitiationTime ?: defaultRandomDelayPollingInitiationTime
        defaultPollingTimeInterval = appConfigs.messageConfig?.defaultPollingTimeInterval ?: defaultPollingTimeInterval
        maxVideoDuration = appConfigs.attachmentConfig?.videoFlowAttachmentConfig?.maxDuration ?: maxVideoDuration
        minVideoDuration = appConfigs.attachmentConfig?.videoFlowAttachmentConfig?.minDuration ?: minVideoDuration
        videoCompressionMaxWidth = appConfigs.attachmentConfig?.videoFlowAttachmentConfig?.compressionMaxWidth ?: videoCompressionMaxWidth
        initialSendMessageDelay = appConfigs.messageConfig?.initialSendMessageDelay ?: initialSendMessageDelay
        chatWindowConfig = appConfigs.chatWindowConfig
        htmlTagsToExclude = appConfigs.htmlConfig?.tagsToExclude ?: htmlTagsToExclude
        htmlMaxLines = appConfigs.htmlConfig?.maxLines ?: htmlMaxLines
        messageConfig = appConfigs.messageConfig
        messageInfoConfig = appConfigs.messageInfoConfig
        presenceConfig = appConfigs.presenceConfig

        rateLimitingConfig = appConfigs.rateLimitingConfig
        // Missing limiter settings fall back to 1 request, a 1000 ms time frame and a 1000 ms
        // delay; for example, a null rateLimitingConfig yields ChatCoroutineRateLimiter(1, 1000,
        // 1000, false).
        val maxRequests = rateLimitingConfig?.maxRequests ?: 1
        val timeFrame = rateLimitingConfig?.timeFrame ?: 1000L
        val delay = rateLimitingConfig?.delay ?: 1000L
        // Rate limiting is off unless the server explicitly sends allowRateLimiting = true; null
        // counts as false.
        val allowRateLimiting =  rateLimitingConfig?.allowRateLimiting == true

        // A new limiter replaces the old one, so any state held by the previous instance is
        // dropped on every call.
        this.rateLimiter = ChatCoroutineRateLimiter(maxRequests = maxRequests, timeFrame = timeFrame, delayInMs = delay, allowRateLimiting = allowRateLimiting)
        // A null value gives false here, even if this flag was true before the call.
        this.shouldAllowContentUpdation = appConfigs.shouldAllowContentUpdation == true
        this.shouldHidePreviousMessages = appConfigs.shouldHidePreviousMessages == true
        this.updateChatWindowOnDisconnect = appConfigs.mqttAppConfig?.updateChatWindowOnDisconnect == true
        // Read from chatWindowConfig, which was already assigned above; a missing chatWindowConfig
        // clears both.
        this.watermarkBottomViewData = appConfigs.chatWindowConfig?.watermarkBottomView
    }

}

/**
 * The name most callers use for ChatConfig; both name the same settings object.
 */
typealias ChatSdkSettings = ChatConfig
