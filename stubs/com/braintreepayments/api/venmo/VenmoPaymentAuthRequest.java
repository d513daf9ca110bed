/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.venmo;

public abstract class VenmoPaymentAuthRequest {
    private VenmoPaymentAuthRequest() {}

    public static final class ReadyToLaunch extends VenmoPaymentAuthRequest {
        /** The app switch (BraintreeStandIn.appSwitch) that the launcher opens. */
        final String appSwitch;

        ReadyToLaunch(String appSwitch) { this.appSwitch = appSwitch; }
    }

    public static final class Failure extends VenmoPaymentAuthRequest {
        private final Exception error;

        Failure(Exception error) { this.error = error; }

        public Exception getError() { return error; }
    }
}
