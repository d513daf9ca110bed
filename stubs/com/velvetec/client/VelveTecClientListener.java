/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

public interface VelveTecClientListener {
    void onGeolocationAvailable(String coordinate);

    void onGeolocationFailed(Error errorCode, String message);
}
