/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.paypal;

public abstract class PayPalPaymentAuthRequest {
    private PayPalPaymentAuthRequest() {}

    public static final class ReadyToLaunch extends PayPalPaymentAuthRequest {
        /** The app switch (BraintreeStandIn.appSwitch) that the launcher opens. */
        final String appSwitch;

        ReadyToLaunch(String appSwitch) { this.appSwitch = appSwitch; }
    }

    public static final class Failure extends PayPalPaymentAuthRequest {
        private final Exception error;

        Failure(Exception error) { this.error = error; }

        public Exception getError() { return error; }
    }
}
