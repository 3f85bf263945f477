/*
 * One row of the one-support events table: the event and where in a chat or bot journey it
 * happened (message, page, journey, component, previous node), the session, and for API events the
 * url, form data and HTTP code. ZChatSDKLogger fills the user, conversation and version columns.
 * Written in Java so callers may use both the property form and the setter form.
 */
package com.zomato.chatsdk.chatcorekit.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each setter only stores its value, and toMap reads the fields when it is called, so a builder
 * changed after one toMap call gives a different map on the next call. Rows from ZChatSDKLogger's
 * default getter arrive with the conversation, session, user, client and version fields already
 * set. The caller fills in the event and journey fields.
 */
public class OneSupportEventsTableBuilder {

    private String eventName;
    private String messageId;
    private String internalMessageId;
    private String pageId;
    private String journeyId;
    private String journeyVariableId;
    private String componentId;
    private String componentType;
    private String chatSessionId;
    private String previousPageId;
    private String previousJourneyVariableId;
    private String previousInternalMessageId;
    private String url;
    private String formData;
    /**
     * This field is a primitive, so it has no unset state. It starts as false, and toMap writes it
     * into every row.
     */
    private boolean customReplyBoxEnabled;
    /**
     * The code is boxed so that a call with no HTTP code stays null and is left out of the row,
     * rather than being reported as 0.
     */
    private Integer httpCode;
    /**
     * The setter keeps the caller's map itself, and toMap puts that same map into the row as one
     * nested value, not as separate columns. Later changes to the caller's map therefore show up
     * in rows built afterwards.
     */
    private Map<String, String> metadata;
    private String conversationId;
    private String userId;
    /**
     * This field is boxed so that it can be null and be left out. ZChatSDKLogger's default getter
     * always sets it, falling back to the core kit's default client id.
     */
    private Integer clientId;
    private String sdkVersion;
    private String appVersion;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getInternalMessageId() {
        return internalMessageId;
    }

    public void setInternalMessageId(String internalMessageId) {
        this.internalMessageId = internalMessageId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public String getJourneyVariableId() {
        return journeyVariableId;
    }

    public void setJourneyVariableId(String journeyVariableId) {
        this.journeyVariableId = journeyVariableId;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }

    public void setChatSessionId(String chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public String getPreviousPageId() {
        return previousPageId;
    }

    public void setPreviousPageId(String previousPageId) {
        this.previousPageId = previousPageId;
    }

    public String getPreviousJourneyVariableId() {
        return previousJourneyVariableId;
    }

    public void setPreviousJourneyVariableId(String previousJourneyVariableId) {
        this.previousJourneyVariableId = previousJourneyVariableId;
    }

    public String getPreviousInternalMessageId() {
        return previousInternalMessageId;
    }

    public void setPreviousInternalMessageId(String previousInternalMessageId) {
        this.previousInternalMessageId = previousInternalMessageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormData() {
        return formData;
    }

    public void setFormData(String formData) {
        this.formData = formData;
    }

    public boolean getCustomReplyBoxEnabled() {
        return customReplyBoxEnabled;
    }

    public void setCustomReplyBoxEnabled(boolean customReplyBoxEnabled) {
        this.customReplyBoxEnabled = customReplyBoxEnabled;
    }

    public Integer getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(Integer httpCode) {
        this.httpCode = httpCode;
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
        // A LinkedHashMap keeps the columns in the order of the puts below. For example, a row
        // with only eventName set gives {event_name, custom_reply_box_enabled=false}.
        // ZChatSDKLogger copies this map into a HashMap before sending it, so that order does not
        // reach the table.
        Map<String, Object> map = new LinkedHashMap<>();
        put(map, "event_name", eventName);
        put(map, "message_id", messageId);
        put(map, "internal_message_id", internalMessageId);
        put(map, "page_id", pageId);
        put(map, "journey_id", journeyId);
        put(map, "journey_variable_id", journeyVariableId);
        put(map, "component_id", componentId);
        put(map, "component_type", componentType);
        put(map, "chat_session_id", chatSessionId);
        put(map, "previous_page_id", previousPageId);
        put(map, "previous_journey_variable_id", previousJourneyVariableId);
        put(map, "previous_internal_message_id", previousInternalMessageId);
        put(map, "url", url);
        put(map, "form_data", formData);
        // This column skips the null filter in put, because a boolean always has a value.
        map.put("custom_reply_box_enabled", customReplyBoxEnabled);
        put(map, "http_code", httpCode);
        // A null map is left out, but an empty map is not null, so it is written as an empty
        // metadata value.
        put(map, "metadata", metadata);
        put(map, "conversation_id", conversationId);
        put(map, "user_id", userId);
        put(map, "client_id", clientId);
        put(map, "sdk_version", sdkVersion);
        put(map, "app_version", appVersion);
        return map;
    }

    /**
     * Only null values are dropped. An empty string is still written; for example, url "" becomes
     * a url column. trackJumboLogsWithTableName only overwrites url when its argument is
     * non-empty.
     */
    private static void put(Map<String, Object> map, String column, Object value) {
        if (value != null) {
            map.put(column, value);
        }
    }
}
