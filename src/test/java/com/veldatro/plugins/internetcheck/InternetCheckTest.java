/*
 * Runs the internet monitor against a LocalServer on this machine with real threads and waits, so
 * the tests poll the recorded Unity messages until enough have arrived. config builds the JSON
 * settings: the URLs to probe, the interval while reachable, the interval while not, a two-second
 * timeout and the status codes that count as unreachable. setUp clears the static receiver and
 * status fields and picks a new Unity object name for each test, so messages left from another
 * test never match. tearDown stops monitoring before closing the server.
 */
package com.veldatro.plugins.internetcheck;

import static com.veldatro.plugins.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.veldatro.plugins.TestSupport;
import com.veldatro.plugins.TestSupport.LocalServer;
import com.veldatro.plugins.utilities.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InternetCheckTest {
    private Application app;
    private LocalServer server;
    private String object;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives the plugin's static helpers the application context they read.
        Util.setContext(app);
        server = new LocalServer();
        TestSupport.clearUnity();
        // A new process: no receiver registered yet, no status known.
        ReflectionHelpers.setStaticField(RGInternetConnectionUtil.class, "networkChangeReceiver", null);
        ReflectionHelpers.setStaticField(RGInternetCheckThread.class, "lastInternetStatus", false);
        ReflectionHelpers.setStaticField(RGInternetCheckThread.class, "isInternetAvailable", false);
        object = "Net" + System.nanoTime();
    }

    @After
    public void tearDown() {
        RGInternetConnectionUtil.stopMonitoringInternetConnection();
        server.close();
    }

    /**
     * For example config(url, 1, 1, "[503]") gives one URL, one-second intervals and 503 as the
     * only failing code; the URL is inserted without escaping.
     */
    private static String config(String url, int interval, int intervalIfNotReachable, String invalidCodes) {
        return "{\"urlArray\":[\"" + url + "\"],\"updateIntervalInSec\":" + interval + ",\"updateIntervalInSecIfNotReachable\":"
                + intervalIfNotReachable + ",\"timeOutInSec\":2,\"invalidStatusCodeList\":" + invalidCodes + "}";
    }

    private List<String> answers() {
        return unity(object, "OnInternetConnectionStatusChange");
    }

    /** Waits up to ten seconds for Unity to have been told count statuses. */
    private List<String> awaitAnswers(int count) throws InterruptedException {
        // Polls at most 100 times at 100 ms, ten seconds in all, and returns what arrived even if
        // fewer, so the caller's index lookup then fails.
        for (int i = 0; i < 100 && answers().size() < count; i++) {
            Thread.sleep(100);
        }
        return answers();
    }

    @Test
    public void monitoringPollsTheUrlsAndAnswersUnity() throws Exception {
        RGInternetConnectionUtil.initializeInternetMonitoring(app, config(server.url(), 1, 1, "[503]"), object, "OnStatus");
        // Initialising reports the device's network state at once, before any URL is probed.
        assertEquals(String.valueOf(Util.isNetworkConnected()), answers().get(0));

        RGInternetConnectionUtil.startMonitoringInternetConnection(app);
        // Each probe is a HEAD request to the configured URL.
        assertEquals("HEAD /", server.next());
        assertEquals("true", awaitAnswers(3).get(2));
        assertTrue(RGInternetConnectionUtil.isInternetAvailable());

        server.status = 503;
        // Once 503 is returned, each tick reports false again, so the fourth and fifth answers are
        // both false, not only the change.
        assertEquals("false", awaitAnswers(4).get(3));
        assertEquals("false", awaitAnswers(5).get(4));
        assertFalse(RGInternetConnectionUtil.isInternetAvailable());

        RGInternetConnectionUtil.stopMonitoringInternetConnection();
        // Waits for a tick already under way to finish, then clears, so the 2.5 seconds of silence
        // cover more than two one-second intervals.
        Thread.sleep(1500);
        server.requests.clear();
        assertEquals(null, server.requests.poll(2500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void connectivityChangeAppliesTheSavedSettings() throws Exception {
        // Nothing listens on port 1 of the loopback address, so every probe fails and the status
        // is false.
        RGInternetConnectionUtil.initializeInternetMonitoring(app, config("http://127.0.0.1:1/", 1, 1, "[]"), object, "OnStatus");
        RGInternetConnectionUtil.startMonitoringInternetConnection(app);
        assertEquals("false", awaitAnswers(3).get(2));

        RGInternetCheckConfig.setConfigData(app, config(server.url(), 1, 1, "[]"), object, "OnStatus");
        // Only the settings are saved; the connectivity broadcast, delivered by running the main
        // looper, makes the monitor pick them up and probe the new server.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("HEAD /", server.next());
    }

    @Test
    public void listedStatusIsUnreachableOthersReachableAndOfflineWaitIsShort() throws Exception {
        server.status = 404;
        RGInternetConnectionUtil.initializeInternetMonitoring(app, config(server.url(), 30, 1, "[404]"), object, "OnStatus");
        RGInternetConnectionUtil.startMonitoringInternetConnection(app);
        // Offline ticks come each second, not each thirty.
        List<String> offline = awaitAnswers(5);
        // With a 30-second interval while reachable but 1 while not, five answers within ten
        // seconds can only come from the short offline wait.
        assertEquals(5, offline.size());
        assertEquals("false", offline.get(4));

        server.status = 500;
        // 500 is not in the list, so it counts as reachable.
        assertEquals("true", awaitAnswers(6).get(5));
    }
}
