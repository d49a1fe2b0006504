// Stand-in for Google Play services' GoogleCloudMessaging: the push server can't be had here.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public void unregister() throws IOException {
    }
}
