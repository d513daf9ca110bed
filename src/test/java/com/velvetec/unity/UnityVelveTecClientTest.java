/*
 * Checks UnityVelveTecClient inside the launched activity, with a Game listener that queues each
 * callback as a line of text. Before each test the static VelveTecClient instance is cleared,
 * Bluetooth permissions, the adapter and both location providers are turned on, and a new client
 * is built, given the listener and initialized. A geolocation or updating run is held in progress
 * by turning the providers off and closing the Game's latch, because the client then blocks in
 * onLocationServicesDisabled; counting the latch down lets it go on. Other tests cover user
 * properties, the IP service, network time, usage access and the static permission and settings
 * helpers.
 */
package com.velvetec.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Process;
import android.provider.Settings;

import co.dravilio.club.LaunchedAppTest;

import com.velvetec.client.VelveTecClient;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

public class UnityVelveTecClientTest extends LaunchedAppTest {
    /**
     * With a licence set, each geolocation in these tests ends with code 6 and no retry suggested.
     */
    private static final String LICENCE_REFUSED = "onGeolocationFailed 6 The licence server refused the licence false";
    private final Game game = new Game();
    private UnityVelveTecClient client;

    /** Plays the game: records each callback; onLocationServicesDisabled waits while hold is closed. */
    static class Game implements UnityVelveTecClientListener {
        /**
         * Callbacks come on the client's own threads while the test thread goes on, so they are
         * queued for the test to read in order.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        /**
         * A count of 0 lets await return at once; tests swap in a count of 1 to hold a run, and
         * volatile makes the swap visible to the thread that calls back.
         */
        volatile CountDownLatch hold = new CountDownLatch(0);

        String next() throws InterruptedException {
            // poll gives null after five seconds, so a missing callback fails the comparison
            // instead of hanging the test.
            return events.poll(5, TimeUnit.SECONDS);
        }

        public void onGeolocationAvailable(String coordinate) { events.add("onGeolocationAvailable " + coordinate); }
        public void onGeolocationFailed(int code, String message, boolean retry) { events.add("onGeolocationFailed " + code + " " + message + " " + retry); }
        public void onStopUpdating(int code, String message, boolean retry) { events.add("onStopUpdating " + code + " " + message + " " + retry); }
        public void onBluetoothDisable(String message) { events.add("onBluetoothDisable"); }
        public void onBluetoothPermissionNotGranted(String message) { events.add("onBluetoothPermissionNotGranted"); }
        public void onMyIpSuccess(String myIp) { events.add("onMyIpSuccess " + myIp); }
        public void onMyIpFailure(int code, String message, long changeId) { events.add("onMyIpFailure " + code); }
        public void onGeolocationCancellationFinished(boolean success, String message) { events.add("onGeolocationCancellationFinished " + success + " " + message); }

        public boolean onLocationServicesDisabled(boolean gps, boolean network) {
            events.add("onLocationServicesDisabled " + gps + " " + network);
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            return true;
        }
    }

