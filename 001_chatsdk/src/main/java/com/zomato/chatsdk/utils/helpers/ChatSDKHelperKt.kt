/*
 * Helpers for the chat SDK's connection setup, theming and navigation. MQTT config parsing and
 * subscription, access-token fetching and the step-zero result check all feed into the SDK's
 * startup. Fragment and activity extensions open emails, files, URIs, deeplinks, expanded images
 * and a date range picker. A media filter keeps picked items that pass type, duration and size
 * limits. Shared state lives in ChatCoreResourceUtils, which the token and MQTT helpers write and
 * the file helpers read for their context.
 */
package com.zomato.chatsdk.utils.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.zomato.android.zmediakit.utils.FileUtils
import com.zomato.chatsdk.R
import com.zomato.chatsdk.activities.ExpandedImageActivity
import com.zomato.chatsdk.activities.MediaShowcaseActivity
import com.zomato.chatsdk.activities.fragments.ChatMainWindowFragment
import com.zomato.chatsdk.chatcorekit.mqtt.MqttClientProvider
import com.zomato.chatsdk.chatcorekit.network.response.BaseChatInputField
import com.zomato.chatsdk.chatcorekit.network.response.ChatInputDateRangePickerData
import com.zomato.chatsdk.chatcorekit.network.response.DateRangePair
import com.zomato.chatsdk.chatcorekit.network.response.DeeplinkActionContent
import com.zomato.chatsdk.chatcorekit.network.response.EmailActionContent
import com.zomato.chatsdk.chatcorekit.network.response.PubSubConfigResponse
import com.zomato.chatsdk.chatcorekit.network.response.PubsubInfo
import com.zomato.chatsdk.chatcorekit.tracking.UI_EVENT_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.UI_TYPE
import com.zomato.chatsdk.chatcorekit.tracking.ZChatSDKLogger
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatsdk.BaseBottomSheetFragment
import com.zomato.chatsdk.chatsdk.ChatBaseFragment
import com.zomato.chatsdk.chatsdk.ContextHolder
import com.zomato.chatsdk.chatsdk.DateRangeValidator
import com.zomato.chatsdk.chatuikit.helpers.getActivity
import com.zomato.chatsdk.chatuikit.helpers.addWithoutNullValues
import com.zomato.chatsdk.chatuikit.helpers.parseDateFromYYYYMMDD
import com.zomato.chatsdk.chatuikit.helpers.showToast
import com.zomato.chatsdk.init.ChatSdk
import com.zomato.mqtt.ConnectOptions
import com.zomato.mqtt.MqttSubscriber
import com.zomato.mqtt.MqttSubscription
import com.zomato.ui.atomiclib.AppThemeType
import com.zomato.ui.atomiclib.init.AtomicUiKit
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * Turns a pub/sub config response into auth data and the user topic. It returns null if any of the
 * eight fields is missing, including when the response itself is null. In that case
 * setMqttInitData is never called, so the stored init data only changes on a complete response.
 */
fun parseMqttConfig(response: PubSubConfigResponse?): Pair<MqttAuthData, MqttTopicConfig>? {

    val mqttUserName = response?.config?.client?.username
    val mqttPassword = response?.config?.client?.password
    val keepAliveTime = response?.config?.client?.keepAliveTime
    val mqttClientId = response?.config?.client?.clientID
    val mqttUrl = response?.config?.broker?.url
    val userTopicPrefix = response?.presence
    val mqttTopicName = response?.userPubSub?.topic
    val mqttTopicQos = response?.userPubSub?.qos

    if (mqttUserName == null
        || mqttPassword == null
        || mqttClientId == null
        || mqttUrl == null
        || userTopicPrefix == null
        || mqttTopicName == null
        || mqttTopicQos == null
        || keepAliveTime == null
    ) return null

    // The client ID, not the username, is stored as userName here, together with the broker URL
    // and presence prefix.
    ChatCoreResourceUtils.setMqttInitData(
        userName = mqttClientId,
        mqttUrl = mqttUrl,
        userTopicPrefix = userTopicPrefix
    )

    return Pair(
        MqttAuthData(
            mqttUserName = mqttUserName,
            mqttPassword = mqttPassword,
            keepAliveTime = keepAliveTime
        ),
        MqttTopicConfig(
            topic = mqttTopicName,
            qos = mqttTopicQos
        )
    )
}

