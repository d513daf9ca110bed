/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The service logic that the stand-in's clients share: the client-token check, later replies,
 * fresh nonces, and the app switch (the approval page opened in a browser, and the return link
 * matched against the pending request).
 */
public final class BraintreeStandIn {
    private BraintreeStandIn() {}

    /** The error that every call answers when its client was built without a client token. */
    public static Exception missingToken(String clientToken) {
        return clientToken == null || clientToken.isEmpty()
                ? new IllegalStateException("No client token: SetClientToken was not called") : null;
    }

    /** Answers once the main thread is idle, as the service's reply to a network call does. */
    public static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static String newNonce() {
        return UUID.randomUUID().toString();
    }

    /**
     * The pending-request string of an app switch: its approval page, which carries the request's
     * fields and sends the user back to the return link's /success or /cancel, and what the
     * return must match.
     */
    public static String appSwitch(String flow, Uri returnUrl, String scheme, String... fields) {
        Uri.Builder approval = Uri.parse("https://" + flow + ".approval.invalid/").buildUpon();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            approval.appendQueryParameter(fields[i], fields[i + 1]);
        }
        approval.appendQueryParameter("return_url", returnUrl + "/success")
                .appendQueryParameter("cancel_url", returnUrl + "/cancel");
        try {
            return new JSONObject().put("approvalUrl", approval.build().toString())
                    .put("returnUrl", returnUrl.toString()).put("scheme", scheme).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the approval page in a browser and answers the pending-request string. */
    public static String launch(Activity activity, String appSwitch) throws JSONException {
        Uri approval = Uri.parse(new JSONObject(appSwitch).getString("approvalUrl"));
        activity.startActivity(new Intent(Intent.ACTION_VIEW, approval));
        return appSwitch;
    }

    /**
     * The intent's return link when it is the app's (under the universal link, or in the deep
     * link scheme), else null. A pending string that can't be read throws.
     */
    public static Uri returnLink(String pendingRequest, Intent intent) throws JSONException {
        JSONObject pending = new JSONObject(pendingRequest);
        Uri link = intent.getData();
        if (link == null) {
            return null;
        }
        boolean universal = link.toString().startsWith(pending.getString("returnUrl") + "/");
        return universal || pending.getString("scheme").equals(link.getScheme()) ? link : null;
    }

    public static boolean isCancel(Uri returnLink) {
        return "cancel".equals(returnLink.getLastPathSegment());
    }
}
