// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.action;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.zomato.ui.init.SnippetCommonsUIKit;
import com.zomato.ui.init.SnippetCommonsUIKitBridgeProvider;
import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * An action the server attaches to a tappable element: its type and payload, plus the ids of the
 * snippet and the interaction it came from. Written in Java so callers may use both the
 * property form and the setter form. Read from JSON {"actionType", "actionData", ...}: the payload
 * is read as the class the host's bridge names for the type (getAction), else as plain values.
 */
@JsonAdapter(ActionItemData.Deserializer.class)
public class ActionItemData implements Serializable {

    private String actionType;
    private Object actionData;
    private String snippetIdentifier;
    private String interactionId;

    public ActionItemData() {
    }

    public ActionItemData(String actionType, Object actionData) {
        this.actionType = actionType;
        this.actionData = actionData;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public Object getActionData() {
        return actionData;
    }

    public void setActionData(Object actionData) {
        this.actionData = actionData;
    }

    public String getSnippetIdentifier() {
        return snippetIdentifier;
    }

    public void setSnippetIdentifier(String snippetIdentifier) {
        this.snippetIdentifier = snippetIdentifier;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    /** Reads the payload by its type; writing keeps Gson's plain form. */
    public static class Deserializer implements JsonDeserializer<ActionItemData> {
        @Override
        public ActionItemData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (!json.isJsonObject()) return null;
            JsonObject obj = json.getAsJsonObject();
            ActionItemData item = new ActionItemData();
            item.actionType = text(obj, "actionType");
            item.snippetIdentifier = text(obj, "snippetIdentifier");
            item.interactionId = text(obj, "interactionId");
            JsonElement data = obj.get("actionData");
            if (data != null && !data.isJsonNull()) {
                SnippetCommonsUIKitBridgeProvider bridge = SnippetCommonsUIKit.INSTANCE.getBridgeProvider();
                Type type = item.actionType == null || bridge == null ? null : bridge.getAction(item.actionType, null);
                item.actionData = context.deserialize(data, type != null ? type : Object.class);
            }
            return item;
        }

        private static String text(JsonObject obj, String key) {
            JsonElement value = obj.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }
}
