/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.core;

public class PaymentMethodNonce {
    private final String string;

    protected PaymentMethodNonce(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
