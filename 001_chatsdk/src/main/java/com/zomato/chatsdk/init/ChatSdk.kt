/*
 * ChatSdk is a process-wide singleton that sets up the chat SDK and links its kits together.
 * initialize stores the Application and config and builds a ChatCommunicator that answers host
 * questions, partly by forwarding to the caller's ChatSDKInitCommunicator. It then starts Jumbo,
 * the media kit, the core kit, the network kit, the UI kit, MQTT and the image loader, passing
 * each a bridge object that calls back into this singleton or ChatSdkSettings. The public getters
 * read the stored Application and communicator, so they return null until initialize has run.
 * createChatSDKIntent builds the launch intent for the chat screen, and resetChatSdk drops the
 * user's tokens and the MQTT client.
 */
package com.zomato.chatsdk.init

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import com.google.gson.Gson
import com.library.zomato.jumbo2.Jumbo
import com.library.zomato.jumbo2.tables.JEvent
import com.zomato.android.zmediakit.init.ZMediaKit
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ChatSDKMainActivity
import com.zomato.chatsdk.chatcorekit.init.ChatCoreInitInterface
import com.zomato.chatsdk.chatcorekit.init.ChatSdkAccessTokenData
import com.zomato.chatsdk.chatcorekit.init.ChatSdkErrorStates
import com.zomato.chatsdk.chatcorekit.init.ChatSdkFetchAccessAndPayloadTokensData
import com.zomato.chatsdk.chatcorekit.init.ChatSdkFetchPayloadTokenData
import com.zomato.chatsdk.chatcorekit.init.ChatSdkFetchTokenData
import com.zomato.chatsdk.chatcorekit.init.ChatSdkInitConfig
import com.zomato.chatsdk.chatcorekit.init.ChatSdkUserAuthData
import com.zomato.chatsdk.chatcorekit.init.JumboAppCommunicatorImpl
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.network.deserializers.ChatActionJsonDeserializer
import com.zomato.chatsdk.chatcorekit.network.helpers.ChatNetworkPreferences
import com.zomato.chatsdk.chatcorekit.network.request.BusinessContext
import com.zomato.chatsdk.chatcorekit.network.response.ConversationResponse
import com.zomato.chatsdk.chatcorekit.network.service.ChatCoreApiServiceEndPoints
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.getAppVersionCode
import com.zomato.chatsdk.chatsdk.ChatActionDispatcher
import com.zomato.chatsdk.chatsdk.ChatMediaUtils
import com.zomato.chatsdk.chatsdk.ChatSdkSettings
import com.zomato.chatsdk.chatsdk.DarkModeChecker
import com.zomato.chatsdk.chatuikit.data.OwnerType
import com.zomato.chatsdk.chatuikit.init.ChatUiKit
import com.zomato.chatsdk.chatuikit.init.providers.ChatUiKitBridgeProvider
import com.zomato.chatsdk.utils.helpers.LanguageTypes
import com.zomato.chatsdk.utils.helpers.MqttAuthData
import com.zomato.chatsdk.utils.helpers.MqttTopicConfig
import com.zomato.chatsdk.utils.helpers.openDeeplink
import com.zomato.commons.helpers.BasePreferencesManager
import com.zomato.commons.logging.ZLogger
import com.zomato.commons.network.BaseGsonParser
import com.zomato.commons.network.NetworkConfig
import com.zomato.commons.network.NetworkKitInitializer
import com.zomato.commons.network.retrofit.RetrofitHelper
import com.zomato.commons.network.utils.AdapterFactoryTypes
import com.zomato.commons.network.utils.NetworkUtils
import com.zomato.mqtt.init.ZMqtt
import com.zomato.mqtt.init.ZMqttGlobalCommunicator
import com.zomato.ui.atomiclib.data.ColorData
import com.zomato.ui.atomiclib.data.action.ActionItemData
import com.zomato.ui.atomiclib.init.AtomicUiKit
import com.zomato.zimageloader.EventListener
import com.zomato.zimageloader.ZImageLoader
import java.io.Serializable
import java.lang.reflect.Type

/**
 * Being a Kotlin object, there is one instance per process, and every field below is global state
 * shared by all callers and kits.
 */
object ChatSdk {

    /**
     * Holds the first Gson produced by the gson getter and returns it on every later read, so
     * every kit that reads gsonInstance gets the same parser.
     */
    private val gsonLazy : Lazy<Gson> = lazy { gson }

