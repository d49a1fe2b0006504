/*
 * Runs when a scheduled local-notification alarm goes off. If notifications are enabled and the
 * app is in the background, it parses the "message" extra built by scheduleLocalNotification and
 * shows it. Otherwise the alarm is dropped and not rescheduled. Any exception is caught and
 * printed, so a bad payload cannot crash the receiver.
 */
package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RGLocalNotificationReceiver extends BroadcastReceiver {
	private static boolean isReceiverSet = false;

	/*
	 * Called when a scheduled local notification fires.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			RGPushNotification.showLog("LocalNotificationReceiver_onReceive: " + intent.getAction());
			if (RGPushNotification.isNotificationEnabled(context) == false) {
				RGPushNotification.showLog("Push Notifications are disabled, so exiting");
			} else if (!RGPushNotification.isAppInBackground(context)) {
				RGPushNotification.showLog("App is In Foreground, So Ignored Notification");
			} else {
				String payloadString = intent.getStringExtra("message");
				RGPushNotification.showLog("Reach here 0" + (payloadString == null ? "Null" : "Not Null"));
				// A missing extra yields null here, which ends in the parse-error log instead of a
				// notification.
				PushNotificationData pushNotificationData = PushNotificationData.parsePushData(payloadString);
				if (pushNotificationData != null) {
					RGPushNotification.showNotification(context, pushNotificationData); 
				} else {
					RGPushNotification.showLog("RGLocalNotificationReceiver->>Error in parsing Push Payload");
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
