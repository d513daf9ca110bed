/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.paypal;

public interface PayPalTokenizeCallback {
    void onPayPalResult(PayPalResult result);
}
