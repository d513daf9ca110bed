/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.exception;

import com.hyperwallet.android.model.Error;
import com.hyperwallet.android.model.Errors;

import java.util.Collections;

public class HyperwalletException extends Exception {
    private final Errors errors;

    /** A failure with one error. */
    public HyperwalletException(String code, String message, String fieldName) {
        super(message);
        errors = new Errors(Collections.singletonList(new Error(code, message, fieldName)));
    }

    public Errors getErrors() {
        return errors;
    }
}
