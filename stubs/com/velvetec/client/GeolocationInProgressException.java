/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

public class GeolocationInProgressException extends VelveTecClientException {
    public GeolocationInProgressException() {
        super(Error.GEOLOCATION_IN_PROGRESS);
    }
}
