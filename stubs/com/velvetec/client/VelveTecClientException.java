/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

public class VelveTecClientException extends Exception {
    private final Error code;

    public VelveTecClientException(Error code) {
        super(code.getMessage());
        this.code = code;
    }

    public Error getCode() {
        return code;
    }
}
