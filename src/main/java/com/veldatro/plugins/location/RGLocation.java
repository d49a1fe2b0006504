package com.veldatro.plugins.location;

import android.location.Location;

/**
 * The coordinates that getUserLastLocation sends to Unity as JSON; zero when there is no fix.
 */
public class RGLocation {
    private double latitude;
    private double longitude;

    public RGLocation() {
    }

    public RGLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }
}
