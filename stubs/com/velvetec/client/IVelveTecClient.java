/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

public interface IVelveTecClient {
    enum LocationServiceType {
        GPS_LOCATION,
        WIFI_AND_MOBILE_NETWORK_LOCATION
    }
}
