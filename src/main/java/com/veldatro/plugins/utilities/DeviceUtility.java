/*
 * Static lookups of app and device facts. Both version lookups go through getPackageInfo, which
 * turns a missing package into null, so callers get an empty name or 0 instead of an exception.
 */
package com.veldatro.plugins.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public final class DeviceUtility {
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Logged as an error whatever the debug switch says.
            RGPluginsLog.e(e);
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getApplicationName(Context context) {
        // loadLabel gives a CharSequence; toString turns it into the plain label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getApplicationName() {
        // Relies on Util.context having been set before this is called.
        return getApplicationName(Util.context);
    }

    public static String getBundleIdentifier(Context context) {
        // The package name serves as the bundle identifier.
        return context.getPackageName();
    }

    /**
     * The SDK_INT of the running device, not the app's target level.
     */
    public static int getDeviceAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Amazon's messaging is offered when its classes load and the device is made by Amazon.
     */
    public static boolean isADMAvailable() {
        return Util.isClassExist("com.amazon.device.messaging.ADM") && "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
