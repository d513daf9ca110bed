/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.paypal;

public abstract class PayPalResult {
    private PayPalResult() {}

    public static final class Success extends PayPalResult {
        private final PayPalAccountNonce nonce;

        Success(PayPalAccountNonce nonce) { this.nonce = nonce; }

        public PayPalAccountNonce getNonce() { return nonce; }
    }

    public static final class Failure extends PayPalResult {
        private final Exception error;

        Failure(Exception error) { this.error = error; }

        public Exception getError() { return error; }
    }

    public static final class Cancel extends PayPalResult {
        Cancel() {}
    }
}
