/*
 * Exercises the push and local notification code. It covers registration with FCM and ADM, display
 * of incoming messages, scheduling alarms into allowed hours, rescheduling, and the receivers for
 * opened and dismissed notifications. Each test starts with notifications enabled, the game marked
 * as in the background, and preferences pointing the push URL and game id at a LocalServer. The
 * server's recorded request lines are read with next(), and the server is closed after every test.
 * The tray comes from the shadow NotificationManager and alarms from the shadow AlarmManager, so
 * assertions see exactly what the code posted.
 */
package com.veldatro.plugins.pushnotification;

import static com.veldatro.plugins.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADM;
import com.google.firebase.messaging.RemoteMessage;
import com.veldatro.plugins.TestSupport;
import com.veldatro.plugins.TestSupport.LocalServer;
import com.veldatro.plugins.utilities.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The two payloads carry different pnid values, so both can be shown and saved side by side.
     */
    private static final String PAYLOAD = "{\"pnid\":5,\"title\":\"Gift\",\"message\":\"Your gift is ready\"}";
    private static final String NEWER = "{\"pnid\":6,\"title\":\"News\",\"message\":\"A new race is out\"}";
    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalServer();
        TestSupport.clearUnity();
        // Remote messages are shown only while the game is in the background, so both flags are
        // set before every test.
        RGPushNotification.setPushNotificationState(app, true);
        RGPushNotification.setIsGameInBackground(app, true);
        // The game id saved here is what requests carry as gid=game7.
        Util.putStringInSharedPref(app, "rg_push_url", server.url());
        Util.putStringInSharedPref(app, "rg_game_id", "game7");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private List<Notification> tray() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Finds PAYLOAD's notification by its title, whatever the tray order. Returns null if that
     * notification was not posted.
     */
    private Notification gift() {
        for (Notification notification : tray()) if ("Gift".equals(title(notification))) return notification;
        return null;
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void fcmRegistrationReachesServerAndUnity() throws Exception {
        // Registration stores a token, reports it to RGPluginManager and sends one GET to
        // enterDetailsAndroid1.0.php. That request carries reg and ends with the gid parameter.
        RGPushNotification.registerForGCM(app, "app", "game7", server.url());
        String token = RGPushNotification.getPushNotificationToken(app);
        assertFalse(token.isEmpty());
        assertEquals(Collections.singletonList(token), unity("RGPluginManager", "OnPushNotificationRegistration"));
        String request = server.next();
        assertTrue(request, request.startsWith("GET /enterDetailsAndroid1.0.php?"));
        assertTrue(request, request.contains("&reg=" + token + "&"));
        assertTrue(request, request.endsWith("&gid=game7"));
    }

    @Test
    public void admRegistrationOnAmazonDevicesOnly() throws Exception {
        // On a device whose manufacturer is not Amazon, registerForADM only logs that ADM is not
        // available, and no registration id appears.
        RGPushNotification.registerForADM(app, "game7", server.url());
        assertNull(new ADM(app).getRegistrationId());
        assertTrue(ShadowLog.getLogsForTag("RG_PushNotification: ").stream().anyMatch(l -> l.msg.contains("ADM is Not Available")));

        ShadowBuild.setManufacturer("Amazon");
        RGPushNotification.registerForADM(app, "game7", server.url());
        // The service start is posted, so the main looper must run before it can be read.
        ShadowLooper.idleMainLooper();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(ADMManager.class.getName(), registration.getComponent().getClassName());
        // The service is started twice. The empty poll afterwards shows that only one request
        // reached the server.
        Robolectric.buildService(ADMManager.class, registration).create().startCommand(0, 1);
        Robolectric.buildService(ADMManager.class, registration).create().startCommand(0, 2);
        String request = server.next();
        assertTrue(request, request.startsWith("GET /enterDetailsAmazon1.0.php?"));
        assertTrue(request, request.contains("reg=" + new ADM(app).getRegistrationId() + "&"));
        assertNull(server.requests.poll());
    }

    @Test
    public void remoteMessagesShowOnlyInBackgroundAndOnce() {
        FCMService fcm = Robolectric.buildService(FCMService.class).create().get();
        // The same pnid arriving twice is shown once.
        fcm.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", PAYLOAD)));
        fcm.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", PAYLOAD)));
        assertEquals(1, tray().size());
        assertEquals("Gift", title(tray().get(0)));
        assertEquals("Your gift is ready", tray().get(0).extras.getString(Notification.EXTRA_TEXT));

        Bundle bundle = new Bundle();
        bundle.putString("message", "{\"pnid\":6,\"title\":\"Gcm\",\"message\":\"From gcm\"}");
        // A different pnid sent through the GCM listener adds a second notification.
        Robolectric.buildService(RGGCMListenerService.class).create().get().onMessageReceived("sender", bundle);
        assertEquals(2, tray().size());

        // ADM's message replaces what the tray holds.
        ADMManager adm = Robolectric.buildService(ADMManager.class).create().get();
        adm.onMessage(new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("message", "{\"pnid\":8,\"title\":\"Amazon\",\"message\":\"From adm\"}"));
        assertEquals(1, tray().size());
        assertEquals("Amazon", title(tray().get(0)));

        RGPushNotification.setIsGameInBackground(app, false);
        // With the game in the foreground, nothing is posted, so the tray keeps its one
        // notification.
        fcm.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "{\"pnid\":7,\"message\":\"Foreground\"}")));
        assertEquals(1, tray().size());
    }

    /**
     * Returns epoch milliseconds in local time, daysAhead days from today at hour:minute with zero
     * seconds. For example, at(1, 23, 30) is tomorrow at 23:30.
     */
    private static long at(int daysAhead, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysAhead);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void localNotificationIsScheduledIntoAllowedHoursCancelledAndShown() {
        // The config allows display from 8 to 20 o'clock, with a 15-minute gap between rescheduled
        // notifications.
        RGPushNotification.saveNotificationConfigData(app, "{\"shouldAppearAfterInHours\":8,\"shouldAppearBeforeInHours\":20,\"rescheduleTimeGapInMinutes\":15}");
        long night = at(1, 23, 30);
        // Both notifications fall due at 23:30 tomorrow, outside the allowed hours. The first
        // moves to 08:00 the day after, and the second to 08:15, one gap later.
        RGLocalNotification.scheduleLocalNotification(app, "{\"pnid\":9,\"title\":\"Local\",\"message\":\"Come back\"}", night - System.currentTimeMillis(), null);
        RGLocalNotification.scheduleLocalNotification(app, "{\"pnid\":10,\"title\":\"Local\",\"message\":\"Come back again\"}", night - System.currentTimeMillis(), null);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The one-second delta allows for clock drift between computing night and scheduling.
        assertEquals(at(2, 8, 0), scheduled.get(0).getTriggerAtMs(), 1000);
        assertEquals(at(2, 8, 15), scheduled.get(1).getTriggerAtMs(), 1000);

        // Cancelling by pnid 10 removes only that alarm.
        RGLocalNotification.cancelLocalNotification(app, 10);
        assertEquals(1, alarms().getScheduledAlarms().size());

        // The remaining alarm's saved intent is handed to the receiver as the alarm would deliver
        // it, and it posts the Local notification.
        Intent fired = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        new RGLocalNotificationReceiver().onReceive(app, fired);
        assertEquals("Local", title(tray().get(0)));
    }

    @Test
    public void disabledNotificationsAreNeitherScheduledNorShown() {
        // With notifications off, scheduling adds no alarm. The receiver posts nothing even while
        // the game is in the background.
        RGPushNotification.setPushNotificationState(app, false);
        RGLocalNotification.scheduleLocalNotification(app, PAYLOAD, 60000, null);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        RGPushNotification.setIsGameInBackground(app, true);
        new RGLocalNotificationReceiver().onReceive(app, new Intent().putExtra("message", PAYLOAD));
        assertTrue(tray().isEmpty());
    }

    @Test
    public void openedRemoteNotificationLaunchesGameAcksAndMarksPayload() throws Exception {
        RGGCMListenerService.showNotification(app, bundleOf(PAYLOAD));
        RGGCMListenerService.showNotification(app, bundleOf(NEWER));
        // Opening the Gift notification launches the game activity. It sends one
        // enterNotifyPushAndroid1.0.php request with pid=5 and flag=1, and clears the tray.
        Intent opened = shadowOf(gift().contentIntent).getSavedIntent();
        new NotificationOpenedReceiver().onReceive(app, opened);

        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.solrarel.tlpgame.ExtendedUnityActivity", launched.getComponent().getClassName());
        String request = server.next();
        assertTrue(request, request.startsWith("GET /enterNotifyPushAndroid1.0.php?"));
        assertTrue(request, request.contains("&pid=5&flag=1&gid=game7"));
        assertTrue(tray().isEmpty());

        String saved = RGPushNotification.getSavedPushPayloadData(app);
        // [^}]* keeps each match inside a single JSON object. Only pnid 5 is marked
        // isOpenedFromPush, and pnid 6 is not.
        assertTrue(saved, saved.matches(".*\"pnid\":5,[^}]*\"isOpenedFromPush\":true.*"));
        assertFalse(saved, saved.matches(".*\"pnid\":6,[^}]*\"isOpenedFromPush\":true.*"));
        // Reading the saved payloads empties them, so a second read returns an empty JSON array.
        assertEquals("[]", RGPushNotification.getSavedPushPayloadData(app));

        // A local notification carrying a url opens that address.
        new NotificationOpenedReceiver().onReceive(app, new Intent().putExtra("message", "{\"pnid\":3,\"isLocalNotification\":true,\"url\":\"https://example.org/news\"}"));
        assertEquals("https://example.org/news", shadowOf(app).getNextStartedActivity().getDataString());
        // A 500 ms wait with nothing received shows that opening a local notification sends no
        // acknowledgement.
        assertNull(server.requests.poll(500, java.util.concurrent.TimeUnit.MILLISECONDS));
    }

    private static Bundle bundleOf(String payload) {
        Bundle bundle = new Bundle();
        bundle.putString("message", payload);
        return bundle;
    }

    @Test
    public void dismissedNotificationDropsItsSavedPayload() {
        RGGCMListenerService.showNotification(app, bundleOf(PAYLOAD));
        RGGCMListenerService.showNotification(app, bundleOf(NEWER));
        // Dismissing through the Gift notification's deleteIntent removes pnid 5 from the saved
        // payloads and keeps pnid 6.
        Intent dismissed = shadowOf(gift().deleteIntent).getSavedIntent();
        new NotificationCancelReceiver().onReceive(app, dismissed);
        String saved = RGPushNotification.getSavedPushPayloadData(app);
        assertTrue(saved, saved.contains("\"pnid\":6") && !saved.contains("\"pnid\":5"));
    }

    @Test
    public void serverNotificationIsRescheduledAndTrayCleared() {
        long displayTime = at(1, 12, 0);
        RGNotificationBuilder.rescheduleServerNotification(app, "{\"pnid\":4,\"message\":\"Later\",\"displayTime\":" + displayTime + "}", 4);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm fires exactly at displayTime, and the message it carries keeps its text but
        // loses the displayTime key.
        assertEquals(displayTime, alarm.getTriggerAtMs());
        String message = shadowOf(alarm.operation).getSavedIntent().getStringExtra("message");
        assertTrue(message.contains("Later"));
        assertFalse(message.contains("displayTime"));

        RGGCMListenerService.showNotification(app, bundleOf(PAYLOAD));
        assertEquals(1, tray().size());
        RGPushNotification.clearNotifications(app);
        assertTrue(tray().isEmpty());
    }

    @Test
    public void nightRescheduleAtTheEdgesOfTheAllowedHours() {
        // Defaults: 6 to 22, 10 minutes apart.
        assertEquals(at(0, 6, 0), RGPushNotification.getTimeToRescheduledNightNotification(app, at(0, 6, 0)));
        // The start hour counts as inside the allowed window and the end hour as outside, so 21:59
        // stays where it is.
        assertEquals(at(0, 21, 59), RGPushNotification.getTimeToRescheduledNightNotification(app, at(0, 21, 59)));
        // The expected values show 05:59 moving to 06:10, while 22:00 moves to 06:20 on the next
        // day.
        assertEquals(at(0, 6, 10), RGPushNotification.getTimeToRescheduledNightNotification(app, at(0, 5, 59)));
        assertEquals(at(1, 6, 20), RGPushNotification.getTimeToRescheduledNightNotification(app, at(0, 22, 0)));
    }

    @Test
    public void configDataFallsBackToDefaultsForMissingOrNonPositiveValues() {
        // Zero and negative values fall back to the defaults of 6 hours and 10 minutes, while a
        // valid 21 is kept.
        RGPushNotification.saveNotificationConfigData(app, "{\"shouldAppearAfterInHours\":0,\"rescheduleTimeGapInMinutes\":-5,\"shouldAppearBeforeInHours\":21}");
        PNConfigData config = RGPushNotification.getNotificationConfigData(app);
        assertEquals(6, config.shouldAppearAfterInHours);
        assertEquals(21, config.shouldAppearBeforeInHours);
        assertEquals(10, config.rescheduleTimeGapInMinutes);
    }
}
