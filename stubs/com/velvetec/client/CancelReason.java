/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

public enum CancelReason {
    USER_CANCELLED("user_cancelled"),
    APP_IN_BACKGROUND("app_in_background"),
    TIMEOUT("timeout");

    private final String code;

    CancelReason(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The value with this code, or null for an unknown code. */
    public static CancelReason fromCode(String code) {
        for (CancelReason value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
