// Stand-in for Google Play services' SettingsClient: the settings hold when the GPS or network provider is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (FusedLocationProviderClient.enabledProviders((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isEmpty()) {
            return new Task<>(null, new ResolvableApiException("Location is off"));
        }
        return new Task<>(new LocationSettingsResponse(), null);
    }
}
