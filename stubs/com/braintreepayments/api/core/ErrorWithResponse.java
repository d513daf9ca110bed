/* Stand-in for the Braintree 5 SDK (no registry here serves it): a plain payment service that computes its answers from its input. */
package com.braintreepayments.api.core;

/** A gateway answer that is an error, with its HTTP status and body. */
public class ErrorWithResponse extends Exception {
    private int statusCode;
    private String errorResponse;

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorResponse() {
        return errorResponse;
    }
}
