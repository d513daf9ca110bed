/* Stand-in for the VelveTec client SDK (no registry here serves it): a plain geolocation service whose licence server refuses every licence. */
package com.velvetec.client;

import android.Manifest;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One client per process. A geolocation runs on the client's worker thread: it reports location
 * providers that are off and Bluetooth that can't be used, then asks the licence server, which
 * refuses every licence, so each one ends in a licence failure.
 */
public class VelveTecClient implements IVelveTecClient {
    private static VelveTecClient instance;

    private final Context context;
    private final Executor worker = Executors.newSingleThreadExecutor();
    private final Map<String, String> customFields = new HashMap<>();

    private VelveTecClientListener eventListener;
    private VelveTecClientDeviceConfigListener deviceConfigListener;
    private VelveTecClientStopUpdatingListener stopUpdatingListener;
    private VelveTecClientBluetoothListener bluetoothListener;

    private String userId;
    private String userPhoneNumber;
    private String geolocationReason;
    private String userSessionID;
    private String carbonUrl;
    private String carbonClientKey;
    private ReasonCode reasonCode;
    private String license;
    private String requestUUID;
    private boolean geolocationInProgress;
    private boolean updating;
    /** Counts updating sessions, so a round that ends late can't end a newer session. */
    private volatile long updatingSession;
    private boolean myIpServiceRunning;
    private long myIpChangeId;

    private VelveTecClient(Context context) {
        this.context = context;
    }

    public static synchronized VelveTecClient getInstance(Context context) {
        if (instance == null) {
            instance = new VelveTecClient(context.getApplicationContext());
        }
        return instance;
    }

    public void setEventListener(VelveTecClientListener listener) { eventListener = listener; }
    public void setDeviceConfigEventListener(VelveTecClientDeviceConfigListener listener) { deviceConfigListener = listener; }
    public void setStopUpdatingListener(VelveTecClientStopUpdatingListener listener) { stopUpdatingListener = listener; }
    public void setBluetoothListener(VelveTecClientBluetoothListener listener) { bluetoothListener = listener; }

    public void setUserId(String userId) { this.userId = userId; }
    public String getUserId() { return userId; }
    public void setUserPhoneNumber(String userPhoneNumber) { this.userPhoneNumber = userPhoneNumber; }
    public String getUserPhoneNumber() { return userPhoneNumber; }
    public void setGeolocationReason(String reason) { geolocationReason = reason; }
    public String getGeolocationReason() { return geolocationReason; }
    public void setUserSessionID(String userSessionID) { this.userSessionID = userSessionID; }
    public String getCurrentUserSessionID() { return userSessionID; }
    public void invalidateUserSession() { userSessionID = null; }
    public void setReasonCode(ReasonCode reasonCode) { this.reasonCode = reasonCode; }
    public ReasonCode getReasonCode() { return reasonCode; }
    public Map<String, String> getCustomFields() { return customFields; }
    public String getRequestUUID() { return requestUUID; }

    public void setCarbonUrl(String carbonUrl, String clientKey) {
        this.carbonUrl = carbonUrl;
        this.carbonClientKey = clientKey;
    }

    public synchronized void setLicense(String license)
            throws InvalidLicenseFormatException, GeolocationInProgressException, IsUpdatingLocationException {
        if (license == null || license.isBlank()) {
            throw new InvalidLicenseFormatException();
        }
        if (geolocationInProgress) {
            throw new GeolocationInProgressException();
        }
        if (updating) {
            throw new IsUpdatingLocationException();
        }
        this.license = license;
    }

    public void requestGeolocation() throws GeolocationInProgressException {
        requestGeolocation(0);
    }

    public synchronized void requestGeolocation(int timeOffs) throws GeolocationInProgressException {
        if (geolocationInProgress) {
            throw new GeolocationInProgressException();
        }
        geolocationInProgress = true;
        String id = requestUUID = UUID.randomUUID().toString();
        worker.execute(() -> {
            Error error = locate();
            if (finishGeolocation(id) && eventListener != null) {
                eventListener.onGeolocationFailed(error, error.getMessage());
            }
        });
    }

    public synchronized boolean isGeolocationInProgress() {
        return geolocationInProgress;
    }

