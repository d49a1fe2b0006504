/*
 * Connects Unity to the reachability checker. initializeInternetMonitoring stores the config and
 * the Unity object name, and startMonitoringInternetConnection registers a connectivity receiver
 * once and starts RGInternetCheckThread with the config read back through getLastSavedConfigData.
 * The thread starts only if initialization ran earlier. Status changes reach Unity as "true" or
 * "false" through updateInternetStatus. A network change reloads the saved config into the running
 * checker, which restarts its wait.
 */
package com.veldatro.plugins.internetcheck;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.veldatro.plugins.utilities.RGNetworkChangeReceiver;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

public class RGInternetConnectionUtil {

    private static RGNetworkChangeReceiver networkChangeReceiver;
    private static String gameObjectName;
    /**
     * Set by initializeInternetMonitoring and never cleared here. It gates whether start launches
     * the checker.
     */
    private static boolean isInitialized = false;

    public static void initializeInternetMonitoring(Context context, String configDataJson, String gameObjectName, String functionName) {
        printLog("RGInternetConnectionUtil.initializeInternetMonitoring()->>ConfigData Received: " + configDataJson);
        RGInternetCheckConfig.setConfigData(context, configDataJson, gameObjectName, functionName);
        isInitialized = true;
        RGInternetConnectionUtil.gameObjectName = gameObjectName;
        // Sends an immediate status from Util.isNetworkConnected before any HTTP check has run.
        updateInternetStatus(Util.isNetworkConnected());
    }

    public static void startMonitoringInternetConnection(Context context) {
        printLog("RGInternetConnectionUtil.startMonitoringInternetConnection()->>Start Monitor Internet Connection");
        updateInternetStatus(Util.isNetworkConnected());
        registerNetworkChangeReceiver(context);
        if(isInitialized) {
            RGInternetCheckThread.start(RGInternetCheckConfig.getLastSavedConfigData(context));
        } else {
            printLog("RGInternetConnectionUtil.startMonitoringInternetConnection()->>Not Initialized");
        }
    }

    public static void stopMonitoringInternetConnection() {
        printLog("RGInternetConnectionUtil.stopMonitoringInternetConnection()->>Stop Monitor Internet Connection");
        RGInternetCheckThread.stop();
    }

    public static void onNetworkChange(Context context) {
        // If the checker is not running, updateConfigData only logs and stores nothing.
        RGInternetCheckThread.updateConfigData(RGInternetCheckConfig.getLastSavedConfigData(context));
    }

    static void updateInternetStatus(boolean status) {
        // The status is sent as the string "true" or "false" to the object name saved at
        // initialization.
        UnityController.sendMessageToUnity(gameObjectName, "OnInternetConnectionStatusChange", String.valueOf(status));
        printLog("RGInternetConnectionUtil.updateInternetStatus()->>Status: " + status);
    }

    private static void registerNetworkChangeReceiver(Context context) {
        // The networkChangeReceiver check keeps repeated starts from registering more than one
        // receiver. A null context skips registration but still starts the checker.
        if (context != null && networkChangeReceiver == null) {
            networkChangeReceiver = new RGNetworkChangeReceiver();
            context.registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static boolean isInternetAvailable() {
        return RGInternetCheckThread.isInternetConnected();
    }

    public static boolean isInternetMonitoringInProgress() {
        return RGInternetCheckThread.isAlreadyRunning();
    }

    static void printLog(String msg) {
        RGPluginsLog.d("RGInternetPlugin", msg);
    }
}
