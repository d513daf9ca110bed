/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.model;

import org.json.JSONObject;

public class StatusTransition extends JsonModel {
    public StatusTransition(JSONObject json) {
        super(json);
    }
}
