/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The base of the models: each keeps the JSON object it was built from. */
public abstract class JsonModel {
    private final JSONObject json;

    protected JsonModel(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJsonObject() {
        return json;
    }

    public String toJsonString() throws JSONException {
        return json.toString();
    }
}
