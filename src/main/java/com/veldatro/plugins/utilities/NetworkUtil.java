/*
 * Fires a one-off GET on its own thread and only logs the outcome; the caller gets no result back.
 */
package com.veldatro.plugins.utilities;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtil {
    /**
     * Sends an HTTP GET to url on a new thread and logs the answer's status.
     */
    public static void sendGetRequestToURL(final String url, Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // openConnection defaults to GET. The request is sent, and its answer awaited,
                    // by getResponseCode.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    RGPluginsLog.d("NetworkUtil: ", "GET " + url + " -> " + connection.getResponseCode());
                } catch (Exception e) {
                    // Bad URLs and network errors end here and are only logged.
                    RGPluginsLog.e(e);
                } finally {
                    if (connection != null) {
                        // Runs on every path, so the connection is closed even after a failure.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
