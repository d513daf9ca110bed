/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.paypal;

import android.net.Uri;

public abstract class PayPalPaymentAuthResult {
    private PayPalPaymentAuthResult() {}

    public static final class Success extends PayPalPaymentAuthResult {
        final Uri returnLink;

        Success(Uri returnLink) { this.returnLink = returnLink; }
    }

    public static final class NoResult extends PayPalPaymentAuthResult {
        NoResult() {}
    }

    public static final class Failure extends PayPalPaymentAuthResult {
        private final Exception error;

        Failure(Exception error) { this.error = error; }

        public Exception getError() { return error; }
    }
}
