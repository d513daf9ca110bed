/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.model.user;

import com.hyperwallet.android.model.JsonModel;

import org.json.JSONObject;

public class User extends JsonModel {
    public User(JSONObject json) {
        super(json);
    }
}
