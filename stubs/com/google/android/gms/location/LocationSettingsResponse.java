// Stand-in for Google Play services' LocationSettingsResponse.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
