/*
 * Runs when a notification is dismissed. It parses the "message" extra and removes the stored
 * entry for that payload's message text; a missing extra does nothing.
 */
package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationCancelReceiver extends BroadcastReceiver implements KeyConstants {

	@Override
	public void onReceive(Context context, Intent intent) {

		String payloadString = intent.getStringExtra("message");
		if (payloadString != null) {
			// A payload that fails to parse to null is only logged, and nothing is deleted.
			PushNotificationData pushNotificationData = PushNotificationData.parsePushData(payloadString);
			if (pushNotificationData != null) {
				RGPushNotification.deleteNotificationMessageFromPref(context, pushNotificationData.message);
			} else {
				RGPushNotification.showLog("NotificationCancelReceiver->>Error in Parsing Payload data");
			}
			System.out.println("Called delete Receiver");

		}
	}
}
