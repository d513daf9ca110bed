/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.venmo;

public abstract class VenmoResult {
    private VenmoResult() {}

    public static final class Success extends VenmoResult {
        private final VenmoAccountNonce nonce;

        Success(VenmoAccountNonce nonce) { this.nonce = nonce; }

        public VenmoAccountNonce getNonce() { return nonce; }
    }

    public static final class Failure extends VenmoResult {
        private final Exception error;

        Failure(Exception error) { this.error = error; }

        public Exception getError() { return error; }
    }

    public static final class Cancel extends VenmoResult {
        Cancel() {}
    }
}
