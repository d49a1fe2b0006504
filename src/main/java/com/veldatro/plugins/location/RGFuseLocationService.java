/*
 * Wraps the fused location provider for Unity and keeps one shared client, callback and last known
 * location in static fields. getUserLastLocation returns the cached location as JSON right away
 * and starts an asynchronous last-location fetch, so the new value only appears on a later call.
 * requestLocationUpdate asks for high-accuracy fixes and removes its callback after the first
 * result. It stops asking once a fix with nonzero latitude and longitude is cached.
 * askForLocationService asks the user to enable location through the settings resolution flow, or
 * tells Unity at once when location is already on.
 */
package com.veldatro.plugins.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

public class RGFuseLocationService {

    private static FusedLocationProviderClient fusedLocationClient;
    private static LocationCallback locationCallback;
    /**
     * Written only by the success and result callbacks, always with non-null values, so once set
     * it is never cleared here.
     */
    private static Location lastKnownLocation = null;

    /**
     * Time of the last re-request from onLocationAvailability. It starts at 0, so the first
     * availability event passes the 30 s check.
     */
    private static long lastLocationRequestMillis = 0;

    private static void initialize(Context context) {
        if(fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        }
    }

    public static void startLocationUpdates(Context context) {
        // Updates start only when fine-location permission is granted and either the GPS or the
        // network provider is enabled. Otherwise the call does nothing.
        if(isLocationPermissionGranted(context) && isLocationServiceEnabled(context)) {
            initialize(context);
            requestLocationUpdate(context);
        }
    }

    public static String getUserLastLocation(Context context) {
        // A default RGLocation is serialized when permission is missing or no location has been
        // cached yet.
        RGLocation location = new RGLocation();
        if(isLocationPermissionGranted(context)) {
            initialize(context);
            // The fetch completes later on a listener, so the check below sees only the value
            // cached by earlier calls.
            requestUserLastLocation(context);
            if (lastKnownLocation != null) {
                location = new RGLocation(lastKnownLocation);
            }
        }

        // Called even without permission, because requestLocationUpdate repeats its own permission
        // and service checks. It also returns early when a valid fix is already cached.
        requestLocationUpdate(context);
        return new Gson().toJson(location);
    }

    public static void requestUserLastLocation(Context context) {
        if(isLocationPermissionGranted(context))
        {
            initialize(context);
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The last known location may be null.
                            if (location != null) {
                                lastKnownLocation = location;
                                printLog("requestUserLastLocation()->>LastKnownLocation: " + lastKnownLocation.toString());
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            printLog("requestUserLastLocation()->>Fail to get Location");
                        }
                    });

        }
    }

    /**
     * Casting to Activity for the resolution dialog needs an Activity context. Otherwise the cast
     * throws and the catch below swallows it. The user's choice is returned to that Activity's
     * onActivityResult with request code 10005.
     */
    public static void askForLocationService(final Context context) {
        if (!isLocationServiceEnabled(context)) {
            initialize(context);
            LocationRequest locationRequest = getlocationRequest();
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            SettingsClient client = LocationServices.getSettingsClient(context);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    printLog("onSuccessListener, Now Requesting Location Updates");
                    // Settings already satisfy the request, so updates are requested directly
                    // without a dialog.
                    requestLocationUpdate(context);
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (e instanceof ResolvableApiException) {
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult((Activity)context, 10005);
                        } catch (Exception sendEx) {
                            sendEx.printStackTrace();
                        }
                    }
                }
            });
        }
        else {
            // Only this branch sends the native callback, with an empty payload. The success and
            // failure paths above do not notify Unity.
            UnityController.sendMessageToUnity("RGLocationManager", "OnLocationServiceNativeCallback", "");
        }
    }

    public static boolean isLocationServiceEnabled(Context context) {
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // Either provider counts as enabled. An exception from isProviderEnabled is treated as
        // that provider being off.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            try {
                if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
                {
                    gps_enabled = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER))
                {
                    network_enabled = true;
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }


        }

        printLog("isLocationServiceEnabled(0->>Result: " + (gps_enabled || network_enabled));

        return gps_enabled || network_enabled;
    }

    /**
     * Relies on fusedLocationClient having been created by initialize. The callers in this class
     * call initialize or check permission before reaching it.
     */
    public static void requestLocationUpdate(final Context context) {
        // A cached fix counts as valid only if both coordinates are nonzero. A location at
        // latitude 0 is therefore treated as missing and updates are requested again.
        if(lastKnownLocation != null && lastKnownLocation.getLatitude() != 0 && lastKnownLocation.getLongitude() != 0) {
            printLog("requestLocationUpdate()->>Last Location is not null so not calling location update");
            return;
        }
        if (isLocationPermissionGranted(context) && isLocationServiceEnabled(context)) {

            LocationRequest locationRequest = getlocationRequest();
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    printLog("requestLocationUpdate()->>onLocationResult Called");
                    if(locationResult != null && locationResult.getLastLocation() != null) {
                        lastKnownLocation = locationResult.getLastLocation();
                        printLog("requestLocationUpdate()->>onLocationResult, LastKnownLocation: " + lastKnownLocation.toString());
                    }else{
                        printLog("requestLocationUpdate()->>onLocationResult, locationResult or last location is Null");
                    }

                    // Stop updates once a result has arrived
                    if (locationCallback != null) {
                        fusedLocationClient.removeLocationUpdates(locationCallback);
                    }


                }

                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    printLog("requestLocationUpdate()->>onLocationAvailability, Is Location Available:" + locationAvailability.isLocationAvailable());
                    if(locationAvailability.isLocationAvailable()) {
                        // Re-requests at most once every 30 s. For example, a last request at
                        // 100000 ms blocks an event at 120000 ms, since 120000 is not greater than
                        // 130000. A cached location with a zero coordinate bypasses the limit.
                        boolean canRequest = (System.currentTimeMillis() > (lastLocationRequestMillis + 30 * 1000));
                        canRequest = canRequest || (lastKnownLocation != null && (lastKnownLocation.getLatitude() == 0 || lastKnownLocation.getLongitude() == 0));
                        if(canRequest) {
                            // The recursive call returns immediately if a valid fix has arrived in
                            // the meantime, and otherwise replaces locationCallback with a new
                            // one.
                            requestLocationUpdate(context);
                            lastLocationRequestMillis = System.currentTimeMillis();
                        }
                    }
                }
            };

            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    private static LocationRequest getlocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Tells the provider to stop after two fixes at one-second intervals and high accuracy.
        locationRequest.setNumUpdates(2);
        return locationRequest;
    }

    private static boolean isLocationPermissionGranted(Context context) {
        boolean hasPermission = true;
        // Before API 23 permissions are granted at install time, so the method returns true
        // without checking. Only fine location is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = Util.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
            printLog("RGLocationManager()->>isLocationPermissionGranted: " + hasPermission);
        }
        return hasPermission;
    }

    private static void printLog(String msg) {
        RGPluginsLog.d("RGLocationManager()->>" + msg);
    }
}
