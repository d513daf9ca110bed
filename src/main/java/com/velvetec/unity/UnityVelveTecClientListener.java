package com.velvetec.unity;

/**
 * Implemented by the game. UnityVelveTecClient forwards each client callback here, flattened to
 * primitives and strings.
 */
public interface UnityVelveTecClientListener {
    void onGeolocationAvailable(String coordinate);

    void onGeolocationFailed(int errorCode, String message, boolean needRetry);

    boolean onLocationServicesDisabled(boolean gpsDisabled, boolean wifiAndMobileNetworkDisabled);

    void onStopUpdating(int errorCode, String message, boolean needRetry);

    void onBluetoothDisable(String message);

    void onBluetoothPermissionNotGranted(String message);

    void onMyIpSuccess(String myIp);

    void onMyIpFailure(int errorCode, String errorMessage, long changeId);

    void onGeolocationCancellationFinished(boolean success, String errorMessage);
}
