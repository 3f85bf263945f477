/*
 * The core kit's state, shared by every screen of the SDK: the bridge to the SDK and the init
 * config, the signed-in user with the access token and its expiry, the payload token and args of
 * the running flow, the open conversation and screen session, the MQTT broker settings and the
 * push token cache. The user, tokens and push token cache are kept in SharedPreferences, so they
 * outlive the process; the rest lives in memory. It also publishes presence and typing events on
 * the shared MQTT client.
 * The user's id, name, photo and client id are stored here and never asked of the bridge, because
 * the SDK's bridge answers those questions by asking this object.
 */
package com.zomato.chatsdk.chatcorekit.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zomato.chatsdk.chatcorekit.init.ChatCoreInitInterface
import com.zomato.chatsdk.chatcorekit.init.ChatSdkInitConfig
import com.zomato.chatsdk.chatcorekit.init.ChatSdkUserAuthData
import com.zomato.chatsdk.chatcorekit.init.FCMNotificationCache
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.mqtt.MqttSubscriber
import com.zomato.ui.atomiclib.data.ColorData

object ChatCoreResourceUtils {

    private const val PREFERENCES_NAME = "chat_core_kit"
    private const val KEY_ACCESS_TOKEN = "access_token"
    private const val KEY_ACCESS_TOKEN_EXPIRY = "access_token_expiry"
    private const val KEY_REFRESH_TOKEN = "refresh_token"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_USER_NAME = "user_name"
    private const val KEY_USER_PHOTO_URL = "user_photo_url"
    private const val KEY_CLIENT_ID = "client_id"
    private const val KEY_FCM_TOKEN_CACHE = "fcm_token_cache"

    /** The client id of a user whose token data named none. */
    private const val DEFAULT_CLIENT_ID = 1

    @get:JvmName("getChatCoreInitInterfaceProp")
    var chatCoreInitInterface: ChatCoreInitInterface? = null
        private set

    fun getChatCoreInitInterface(): ChatCoreInitInterface? = chatCoreInitInterface

    private var savedInitConfig: ChatSdkInitConfig? = null

    private var preferences: SharedPreferences? = null

    private var accessToken: String = ""
    private var accessTokenExpiry: Long = 0L
    private var refreshToken: String? = null
    private var userId: String? = null
    private var userName: String? = null
    private var userPhotoUrl: String? = null
    private var clientId: Int? = null
    private var fcmTokenCacheData: FCMNotificationCache? = null

    private var payloadToken: String? = null
    private var payloadArgs: HashMap<String, Any>? = null

    @set:JvmName("setConversationIdProp")
    var conversationId: String? = null

    /** A fresh id for each opened chat screen. */
    var currentActivitySessionId: String? = null

    var mqttInitData: MqttInitData? = null
        private set

    fun saveInitConfig(config: ChatSdkInitConfig?) {
        savedInitConfig = config
    }

