/*
 * Checks whether device location services are on and leads the user toward turning them on.
 * showPopupEnableLocationServiceSetting can first show a non-cancelable explanation dialog, then
 * enableLocationServiceSetting picks a path. With Google Play services available and an Activity
 * context, it runs a settings check through SettingsClient, and a failure that needs resolution
 * opens the Play services prompt, whose result returns to the activity under the given request
 * code. Otherwise it opens the system location settings screen. The check tries the
 * LocationRequest.Builder API first and, if that throws, falls back to LocationRequest.create()
 * with a reflectively obtained SettingsClient.
 */
package com.velvetec.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class UnityVelvetecHelper {
    /**
     * Used whenever the caller's explanation text is null or blank.
     */
    private static String DEFAULT_EXPLAIN_CONTENT = "Please Turn On Location Services to allow our app to determine your location.";
    private static String DEFAULT_EXPLAIN_BUTTON = "OK";

    /**
     * Check if Location Service setting is enabled on the device or not
     */
    public static boolean isLocationServiceSettingEnable(Context context) {
        // Enabled means either the GPS or the network provider is on. A missing LocationManager
        // counts as disabled.
        Object systemService = context.getSystemService(Context.LOCATION_SERVICE);
        if (systemService != null) {
            LocationManager locationManager = (LocationManager) systemService;
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return false;
    }

    /**
     * Show popup to enable device Location Service setting
     */
    public static void showPopupEnableLocationServiceSetting(final Context context, int requestCode, boolean needShowExplain, String explainContent) {
        String content;
        // Blank covers empty and whitespace-only text, so "  " also selects the default message.
        if ((null == explainContent) || (explainContent.isBlank())) {
            content = DEFAULT_EXPLAIN_CONTENT;
        } else {
            content = explainContent;
        }
        if (needShowExplain) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(content).
                    setPositiveButton(DEFAULT_EXPLAIN_BUTTON, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The enable flow starts before the dialog is dismissed. Because
                            // setCancelable(false) is set below, this button is the only way to
                            // close the dialog.
                            enableLocationServiceSetting(context, requestCode);
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create().show();
        } else {
            enableLocationServiceSetting(context, requestCode);
        }
    }

    /**
     * Action enable Location Service setting
     * If Google Play services is available and context is an Activity
     * => Show popup by Google API
     * Else => Open Setting manually
     */
    private static void enableLocationServiceSetting(final Context context, int requestCode) {
        // startResolutionForResult needs an Activity to deliver its result. Any other Context, or
        // a device without usable Play services, goes straight to the settings screen.
        if (isGooglePlayServicesAvailable(context) && context instanceof Activity) {
            requestLocationServiceSettings((Activity) context, requestCode);
        } else {
            openLocationSetting(context);
        }
    }

    // ========================= Generate Intent =========================

    private static void openLocationSetting(Context context) {
        try {
            // A failure to launch the settings screen is printed and otherwise ignored, and the
            // caller gets no result. A context that is no Activity starts it in a new task.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ========================= Check Condition =========================
    private static boolean isGooglePlayServicesAvailable(Context context) {
        int googlePlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS counts as unavailable, for example Play services being
        // missing, disabled or needing an update.
        return googlePlayServices == ConnectionResult.SUCCESS;
    }

    // ========================= Build Request =========================

    private static void requestLocationServiceSettings(final Activity activity, final int requestCode) {
        OnFailureListener onFailureListener = new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                try {
                    int statusCode = ((ApiException) e).getStatusCode();
                    if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        ((ApiException) e).getStatus().startResolutionForResult(activity, requestCode);
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Catching Throwable also covers linkage errors such as NoSuchMethodError or
        // NoClassDefFoundError when the Builder API is absent at run time.
        try {
            requestLocationServiceSettingsV21(activity, onFailureListener);
        } catch (Throwable e) {
            // fall back to the reflection-based request
            requestLocationServiceSettingsV20(activity, onFailureListener);
        }
    }


    private static void requestLocationServiceSettingsV21(final Activity activity, OnFailureListener onFailureListener) {
        // 60 * 1000L gives a 60000 ms interval. The request only describes what the settings must
        // support, and no location updates are started here.
        LocationRequest locationRequest = new LocationRequest.Builder(60 * 1000L).build();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
        // Only failure is handled. Success means the settings already satisfy the request, so
        // nothing further happens. The activity-scoped listener is dropped when the activity
        // stops.
        settingsClient
                .checkLocationSettings(builder.build())
                .addOnFailureListener(activity, onFailureListener);
    }

    private static void requestLocationServiceSettingsV20(Activity activity, OnFailureListener onFailureListener) {
        // reaches SettingsClient by reflection
        try {
            LocationRequest locationRequest = LocationRequest.create();
            // High accuracy makes the settings check require the strongest location mode, so a
            // resolution prompt appears whenever that mode is off.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            try {
                // SettingsClient is looked up and constructed from the Activity by reflection, and
                // checkLocationSettings is invoked the same way. Any reflective failure is printed
                // and the check is abandoned.
                Class<?> settingsClient = Class.forName("com.google.android.gms.location.SettingsClient");
                Constructor<?> settingsClientConstructor = settingsClient.getConstructor(Activity.class);
                Object instance = settingsClientConstructor.newInstance(activity);

                Method checkLocationMethod = settingsClient.getMethod("checkLocationSettings", LocationSettingsRequest.class);
                Task<?> task = (Task<?>) checkLocationMethod.invoke(instance, builder.build());
                task.addOnFailureListener(activity, onFailureListener);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }


}
