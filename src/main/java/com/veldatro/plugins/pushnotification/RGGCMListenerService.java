/*
 * Receives GCM messages and runs them through the same steps as FCMService. Messages are ignored
 * while the app is in the foreground, null bundles are ignored, and payloads already in the tray
 * are skipped. Otherwise the "message" string is parsed and shown through RGPushNotification.
 * showNotification is static, so a bundle can be passed in without the service. The constructor
 * and the bind hooks only log and then defer to the superclass.
 */
package com.veldatro.plugins.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

public class RGGCMListenerService extends GcmListenerService implements KeyConstants {

	public RGGCMListenerService() {
		super();
		 RGPushNotification.showLog("GCMJobIntentService Created");
	}

	@Override
	public void onRebind(Intent intent) {
		RGPushNotification.showLog("GCMJobIntentService()->>Rebind Service");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		RGPushNotification.showLog("GCMJobIntentService()->>Unbind Service");
		return super.onUnbind(intent);
	}

	@Override
	public void onMessageReceived(String from, Bundle bundle) {
		// The sender id is not used; only the bundle's "message" entry matters.
		showNotification(getApplicationContext(), bundle);
	}

	public static void showNotification(Context context, Bundle bundle) {

		if (!RGPushNotification.isAppInBackground(context)) {
			RGPushNotification.showLog("App is In Foreground, So Ignored Notification");
		} else if (bundle == null) {
			RGPushNotification.showLog("FCMService.onMessageReceived()->>RemoteMessage is null, so returning");
		} else {
			RGPushNotification.showLog("FCMService.onMessageReceived()->>Now process push data");
			String payloadString = bundle.getString("message");

			// As in FCMService, the duplicate check comes before the empty check, so a null
			// payload reaches isNotificationAlreadyExist.
			if (RGPushNotification.isNotificationAlreadyExist(context, payloadString)) {
				RGPushNotification.showLog("Push Notifications is Already Exists in Notification Tray, so exiting");
			} else if (payloadString != null && !payloadString.isEmpty()) {
				PushNotificationData pushNotificationData = PushNotificationData.parsePushData(payloadString);

				if (pushNotificationData != null) {
					RGPushNotification.showNotification(context, pushNotificationData);
				} else {
					RGPushNotification.showLog("FCMService.onMessageReceived()->>Payload is null");
				}
			} else {
				RGPushNotification.showLog("FCMService.onMessageReceived()->>PayloadString is null");
			}
		}
	}
}
