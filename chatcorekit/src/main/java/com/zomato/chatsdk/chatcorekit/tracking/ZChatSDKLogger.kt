/*
 * The SDK's logger. Events go to the analytics library (Jumbo): trackJumboLogs sends a generic
 * event row (event name, var1 to var3, and every other value given as JSON in var4), and
 * trackJumboLogsWithTableName sends a one-support or unified chat events row to its table.
 * Exceptions and UI breadcrumbs go to the system log and, where asked, to the host through the
 * core kit's bridge. Callers name the same arguments in several ways; the alternative names are
 * extra optional parameters that land in the same place.
 */
package com.zomato.chatsdk.chatcorekit.tracking

import android.content.Intent
import android.util.Log
import com.library.zomato.jumbo2.Jumbo
import com.library.zomato.jumbo2.tables.JEvent
import com.zomato.chatsdk.chatcorekit.utils.ChatCoreResourceUtils
import com.zomato.chatsdk.chatcorekit.utils.ChatResponseParserUtils

object ZChatSDKLogger {

    private const val TAG = "ZChatSDKLogger"

    const val ONE_SUPPORT_EVENTS_TABLE = "one_support_events"

    const val UNIFIED_CHAT_EVENTS_TABLE = "unified_chat_events"

    /**
     * A new one-support row on every read, already holding the conversation, session, user and
     * versions, for the caller to complete.
     */
    @get:JvmName("getDefaultOneSupportEventsTableBuilderProp")
    val defaultOneSupportEventsTableBuilder: OneSupportEventsTableBuilder
        get() = OneSupportEventsTableBuilder().apply {
            conversationId = ChatCoreResourceUtils.conversationId
            chatSessionId = ChatCoreResourceUtils.currentActivitySessionId
            userId = ChatCoreResourceUtils.getUserId()
            clientId = ChatCoreResourceUtils.getClientId()
            sdkVersion = ChatCoreResourceUtils.getChatCoreInitInterface()?.getSdkVersion()
            appVersion = ChatCoreResourceUtils.getChatCoreInitInterface()?.getAppVersion()
        }

    fun getDefaultOneSupportEventsTableBuilder(): OneSupportEventsTableBuilder = defaultOneSupportEventsTableBuilder

    /**
     * A new unified chat events row holding the conversation, session, user and versions.
     */
    fun getDefaultUnifiedChatEventsTableBuilder(): UnifiedChatEventsTableBuilder =
        UnifiedChatEventsTableBuilder().apply {
            conversationId = ChatCoreResourceUtils.conversationId
            chatSessionId = ChatCoreResourceUtils.currentActivitySessionId
            userId = ChatCoreResourceUtils.getUserId()
            clientId = ChatCoreResourceUtils.getClientId()
            sdkVersion = ChatCoreResourceUtils.getChatCoreInitInterface()?.getSdkVersion()
            appVersion = ChatCoreResourceUtils.getChatCoreInitInterface()?.getAppVersion()
        }

    /**
     * Sends a one-support row to tableName. The row may be named oneSupportEventsTableBuilder,
     * jumboEventBuilder or eventNameTablebuilder; a non-empty url is stored as the row's url.
     */
    fun trackJumboLogsWithTableName(
        tableName: String = ONE_SUPPORT_EVENTS_TABLE,
        oneSupportEventsTableBuilder: OneSupportEventsTableBuilder? = null,
        url: String = "",
        jumboEventBuilder: OneSupportEventsTableBuilder? = null,
        eventNameTablebuilder: OneSupportEventsTableBuilder? = null
    ) {
        val row = oneSupportEventsTableBuilder ?: jumboEventBuilder ?: eventNameTablebuilder ?: return
        if (url.isNotEmpty()) row.url = url
        Jumbo.sendToJumboWithObjectMap(tableName, HashMap(row.toMap()))
    }

    /**
     * Sends a unified chat events row for the API endpoint (empty when it is about none). The row
     * may be named unifiedChatEventsTableBuilder, tableBuilder, builder or
     * defaultUnifiedChatEventsTableBuilder.
     */
    fun trackJumboLogsWithTableName(
        unifiedChatEventsTableBuilder: UnifiedChatEventsTableBuilder? = null,
        endpoint: String = "",
        tableBuilder: UnifiedChatEventsTableBuilder? = null,
        builder: UnifiedChatEventsTableBuilder? = null,
        defaultUnifiedChatEventsTableBuilder: UnifiedChatEventsTableBuilder? = null
    ) {
        val row = unifiedChatEventsTableBuilder ?: tableBuilder ?: builder ?: defaultUnifiedChatEventsTableBuilder ?: return
        val columns = HashMap(row.toMap())
        if (endpoint.isNotEmpty()) columns["endpoint"] = endpoint
        Jumbo.sendToJumboWithObjectMap(UNIFIED_CHAT_EVENTS_TABLE, columns)
    }