    /**
     * Both the core-kit bridge and the UI-kit bridge return this value from getGsonInstance, so
     * they parse with one shared instance.
     */
    val gsonInstance: Gson get() = gsonLazy.value

    /**
     * This is the config passed to initialize, which may be null; initialize hands it to
     * ChatCoreResourceUtils.saveInitConfig before any kit is started.
     */
    private var initConfig: ChatSdkInitConfig? = null

    /**
     * This stays null until initialize runs. It is exposed as sdkInitInterface, and bridge calls
     * that go through it with ?. do nothing or fall back to a default before then.
     */
    private var chatCommunicator: ChatCommunicator? = null

    /**
     * This is a read-only view of _application, so code outside initialize cannot replace the
     * Application.
     */
    private val application: Application?
        get() = _application

    /**
     * Only initialize assigns this field, and resetChatSdk does not clear it.
     */
    private var _application: Application? = null

    /** Currently active conversation ID */
    var activeConversationId: String? = null

    /**
     * Every read asks BaseGsonParser for the APP-adapter parser under the "CHAT" tag. It is
     * reached only through gsonLazy, so this request runs once.
     */
    private val gson: Gson
        get() = BaseGsonParser.getGson(AdapterFactoryTypes.APP, "CHAT")

    /**
     * context and applicationContext below return the same stored Application with different
     * declared types. Both are null before initialize.
     */
    val context: Context? get() = application

    @get:JvmName("applicationContextValue")
    val applicationContext get() = application

    fun getApplicationContext() = application

    /**
     * This is null when initialize has not run, and the core-kit bridge returns the same nullable
     * value.
     */
    val displayMetrics get() = application?.resources?.displayMetrics

    /**
     * The public name for the communicator built in initialize. Callers must expect null before
     * initialization.
     */
    @get:JvmName("sdkInitInterfaceValue")
    val sdkInitInterface get() = chatCommunicator

    fun getSdkInitInterface() = chatCommunicator

    /**
     * This is a Context extension, so the caller writes context.createChatSDKIntent(...). Every
     * argument is optional, and an argument left null is still stored under its key as a null
     * extra.
     */
    fun Context.createChatSDKIntent(
        conversationID: String? = null,
        conversationContext: String? = null,
        conversation: ConversationResponse? = null,
        userMqttConfig: MqttTopicConfig? = null,
        mqttAuthData: MqttAuthData? = null,
        payloadVars : HashMap<String,String>? = null,
        openChatSource: String? = null,
        sendMessageText: String? = null,
        inputMessageText: String? = null,
    ): Intent {
        // The intent is explicit and aimed at ChatSDKMainActivity. The receiving side finds each
        // value only under the exact key string used here, so renaming a key changes what it can
        // read.
        val intent = Intent(this, ChatSDKMainActivity::class.java).apply {
            putExtra("EXTRA_CONVERSATION_ID", conversationID)
            putExtra("EXTRA_CONVERSATION_CONTEXT", conversationContext)
            putExtra("EXTRA_CONVERSATION", conversation)
            putExtra("EXTRA_USER_MQTT_CONFIG", userMqttConfig)
            putExtra("EXTRA_MQTT_AUTH_DATA", mqttAuthData)
            putExtra("EXTRA_PAYLOAD_API_VARS", payloadVars)
            putExtra("EXTRA_OPENED_SOURCE", openChatSource)
            putExtra("EXTRA_SEND_MESSAGE_TEXT", sendMessageText)
            putExtra("EXTRA_INPUT_MESSAGE_TEXT", inputMessageText)
        }
        return intent
    }

