/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

public class IsUpdatingLocationException extends VelveTecClientException {
    public IsUpdatingLocationException() {
        super(Error.IS_UPDATING_LOCATION);
    }
}