    /**
     * Connects the core kit to the SDK and loads the stored user, tokens and push token cache.
     */
    fun initCoreKit(initInterface: ChatCoreInitInterface) {
        chatCoreInitInterface = initInterface
        preferences = initInterface.getContext()?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        preferences?.let { prefs ->
            accessToken = prefs.getString(KEY_ACCESS_TOKEN, null) ?: ""
            accessTokenExpiry = prefs.getLong(KEY_ACCESS_TOKEN_EXPIRY, 0L)
            refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null)
            userId = prefs.getString(KEY_USER_ID, null)
            userName = prefs.getString(KEY_USER_NAME, null)
            userPhotoUrl = prefs.getString(KEY_USER_PHOTO_URL, null)
            clientId = if (prefs.contains(KEY_CLIENT_ID)) prefs.getInt(KEY_CLIENT_ID, DEFAULT_CLIENT_ID) else null
            fcmTokenCacheData = prefs.getString(KEY_FCM_TOKEN_CACHE, null)
                .deserializeStringifiedClass(FCMNotificationCache::class.java)
        }
    }

    internal fun getInitConfigApiServer(): String? = savedInitConfig?.apiServer

    val isDeeplinkHandledInsideApp: Boolean
        get() = savedInitConfig?.isDeeplinkHandledInsideApp == true

    val accentColorDataFromClientConfig: ColorData?
        get() = savedInitConfig?.accentColorData

    fun getContext(): Context? = chatCoreInitInterface?.getContext()

    val gsonInstance: Gson?
        get() = chatCoreInitInterface?.getGsonInstance()

    fun logException(e: Throwable) {
        chatCoreInitInterface?.logException(e)
    }

    fun setConversationId(conversationId: String?) {
        this.conversationId = conversationId
    }

    @get:JvmName("getChatCoreDataProp")
    val chatCoreData: ChatCoreData
        get() = ChatCoreData(currentActivitySessionId, conversationId, payloadArgs)

    fun getChatCoreData(): ChatCoreData = chatCoreData

    fun setPayloadToken(payloadToken: String?) {
        this.payloadToken = payloadToken
    }

    fun getPayloadToken(): String? = payloadToken

    fun setPayloadArgs(payloadArgs: HashMap<String, Any>?) {
        this.payloadArgs = payloadArgs
    }

    /**
     * Stores a token whose expiry is not known; it counts as expired for the expiry check.
     */
    fun setAccessToken(accessToken: String) {
        this.accessToken = accessToken
        accessTokenExpiry = 0L
        edit {
            putString(KEY_ACCESS_TOKEN, accessToken)
            putLong(KEY_ACCESS_TOKEN_EXPIRY, 0L)
        }
    }

    fun getAccessToken(): String = accessToken

    /** Epoch seconds after which the access token must be fetched again; 0 when unknown. */
    fun getAccessTokenExpiryTime(): Long = accessTokenExpiry

    /**
     * Stores the token data and the user it names. Fields the data leaves null keep their stored
     * value, except the expiry, which is dropped when the token changes without one.
     */
    fun saveChatSdkUserTokenData(userAuthData: ChatSdkUserAuthData) {
        val newToken = userAuthData.accessToken ?: accessToken
        accessTokenExpiry = userAuthData.accessTokenExpiry ?: if (newToken == accessToken) accessTokenExpiry else 0L
        accessToken = newToken
        userAuthData.refreshToken?.let { refreshToken = it }
        userAuthData.userId?.let { userId = it }
        userAuthData.userName?.let { userName = it }
        userAuthData.profilePhotoUrl?.let { userPhotoUrl = it }
        userAuthData.clientId?.let { clientId = it }
        edit {
            putString(KEY_ACCESS_TOKEN, accessToken)
            putLong(KEY_ACCESS_TOKEN_EXPIRY, accessTokenExpiry)
            putString(KEY_REFRESH_TOKEN, refreshToken)
            putString(KEY_USER_ID, userId)
            putString(KEY_USER_NAME, userName)
            putString(KEY_USER_PHOTO_URL, userPhotoUrl)
            clientId?.let { putInt(KEY_CLIENT_ID, it) }
        }
    }

    /**
     * Forgets the user, the tokens and the payload of the running flow.
     */
    fun resetChatSdkUserTokenData() {
        accessToken = ""
        accessTokenExpiry = 0L
        refreshToken = null
        userId = null
        userName = null
        userPhotoUrl = null
        clientId = null
        payloadToken = null
        payloadArgs = null
        edit {
            remove(KEY_ACCESS_TOKEN)
            remove(KEY_ACCESS_TOKEN_EXPIRY)
            remove(KEY_REFRESH_TOKEN)
            remove(KEY_USER_ID)
            remove(KEY_USER_NAME)
            remove(KEY_USER_PHOTO_URL)
            remove(KEY_CLIENT_ID)
        }
    }

    fun getUserId(): String = userId ?: ""

    fun getUserName(): String = userName ?: ""

    fun getUserProfilePhotoURL(): String = userPhotoUrl ?: ""

    fun getClientId(): Int = clientId ?: DEFAULT_CLIENT_ID

    /**
     * userName is the MQTT client id the broker knows this device by.
     */
    fun setMqttInitData(userName: String, mqttUrl: String, userTopicPrefix: String) {
        mqttInitData = MqttInitData(mqttClientId = userName, mqttUrl = mqttUrl, userTopicPrefix = userTopicPrefix)
    }

    fun setFCMTokenCacheData(fcmTokenCacheData: FCMNotificationCache?) {
        this.fcmTokenCacheData = fcmTokenCacheData
        edit {
            if (fcmTokenCacheData == null) {
                remove(KEY_FCM_TOKEN_CACHE)
            } else {
                putString(KEY_FCM_TOKEN_CACHE, dataClassToString(fcmTokenCacheData))
            }
        }
    }

    fun getFCMTokenCacheData(): FCMNotificationCache? = fcmTokenCacheData

    /**
     * Tells the open conversation whether the user is looking at it, on the user's presence topic
     * for that conversation, when presence is enabled and MQTT is connected. The message is an
     * "event" with status 1 (present) or 0 and the time in milliseconds.
     */
    fun publishMqttPresenceMessageIfConnected(isPresent: Boolean) {
        if (chatCoreInitInterface?.isPresenceConfigEnabled() != true) return
        val client = MqttClientProvider.client ?: return
        if (!client.isConnected()) return
        val topicPrefix = mqttInitData?.userTopicPrefix ?: return
        val conversation = conversationId ?: return
        val data = JsonObject().apply {
            addProperty("status", if (isPresent) 1 else 0)
            addProperty("last_seen_time", System.currentTimeMillis())
            addProperty("user_id", getUserId())
            addProperty("client_id", getClientId())
            addProperty("conversation_id", conversation)
        }
        client.publish("${topicPrefix.trimEnd('/')}/$conversation", mqttMessage("event", data))
    }

    /**
     * Publishes that the user started ("start") or stopped ("end") typing on the conversation's
     * typing topic.
     */
    fun publishMqttTypingEvent(status: String, topic: String) {
        val client = MqttClientProvider.client ?: return
        val data = JsonObject().apply {
            addProperty("type", status)
            addProperty("user_id", getUserId())
            addProperty("client_id", getClientId())
            addProperty("name", getUserName())
        }
        client.publish(topic, mqttMessage("typingEvents", data))
    }

    fun isTopicSubscribed(subscriber: MqttSubscriber, topic: String): Boolean =
        MqttClientProvider.client?.isTopicSubscribed(subscriber, topic) == true

    private fun mqttMessage(type: String, data: JsonObject): String =
        JsonObject().apply {
            addProperty("type", type)
            add("data", data)
        }.toString()

    private fun edit(block: SharedPreferences.Editor.() -> Unit) {
        preferences?.edit()?.apply(block)?.apply()
    }
}
