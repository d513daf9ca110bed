/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.venmo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.braintreepayments.api.core.BraintreeStandIn;

public class VenmoLauncher {
    public VenmoPendingRequest launch(Activity activity, VenmoPaymentAuthRequest.ReadyToLaunch request) {
        try {
            return new VenmoPendingRequest.Started(BraintreeStandIn.launch(activity, request.appSwitch));
        } catch (Exception e) {
            return new VenmoPendingRequest.Failure(e);
        }
    }

    public VenmoPaymentAuthResult handleReturnToApp(VenmoPendingRequest.Started pendingRequest, Intent intent) {
        try {
            Uri link = BraintreeStandIn.returnLink(pendingRequest.getPendingRequestString(), intent);
            return link == null ? new VenmoPaymentAuthResult.NoResult() : new VenmoPaymentAuthResult.Success(link);
        } catch (Exception e) {
            return new VenmoPaymentAuthResult.Failure(e);
        }
    }
}
