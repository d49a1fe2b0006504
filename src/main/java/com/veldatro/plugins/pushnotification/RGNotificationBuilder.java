/*
 * Turns a PushNotificationData payload into a drawer Notification, and turns a stored payload back
 * into a wake-up alarm. Both public get methods run prepareNotification, which fetches the large
 * image, fills a channel-aware builder and saves the payload to preferences. They then attach open
 * and delete broadcasts keyed by the payload's pnid. getLargeImage and getImageFromURL share the
 * two static fields: the download thread writes the bitmap and then raises the flag, while the
 * synchronized getLargeImage polls that flag. rescheduleServerNotification strips displayTime from
 * a JSON payload and passes the rest to rescheduleLocalNotification, which arms an AlarmManager
 * alarm aimed at RGLocalNotificationReceiver.
 */
package com.veldatro.plugins.pushnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.Util;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Builds drawer notifications from push payloads and reschedules them as alarms. The large image
 * is shared through the two static fields below, so one notification's image is fetched at a time.
 */
public class RGNotificationBuilder implements KeyConstants {

    /**
     * Cleared before a download starts and set once largeImage holds the result or null. It is
     * volatile so the polling thread sees the worker thread's write.
     */
    private static volatile boolean isImageDownloaded;
    private static volatile Bitmap largeImage;

    /**
     * Returns null when the payload is null, or when prepareNotification gives no builder because
     * the message is null or the small icon is missing.
     */
    public static Notification getLocalNotification(Context context, PushNotificationData payloadData) {

        Notification notification = null;
        if (payloadData == null) {
            RGPushNotification.showLog("getLocalNotification()->>payload is null");
            return notification;
        }
        NotificationCompat.Builder builder = RGNotificationBuilder.prepareNotification(context, payloadData);
        if (builder == null) return notification;
        builder.setContentIntent(getPendingIntent(context, payloadData, NotificationOpenedReceiver.class));
        builder.setDeleteIntent(getDeleteIntent(context, payloadData, NotificationCancelReceiver.class));
        // The public version is a first build of the same fully configured builder, so the
        // lock-screen copy shows the same content as the private one.
        builder.setPublicVersion(builder.build());
        notification = builder.build();
        return notification;
    }

    /**
     * Follows the same steps as getLocalNotification, but logs the raw payload first and logs an
     * error at each point where it gives up.
     */
    public static Notification getRemoteNotification(Context context, PushNotificationData payloadData) {
        Notification notification = null;
        RGPushNotification.showLog("Message From Server: " + payloadData);
        if (payloadData == null) {
            RGPushNotification.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
        } else {
            NotificationCompat.Builder builder = RGNotificationBuilder.prepareNotification(context, payloadData);
            if (builder == null) {
                RGPushNotification.showErrorLog("Builder is null, No Notification");
            } else {
                builder.setContentIntent(getPendingIntent(context, payloadData, NotificationOpenedReceiver.class));
                builder.setDeleteIntent(getDeleteIntent(context, payloadData, NotificationCancelReceiver.class));
                builder.setPublicVersion(builder.build());
                notification = builder.build();
            }
        }
        return notification;
    }

