/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.core;

/** One field error of a gateway response. */
public class BraintreeError {
    private String code;
    private String field;
    private String message;

    public String getCode() {
        return code;
    }

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
