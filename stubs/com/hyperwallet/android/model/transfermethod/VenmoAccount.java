/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.model.transfermethod;

import com.hyperwallet.android.model.JsonModel;

import org.json.JSONObject;

public class VenmoAccount extends JsonModel {
    public VenmoAccount(JSONObject json) {
        super(json);
    }
}