/**
 * Subscribes the shared MQTT client to every topic in topicList, using the credentials in
 * mqttAuthData. A null topicList produces an empty subscription list rather than an early return;
 * only null auth data skips the call.
 */
fun subscribeTopics(
    subscriber: MqttSubscriber,
    mqttAuthData: MqttAuthData?,
    topicList: ArrayList<MqttTopicConfig>?
) {
    if (mqttAuthData == null) return

    val diffSubscribeHash = ArrayList<MqttSubscription>()

    topicList?.forEach { topicConfig ->
        diffSubscribeHash.add(MqttSubscription(topicConfig.topic, topicConfig.qos))
    }
    // Without an application context it returns quietly, and the subscription list built above is
    // dropped.
    val appContext = ChatSdk.getApplicationContext() ?: return
    MqttClientProvider.getOrCreateClient(appContext).diffSubscribe(
        diffSubscribeHash,
        subscriber,
        ConnectOptions(
            userId = mqttAuthData.mqttUserName,
            password = mqttAuthData.mqttPassword,
            keepAlive = mqttAuthData.keepAliveTime
        )
    )
}

/**
 * Maps a PubsubInfo to a topic config, returning null when the receiver, its topic or its qos is
 * null. qos is converted with toInt before it is stored.
 */
fun PubsubInfo?.toMqttTopicConfig(): MqttTopicConfig? {
    if (this == null) return null
    val topic = topic
    val qos = qos
    if (topic == null || qos == null) return null
    return MqttTopicConfig(
        topic = topic,
        qos = qos.toInt()
    )
}

/**
 * Asks the host app for a token for an external client. It returns (success, httpCode): (false,
 * -1) when there is no init interface, no data or a blank token, and otherwise (true, the host's
 * httpCode) after storing the token.
 */
suspend fun getAccessTokenForExternalClient(external: HashMap<String, String>?): Pair<Boolean, Int> {
    val accessTokenData = ChatSdk.getSdkInitInterface()?.getAccessTokenData(
        external
    ) ?: return Pair(false, -1)

    if (accessTokenData.accessToken.isBlank()) {
        ZChatSDKLogger.trackJumboLogsWithTableName(
            eventNameTablebuilder =
                ZChatSDKLogger.defaultOneSupportEventsTableBuilder.apply {
                    setEventName("EXTERNAL_CLIENT_ACCESS_TOKEN_RECEIVED_EMPTY")
                }
        )
        return Pair(false, -1)
    }

    ChatCoreResourceUtils.setAccessToken(
        accessTokenData.accessToken
    )

    return Pair(true, accessTokenData.httpCode)
}

/**
 * Reuses the cached token while it is non-empty and the current epoch second is below the stored
 * expiry. For example, with expiry 1000 and now 999, it returns (true, -1) with no fetch; at now
 * 1000 it fetches.
 */
suspend fun fetchAndSaveAccessToken(): Pair<Boolean, Int> {

    val accessToken = ChatCoreResourceUtils.getAccessToken()
    val accessTokenExpiry = ChatCoreResourceUtils.getAccessTokenExpiryTime()
    val currentTimeInSeconds: Long = System.currentTimeMillis() / 1000

    if (accessToken.isNullOrEmpty().not() && currentTimeInSeconds < accessTokenExpiry) {
        return Pair(true, -1)
    }

    // A null init interface or a null fetch result gives httpCode -1 and success false below.
    val fetchTokenData = ChatSdk.getSdkInitInterface()?.fetchAccessToken()

    val accessTokenNullable = fetchTokenData?.userAuthData?.accessToken
    val httpCode = fetchTokenData?.httpCode ?: -1

    // Whatever user auth data comes back is saved, even when its access token is null.
    fetchTokenData?.userAuthData?.let {
        ChatCoreResourceUtils.saveChatSdkUserTokenData(it)
    }
    // Success depends only on a non-null access token, not on the HTTP code.
    return Pair(accessTokenNullable != null, httpCode)
}

/**
 * Builds an inflater whose theme is layered: the base SDK theme, then the green overlay when the
 * host resolves its styling type to GREEN, then any custom theme from the host. Each
 * ContextThemeWrapper wraps the previous one, so later styles override earlier attributes.
 */
