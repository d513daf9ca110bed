/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

public enum ReasonCode {
    LOGIN("login"),
    DEPOSIT("deposit"),
    WITHDRAWAL("withdrawal"),
    PERIODIC("periodic");

    private final String code;

    ReasonCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The value with this code, or null for an unknown code. */
    public static ReasonCode fromCode(String code) {
        for (ReasonCode value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
