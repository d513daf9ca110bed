/*
 * Wraps the VelveTecClient singleton behind a flat API of strings, ints and booleans, and relays
 * its callbacks to one UnityVelveTecClientListener. init must run first: it fetches the singleton
 * and registers this object as the event, device-config, stop-updating and Bluetooth listener,
 * and every instance method afterwards dereferences that client. Calls that can fail return a
 * UnityVelveTecClientError, a triple of Error code, message and retry flag, instead of throwing,
 * with Error.NONE meaning success. Callbacks are forwarded as primitives, so the Unity listener
 * must be set before any geolocation, IP or cancellation event can fire. Static helpers check and
 * request location and Bluetooth runtime permissions.
 */
package com.velvetec.unity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velvetec.client.CancelReason;
import com.velvetec.client.Error;
import com.velvetec.client.VelveTecClient;
import com.velvetec.client.VelveTecClientBluetoothListener;
import com.velvetec.client.VelveTecClientDeviceConfigListener;
import com.velvetec.client.VelveTecClientException;
import com.velvetec.client.VelveTecClientGeolocationCancellationListener;
import com.velvetec.client.VelveTecClientIpChangeListener;
import com.velvetec.client.VelveTecClientListener;
import com.velvetec.client.VelveTecClientStopUpdatingListener;
import com.velvetec.client.GeolocationInProgressException;
import com.velvetec.client.IVelveTecClient;
import com.velvetec.client.InvalidLicenseFormatException;
import com.velvetec.client.IsUpdatingLocationException;
import com.velvetec.client.ReasonCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UnityVelveTecClient implements
        VelveTecClientListener, VelveTecClientDeviceConfigListener,
        VelveTecClientStopUpdatingListener, VelveTecClientBluetoothListener,
        VelveTecClientIpChangeListener, VelveTecClientGeolocationCancellationListener {


    /**
     * Stays null until init reaches getInstance successfully, and every delegating method below
     * assumes it is set.
     */
    private VelveTecClient velveTecClient;
    private Context context;

    /**
     * Receives every forwarded callback. It is dereferenced without a null check, so it must be
     * assigned before the client can raise events.
     */
    private UnityVelveTecClientListener unityVelveTecClientListener;

    public UnityVelveTecClient(Context context) {
        this.context = context;

    }

    /**
     * A VelveTecClientException keeps its own code, message and retry flag. Any other exception
     * maps to Error.UNEXPECTED with the exception's message, so nothing is thrown to the caller.
     * If a listener setter throws after getInstance succeeded, the client field is already
     * assigned even though an error is returned.
     */
    public UnityVelveTecClientError init() {
        try {
            velveTecClient = VelveTecClient.getInstance(context);
            velveTecClient.setEventListener(this);
            velveTecClient.setDeviceConfigEventListener(this);
            velveTecClient.setStopUpdatingListener(this);
            velveTecClient.setBluetoothListener(this);
            return new UnityVelveTecClientError(Error.NONE.getCode(), Error.NONE.getMessage(), Error.NONE.isNeedRetry());
        } catch (Exception ex) {
            if (ex instanceof VelveTecClientException) {
                VelveTecClientException velveTecClientException = (VelveTecClientException) ex;
                return new UnityVelveTecClientError(velveTecClientException.getCode().getCode(), velveTecClientException.getMessage(), velveTecClientException.getCode().isNeedRetry());
            } else {
                return new UnityVelveTecClientError(Error.UNEXPECTED.getCode(), ex.getMessage(), Error.UNEXPECTED.isNeedRetry());
            }

        }
    }

    public UnityVelveTecClientListener getUnityVelveTecClientListener() {
        return this.unityVelveTecClientListener;
    }

    public void setUnityVelveTecClientListener(UnityVelveTecClientListener unityVelveTecClientListener) {
        this.unityVelveTecClientListener = unityVelveTecClientListener;
    }

    /**
     * Like the other pass-through accessors below, this throws NullPointerException if init has
     * not yet assigned the client.
     */
    public void setUserId(String userId) {
        velveTecClient.setUserId(userId);
    }


    public String getUserId() {
        return velveTecClient.getUserId();
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        velveTecClient.setUserPhoneNumber(userPhoneNumber);
    }

    public String getUserPhoneNumber() {
        return velveTecClient.getUserPhoneNumber();
    }

    public void setGeolocationReason(String reason) {
        velveTecClient.setGeolocationReason(reason);
    }

    public String getGeolocationReason() {
        return velveTecClient.getGeolocationReason();
    }

    public void setUserSessionID(String userSessionID) {
        velveTecClient.setUserSessionID(userSessionID);
    }

    public String getCurrentUserSessionID() {
        return velveTecClient.getCurrentUserSessionID();
    }

    public void invalidateUserSession() {
        velveTecClient.invalidateUserSession();
    }

    public void setCarbonUrl(String carbonUrl, String clientKey) {
        velveTecClient.setCarbonUrl(carbonUrl, clientKey);
    }


    /**
     * Only these three exceptions are translated, each keeping its own code and retry flag, and
     * other exceptions propagate to the caller. The in-progress and updating cases also print a
     * stack trace.
     */
    public UnityVelveTecClientError setLicense(String license) {
        try {
            velveTecClient.setLicense(license);
            return new UnityVelveTecClientError(Error.NONE.getCode(), Error.NONE.getMessage(), Error.NONE.isNeedRetry());
        } catch (InvalidLicenseFormatException ex) {
            return new UnityVelveTecClientError(ex.getCode().getCode(), ex.getMessage(), ex.getCode().isNeedRetry());

        } catch (GeolocationInProgressException ex) {
            ex.printStackTrace();
            return new UnityVelveTecClientError(ex.getCode().getCode(), ex.getMessage(), ex.getCode().isNeedRetry());
        } catch (IsUpdatingLocationException ex) {
            ex.printStackTrace();
            return new UnityVelveTecClientError(ex.getCode().getCode(), ex.getMessage(), ex.getCode().isNeedRetry());
        }
    }

    /**
     * The return value shows only whether the call threw. Location results come back later through
     * onGeolocationAvailable or onGeolocationFailed.
     */
    public UnityVelveTecClientError requestGeolocation() {
        try {
            velveTecClient.requestGeolocation();
            return new UnityVelveTecClientError(Error.NONE.getCode(), Error.NONE.getMessage(), Error.NONE.isNeedRetry());

        } catch (Exception ex) {
            if (ex instanceof VelveTecClientException) {
                VelveTecClientException velveTecClientException = (VelveTecClientException) ex;
                return new UnityVelveTecClientError(velveTecClientException.getCode().getCode(), velveTecClientException.getMessage(), velveTecClientException.getCode().isNeedRetry());
            } else {
                return new UnityVelveTecClientError(Error.UNEXPECTED.getCode(), ex.getMessage(), Error.UNEXPECTED.isNeedRetry());
            }

        }
    }

    /**
     * Uses the same error mapping as the no-argument overload and passes timeOffs through
     * unchanged.
     */
    public UnityVelveTecClientError requestGeolocation(int timeOffs) {
        try {
            velveTecClient.requestGeolocation(timeOffs);
            return new UnityVelveTecClientError(Error.NONE.getCode(), Error.NONE.getMessage(), Error.NONE.isNeedRetry());

        } catch (Exception ex) {
            if (ex instanceof VelveTecClientException) {
                VelveTecClientException velveTecClientException = (VelveTecClientException) ex;
                return new UnityVelveTecClientError(velveTecClientException.getCode().getCode(), velveTecClientException.getMessage(), velveTecClientException.getCode().isNeedRetry());
            } else {
                return new UnityVelveTecClientError(Error.UNEXPECTED.getCode(), ex.getMessage(), Error.UNEXPECTED.isNeedRetry());
            }

        }
    }

    /**
     * Uses the same error mapping. Stop events arrive through onStopUpdating.
     */
    public UnityVelveTecClientError startUpdating() {
        try {
            velveTecClient.startUpdating();
            return new UnityVelveTecClientError(Error.NONE.getCode(), Error.NONE.getMessage(), Error.NONE.isNeedRetry());
        } catch (Exception ex) {
            if (ex instanceof VelveTecClientException) {
                VelveTecClientException velveTecClientException = (VelveTecClientException) ex;
                return new UnityVelveTecClientError(velveTecClientException.getCode().getCode(), velveTecClientException.getMessage(), velveTecClientException.getCode().isNeedRetry());
            } else {
                return new UnityVelveTecClientError(Error.UNEXPECTED.getCode(), ex.getMessage(), Error.UNEXPECTED.isNeedRetry());
            }

        }
    }

    public void stopUpdating() {
        velveTecClient.stopUpdating();
    }

    public boolean isUpdating() {
        return velveTecClient.isUpdating();
    }

    public String getRequestUUID() {
        return velveTecClient.getRequestUUID();
    }

    /**
     * Each custom-field call fetches the map again through getCustomFields() and keys it by plain
     * strings.
     */
    public void putCustomField(String key, String value) {
        velveTecClient.getCustomFields().put(key, value);
    }

    public void removeCustomField(String key) {
        velveTecClient.getCustomFields().remove(key);
    }

    public String getCustomField(String key) {
        return velveTecClient.getCustomFields().get(key);
    }

    public boolean hasAppUsagePermission() {
        return velveTecClient.hasAppUsagePermission();
    }

    public void showAppUsageSettings() {
        velveTecClient.showAppUsageSettings();
    }

    public boolean isGeolocationInProgress() {
        return velveTecClient.isGeolocationInProgress();
    }

    /**
     * The caller passes the code text, which ReasonCode.fromCode converts. getReasonCode returns
     * the same form through getCode().
     */
    public void setReasonCode(String reasonCode) {
        velveTecClient.setReasonCode(ReasonCode.fromCode(reasonCode));
    }

    /**
     * When no reason code is set, this returns the literal text "null" rather than a null
     * reference, so callers always receive a string.
     */
    public String getReasonCode() {
        if (velveTecClient.getReasonCode() == null) {
            return "null";
        } else {
            return velveTecClient.getReasonCode().getCode();

        }
    }

    /**
     * Forwards the coordinate unchanged. This throws NullPointerException if no Unity listener was
     * set.
     */
    @Override
    public void onGeolocationAvailable(String coordinate) {
        getUnityVelveTecClientListener().onGeolocationAvailable(coordinate);
    }

    /**
     * Flattens the Error enum into code, message and retry flag, the same triple that
     * UnityVelveTecClientError carries.
     */
    @Override
    public void onGeolocationFailed(Error errorCode, String message) {
        getUnityVelveTecClientListener().onGeolocationFailed(errorCode.getCode(), message, errorCode.isNeedRetry());
    }

    /**
     * Splits the set of disabled service types into two booleans. For example, a set holding only
     * GPS_LOCATION gives (true, false), and an empty set gives (false, false). The listener's
     * boolean answer becomes this callback's return value to the client.
     */
    @Override
    public boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> set) {
        boolean gpsDisabled = set.contains(IVelveTecClient.LocationServiceType.GPS_LOCATION);
        boolean wifiAndMobileNetworkDisabled = set.contains(IVelveTecClient.LocationServiceType.WIFI_AND_MOBILE_NETWORK_LOCATION);
        return getUnityVelveTecClientListener().onLocationServicesDisabled(gpsDisabled, wifiAndMobileNetworkDisabled);
    }

    /**
     * Uses the same code, message and retry flattening as onGeolocationFailed.
     */
    @Override
    public void onStopUpdating(Error errorCode, String message) {
        getUnityVelveTecClientListener().onStopUpdating(errorCode.getCode(), message, errorCode.isNeedRetry());
    }

    @Override
    public void onBluetoothDisable(String message) {
        getUnityVelveTecClientListener().onBluetoothDisable(message);

    }

    @Override
    public void onBluetoothPermissionNotGranted(String message) {
        getUnityVelveTecClientListener().onBluetoothPermissionNotGranted(message);
    }

    private String getEnvironmentPrivate() {
        return "AndroidUnity";
    }


    /**
     * Requests coarse and fine location in one system prompt. The outcome arrives in the
     * activity's onRequestPermissionsResult under requestCode.
     */
    public static void requestLocationPermissions(Activity activity, int requestCode) {
        List<String> locationPermissions = new ArrayList<>();
        locationPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        locationPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.requestPermissions(locationPermissions.toArray(new String[0]),requestCode);
    }

    /**
     * Returns true only if both are granted. Holding only coarse (approximate) location returns
     * false.
     */
    public static boolean isForegroundLocationPermissionsGranted(Activity activity){
        return (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }


    public static boolean hasAndroid6() {
        return true;
    }


    /**
     * Q is API level 29.
     */
    public static boolean hasAndroid10() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * S is API level 31.
     */
    public static boolean hasAndroid12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    @Override
    public void onMyIpSuccess(String myIp) {
        getUnityVelveTecClientListener().onMyIpSuccess(myIp);
    }

    @Override
    public void onMyIpFailure(int errorCode, String errorMessage, long changeId) {
        getUnityVelveTecClientListener().onMyIpFailure(errorCode, errorMessage, changeId);
    }

    /**
     * Passes this object as the IP listener, so onMyIpSuccess and onMyIpFailure fire here and are
     * forwarded to the Unity listener.
     */
    public void startMyIpService() {
        velveTecClient.startMyIpService(this);
    }

    public void stopMyIpService() {
        velveTecClient.stopMyIpService();
    }

    public void ackMyIpSuccess() {
        velveTecClient.ackMyIpSuccess();
    }

    public boolean isMyIpServiceRunning() {
        return velveTecClient.isMyIpServiceRunning();
    }

    /**
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist only from API 31. Below that, nothing is
     * requested, so no permission result arrives for requestCode.
     */
    public static void requestBluetoothPermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<String> bluetoothPermissions = new ArrayList<>();
            bluetoothPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
            bluetoothPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            activity.requestPermissions(bluetoothPermissions.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Check that user has granted Bluetooth permissions.
     */
    public static boolean isBluetoothPermissionsGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return (activity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);
        }
        // Before API 31 these runtime permissions do not exist, so they count as granted.
        return true;
    }

    @Override
    public void onGeolocationCancellationFinished(boolean success, String errorMessage) {
        getUnityVelveTecClientListener().onGeolocationCancellationFinished(success, errorMessage);
    }

    /**
     * Converts the reason text with CancelReason.fromCode and registers this object, so
     * onGeolocationCancellationFinished is forwarded to the Unity listener.
     */
    public void cancelCurrentGeolocation(String cancelReason, String customFieldName) {
        velveTecClient.cancelCurrentGeolocation(CancelReason.fromCode(cancelReason), customFieldName, this);
    }

    /**
     * Merges the location and, on API 31 and later, Bluetooth requests into one prompt under one
     * requestCode. For example, Android 12 asks for four permissions and Android 11 asks for two.
     */
    public static void requestNecessaryPermissions(Activity activity, int requestCode) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
       activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
    }


    /**
     * On success the drift is packed into the message field as decimal text, so 1500 becomes
     * "1500". Every failure, including a VelveTecClientException, becomes Error.UNEXPECTED.
     */
    public UnityVelveTecClientError getTimeDrift() {
        try {
            long timeDrift = velveTecClient.getTimeDrift();
            return new UnityVelveTecClientError(Error.NONE.getCode(), String.valueOf(timeDrift), Error.NONE.isNeedRetry());
        } catch (Exception ex) {
            return new UnityVelveTecClientError(Error.UNEXPECTED.getCode(), ex.getMessage(), Error.UNEXPECTED.isNeedRetry());
        }
    }

    /**
     * The long from getTime() is sent as text in the message field. A null from
     * getCurrentNetworkTime ends in the catch as Error.UNEXPECTED.
     */
    public UnityVelveTecClientError getCurrentNetworkTime() {
        try {
            long networkTime = velveTecClient.getCurrentNetworkTime().getTime();
            return new UnityVelveTecClientError(Error.NONE.getCode(), String.valueOf(networkTime), Error.NONE.isNeedRetry());
        } catch (Exception ex) {
            return new UnityVelveTecClientError(Error.UNEXPECTED.getCode(), ex.getMessage(), Error.UNEXPECTED.isNeedRetry());
        }
    }

    public static boolean isDeviceLocationServiceSettingEnable(Activity activity) {
        return UnityVelvetecHelper.isLocationServiceSettingEnable(activity);
    }

    /**
     * needShowExplain decides whether an explanation dialog comes first. A null or blank
     * explainContent falls back to the helper's default text.
     */
    public static void enableDeviceLocationServiceSetting(Activity activity, int requestCode, boolean needShowExplain, String explainContent) {
        UnityVelvetecHelper.showPopupEnableLocationServiceSetting(activity, requestCode, needShowExplain, explainContent);
    }
}