    @Before
    public void initClient() {
        // Clearing the static instance gives each test a new underlying client instead of the one
        // an earlier test left behind.
        ReflectionHelpers.setStaticField(VelveTecClient.class, "instance", null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Bluetooth on and permitted and both providers on are the starting state, so each test
        // changes only what it checks.
        shadowOf(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        locationProviders(true);
        client = new UnityVelveTecClient(activity);
        client.setUnityVelveTecClientListener(game);
        assertEquals(0, client.init().code);
    }

    private void locationProviders(boolean enabled) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    /** Starts a geolocation that stays in progress until game.hold opens. */
    private void geolocationInProgress() throws InterruptedException {
        // Both providers off make the client call onLocationServicesDisabled(true, true), which
        // blocks on the new latch, so the request stays in progress while the test goes on.
        locationProviders(false);
        game.hold = new CountDownLatch(1);
        // The request answers 0 at once; the callback comes on another thread.
        assertEquals(0, client.requestGeolocation().code);
        assertEquals("onLocationServicesDisabled true true", game.next());
    }

    @Test
    public void keepsTheUserAndSessionProperties() {
        client.setUserId("u-1");
        client.setUserPhoneNumber("+15550100");
        client.setGeolocationReason("login");
        client.setUserSessionID("s-1");
        client.setCarbonUrl("https://carbon.example", "key");
        assertEquals("u-1", client.getUserId());
        assertEquals("+15550100", client.getUserPhoneNumber());
        assertEquals("login", client.getGeolocationReason());
        assertEquals("s-1", client.getCurrentUserSessionID());
        client.invalidateUserSession();
        assertNull(client.getCurrentUserSessionID());

        client.putCustomField("table", "7");
        assertEquals("7", client.getCustomField("table"));
        client.removeCustomField("table");
        assertNull(client.getCustomField("table"));

        // Before one is set, the reason code is the four-letter string "null", not a null
        // reference.
        assertEquals("null", client.getReasonCode());
        client.setReasonCode("deposit");
        assertEquals("deposit", client.getReasonCode());
    }

    @Test
    public void everyGeolocationEndsInTheLicenceFailure() throws Exception {
        // A licence of only spaces is refused with code 2.
        UnityVelveTecClientError blank = client.setLicense("  ");
        assertEquals(2, blank.code);
        assertEquals(0, client.setLicense("licence-1").code);
        assertEquals(0, client.requestGeolocation().code);
        assertEquals(LICENCE_REFUSED, game.next());
        assertEquals(0, client.requestGeolocation(30).code);
        assertEquals(LICENCE_REFUSED, game.next());
        assertTrue(client.getRequestUUID().length() > 0);
    }

    @Test
    public void whatStopsALocationFixIsReportedFirst() throws Exception {
        geolocationInProgress();
        // While a geolocation is in progress, a new request and a licence change are both refused
        // with code 3.
        assertEquals(3, client.requestGeolocation(30).code);
        assertEquals(3, client.setLicense("licence-1").code);
        assertTrue(client.isGeolocationInProgress());
        game.hold.countDown();
        // Released, the held request reaches the licence check and fails with 5, because the
        // licence set during it was refused.
        assertEquals("onGeolocationFailed 5 No licence is set false", game.next());

        locationProviders(true);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        client.requestGeolocation();
        // Without BLUETOOTH_CONNECT the permission callback comes first; the next line discards
        // the event after it so the following check starts clean.
        assertEquals("onBluetoothPermissionNotGranted", game.next());
        game.next();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        client.requestGeolocation();
        assertEquals("onBluetoothDisable", game.next());
    }

    @Test
    public void updatingStopsOnStopUpdatingOrTheLicenceFailure() throws Exception {
        locationProviders(false);
        game.hold = new CountDownLatch(1);
        assertEquals(0, client.startUpdating().code);
        // Discards the onLocationServicesDisabled event, whose call is now blocked on the latch.
        game.next();
        assertTrue(client.isUpdating());
        // While updating, starting again and changing the licence are refused with code 4.
        assertEquals(4, client.startUpdating().code);
        assertEquals(4, client.setLicense("licence-1").code);
        client.stopUpdating();
        // Stopping is reported with code 0 even while the updating thread is still held in the
        // callback.
        assertEquals("onStopUpdating 0 Updating was stopped false", game.next());
        game.hold.countDown();
        assertFalse(client.isUpdating());

        locationProviders(true);
        client.startUpdating();
        // With providers on and no licence, updating ends with code 5 and nothing follows within
        // 100 ms, so it does not start over by itself.
        assertEquals("onStopUpdating 5 No licence is set false", game.next());
        assertNull(game.events.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void theIpServiceReportsTheDeviceAddress() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = new LinkProperties();
        link.addLinkAddress(new LinkAddress(InetAddress.getByName("192.0.2.7"), 24));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), link);
        client.startMyIpService();
        assertEquals("onMyIpSuccess 192.0.2.7", game.next());
        assertTrue(client.isMyIpServiceRunning());
        client.ackMyIpSuccess();
        assertFalse(client.isMyIpServiceRunning());

        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), new LinkProperties());
        client.startMyIpService();
        // Link properties with no address make the service report failure code 7.
        assertEquals("onMyIpFailure 7", game.next());
        client.stopMyIpService();
        assertFalse(client.isMyIpServiceRunning());
    }

    @Test
    public void cancelsTheGeolocationInProgress() throws Exception {
        // With nothing in progress, cancelling still answers, with false and a message.
        client.cancelCurrentGeolocation("user_cancelled", "cancel_reason");
        assertEquals("onGeolocationCancellationFinished false No geolocation is in progress", game.next());

        geolocationInProgress();
        client.cancelCurrentGeolocation("user_cancelled", "cancel_reason");
        assertEquals("onGeolocationCancellationFinished true ", game.next());
        // The first argument is stored as a custom field under the name given second.
        assertEquals("user_cancelled", client.getCustomField("cancel_reason"));
        game.hold.countDown();
        // Once released, the cancelled request reports nothing more within 200 ms, not even the
        // licence failure.
        assertNull(game.events.poll(200, TimeUnit.MILLISECONDS));
        assertFalse(client.isGeolocationInProgress());
    }

    @Test
    public void answersTheNetworkTimeAndDrift() {
        ShadowSystemClock.setNetworkTimeAvailable(true);
        UnityVelveTecClientError drift = client.getTimeDrift();
        UnityVelveTecClientError time = client.getCurrentNetworkTime();
        assertEquals(0, drift.code);
        assertEquals(0, time.code);
        long expectedDrift = Long.parseLong(time.message) - System.currentTimeMillis();
        // Both answers carry milliseconds as decimal text; the drift must equal network time minus
        // system time within one second, because the two calls read the clocks at slightly
        // different moments.
        assertTrue(Math.abs(Long.parseLong(drift.message) - expectedDrift) < 1000);

        ShadowSystemClock.setNetworkTimeAvailable(false);
        assertEquals(1, client.getTimeDrift().code);
        assertEquals(1, client.getCurrentNetworkTime().code);
    }

    @Test
    public void checksAndShowsAppUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access follows the GET_USAGE_STATS app op for this app's uid and package:
        // MODE_ALLOWED gives true and MODE_IGNORED false.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(client.hasAppUsagePermission());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(client.hasAppUsagePermission());

        client.showAppUsageSettings();
        // The settings screen is started from the application context, so it is read from the
        // application's started activities, not the activity's.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void staticHelpersRequestAndCheckPermissions() {
        // Location asks for coarse then fine, Bluetooth for scan then connect, and the combined
        // request for all four under the request code given.
        UnityVelveTecClient.requestLocationPermissions(activity, 7);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        UnityVelveTecClient.requestBluetoothPermissions(activity, 8);
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        UnityVelveTecClient.requestNecessaryPermissions(activity, 9);
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The foreground location check needs both coarse and fine, so coarse alone gives false.
        assertFalse(UnityVelveTecClient.isForegroundLocationPermissionsGranted(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(UnityVelveTecClient.isForegroundLocationPermissionsGranted(activity));
        // The Bluetooth permissions were granted in setup; denying either one makes the check
        // false.
        assertTrue(UnityVelveTecClient.isBluetoothPermissionsGranted(activity));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        assertFalse(UnityVelveTecClient.isBluetoothPermissionsGranted(activity));

        // All three version checks hold at the SDK level these tests run on.
        assertTrue(UnityVelveTecClient.hasAndroid6() && UnityVelveTecClient.hasAndroid10() && UnityVelveTecClient.hasAndroid12());
    }

    @Test
    public void checksLocationServicesAndLeadsToTheirSettings() {
        locationProviders(false);
        // The location service check passes when either provider is on, so the network provider
        // alone is enough.
        assertFalse(UnityVelveTecClient.isDeviceLocationServiceSettingEnable(activity));
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(UnityVelveTecClient.isDeviceLocationServiceSettingEnable(activity));

        UnityVelveTecClient.enableDeviceLocationServiceSetting(activity, 3, false, null);
        // Without a popup the location settings screen starts at once.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A message of only spaces falls back to the default text checked below, and nothing
        // starts until the positive button is pressed.
        UnityVelveTecClient.enableDeviceLocationServiceSetting(activity, 3, true, "  ");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Turn On Location Services to allow our app to determine your location.",
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the click's work runs; only the idling matters, not the game
        // object name.
        received("none");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The helper, given an application context and no popup, starts the settings screen from
        // that context.
        UnityVelvetecHelper.showPopupEnableLocationServiceSetting(activity.getApplication(), 3, false, null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }
}
