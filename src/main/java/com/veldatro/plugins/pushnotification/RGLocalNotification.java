/*
 * Schedules and cancels notifications that the app raises itself through AlarmManager. Scheduling
 * marks the payload local, serializes it to JSON, and sets an RTC_WAKEUP alarm. The alarm's
 * PendingIntent broadcasts to RGLocalNotificationReceiver with pnid as its request code.
 * Cancelling rebuilds a PendingIntent with the same receiver and id, so AlarmManager matches the
 * stored alarm and removes it. The trigger time is the current time plus the given delay, adjusted
 * by getTimeToRescheduledNightNotification.
 */
package com.veldatro.plugins.pushnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.veldatro.plugins.utilities.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RGLocalNotification implements KeyConstants {

	/***
	 * Builds the local notification for the given payload.
	 */

	protected static Notification getNotification(Context context, PushNotificationData pushNotificationData) {
		return RGNotificationBuilder.getLocalNotification(context, pushNotificationData);
	}

	/*************
	 * Cancel Local Notification
	 * 
	 * @param context
	 * @param id
	 */
	public static void cancelLocalNotification(Context context, int id) {
		RGPushNotification.showLog("Cancelling Local Notification, Id:" + id);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent broadcastIntent = new Intent(context.getApplicationContext(), RGLocalNotificationReceiver.class);
		broadcastIntent.putExtra("message", "");
		broadcastIntent.putExtra("category", "rg_local_notification");
		// PendingIntent matching ignores extras, so the empty "message" extra still matches the
		// alarm scheduled with the same id and receiver.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (alarmManager != null) {
			alarmManager.cancel(pendingIntent);
		}

		RGPushNotification.showLog("Cancelled Local Notification");
	}

	/**********
	 * 
	 * @param context
	 * @param payloadString
	 * @param timeInMillis
	 * @param relativePathImage
	 */
	public static void scheduleLocalNotification(Context context, String payloadString, long timeInMillis, String relativePathImage) {
		PushNotificationData pushNotificationData = PushNotificationData.parsePushData(payloadString);
		// The asset path is stored on the payload as localImagePath before scheduling.
		pushNotificationData.localImagePath = relativePathImage;
		scheduleLocalNotification(context, pushNotificationData, timeInMillis);
	}

	public static void scheduleLocalNotification(Context context, PushNotificationData pushNotificationData, long timeInMillis) {

		RGPushNotification.showLog("showLocalNotification, Time for Local Notification: " + timeInMillis);
		// The delay is relative. For example, a current time of 1,000,000 and a delay of 60,000
		// give 1,060,000 before the night adjustment.
		long triggerTime = System.currentTimeMillis() + timeInMillis;
		long timeToPushNotification = RGPushNotification.getTimeToRescheduledNightNotification(context, triggerTime);
		// When notifications are disabled, nothing is scheduled and existing alarms are left as
		// they are.
		if (RGPushNotification.isNotificationEnabled(context) == false) {
			RGPushNotification.showLog("NotificationState is Disabled, So ignoring Push Notification Scheduling");
			return;
		} else {
			RGPushNotification.showLog("Data: " + pushNotificationData.toString() + ", timeInMillis:  " + timeToPushNotification + ", Id: " + pushNotificationData.pnid);
		}
		// Set before serializing, so the receiver and the open handler see the payload as local
		// and skip the server acknowledgement.
		pushNotificationData.isLocalNotification = true;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, RGLocalNotificationReceiver.class);
		i.putExtra("message", pushNotificationData.toJsonString()); // Data
		i.putExtra("category", "rg_local_notification");
		// Using pnid as the request code means a second schedule with the same pnid replaces the
		// earlier alarm's extras and time, while different pnids coexist.
		PendingIntent pending = PendingIntent.getBroadcast(context, pushNotificationData.pnid, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// set gives an inexact alarm from API 19 on, so delivery can come somewhat after the
		// computed time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, timeToPushNotification, pending);

		RGPushNotification.showLog("Local Notification Scheduled");
	}

	/**
	 * Reads Data from Assets folder & write into the local storage and return
	 * the filename
	 * 
	 * @param context
	 * @param relativePathImage
	 * @return new filename where image is stored.
	 */
	private static String saveImageInLocalStorage(Context context, String relativePathImage) {
		FileOutputStream outStream = null;
		String outFileName = null;
		try {
			byte[] byteArray = getBytesFromFile(context, relativePathImage);
			if (byteArray != null && byteArray.length > 0) {
				String md5 = Util.getMD5(byteArray);
				if (md5 != null && !md5.isEmpty()) {
					String nameOfFile = "RG_Push_" + md5;
					outStream = context.openFileOutput(nameOfFile, Context.MODE_PRIVATE);
					if (outStream != null) {
						outStream.write(byteArray);
						outStream.flush();
						outFileName = nameOfFile;
					} else {
						RGPushNotification.showLog("Unable to save image in context, outStream is null");
					}
				} else {
					RGPushNotification.showLog("saveImageInLocalStorage()->>MD5 is Null");
				}
			} else {
				RGPushNotification.showLog("saveImageInLocalStorage()->>byteArray is Null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Util.closeStream(outStream);
		}
		return outFileName;
	}

	private static byte[] getBytesFromFile(Context context, String relativePathImage) {
		InputStream inputStream = null;
		byte[] buffer = null;
		try {
			inputStream = context.getAssets().open(relativePathImage);
			// The buffer is sized from available() and filled with a single read. If opening the
			// asset throws, null is returned.
			buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Util.closeStream(inputStream);
		}

		return buffer;
	}
}
