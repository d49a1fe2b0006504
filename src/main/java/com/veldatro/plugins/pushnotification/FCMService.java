/*
 * Handles Firebase data messages only while the app is in the background; messages that arrive in
 * the foreground are dropped. It reads the "message" entry of the data map and skips it when the
 * same payload is already in the tray. Otherwise it parses the payload into PushNotificationData
 * and hands it to RGPushNotification.showNotification.
 */
package com.veldatro.plugins.pushnotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		if (!RGPushNotification.isAppInBackground(this)) {
			RGPushNotification.showLog("App is In Foreground, So Ignored Notification");
		} else if (remoteMessage == null) {
			RGPushNotification.showLog("FCMService.onMessageReceived()->>RemoteMessage is null, so returning");
		} else {
			RGPushNotification.showLog("FCMService.onMessageReceived()->>Now process push data");
			Map<String, String> remoteMessageData = remoteMessage.getData();
			if (remoteMessageData != null) {
				String payloadString = remoteMessageData.get("message");

				// The duplicate check runs before the null and empty check, so a missing payload
				// is still passed to isNotificationAlreadyExist.
				if (RGPushNotification.isNotificationAlreadyExist(this, payloadString)) {
					RGPushNotification.showLog("Push Notifications is Already Exists in Notification Tray, so exiting");
				} else if (payloadString != null && !payloadString.isEmpty()) {
					PushNotificationData pushNotificationData = PushNotificationData.parsePushData(payloadString);

					if (pushNotificationData != null) {
						RGPushNotification.showNotification(this, pushNotificationData);
					} else {
						RGPushNotification.showLog("FCMService.onMessageReceived()->>Payload Is Null");
					}
				} else {
					RGPushNotification.showLog("FCMService.onMessageReceived()->>Payload String is null");
				}
			} else {
				RGPushNotification.showLog("FCMService.onMessageReceived()->>Remote message map is null");
			}
		}
	}
}
