/*
 * Logs in-app billing messages through the plugins' debug log under one tag.
 */
package com.veldatro.plugins.iap;

import com.veldatro.plugins.utilities.RGPluginsLog;

public final class IAPUtil {
    public static void printLog(String message) {
        RGPluginsLog.d("RG_IAP: ", message);
    }
}
