// Stand-in for Google Play services' LocationSettingsRequest.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        /**
         * Ignored here; Play services keeps it.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