    /**
     * Calling this again replaces the stored Application, config and communicator and runs every
     * kit's setup again. It must run before any chat screen or bridge reads context, gsonInstance
     * or sdkInitInterface.
     */
    fun initialize(applicationContext: Application, initInterface: ChatSDKInitCommunicator, initConfig: ChatSdkInitConfig?) {
        _application = applicationContext
        this.initConfig = initConfig
        // This communicator is rebuilt on each initialize. Its answers are either fixed values or
        // forwards to initInterface, which it keeps as a captured reference.
        chatCommunicator = object : ChatCommunicator {

            // The host's access token for the user (no payload), and refreshSdkToken below
            // returns status 200 with no token data.
            override suspend fun fetchAccessToken(): ChatSdkFetchTokenData {
                val tokenData = initInterface.getAccessTokenData(null)
                return ChatSdkFetchTokenData(
                    tokenData?.httpCode ?: -1,
                    tokenData?.let { ChatSdkUserAuthData(it.accessToken) }
                )
            }

            override suspend fun fetchPayloadToken(
                payloadArgs: Serializable?,
                payloadBundle: Bundle?
            ): ChatSdkFetchPayloadTokenData {
                return ChatSdkFetchPayloadTokenData(
                    200,
                    null
                )
            }

            // This returns a default-constructed result and ignores payloadArgs.
            override suspend fun fetchAccessAndPayloadTokens(payloadArgs: Serializable?): ChatSdkFetchAccessAndPayloadTokensData {
                return ChatSdkFetchAccessAndPayloadTokensData()
            }
            override suspend fun refreshSdkToken(): ChatSdkFetchTokenData {
                return ChatSdkFetchTokenData(
                    200,
                    null
                )
            }
            // When getAppVersionCode yields null, this returns an empty string.
            override fun getAppVersion(): String {
                return getAppVersionCode() ?: ""
            }
            override fun shouldTriggerWebViewFallback() = true
            override fun getPlaceQueryMap(): HashMap<String, String> = HashMap()
            override fun getAppUserID(): String {
                return ChatCoreResourceUtils.getUserId()
            }

            // This when is exhaustive over ChatSdkErrorStates, so adding a new state requires a
            // branch here and in getErrorStringFromParentApp. SOMETHING_WENT_WRONG,
            // NO_INTERNET_STATE and OS_DOWNTIME share one image, and RETRY_EXCEEDED and
            // FORBIDDEN_PAGE share the other.
            override fun getDrawableFromParentApp(type: ChatSdkErrorStates): Int {
                return when(type) {
                    ChatSdkErrorStates.SOMETHING_WENT_WRONG -> R.drawable.no_internet_error_state
                    ChatSdkErrorStates.NO_INTERNET_STATE -> R.drawable.no_internet_error_state
                    ChatSdkErrorStates.RETRY_EXCEEDED -> R.drawable.ncv_something_went_wrong
                    ChatSdkErrorStates.FORBIDDEN_PAGE -> R.drawable.ncv_something_went_wrong
                    ChatSdkErrorStates.OS_DOWNTIME -> R.drawable.no_internet_error_state
                }
            }

            // Unlike the drawables, every error state gets its own string resource.
            override fun getErrorStringFromParentApp(type: ChatSdkErrorStates): Int {
                return when(type) {
                    ChatSdkErrorStates.SOMETHING_WENT_WRONG -> R.string.chat_sdk_retry_text
                    ChatSdkErrorStates.NO_INTERNET_STATE -> R.string.chat_sdk_no_internet_retry_text
                    ChatSdkErrorStates.RETRY_EXCEEDED -> R.string.chat_sdk_retry_exceeded_text
                    ChatSdkErrorStates.FORBIDDEN_PAGE -> R.string.chat_sdk_forbidden_page_text
                    ChatSdkErrorStates.OS_DOWNTIME -> R.string.chat_sdk_os_downtime_error
                }
            }

            // Font appearance comes entirely from the host's initInterface, and it is null when
            // the host gives none.
            override fun getTextAppearance(fontWeight: Int): Int? {
                return initInterface.getTextAppearance(fontWeight)
            }

            // Internal-build checks, staging and cookie overrides are all fixed off or empty here.
            override fun isInternalAppBuild() = false

            override fun isStagingServerEnabled() = false

            override fun stagingServerCookieName() = ""

            override fun stagingServerCookieValue() = ""

            // The API base address is fixed and does not depend on initConfig or the host.
            override fun getApiServer(): String =
                "https://api.support-service.example/unified-support/api/v1/"

            override fun getZDEVAuth(): Pair<String, String>? = null

            // This checks for a Retrofit registered under the same "CHAT" tag that initialize and
            // reinitNetworkKit pass to NetworkKitInitializer.
            override fun isNetworkKitInitialisedProperly(): Boolean {
                return RetrofitHelper.isRetrofitInitialised("CHAT")
            }

            // This repeats the network setup that initialize performs, preferences first and then
            // the network kit. If no Application is stored, it does nothing.
            override fun reinitNetworkKit() {
                application?.let {
                    BasePreferencesManager.Initialize(it)
                    NetworkKitInitializer.initializeLibraryWithoutPinning(
                        it,
                        NetworkConfig(ChatNetworkPreferences()),
                        "CHAT",
                        NetworkKitCommunicatorImpl
                    )
                }
            }

            // Worked examples: a code of "123" gives 123, a null code becomes "0" and gives 0, and
            // a code of "1.2" throws NumberFormatException and gives 0.
            override fun getNetworkAppVersion(): Int {
                return try {
                    (getAppVersionCode() ?: "0").toInt()
                }
                catch (e: NumberFormatException) {
                    0
                }
            }

            override fun getNetworkClientId(): String = ""

            // Token, refresh, business-context, deeplink, dark-mode and language questions are all
            // forwarded unchanged to the host's initInterface.
            override suspend fun getAccessTokenData(payloadArgs: HashMap<String, String>?): ChatSdkAccessTokenData? =
                initInterface.getAccessTokenData(payloadArgs)

            override suspend fun getRefreshToken(payloadArgs: HashMap<String, String>?): String? = initInterface.getRefreshToken(payloadArgs)

            override fun getBusinessContext(payloadArgs: HashMap<String, String>?): BusinessContext? {
                return initInterface.getBusinessContext(payloadArgs)
            }

            override fun triggerDeeplinkInApp(context: Context, url: String?, bundle: Bundle?) {
                initInterface.triggerDeeplinkInApp(context, url, bundle)
            }
            override fun isDarkModeEnabled(): Boolean = initInterface.isDarkModeEnabled()

            override fun getLanguageType(): LanguageTypes = initInterface.getLanguageType()

            override fun onChatExit(isResolved: Boolean, lastTappedDeeplink: String?) =
                initInterface.onChatExit(isResolved, lastTappedDeeplink)
        }
        // Inside run, ChatCoreResourceUtils is the receiver, so saveInitConfig and initCoreKit
        // resolve on it. The config is saved before any kit starts, and the kits are then set up
        // in a fixed sequence.
        ChatCoreResourceUtils.run {
            // The this@ChatSdk qualifier reads the stored property, which was assigned from the
            // parameter a few lines above.
            saveInitConfig(this@ChatSdk.initConfig)
            Jumbo.initialize(JumboAppCommunicatorImpl)
            // Here applicationContext resolves to initialize's non-null parameter, not to
            // ChatSdk's property. The media-kit communicator is passed only when ZMediaKit has
            // none yet; otherwise null is passed.
            applicationContext?.let { ZMediaKit.initialize(it, ZMediaKitCommunicatorImpl.takeIf { !ZMediaKit.isCommunicatorInitialised() }) }
            // Most answers in this core-kit bridge are read from ChatCoreResourceUtils or
            // ChatSdkSettings on every call, so later changes to those settings take effect
            // without reinitializing.
            initCoreKit(object: ChatCoreInitInterface {
                override fun getContext() = this@ChatSdk.context

                override fun getUserId(): String = ChatCoreResourceUtils.getUserId()

                override fun getUserName(): String = ChatCoreResourceUtils.getUserName()

                override fun getUserPhotoURL(): String = ChatCoreResourceUtils.getUserProfilePhotoURL()

                override fun getClientId(): Int = ChatCoreResourceUtils.getClientId()

                override fun getSdkVersion(): String = "0.70.3"

                override fun getAppVersion(): String {
                    return getAppVersionCode() ?: ""
                }

                override fun getGsonInstance(): Gson = this@ChatSdk.gsonInstance

                override fun getDisplayMetrics() = this@ChatSdk.displayMetrics

                // Unlike ChatCommunicator.refreshSdkToken, this bridge always returns null.
                override suspend fun refreshSdkToken(): ChatSdkFetchTokenData? = null

                // This returns an empty string when there is no communicator or when the host
                // gives no refresh token.
                override suspend fun getRefreshToken(payloadArgs: HashMap<String, String>?): String {
                    return sdkInitInterface?.getRefreshToken(payloadArgs) ?: ""
                }

                // Breadcrumbs and exceptions from the core kit are dropped silently if the
                // communicator is missing.
                override fun dropUIBreadCrumb(uiName: String?, uiType: String, uiEventType: String) {
                    sdkInitInterface?.dropUIBreadCrumb(uiName, uiType, uiEventType)
                }

                override fun logException(e: Throwable) {
                    sdkInitInterface?.logException(e)
                }

                override fun isStagingServerEnabled() =false

                override fun stagingServerCookieName() = ""

                override fun stagingServerCookieValue() = ""

                override fun getApiKey() = null

                override fun getPreviewEnvHeaderValue() = null

                // The ChatCommunicator above always supplies "", so this ends up "" either way.
                override fun getNetworkClientId() = sdkInitInterface?.getNetworkClientId()?:""

                override fun getNetworkAppVersion() = 0

                override fun getSSLPinningState() = false

                // This is true only when a presence config exists and its enabled flag is exactly
                // true. A null config counts as disabled.
                override fun isPresenceConfigEnabled(): Boolean {
                    return ChatSdkSettings.presenceConfig?.enabled == true
                }

                override fun getApiServer() = null

                override fun getZDEVAuth() = null

                override fun getPlaceQueryMap(): HashMap<String, String>? = HashMap()

                override fun updateChatWindowOnMQTTDisconnect(): Boolean {
                    return ChatSdkSettings.updateChatWindowOnDisconnect
                }

                // Click actions from the core kit go to ChatActionDispatcher, which receives the
                // context as given, possibly null.
                override fun handleClickAction(context: Context?, actionItemData: ActionItemData?) {
                    ChatActionDispatcher.handleAction(context,actionItemData)
                }

                // The rate limiter is read from ChatSdkSettings on each call, not captured at
                // init.
                override fun getChatCoroutineLimiterInstance() = ChatSdkSettings.rateLimiter

                override fun isDarkThemeEnabled(): Boolean {
                    return DarkModeChecker.isDarkModeActive()
                }
            })
            // This is the same preferences-then-network sequence that reinitNetworkKit repeats
            // later, keyed by the "CHAT" tag.
            application?.let {
                BasePreferencesManager.Initialize(it)
                NetworkKitInitializer.initializeLibraryWithoutPinning(
                    it,
                    NetworkConfig(ChatNetworkPreferences()),
                    "CHAT",
                    NetworkKitCommunicatorImpl
                )
            }
            // The UI kit starts only when an Application is stored. Its bridge resolves colors,
            // feature flags, logging and deeplinks at call time.
            application?.let { app ->
                ChatUiKit.initialize(
                    app,
                    object: ChatUiKitBridgeProvider {
                        override fun getGsonInstance(): Gson = this@ChatSdk.gsonInstance
                        override fun isNetworkAvailable(): Boolean = NetworkUtils.isNetworkAvailable(app)

                        override fun logChatException(e: Throwable, shouldLogOnFirebase: Boolean) {
                            ZChatSDKLogger.logAndPrintException(e, shouldLogOnFirebase)
                        }

                        override fun logJumboEvent(ename: String, meta: HashMap<String, String>?) {
                            ZChatSDKLogger.trackJumboLogs(ename, meta)
                        }

                        override fun logJumboEventWithTableName(ename: String, tableName: String, meta: HashMap<String, String>?, vars: Any?) {
                            // Events for the "jevent" table are built as JEvent rows from positional vars.
                            // Every other table fills the one-support table builder using keys from
                            // meta.
                            if (tableName == "jevent") {
                                // Example: vars of ["a", null, "c", "d", "e", "f", "g"] sets var1
                                // "a", var2 "", var3 through var6 to "c" through "f", and index 6
                                // becomes withExtraVar(7, "g"). If vars is not a List, no vars are
                                // set.
                                val jevent = with(JEvent.newBuilder().withEname(ename)) {
                                    (vars as? List<String?>)?.forEachIndexed { i, field ->
                                        val varNumber = i + 1
                                        val fieldValue = field ?: ""
                                        when (i) {
                                            0 -> withVar1(fieldValue)
                                            1 -> withVar2(fieldValue)
                                            2 -> withVar3(fieldValue)
                                            3 -> withVar4(fieldValue)
                                            4 -> withVar5(fieldValue)
                                            5 -> withVar6(fieldValue)
                                            else -> withExtraVar(varNumber, fieldValue)
                                        }
                                    }
                                    // with returns this builder, which is then sent as it stands.
                                    this
                                }
                                jevent.sendToJumbo()
                            } else {
                                val oneSupportEventsTable = ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                                    eventName = ename
                                    messageId = meta?.get("message_id")
                                    internalMessageId = meta?.get("internal_message_id")
                                    pageId = meta?.get("page_id")
                                    journeyId = meta?.get("journey_id")
                                    journeyVariableId = meta?.get("journey_variable_id")
                                    componentId = meta?.get("component_id")
                                    componentType = meta?.get("component_type")
                                    // A meta value of " " is blank, so the session id falls back
                                    // to the core data's sessionId, and to "" when that is also
                                    // missing.
                                    chatSessionId =
                                        meta?.get("chat_session_id").takeIf { !it.isNullOrBlank() }
                                            ?: ChatCoreResourceUtils.getChatCoreData()?.sessionId
                                                    ?: ""
                                }
                                ZChatSDKLogger.trackJumboLogsWithTableName(tableName, oneSupportEventsTable)
                            }
                        }

                        // Only the keys "var1" to "var21" are read. A missing key or a null value
                        // is skipped, any other value is converted with toString, and every other
                        // key in the map is ignored.
                        override fun sendJEventToJumbo(hashMap: HashMap<String, Any>) {
                            val jevent = with(JEvent.newBuilder()) {
                                hashMap["var1"]?.let { withVar1(it.toString()) }
                                hashMap["var2"]?.let { withVar2(it.toString()) }
                                hashMap["var3"]?.let { withVar3(it.toString()) }
                                hashMap["var4"]?.let { withVar4(it.toString()) }
                                hashMap["var5"]?.let { withVar5(it.toString()) }
                                hashMap["var6"]?.let { withVar6(it.toString()) }
                                hashMap["var7"]?.let { withExtraVar(7, it.toString()) }
                                hashMap["var8"]?.let { withExtraVar(8, it.toString()) }
                                hashMap["var9"]?.let { withExtraVar(9, it.toString()) }
                                hashMap["var10"]?.let { withExtraVar(10, it.toString()) }
                                hashMap["var11"]?.let { withExtraVar(11, it.toString()) }
                                hashMap["var12"]?.let { withExtraVar(12, it.toString()) }
                                hashMap["var13"]?.let { withExtraVar(13, it.toString()) }
                                hashMap["var14"]?.let { withExtraVar(14, it.toString()) }
                                hashMap["var15"]?.let { withExtraVar(15, it.toString()) }
                                hashMap["var16"]?.let { withExtraVar(16, it.toString()) }
                                hashMap["var17"]?.let { withExtraVar(17, it.toString()) }
                                hashMap["var18"]?.let { withExtraVar(18, it.toString()) }
                                hashMap["var19"]?.let { withExtraVar(19, it.toString()) }
                                hashMap["var20"]?.let { withExtraVar(20, it.toString()) }
                                hashMap["var21"]?.let { withExtraVar(21, it.toString()) }
                                this
                            }.build()
                            Jumbo.sendToJumbo(jevent)
                        }

                        // The map goes to Jumbo as given, under the caller's table name.
                        override fun logObjectMapToJumbo(tableName: String, hashMap: HashMap<String, Any>) {
                            Jumbo.sendToJumboWithObjectMap(tableName, HashMap(hashMap))
                        }

                        // The first non-null color wins, in this order: the settings accent, the
                        // client-config accent, the host's accent, and finally ColorData("theme",
                        // "500").
                        override fun getAccentColorData(): ColorData {
                            return ChatSdkSettings.colorConfig?.accentColor
                                    ?: ChatCoreResourceUtils.accentColorDataFromClientConfig
                                    ?: sdkInitInterface?.getAccentColorData()
                                    ?: ColorData("theme", "500")
                        }

                        // This uses the same precedence without the final ColorData default. If
                        // context is null or ChatUiKit.getColor returns null, it returns
                        // sushi_red_500.
                        override fun getAccentColor(context: Context?): Int {
                            if (context != null) return ChatUiKit.getColor(context,ChatSdkSettings.colorConfig?.accentColor
                                    ?: ChatCoreResourceUtils.accentColorDataFromClientConfig
                                    ?: sdkInitInterface?.getAccentColorData()) ?: AtomicUiKit.getColor(R.color.sushi_red_500)
                            return AtomicUiKit.getColor(R.color.sushi_red_500)
                        }

                        // This uses the settings' disabled-control color, falling back to
                        // sushi_grey_300 when the setting is absent or does not resolve.
                        override fun getDisabledColor(context: Context): Int =
                            ChatUiKit.getColor(context,
                                ChatSdkSettings.colorConfig?.disabledControlStateColor
                            ) ?: ChatUiKit.getColor(context,R.color.sushi_grey_300)

                        // This and isNewSectionHeaderEnabled test the same bubbleType value, so
                        // they are always on or off together. A null chatWindowConfig counts as
                        // off.
                        override fun isNewChatBubbleEnabled(): Boolean {
                            return ChatSdkSettings.chatWindowConfig?.bubbleType ==
                                    "bubble_type_v2"
                        }

                        override fun isNewSectionHeaderEnabled(): Boolean {
                            return ChatSdkSettings.chatWindowConfig?.bubbleType ==
                                    "bubble_type_v2"
                        }

                        // A missing messageInfoConfig or a null flag both count as disabled.
                        override fun shouldEnableMessageActions(): Boolean {
                            return ChatSdkSettings.messageInfoConfig?.shouldEnableMessageActions ?: false
                        }

                        // Bubbles expand fully only when templateType is exactly "chat_v2".
                        override fun expandChatBubbleCompletely(): Boolean {
                            return ChatSdkSettings.chatWindowConfig?.templateType ==
                                    "chat_v2"
                        }

                        override fun isContentUpdationAllowed(): Boolean {
                            return ChatSdkSettings.shouldAllowContentUpdation
                        }

                        override fun shouldHidePreviousMessages(): Boolean {
                            return ChatSdkSettings.shouldHidePreviousMessages
                        }

                        override fun triggerDeeplink(context: Context, url: String) {
                            context.openDeeplink(url, null)
                        }

                        // The returned Type comes from ChatActionJsonDeserializer looking up the
                        // action type string.
                        override fun getAction(type: String, deserializerType: String?): Type {
                            return ChatActionJsonDeserializer.getAction(type)
                        }

                        override fun isOmniTicketingFlow(): Boolean {
                            return ChatCoreApiServiceEndPoints.isOmniTicketingFlow()
                        }

                        override fun getColorFromPath(
                            ownerType: OwnerType?,
                            colorData: ColorData?
                        ): ColorData? {
                            // The message color is looked up from colorData's path, with the
                            // receiver flag set when ownerType is RECEIVER. If the lookup returns
                            // null, the given colorData is returned.
                            return ChatMediaUtils.getMessageColor(colorData?.path,ownerType== OwnerType.RECEIVER)?: colorData
                        }

                        override fun getTextAppearance(fontWeight: Int): Int? {
                            return sdkInitInterface?.getTextAppearance(fontWeight)
                        }
                    }
                )
            }
            // MQTT exceptions are always logged with the flag set to true. The zLog callback
            // passes the throwable only when it is an Exception; any other Throwable reaches
            // ZLogger as null.
            ZMqtt.initializeForLibrary(object : ZMqttGlobalCommunicator {
                override fun recordException(e: Throwable) {
                    ZChatSDKLogger.logAndPrintException(e, true)
                }

                override fun zLog(tag: String, message: String?, exception: Throwable?) {
                    ZLogger.eLog(tag, message, exception as? Exception)
                }

                override fun stopFirebasePerfTrace(traceType: String, attributes: HashMap<String, String?>?) {

                }

                override fun startFirebasePerfTrace(traceType: String) {

                }

            })
            // Failed image loads and image-loader exceptions both go to ZChatSDKLogger. The
            // storage of this listener is left to ZImageLoader.
            ZImageLoader.initialise(application, object : EventListener {
                override fun onLoadFailed(uri: String, e: Exception?, causes: List<Throwable>?) {
                    ZChatSDKLogger.logAndPrintException(e)
                }

                override fun onException(e: Throwable) {
                    ZChatSDKLogger.logAndPrintException(e)
                }
            })
        }
    }

    /**
     * This clears only the user token data and the MQTT client. The stored Application, config,
     * communicator and every kit's setup stay in place.
     */
    fun resetChatSdk() {
        ChatCoreResourceUtils.resetChatSdkUserTokenData()
        MqttClientProvider.clearMqttClient()
    }

}
