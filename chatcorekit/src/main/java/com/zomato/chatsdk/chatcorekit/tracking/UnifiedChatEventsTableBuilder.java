/*
 * One row of the unified chat events table: the event, an error message, the HTTP code and trace
 * id of an API call, and free-form metadata. ZChatSDKLogger fills the user, conversation, session
 * and version columns of its default rows. Written in Java so callers may use both the property
 * form and the setter form.
 */
package com.zomato.chatsdk.chatcorekit.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The setters only store their values, and toMap reads them at call time. ZChatSDKLogger's default
 * row already holds the conversation, session, user, client and version fields, so callers usually
 * set the event name and, for API calls, the error, code and trace id.
 */
public class UnifiedChatEventsTableBuilder {

    private String eventName;
    private String errorMessage;
    /**
     * The code is boxed so that an event with no HTTP response leaves the column out instead of
     * sending 0.
     */
    private Integer httpCode;
    private String traceId;
    /**
     * The map object itself becomes the metadata column, and it is not copied. An empty map is
     * still written.
     */
    private Map<String, String> metadata;
    private String conversationId;
    private String chatSessionId;
    private String userId;
    private Integer clientId;
    private String sdkVersion;
    private String appVersion;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Integer getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(Integer httpCode) {
        this.httpCode = httpCode;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }

    public void setChatSessionId(String chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * The row's columns; columns never set are left out.
     */
    public Map<String, Object> toMap() {
        // Every column goes through the null filter, so a fresh builder gives an empty map.
        // ZChatSDKLogger's unified overload adds an "endpoint" entry to its own copy, not to this
        // map.
        Map<String, Object> map = new LinkedHashMap<>();
        put(map, "event_name", eventName);
        put(map, "error_message", errorMessage);
        put(map, "http_code", httpCode);
        put(map, "trace_id", traceId);
        put(map, "metadata", metadata);
        put(map, "conversation_id", conversationId);
        put(map, "chat_session_id", chatSessionId);
        put(map, "user_id", userId);
        put(map, "client_id", clientId);
        put(map, "sdk_version", sdkVersion);
        put(map, "app_version", appVersion);
        return map;
    }

    /**
     * Only null values are dropped. An empty string such as an errorMessage of "" is still sent as
     * a column.
     */
    private static void put(Map<String, Object> map, String column, Object value) {
        if (value != null) {
            map.put(column, value);
        }
    }
}