fun BaseBottomSheetFragment.createThemedInflater(inflater: LayoutInflater): LayoutInflater {
    var wrapper = ContextThemeWrapper(context, R.style.UnifiedChatSDKTheme)
    try {
        val greenThemeType = ChatSdk.getSdkInitInterface()?.getChatThemeStylingType()?.let {
            ChatSdk.getSdkInitInterface()?.getResolvedChatThemeTypeFromData(it)
        }
            ?.let { it == AppThemeType.GREEN }
        if (greenThemeType == true) {
            wrapper = ContextThemeWrapper(wrapper, R.style.GreenThemeType1)
        }
    } catch (e: Throwable) {
        AtomicUiKit.logException(e)
    }
    ChatSdk.getSdkInitInterface()?.getCustomTheme()?.let {
        wrapper = ContextThemeWrapper(wrapper, it)
    }
    return inflater.cloneInContext(wrapper)
}

/**
 * Returns the first failing step's result, keeping its HTTP code. For example,
 * [(true,200),(false,401),(false,500)] gives (false,401). If every step succeeds, or the list is
 * empty, it returns (true,-1).
 */
fun evaluateStepZeroResults(stepZeroResult: List<Pair<Boolean, Int>>): Pair<Boolean, Int> {
    stepZeroResult.forEach { responseResult ->
        if (responseResult.first.not()) {
            return Pair(false, responseResult.second)
        }
    }
    return Pair(true, -1)
}

/**
 * Opens the expanded image screen with a shared-element transition from the tapped view and the
 * system bar backgrounds.
 */
fun MediaShowcaseActivity.startExpandedImageActivity(
    imageView: View?,
    imageUrl: String,
    transitionName: String,
) {
    // Returns when the activity is finishing or already destroyed.
    if ((isFinishing.not() and isDestroyed.not()).not()) return

    val imageExpandIntent =
        Intent(this, ExpandedImageActivity::class.java).apply {
            putExtra("image_path", imageUrl)
            putExtra("transition_name", transitionName)
        }
    // Each pair links a view to a transition name. The status and navigation bar backgrounds are
    // included so they stay in place during the animation instead of flashing.
    val getPairs = mutableListOf<androidx.core.util.Pair<View?, String?>?>()
    getPairs.addWithoutNullValues(
        androidx.core.util.Pair<View?, String?>(
            imageView,
            imageView?.transitionName,
        ),
    )
    getPairs.addWithoutNullValues(
        androidx.core.util.Pair<View?, String?>(
            findViewById<View>(android.R.id.navigationBarBackground),
            Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME,
        ),
    )
    getPairs.addWithoutNullValues(
        androidx.core.util.Pair<View?, String?>(
            findViewById<View>(android.R.id.statusBarBackground),
            Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME,
        ),
    )

    val options =
        ActivityOptionsCompat.makeSceneTransitionAnimation(
            this,
            *getPairs.toTypedArray(),
        )

    startActivity(
        imageExpandIntent,
        options.toBundle(),
    )
}

/**
 * Opens a chooser for the email deeplink. It does nothing when the deeplink is null, and any
 * failure while launching is logged rather than thrown.
 */
fun ChatMainWindowFragment.openEmailComposer(
    emailAction: EmailActionContent
) {
    val deeplink = emailAction.deeplink ?: return
    try {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse(deeplink) // only email apps should handle this

        startActivity(
            Intent.createChooser(
                intent,
                "Send email using...",
            )
        )
    } catch (throwable: Throwable) {
        ZChatSDKLogger.logAndPrintException(throwable)
    }
}

/**
 * Opens a local file through the SDK's FileProvider in any app that can view it, granting that app
 * read access to the content URI.
 */
fun FragmentActivity.openFile(
    file: File,
) {
    // The provider and MIME lookup use the context stored in ChatCoreResourceUtils; without one,
    // nothing happens.
    val context = ChatCoreResourceUtils.getContext() ?: return

    val contentUri = FileProvider.getUriForFile(
        context,
        context.packageName + String.format(".%s", "chatFileProvider"),
        file,
    )
    Intent(Intent.ACTION_VIEW).apply {
        // Falls back to a generic binary type when the resolver cannot tell the file type.
        val mimeType = context.contentResolver.getType(contentUri) ?: "application/octet-stream"

        setDataAndType(
            contentUri, mimeType
        )
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }.also { intent ->
        val chooserIntent =
            Intent.createChooser(
                intent,
                (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())
                    ?.resources?.getString(R.string.chat_sdk_open_file)
                    ?: "",
            )

        try {
            startActivity(chooserIntent)
        } catch (e: Exception) {
            ZChatSDKLogger.trackJumboLogs(
                "UNABLE_TO_OPEN_PDF",
                extraMessage = e.toString()
            )
            showToast(
                (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())
                    ?.resources?.getString(R.string.chat_sdk_retry_toast)
                    ?: ""
            )
        }

    }
}