    private static NotificationCompat.Builder prepareNotification(Context context, PushNotificationData payload) {

        NotificationCompat.Builder builder = null;

        // Runs before the message and icon checks, so a remote image is downloaded, and this call
        // blocks, even when the method then returns null.
        Bitmap largeImage = getLargeImage(context, payload);

        // getIdentifier returns 0 when the app ships no drawable with this name, and the check
        // below treats that as an error.
        int smallImageID = context.getResources().getIdentifier("rg_push_small_icon", "drawable", context.getPackageName());

        if (payload.message == null) {
            RGPushNotification.showErrorLog("Push Message is Null, Unable to show notification");
        } else {
            if (smallImageID <= 0) {
                RGPushNotification.showErrorLog("Small Icon Bitmap not found");
            } else {

                builder = getBuilder(context, payload.channelName);

                // Two setPriority calls appear in this chain; the later PRIORITY_MAX call is the
                // one that takes effect.
                builder.setAutoCancel(true).
                        setContentTitle(payload.title).
                        setContentText(payload.message).
                        setSubText(DeviceUtility.getApplicationName(context)).
                        setDefaults(Notification.DEFAULT_ALL).
                        setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).
                        setTicker(payload.message).
                        setPriority(NotificationCompat.PRIORITY_DEFAULT).
                        setVisibility(NotificationCompat.VISIBILITY_PUBLIC).
                        setPriority(NotificationCompat.PRIORITY_MAX).
                        setCategory(NotificationCompat.CATEGORY_MESSAGE);

                // With an image, the expanded view shows the picture and the collapsed view uses
                // it as the large icon. Without one, the expanded view shows the full message
                // text.
                if (largeImage != null) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeImage));
                    builder.setLargeIcon(largeImage);
                } else {
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(payload.message));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    RGPushNotification.showLog("Setting bg color for Lollipop in Notification: #607d8b");
                    builder.setColor(Color.parseColor("#607d8b"));
                }
                builder.setSmallIcon(smallImageID);
                // The payload is stored only after the builder is fully configured, so payloads
                // rejected above are never saved.
                RGPushNotification.savePushPayloadInPref(context, payload.toJsonString());
            }
        }
        return builder;
    }

    /**
     * On Android O and later a builder needs a channel id. If channel creation throws, or the
     * device is older, the deprecated channel-less constructor is used instead, so the result is
     * never null.
     */
    private static NotificationCompat.Builder getBuilder(Context context, String channelName) {
        NotificationCompat.Builder builder = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = RGPushNotification.createAndRegisterNotificationChannel(context, channelName);
                builder = new NotificationCompat.Builder(context, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        if (builder == null) {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Category "url" needs a non-empty url field and "reward" needs a non-empty pushData field;
     * any other non-empty category passes. For example, {"category":"url","url":""} gives false,
     * and a missing category gives false.
     */
    private static boolean isPushPayloadValid(JSONObject jsonObject) {
        boolean isValid = false;
        String category = Util.getStringFromJson(jsonObject, "category");
        if (category != null && !category.isEmpty()) {
            String value = "";
            if (category.equalsIgnoreCase("url")) {
                value = Util.getStringFromJson(jsonObject, "url");
            } else if (category.equalsIgnoreCase("reward")) {
                value = Util.getStringFromJson(jsonObject, "pushData");
            } else {
                value = "valid";
            }
            if (value == null || value.isEmpty()) {
                RGPushNotification.showLog("Category: " + category + ", Value: " + value);
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * The full payload JSON travels under "message" to the receiver. FLAG_UPDATE_CURRENT
     * overwrites the extras of an existing PendingIntent that has the same request code and
     * intent.
     */
    private static PendingIntent getPendingIntent(Context context, PushNotificationData payloadData, Class<?> receiverClass) {
        Intent intent = new Intent(context.getApplicationContext(), receiverClass);
        intent.putExtra("message", payloadData.toJsonString());
        // The pnid is the request code, so each notification keeps its own payload.
        return PendingIntent.getBroadcast(context.getApplicationContext(), payloadData.pnid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * It targets a different receiver class, so it does not match the content intent even though
     * both use pnid as the request code.
     */
    private static PendingIntent getDeleteIntent(Context context, PushNotificationData payloadData, Class<?> receiverClass) {
        Intent intent = new Intent(context.getApplicationContext(), receiverClass);
        intent.putExtra("message", payloadData.toJsonString());
        return PendingIntent.getBroadcast(context.getApplicationContext(), payloadData.pnid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static NotificationCompat.BigTextStyle getBigTextStyle(Context context, String message) {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        return style;
    }

    /**
     * The method is synchronized, so one caller's download cannot reset the shared flag while
     * another caller is waiting. A local image is read synchronously and the flag is raised first,
     * so the loop below exits at once.
     */
    private static synchronized Bitmap getLargeImage(Context context, PushNotificationData payloadData) {
        if(payloadData.isLocalNotification) {
            isImageDownloaded = true;
            largeImage = getBitmapFromContext(context, payloadData.localImagePath);
        }else {
            getImageFromURL(payloadData.imageUrl);
        }

        // Block until the background download thread has finished
        while (!isImageDownloaded) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return largeImage;
    }


    /**
     * Returns null instead of throwing when the asset is missing or cannot be read.
     */
    private static Bitmap getBitmapFromContext(Context context, String imageFileName) {
        Bitmap bitmapToReturn = null;
        try {
            bitmapToReturn = Util.readBitmapFromAssets(context, imageFileName);
            if (bitmapToReturn == null) {
                RGPushNotification.showLog("getBitmapFromContext()->>InputStream is null, unable to read Image From Context");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RGPushNotification.showLog("getBitmapFromContext()->>Bitmap: " + ((bitmapToReturn == null) ? "Null" : "Not Null"));
        return bitmapToReturn;
    }

    /**
     * A blank URL raises the flag at once with a null image. Otherwise the flag is cleared before
     * the thread starts, so the waiter cannot see a stale true left by an earlier call.
     */
    public static void getImageFromURL(String url) {
        try {
            if (url == null || url.trim().isEmpty()) {
                isImageDownloaded = true;
                largeImage = null;
            } else {
                isImageDownloaded = false;
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (InputStream in = new URL(url).openStream()) {
                            // decodeStream returns null when the downloaded bytes are not a
                            // decodable image.
                            largeImage = BitmapFactory.decodeStream(in);
                        } catch (Exception e) {
                            e.printStackTrace();
                            largeImage = null;
                        } finally {
                            // The flag is set in finally so that a failed download still releases
                            // the waiter, with a null image.
                            isImageDownloaded = true;
                        }
                    }
                });
                th.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            isImageDownloaded = true;
        }
    }

    public static void rescheduleServerNotification(Context context, String pushPayloadData, int rescheduledNotificationId) {

        JSONObject payloadJsonObject = Util.getJsonObject(pushPayloadData);

        if (payloadJsonObject == null) {
            RGPushNotification.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
        } else {
            String displayTimeString = Util.getStringFromJson(payloadJsonObject, "displayTime");
            // displayTime is removed before the JSON is re-serialized, so the payload carried by
            // the alarm no longer contains it.
            payloadJsonObject.remove("displayTime");
            long displayTime = 0l;
            // A missing or empty value leaves 0, which is a past time, so the alarm fires right
            // away. A non-numeric value makes parseLong throw NumberFormatException out of this
            // method.
            if(displayTimeString!=null&&!displayTimeString.isEmpty())
                displayTime = Long.parseLong(displayTimeString);
            rescheduleLocalNotification(context,payloadJsonObject.toString(),displayTime,rescheduledNotificationId);
        }
    }

    public static void rescheduleLocalNotification(Context context, String pushPayloadData, long displayTime, int rescheduledNotificationId){

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent broadcastIntent = new Intent(context.getApplicationContext(), RGLocalNotificationReceiver.class);
        broadcastIntent.putExtra("message", pushPayloadData);
        // The request code is the rescheduled id. Rescheduling the same id therefore reuses the
        // PendingIntent, replaces the earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new
        // payload.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, rescheduledNotificationId, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP reads displayTime as wall-clock milliseconds since the epoch and wakes the
        // device. On newer Android versions, set() may deliver the alarm inexactly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, displayTime, pendingIntent);
        RGPushNotification.showLog("Notification ReScheduled at time: " + displayTime);
    }
}
