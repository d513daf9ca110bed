/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.paypal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.braintreepayments.api.core.BraintreeStandIn;

public class PayPalLauncher {
    public PayPalPendingRequest launch(Activity activity, PayPalPaymentAuthRequest.ReadyToLaunch request) {
        try {
            return new PayPalPendingRequest.Started(BraintreeStandIn.launch(activity, request.appSwitch));
        } catch (Exception e) {
            return new PayPalPendingRequest.Failure(e);
        }
    }

    public PayPalPaymentAuthResult handleReturnToApp(PayPalPendingRequest.Started pendingRequest, Intent intent) {
        try {
            Uri link = BraintreeStandIn.returnLink(pendingRequest.getPendingRequestString(), intent);
            return link == null ? new PayPalPaymentAuthResult.NoResult() : new PayPalPaymentAuthResult.Success(link);
        } catch (Exception e) {
            return new PayPalPaymentAuthResult.Failure(e);
        }
    }
}
