/*
 * Runs a background loop that checks internet reachability by sending HEAD requests to configured
 * URLs and reports each status change to RGInternetConnectionUtil. start creates the single
 * instance, copies the config into it through updateConfigData and launches a loop thread that
 * repeats until stop clears isThreadRunning. Each loop pass starts a separate worker thread for
 * the HTTP checks. The worker writes the shared static status, and the loop reads it to choose how
 * long to sleep. The wait grows step by step while the network is reachable and stays fixed while
 * it is not.
 */
package com.veldatro.plugins.internetcheck;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class RGInternetCheckThread {

    private String[] urlArray;
    private long updateIntervalInMillis;
    private long updateIntervalInMillisIfNotReachable;
    private int timeoutInMillis;
    private volatile boolean isThreadRunning;
    /**
     * updateTimeInterval is the next sleep length. updateTimeIncrement is the extra delay added to
     * it while reachable, growing 500 ms per pass.
     */
    private long updateTimeInterval;
    private long updateTimeIncrement;
    private List<Integer> invalidStatusCodeList;

    /**
     * Both flags are static, so the last result survives stop and a later start.
     * lastInternetStatus is the value most recently passed to updateInternetStatus and starts as
     * false.
     */
    private static boolean isInternetAvailable;
    private static boolean lastInternetStatus;

    /**
     * Single instance. stop sets it to null, so the next start builds a fresh one.
     */
    private static RGInternetCheckThread _instance;

    private RGInternetCheckThread() {
        Log.d("Log","Called");
    }

    private static void createInstance() {
        if (_instance == null) {
            _instance = new RGInternetCheckThread();
        }
    }

    private void startThread() {
        try {
            Thread thread = new Thread(getRunnable());
            // Set before the thread runs, so a stop that comes first is kept.
            isThreadRunning = true;
            thread.start();
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

    private Runnable getRunnable() {
        return new Runnable() {
            public void run() {
                while (isThreadRunning) {
                    try {
                        // The check runs asynchronously on its own thread, so the status read
                        // below is whatever an earlier check last stored, not this pass's result.
                        checkInternetInThread();
                    } catch (Exception e) {
						e.printStackTrace();
                    }

                    // Reachable with updateIntervalInMillis 5000 and increment 0 gives a 5000 ms
                    // wait, then 5500, 6000 and so on. Unreachable always waits the fixed
                    // updateIntervalInMillisIfNotReachable.
                    updateTimeInterval = isInternetAvailable ? (updateIntervalInMillis + updateTimeIncrement) : updateIntervalInMillisIfNotReachable;
                    // Growth continues while the interval is at most 20000 ms. With a 5000 ms
                    // base, the increment reaches 15500 after the 20000 ms pass, the next wait is
                    // 20500, the increment resets to 0, and the wait drops back to 5000.
                    updateTimeIncrement = (isInternetAvailable && updateTimeInterval <= 1000 * 20) ? (updateTimeIncrement + 500) : 0;
                    try {
                        RGInternetConnectionUtil.printLog("RGInternetCheckThread()->>updateTimeIntervals: " + updateTimeInterval + ", isConnected: " + isInternetAvailable);
                        Thread.sleep(updateTimeInterval);
                    } catch (Exception e) {
						e.printStackTrace();
                    }
                }
                isThreadRunning = false;
            }
        };
    }

    private void checkInternetInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] urls = urlArray;
                try {
                    if (urls != null) {
                        boolean result = false;
                        // Tries URLs in order and stops at the first that answers with an accepted
                        // code. If every URL fails, or the array is empty, result stays false.
                        for (int currentIndex = 0; currentIndex < urlArray.length; currentIndex++) {
                            try {
                                result = isInternetConnected(urlArray[currentIndex], timeoutInMillis);
                            } catch (Exception e) {
								e.printStackTrace();
                            }
                            if (result) {
                                break;
                            }
                        }

                        isInternetAvailable = result;
                        // A repeated true is reported only once, but every false result is sent
                        // again, so Unity keeps getting false while offline. The first true after
                        // start is always reported, because lastInternetStatus begins false.
                        if (lastInternetStatus == isInternetAvailable && isInternetAvailable) return;

                        lastInternetStatus = result;
                        RGInternetConnectionUtil.updateInternetStatus(isInternetAvailable);
                    }
                } catch (Exception e) {
					e.printStackTrace();
                }
            }
        }).start();
    }

    private boolean isInternetConnected(String url, int timeout) {
        boolean isConnected = false;
        HttpURLConnection con = null;
        try {
            long startTime = System.currentTimeMillis();

            // setFollowRedirects is a process-wide static setting, so a redirect response is
            // itself judged by its status code.
            HttpURLConnection.setFollowRedirects(false);
            con = (HttpURLConnection) (new URL(url).openConnection());
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setRequestMethod("HEAD");
            con.connect();

            // Any response not in the invalid list counts as connected, including error codes.
            // Exceptions such as timeouts or unknown hosts leave isConnected false.
            boolean isCodeInvalid = isHttpCodeInvalid(con.getResponseCode());

            RGInternetConnectionUtil.printLog("RGInternetCheckThread.isInternetConnected()->>TimeTakenInSec: " + (System.currentTimeMillis() - startTime)/1000.0f + ", StatusCode: " + con.getResponseCode()  + ", Url: " + url);
            isConnected = !isCodeInvalid;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		} finally {
            if (con != null) con.disconnect();
        }
        return isConnected;
    }

    /**
     * With no list configured, every status code counts as connected.
     */
    private boolean isHttpCodeInvalid(int statusCode) {
        // Status codes listed in the config are treated as "not connected".
        return invalidStatusCodeList != null ? invalidStatusCodeList.contains(statusCode) : false;
    }

    /**
     * A second start while the loop runs only logs. After stop it creates a new instance and loop
     * thread.
     */
    public static void start(RGInternetCheckConfig configData) {
        if (isAlreadyRunning()) {
            RGInternetConnectionUtil.printLog("RGInternetCheckThread.start()->>Already Running");
            return;
        }
        createInstance();
        updateConfigData(configData);
        _instance.startThread();
    }

    /**
     * configData must be non-null because toString is called before the instance check. Seconds
     * are converted to milliseconds, so a 10 s timeout becomes 10000 ms. With no instance, nothing
     * is stored.
     */
    public static void updateConfigData(RGInternetCheckConfig configData) {
        RGInternetConnectionUtil.printLog("RGInternetCheckThread()->>updateConfigData: " + configData.toString());
        if(_instance != null) {
            _instance.urlArray = configData.getUrlArray();
            _instance.updateIntervalInMillis = configData.getUpdateIntervalInSec() * 1000;
            _instance.updateIntervalInMillisIfNotReachable = configData.getUpdateIntervalInSecIfNotReachable() * 1000;
            _instance.timeoutInMillis = configData.getTimeOutInSec() * 1000;
            _instance.invalidStatusCodeList = configData.invalidStatusCodeList;

            // Resetting both values restarts the growing wait from the base interval on the next
            // pass.
            _instance.updateTimeInterval = 0;
            _instance.updateTimeIncrement = 0;
        }
    }

    /**
     * The old loop thread still holds its instance and exits only after finishing its current
     * sleep. isAlreadyRunning turns false immediately because _instance is null.
     */
    public static void stop() {
        try {
            if (_instance != null) {
                _instance.isThreadRunning = false;
                _instance = null;
            } else {
                RGInternetConnectionUtil.printLog("RGInternetCheckThread.stop()->>instance is null");
            }
        } catch (Exception e) {
			e.printStackTrace();
        }
    }

    /**
     * Requires both an instance and a set flag, so it is false before the first start and right
     * after stop.
     */
    public static boolean isAlreadyRunning() {
        return _instance != null && _instance.isThreadRunning;
    }

    public static boolean isInternetConnected() {
        return isInternetAvailable;
    }


}
