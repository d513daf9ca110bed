/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.venmo;

import android.content.Context;
import android.net.Uri;

import com.braintreepayments.api.core.BraintreeStandIn;

/** Links a Venmo account through an approval page that returns to the app's return link. */
public class VenmoClient {
    private final String clientToken;
    private final Uri appLinkReturnUrl;
    private final String deepLinkFallbackUrlScheme;

    public VenmoClient(Context context, String clientToken, Uri appLinkReturnUrl, String deepLinkFallbackUrlScheme) {
        this.clientToken = clientToken;
        this.appLinkReturnUrl = appLinkReturnUrl;
        this.deepLinkFallbackUrlScheme = deepLinkFallbackUrlScheme;
    }

    public void createPaymentAuthRequest(Context context, VenmoRequest request, VenmoPaymentAuthRequestCallback callback) {
        Exception error = BraintreeStandIn.missingToken(clientToken);
        callback.onVenmoPaymentAuthRequest(error != null ? new VenmoPaymentAuthRequest.Failure(error)
                : new VenmoPaymentAuthRequest.ReadyToLaunch(BraintreeStandIn.appSwitch("venmo", appLinkReturnUrl,
                        deepLinkFallbackUrlScheme, "usage", request.paymentMethodUsage.name(),
                        "profile_id", request.profileId, "vault", String.valueOf(request.shouldVault))));
    }

    /**
     * Answers on a later main-thread pass: a missing token gives Failure, a return link ending in
     * cancel gives Cancel, and any other link gives a new random nonce whatever the request's
     * usage, profile or vault setting.
     */
    public void tokenize(VenmoPaymentAuthResult.Success paymentAuthResult, VenmoTokenizeCallback callback) {
        BraintreeStandIn.answerLater(() -> {
            Exception error = BraintreeStandIn.missingToken(clientToken);
            if (error != null) {
                callback.onVenmoResult(new VenmoResult.Failure(error));
            } else if (BraintreeStandIn.isCancel(paymentAuthResult.returnLink)) {
                callback.onVenmoResult(new VenmoResult.Cancel());
            } else {
                callback.onVenmoResult(new VenmoResult.Success(new VenmoAccountNonce(BraintreeStandIn.newNonce())));
            }
        });
    }
}
