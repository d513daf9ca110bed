/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.paypal;

import android.content.Context;
import android.net.Uri;

import com.braintreepayments.api.core.BraintreeStandIn;

/** Vaults a PayPal account through an approval page that returns to the app's return link. */
public class PayPalClient {
    private final String clientToken;
    private final Uri appLinkReturnUrl;
    private final String deepLinkFallbackUrlScheme;

    public PayPalClient(Context context, String clientToken, Uri appLinkReturnUrl, String deepLinkFallbackUrlScheme) {
        this.clientToken = clientToken;
        this.appLinkReturnUrl = appLinkReturnUrl;
        this.deepLinkFallbackUrlScheme = deepLinkFallbackUrlScheme;
    }

    public void createPaymentAuthRequest(Context context, PayPalVaultRequest request, PayPalPaymentAuthCallback callback) {
        Exception error = BraintreeStandIn.missingToken(clientToken);
        callback.onPayPalPaymentAuthRequest(error != null ? new PayPalPaymentAuthRequest.Failure(error)
                : new PayPalPaymentAuthRequest.ReadyToLaunch(BraintreeStandIn.appSwitch("paypal", appLinkReturnUrl,
                        deepLinkFallbackUrlScheme, "billing_agreement", request.billingAgreementDescription)));
    }

    public void tokenize(PayPalPaymentAuthResult.Success paymentAuthResult, PayPalTokenizeCallback callback) {
        // Answers on a later main-thread pass: a missing token gives Failure, a return link whose
        // last segment is cancel gives Cancel, and any other link gives a fresh random nonce with
        // no gateway call.
        BraintreeStandIn.answerLater(() -> {
            Exception error = BraintreeStandIn.missingToken(clientToken);
            if (error != null) {
                callback.onPayPalResult(new PayPalResult.Failure(error));
            } else if (BraintreeStandIn.isCancel(paymentAuthResult.returnLink)) {
                callback.onPayPalResult(new PayPalResult.Cancel());
            } else {
                callback.onPayPalResult(new PayPalResult.Success(new PayPalAccountNonce(BraintreeStandIn.newNonce())));
            }
        });
    }
}