/**
 * Same flow as openFile, but for an existing URI, with the MIME type taken from FileUtils.
 */
fun FragmentActivity.openUri(
    uri: Uri,
) {
    val context = ChatCoreResourceUtils.getContext() ?: return
    Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(
            uri,
            FileUtils.getMimeType(uri, context),
        )
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }.also { intent ->
        val chooserIntent =
            Intent.createChooser(
                intent,
                (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())
                    ?.resources?.getString(R.string.chat_sdk_open_file)
                    ?: "",
            )
        try {
            startActivity(chooserIntent)
        } catch (e: Exception) {
            ZChatSDKLogger.trackJumboLogs(
                "EVENT_UNABLE_TO_OPEN_FILE",
                extraMessage = e.toString()
            )
            showToast(
                (ContextHolder.contextRef?.get() ?: ChatSdk.getApplicationContext())
                    ?.resources?.getString(R.string.chat_sdk_retry_toast)
                    ?: ""
            )
        }
    }
}

/**
 * Logs the action, then passes its postback and post-body params in a bundle under fixed keys.
 * Nothing opens when the fragment has no context.
 */
fun ChatBaseFragment.performDeeplinkAction(deeplinkAction: DeeplinkActionContent) {
    ZChatSDKLogger.trackJumboLogs(
        eventName = "PERFORM_ACTION_DEEPLINK",
        extraMessage = deeplinkAction.deeplink
    )
    val bundle =
        Bundle().apply {
            putString("key_interaction_deeplink_params", deeplinkAction.postbackParams)
            putString("post_body", deeplinkAction.postBodyParams)
        }
    context?.let {
        it.openDeeplink(
            deeplinkAction.deeplink,
            bundle,
        )
    }
}
/**
 * Routes a deeplink. If the host wants in-app handling always, or the resource utils flag it, the
 * host's triggerDeeplinkInApp gets the path and bundle. Otherwise an explicit VIEW intent is sent
 * to this app's own package.
 */
fun Context.openDeeplink(
    deeplinkPath: String?,
    bundle: Bundle?,
) {
    if (
        ChatSdk.getSdkInitInterface()?.shouldTriggerInAppDeeplinkAlways() == true ||
        ChatCoreResourceUtils.isDeeplinkHandledInsideApp
    ) {
        ChatSdk.getSdkInitInterface()?.triggerDeeplinkInApp(
            this,
            deeplinkPath,
            bundle
        )
    } else {
        (bundle ?: Bundle()).also { currentBundle ->
            ZChatSDKLogger.dropUIBreadCrumb(
                deeplinkPath,
                UI_TYPE.DEEPLINK,
                UI_EVENT_TYPE.TRIGGERED
            )
            // The breadcrumb is dropped before this check, so an empty path is still recorded but
            // opens nothing.
            if (deeplinkPath.isNullOrEmpty()) return
            try {
                Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkPath)).also {
                    currentBundle.apply {
                        // This marks the launch as coming from inside the app for whatever
                        // activity receives it.
                        putBoolean("isSourceInApp", true)
                    }
                    // Setting the package keeps the intent inside this app, so no other app can
                    // claim the deeplink.
                    it.`package` = packageName
                    it.putExtras(currentBundle)
                    val activity = getActivity()
                    if (activity == null) {
                        // No activity to launch from, so start in a new task
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(it)
                }
            } catch (activityNotFoundException: ActivityNotFoundException) {
                ZChatSDKLogger.logAndPrintException(activityNotFoundException)
            }
        }
    }
}

/**
 * Shows a date range picker whose bounds come from the data's maxStartDate and maxEndDate when
 * they parse. The chosen range is written back into data, and then successHandler runs.
 */
