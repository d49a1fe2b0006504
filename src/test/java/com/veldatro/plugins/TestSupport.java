package com.veldatro.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** What the tests share: reading what Unity was told, and answering Android's permission request. */
public final class TestSupport {
    public static void clearUnity() {
        UnityPlayer.messages.clear();
    }

    /** The messages Unity got at gameObject.method, in order. */
    public static List<String> unity(String gameObject, String method) {
        List<String> found = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[0] != null && m[0].equals(gameObject) && m[1].equals(method)) {
                    found.add(m[2]);
                }
            }
        }
        return found;
    }

    /** The dialog shown last, once the main looper has run what was posted. */
    public static AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Clicks a button of the dialog shown last, as the user would. */
    public static void click(int which) {
        latestDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Answers the permission request that a fragment of the activity made, as the user would. */
    public static void answerPermissionRequest(Activity activity, boolean granted) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        ShadowLooper.idleMainLooper();
    }

    /** An HTTP server on this machine that records each request as "METHOD /path?query". */
    public static final class LocalServer implements AutoCloseable {
        public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        public volatile int status = 200;
        private final HttpServer server;

        public LocalServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            server.start();
        }

        public String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        /** The next request, or null when none comes within five seconds. */
        public String next() throws InterruptedException {
            return requests.poll(5, TimeUnit.SECONDS);
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
