/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

public class InvalidLicenseFormatException extends VelveTecClientException {
    public InvalidLicenseFormatException() {
        super(Error.INVALID_LICENSE_FORMAT);
    }
}