fun FragmentManager.showTimePicker(
    input: BaseChatInputField?,
    data: ChatInputDateRangePickerData?,
    successHandler: () -> Unit,
) {
    // Default range: five days either side of today.
    val currentDayMinusDaysMS =
        Calendar.getInstance().apply {
            add(Calendar.DATE, -5)
        }.timeInMillis
    val subFiveDaysMS = data?.maxStartDate?.parseDateFromYYYYMMDD() ?: currentDayMinusDaysMS

    val currentDayPlusDaysMS =
        Calendar.getInstance().apply {
            add(Calendar.DATE, 5)
        }.timeInMillis
    val addFiveDaysMS = data?.maxEndDate?.parseDateFromYYYYMMDD() ?: currentDayPlusDaysMS

    val constraintsBuilderRange = CalendarConstraints.Builder()

    // The same bounds go to both the calendar limits and the validator, so days outside them are
    // shown but cannot be picked.
    constraintsBuilderRange.setStart(subFiveDaysMS)
    constraintsBuilderRange.setEnd(addFiveDaysMS)

    val validator = DateRangeValidator(subFiveDaysMS, addFiveDaysMS)
    constraintsBuilderRange.setValidator(validator)

    // Build the date range picker.
    val pickerBuilderRange =
        MaterialDatePicker.Builder
            .dateRangePicker()
    // Restores the previous selection when one exists, so reopening the picker shows it.
    pickerBuilderRange.setSelection(data?.selectedPair?.toPair())
    pickerBuilderRange.setCalendarConstraints(constraintsBuilderRange.build())

    val picker =
        pickerBuilderRange
            .setTheme(R.style.UnifiedChatSDKCalendarTheme)
            .build()
    ZChatSDKLogger.trackJumboLogs(
        "DATE_RANGE_PICKER_OPENED"
    )
    // Stores the chosen start and end in data before calling successHandler, so the handler sees
    // the new range.
    fun onSelected(pair: androidx.core.util.Pair<Long, Long>) {
        ZChatSDKLogger.trackJumboLogs(
            "DATE_RANGE_PICKER_SELECTED"
        )
        data?.selectedPair = DateRangePair(pair.first, pair.second)
        successHandler()
    }
    // The picker's own toString is used as the fragment tag.
    picker.show(this, picker.toString())
    // Marks the input as touched as soon as the picker opens, whether or not a range is picked.
    input?.touched = true
    picker.apply {
        addOnPositiveButtonClickListener {
            onSelected(it)
        }
        addOnDismissListener {
            ZChatSDKLogger.trackJumboLogs(
                "DATE_RANGE_PICKER_CLOSED"
            )
        }
    }
}
/**
 * Returns the URIs that pass the limits, keeping their input order. URIs whose MIME type cannot be
 * found are dropped. Images are always kept, and videos are kept when their duration lies within
 * the inclusive min and max.
 */
fun Activity.filterFilesBySize(files: ArrayList<String>, minVideoDuration: Long, maxVideoDuration: Long, maxFileSize: Long): ArrayList<String> {
    val validCheckedItems = ArrayList<String>()

    files.forEach { uriString ->
        val uri = Uri.parse(uriString)
        val mimeType = FileUtils.getMimeType(uri, this) ?: return@forEach

        when {
            mimeType.startsWith("image/") -> validCheckedItems.add(uriString) // Image Files
            mimeType.startsWith("video/") -> {
                val videoDuration = FileUtils.getMediaDuration(uri, this)
                // For example, with a min of 1000 and a max of 60000, a duration of 30000 is kept,
                // and so is one of exactly 60000.
                if (minVideoDuration <= videoDuration && videoDuration <= maxVideoDuration) {
                    validCheckedItems.add(uriString)
                }
            } // Video Files
            else -> {
                // File size in bytes, read from the content provider for content URIs; null if unknown
                val size: Long? = ChatSdk.getApplicationContext()?.let { appContext ->
                    try {
                        if (uri.scheme != "content") {
                            uri.toFile().length()
                        } else {
                            // For content URIs, the size comes from the provider's "_size" column.
                            // It is null when the query returns no rows or the column is absent.
                            appContext.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                                if (cursor.moveToFirst()) {
                                    cursor.getColumnIndex("_size").takeIf { it != -1 }?.let { cursor.getLong(it) }
                                } else {
                                    null
                                }
                            }
                        }
                    } catch (e: Exception) {
                        ZChatSDKLogger.logAndPrintException(e)
                        null
                    }
                }
                // An unknown size counts as 0, so such files are kept. A known size is kept when
                // it is at most maxFileSize.
                if ((size ?: 0L) <= maxFileSize) {
                    validCheckedItems.add(uriString)
                }
            } // Other Files
        }
    }
    return validCheckedItems
}
