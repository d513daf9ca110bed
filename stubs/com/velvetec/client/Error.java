/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

public enum Error {
    NONE(0, "No error", false),
    UNEXPECTED(1, "Unexpected error", false),
    INVALID_LICENSE_FORMAT(2, "The licence is blank", false),
    GEOLOCATION_IN_PROGRESS(3, "A geolocation is in progress", true),
    IS_UPDATING_LOCATION(4, "Location updating is running", true),
    LICENSE_NOT_SET(5, "No licence is set", false),
    LICENSE_REFUSED(6, "The licence server refused the licence", false),
    NO_NETWORK_ADDRESS(7, "The active network has no address", true);

    private final int code;
    private final String message;
    private final boolean needRetry;

    Error(int code, String message, boolean needRetry) {
        this.code = code;
        this.message = message;
        this.needRetry = needRetry;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }
}
