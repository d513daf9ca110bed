/* Stand-in for the Hyperwallet Android SDK (no registry here serves it): a plain payout service that keeps each user's transfer methods in memory for the process. */
package com.hyperwallet.android.model;

public class Error {
    private final String code;
    private final String message;
    private final String fieldName;

    public Error(String code, String message, String fieldName) {
        this.code = code;
        this.message = message;
        this.fieldName = fieldName;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getFieldName() {
        return fieldName;
    }
}
