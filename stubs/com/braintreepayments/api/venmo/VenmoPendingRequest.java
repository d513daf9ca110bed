/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.venmo;

public abstract class VenmoPendingRequest {
    private VenmoPendingRequest() {}

    public static final class Started extends VenmoPendingRequest {
        private final String pendingRequestString;

        public Started(String pendingRequestString) { this.pendingRequestString = pendingRequestString; }

        public String getPendingRequestString() { return pendingRequestString; }
    }

    public static final class Failure extends VenmoPendingRequest {
        private final Exception error;

        Failure(Exception error) { this.error = error; }

        public Exception getError() { return error; }
    }
}
