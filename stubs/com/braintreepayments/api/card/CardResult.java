/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.card;

public abstract class CardResult {
    private CardResult() {}

    public static final class Success extends CardResult {
        private final CardNonce nonce;

        Success(CardNonce nonce) { this.nonce = nonce; }

        public CardNonce getNonce() { return nonce; }
    }

    public static final class Failure extends CardResult {
        private final Exception error;

        Failure(Exception error) { this.error = error; }

        public Exception getError() { return error; }
    }
}
