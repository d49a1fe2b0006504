/*
 * Tests the location plugin on a plain activity whose location manager has both the GPS and
 * network providers switched off, so each test turns on only what it needs. The static client and
 * last fix of RGFuseLocationService are cleared so nothing carries over between tests. Fixes are
 * fed in through ShadowLocationManager.simulateLocation and read back from the JSON that
 * getUserLastLocation returns; the settings prompt is checked through the activity's
 * started-for-result intents and the messages recorded for RGLocationManager.
 */
package com.veldatro.plugins.location;

import static com.veldatro.plugins.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.veldatro.plugins.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private Activity activity;
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        locationManager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TestSupport.clearUnity();
        // A new process: no client and no fix yet.
        ReflectionHelpers.setStaticField(RGFuseLocationService.class, "fusedLocationClient", null);
        ReflectionHelpers.setStaticField(RGFuseLocationService.class, "lastKnownLocation", null);
    }

    @Test
    public void lastLocationIsTheDevicesFixWithPermission() throws Exception {
        // Without permission or any fix the answer is still JSON, with latitude 0.
        assertEquals(0, new JSONObject(RGFuseLocationService.getUserLastLocation(activity)).getDouble("latitude"), 0);

        // Fine location must be granted and GPS enabled before updates start, or no fix reaches
        // the plugin.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RGFuseLocationService.startLocationUpdates(activity);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(fix);
        // The simulated fix is handed out on the main looper, so it must be run before reading.
        ShadowLooper.idleMainLooper();

        JSONObject location = new JSONObject(RGFuseLocationService.getUserLastLocation(activity));
        // A tolerance of 1e-9 means the coordinates come through unchanged.
        assertEquals(48.8584, location.getDouble("latitude"), 1e-9);
        assertEquals(2.2945, location.getDouble("longitude"), 1e-9);
    }

    @Test
    public void locationServiceFollowsTheProvidersAndAsksForSettings() {
        assertFalse(RGFuseLocationService.isLocationServiceEnabled(activity));
        RGFuseLocationService.askForLocationService(activity);
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        // With both providers off, asking opens the location settings screen for request code
        // 10005, and Unity is told nothing yet.
        assertEquals(10005, resolution.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        assertTrue(unity("RGLocationManager", "OnLocationServiceNativeCallback").isEmpty());

        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider alone is enough for location to count as enabled.
        assertTrue(RGFuseLocationService.isLocationServiceEnabled(activity));
        RGFuseLocationService.askForLocationService(activity);
        // When location is already on, asking answers Unity at once with an empty string.
        assertEquals(Collections.singletonList(""), unity("RGLocationManager", "OnLocationServiceNativeCallback"));
    }
}