    /** True when the request is still the one in progress, which it then ends. */
    private synchronized boolean finishGeolocation(String id) {
        boolean current = geolocationInProgress && id.equals(requestUUID);
        geolocationInProgress &= !current;
        return current;
    }

    public void cancelCurrentGeolocation(CancelReason reason, String customFieldName, VelveTecClientGeolocationCancellationListener listener) {
        boolean cancelled;
        synchronized (this) {
            cancelled = geolocationInProgress;
            geolocationInProgress = false;
        }
        if (cancelled) {
            customFields.put(customFieldName, reason.getCode());
            listener.onGeolocationCancellationFinished(true, "");
        } else {
            listener.onGeolocationCancellationFinished(false, "No geolocation is in progress");
        }
    }

    /** Reports what stops a location fix, then answers the licence server's verdict. */
    private Error locate() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Set<LocationServiceType> disabled = EnumSet.noneOf(LocationServiceType.class);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            disabled.add(LocationServiceType.GPS_LOCATION);
        }
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            disabled.add(LocationServiceType.WIFI_AND_MOBILE_NETWORK_LOCATION);
        }
        if (!disabled.isEmpty() && deviceConfigListener != null) {
            deviceConfigListener.onLocationServicesDisabled(disabled);
        }
        if (bluetoothListener != null) {
            BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && (context.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
                bluetoothListener.onBluetoothPermissionNotGranted("Bluetooth scan and connect permissions are not granted");
            } else if (adapter == null || !adapter.isEnabled()) {
                bluetoothListener.onBluetoothDisable("Bluetooth is off");
            }
        }
        // The licence server stand-in refuses every licence.
        return license == null ? Error.LICENSE_NOT_SET : Error.LICENSE_REFUSED;
    }

    public synchronized void startUpdating() throws IsUpdatingLocationException {
        if (updating) {
            throw new IsUpdatingLocationException();
        }
        updating = true;
        long session = ++updatingSession;
        worker.execute(() -> {
            Error error = locate();
            endUpdating(session, error, error.getMessage());
        });
    }

    public void stopUpdating() {
        endUpdating(updatingSession, Error.NONE, "Updating was stopped");
    }

    public synchronized boolean isUpdating() {
        return updating;
    }

    private void endUpdating(long session, Error error, String message) {
        synchronized (this) {
            if (!updating || session != updatingSession) {
                return;
            }
            updating = false;
        }
        if (stopUpdatingListener != null) {
            stopUpdatingListener.onStopUpdating(error, message);
        }
    }

    /**
     * Looks up this device's address on the active network and reports it; the service runs until
     * it is stopped or its success is acknowledged.
     */
    public void startMyIpService(VelveTecClientIpChangeListener listener) {
        long changeId;
        synchronized (this) {
            myIpServiceRunning = true;
            changeId = ++myIpChangeId;
        }
        worker.execute(() -> {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            LinkProperties link = connectivity.getLinkProperties(connectivity.getActiveNetwork());
            if (!isMyIpServiceRunning()) {
                return;
            }
            if (link != null && !link.getLinkAddresses().isEmpty()) {
                LinkAddress address = link.getLinkAddresses().get(0);
                listener.onMyIpSuccess(address.getAddress().getHostAddress());
            } else {
                listener.onMyIpFailure(Error.NO_NETWORK_ADDRESS.getCode(), Error.NO_NETWORK_ADDRESS.getMessage(), changeId);
            }
        });
    }

    public synchronized void stopMyIpService() {
        myIpServiceRunning = false;
    }

    public synchronized void ackMyIpSuccess() {
        myIpServiceRunning = false;
    }

    public synchronized boolean isMyIpServiceRunning() {
        return myIpServiceRunning;
    }

    /** The network clock's time; throws when the device has no network time. */
    public Date getCurrentNetworkTime() {
        return new Date(SystemClock.currentNetworkTimeClock().millis());
    }

    public long getTimeDrift() {
        return SystemClock.currentNetworkTimeClock().millis() - System.currentTimeMillis();
    }

    public boolean hasAppUsagePermission() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public void showAppUsageSettings() {
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
