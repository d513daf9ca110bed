/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

public interface VelveTecClientIpChangeListener {
    void onMyIpSuccess(String myIp);

    void onMyIpFailure(int errorCode, String errorMessage, long changeId);
}