    /**
     * Sends a generic event. The name is eventName, or else id, flowName, event or tag. var1 to
     * var3 come from the arguments or else from the map's "var1" to "var3" entries; every other
     * map entry and every other named value given goes, as one JSON object, to var4.
     */
    @JvmOverloads
    fun trackJumboLogs(
        eventName: String? = null,
        extraTagMap: Map<String, Any?>? = null,
        var1: String? = null,
        var2: String? = null,
        var3: String? = null,
        id: String? = null,
        flowName: String? = null,
        event: String? = null,
        tag: String? = null,
        extraMap: Map<String, Any?>? = null,
        trackerData: Map<String, Any?>? = null,
        fieldsMap: Map<String, Any?>? = null,
        data: String? = null,
        data3: String? = null,
        dataOrNull: String? = null,
        params: String? = null,
        message: String? = null,
        messageId: String? = null,
        internalMessageId: String? = null,
        isNetworkConnected: String? = null,
        issueStatusType: String? = null,
        pageType: String? = null,
        screenName: String? = null,
        sdkOuterProps: String? = null,
        errorMessage: String? = null,
        errorMessageText: String? = null,
        metadata: String? = null,
        metaData: String? = null,
        extras: String? = null,
        timePassed: String? = null,
        auditlog: String? = null,
        timeTaken: String? = null,
        loaderCount: String? = null,
        fileName: String? = null,
        type: String? = null,
        jsonPayload: String? = null,
        workflowType: String? = null,
        subFlowType: String? = null,
        exception: String? = null,
        extraMessage: String? = null
    ) {
        val name = eventName ?: id ?: flowName ?: event ?: tag ?: return
        val fields = LinkedHashMap<String, Any?>()
        listOf(extraTagMap, extraMap, trackerData, fieldsMap).forEach { map -> map?.let { fields.putAll(it) } }
        val namedValues = linkedMapOf(
            "tag" to tag.takeIf { eventName != null || id != null || flowName != null || event != null },
            "data" to data,
            "data3" to data3,
            "dataOrNull" to dataOrNull,
            "params" to params,
            "message" to message,
            "messageId" to messageId,
            "internalMessageId" to internalMessageId,
            "isNetworkConnected" to isNetworkConnected,
            "issueStatusType" to issueStatusType,
            "pageType" to pageType,
            "screenName" to screenName,
            "sdkOuterProps" to sdkOuterProps,
            "errorMessage" to errorMessage,
            "errorMessageText" to errorMessageText,
            "metadata" to metadata,
            "metaData" to metaData,
            "extras" to extras,
            "timePassed" to timePassed,
            "auditlog" to auditlog,
            "timeTaken" to timeTaken,
            "loaderCount" to loaderCount,
            "fileName" to fileName,
            "type" to type,
            "jsonPayload" to jsonPayload,
            "workflowType" to workflowType,
            "subFlowType" to subFlowType,
            "exception" to exception,
            "extraMessage" to extraMessage
        )
        namedValues.forEach { (key, value) -> if (value != null) fields[key] = value }
        val first = var1 ?: fields.remove("var1")?.toString()
        val second = var2 ?: fields.remove("var2")?.toString()
        val third = var3 ?: fields.remove("var3")?.toString()
        JEvent.newBuilder().withEname(name).apply {
            first?.let { withVar1(it) }
            second?.let { withVar2(it) }
            third?.let { withVar3(it) }
            if (fields.isNotEmpty()) withVar4(ChatResponseParserUtils.GSON.toJson(fields))
        }.sendToJumbo()
    }

    /**
     * Writes e with its stack trace to the system log; a handled exception (or one the caller
     * wants reported) also goes to the host's crash reporting.
     */
    @JvmOverloads
    fun logAndPrintException(e: Throwable?, isHandled: Boolean = false) {
        e ?: return
        Log.e(TAG, e.message ?: e.toString(), e)
        if (isHandled) ChatCoreResourceUtils.logException(e)
    }

    fun logToLogcat(e: Throwable) {
        Log.e(TAG, e.message ?: e.toString(), e)
    }

    fun logToLogcat(tag: String, message: String) {
        Log.e(tag, message)
    }

    /**
     * Records a file picker result that yielded no file: its action, data, MIME type, clip item
     * count and extras.
     */
    fun logFileSelectionIntent(intent: Intent?) {
        trackJumboLogs(
            "FILE_SELECTION_INTENT_WITHOUT_FILES",
            var1 = intent?.action,
            var2 = intent?.dataString,
            var3 = intent?.type,
            data = intent?.clipData?.itemCount?.toString(),
            extras = intent?.extras?.keySet()?.joinToString()
        )
    }

    /**
     * Reports a screen's lifecycle step or a deeplink to the host's breadcrumbs. For a screen that
     * stops or pauses for good (finishing or removed), the event type ends in "_final".
     */
    fun dropUIBreadCrumb(
        uiName: String?,
        uiType: String,
        uiEventType: String,
        isFinishingOrRemoving: Boolean = false
    ) {
        val eventType = if (isFinishingOrRemoving) "${uiEventType}_final" else uiEventType
        ChatCoreResourceUtils.getChatCoreInitInterface()?.dropUIBreadCrumb(uiName, uiType, eventType)
    }
}
