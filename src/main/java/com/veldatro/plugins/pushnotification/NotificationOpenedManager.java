/*
 * Handles a tap on a notification. It parses the "message" extra and then opens the payload's url
 * in a viewer if one is set, or otherwise launches the app. For remote pushes it then sends an
 * acknowledgement to the server. In every parsed case it records the pnid as the push that opened
 * the game and clears notifications. A failure while launching is logged, and the later steps
 * still run.
 */
package com.veldatro.plugins.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.Util;

/**
 * Opens The Notification and Game
 */
public class NotificationOpenedManager implements KeyConstants {

	public static void onOpen(Context context, Intent intent) {
		String payloadString = intent.getStringExtra("message");

		if (payloadString != null) {
			PushNotificationData pushNotificationData = PushNotificationData.parsePushData(payloadString);
			if (pushNotificationData != null) {
				try {
					Intent intentToLaunch = null;
					if (pushNotificationData.url != null && !pushNotificationData.url.isEmpty()) {
						intentToLaunch = getLaunchIntentForURL(pushNotificationData.url);
					} else {
						intentToLaunch = getIntentToLaunchGame(context);
					}
					if (intentToLaunch != null) {
						// The URL intent carries FLAG_ACTIVITY_NEW_TASK, which starting an
						// activity from a non-activity context requires.
						context.getApplicationContext().startActivity(intentToLaunch);
					} else {
						RGPushNotification.showLog("Intent to launch is null");
					}
				} catch (Exception e) {
					RGPushNotification.showErrorLog(e.getMessage());
				}
				// Local notifications skip the acknowledgement, since they have no server-side
				// push id.
				if (pushNotificationData.isLocalNotification == false) {
					sendAckToRelianceServer(context, pushNotificationData.pnid);
				}
				RGPushNotification.setIsGameOpenedFromPush(context, pushNotificationData.pnid);
				RGPushNotification.clearNotifications(context);
			}
		}
	}

	private static Intent getIntentToLaunchGame(Context context) {
		// Returns null when the package has no launcher activity; the caller logs that case
		// instead of starting anything.
		return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

	}

	private static Intent getLaunchIntentForURL(String url) {
		Intent intentToLaunch = null;
		if (url != null && !url.isEmpty()) {
			intentToLaunch = new Intent(Intent.ACTION_VIEW);
			intentToLaunch.setData(Uri.parse(url));
			intentToLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		} else {
			Util.showLog("Url is Empty or null");
		}
		return intentToLaunch;
	}

	/**
	 * Sends Ack to the RG PHP Server
	 * 
	 * @param context
	 * @param pid
	 */
	private static void sendAckToRelianceServer(Context context, int pid) {

		// Acknowledgements are sent only when ADM is not available, and only for a non-negative
		// pid.
		if (!DeviceUtility.isADMAvailable()) { // right now if device is not
												// amazon then only send push ack
			if (pid < 0) {
				RGPushNotification.showLog("PID is less than 0, So not sending Ack to server");
				return;
			}

			StringBuilder strBuff = new StringBuilder();
			// Example: pid 12 gives ...enterNotifyPushAndroid1.0.php?imi=<android
			// id>&pid=12&flag=1&gid=<game id>.
			strBuff.append(RGPushNotification.getPushNotificationURL(context)).append("enterNotifyPushAndroid1.0.php").append("?imi=").append(DeviceUtility.getAndroidId(context)).append("&pid=").append(pid).append("&flag=").append("1").append("&gid=").append(RGPushNotification.getGameId(context));

			NetworkUtil.sendGetRequestToURL(strBuff.toString(), context);
		}
	}
}
