// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.action;

import java.io.Serializable;

/**
 * An action the server attaches to a tappable element: its type and payload, plus the ids of the
 * snippet and the interaction it came from. Written in Java so callers may use both the
 * property form and the setter form.
 */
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
}
