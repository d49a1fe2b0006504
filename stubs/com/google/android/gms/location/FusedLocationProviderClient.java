// Stand-in for Google Play services' fused location provider: it hands on to the device's LocationManager,
// taking the GPS and network providers that are on.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static List<String> enabledProviders(LocationManager manager) {
        List<String> enabled = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (manager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }

    /** The newest last-known fix of the GPS and network providers, or null. */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return new Task<>(newest, null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final Looper target = looper != null ? looper : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        List<String> providers = enabledProviders(locationManager);
        // Only interval and numUpdates are read from the request; priority and fastest interval,
        // which Play services honours, do nothing here.
        final int[] left = {request.numUpdates};
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each enabled provider's fix goes straight to the callback, not fused, so GPS and
                // network fixes both count toward numUpdates.
                if (left[0]-- > 0) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
                if (left[0] <= 0) {
                    removeLocationUpdates(callback);
                }
            }
        };
        listeners.put(callback, listener);
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, request.interval, 0, listener, target);
        }
        final boolean available = !providers.isEmpty();
        // Availability is posted once, from the providers on at request time.
        new Handler(target).post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationAvailability(new LocationAvailability(available));
            }
        });
        return new Task<>(null, null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return new Task<>(null, null);
    }
}
