// Stand-in for the outside UI kit com.zomato.ui.atomiclib (not served by any registry): written from this project's callers.

package com.zomato.ui.atomiclib.data.action;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Payload of an action that calls an API: the url and the extra form values sent with it.
 * Written in Java so callers may use both the property form and the accessor form.
 */
public class ApiCallActionData implements Serializable {

    private String url;
    private HashMap<String, String> additionalPayload;

    public ApiCallActionData() {
    }

    public ApiCallActionData(String url, HashMap<String, String> additionalPayload) {
        this.url = url;
        this.additionalPayload = additionalPayload;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getAdditionalPayload() {
        return additionalPayload;
    }

    public void setAdditionalPayload(HashMap<String, String> additionalPayload) {
        this.additionalPayload = additionalPayload;
    }
}
