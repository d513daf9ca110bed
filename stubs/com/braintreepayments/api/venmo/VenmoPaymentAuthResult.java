/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.venmo;

import android.net.Uri;

public abstract class VenmoPaymentAuthResult {
    private VenmoPaymentAuthResult() {}

    public static final class Success extends VenmoPaymentAuthResult {
        final Uri returnLink;

        Success(Uri returnLink) { this.returnLink = returnLink; }
    }

    public static final class NoResult extends VenmoPaymentAuthResult {
        NoResult() {}
    }

    public static final class Failure extends VenmoPaymentAuthResult {
        private final Exception error;

        Failure(Exception error) { this.error = error; }

        public Exception getError() { return error; }
    }
}
