/*
 * Handles Amazon Device Messaging callbacks. It turns each incoming message into a system
 * notification and reports the registration id to a push server. onMessage accepts intents whose
 * action is null or the ADM receive action. It holds a shared partial wake lock while it parses
 * the "message" extra into PushNotificationData, builds a notification, clears existing ones and
 * posts the new one under a generated id. onRegistered sends the id to the server and saves it in
 * shared preferences once per process, guarded by a static flag. The nested receiver hands ADM
 * broadcasts to this class.
 */
package com.veldatro.plugins.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.Util;

import java.util.Locale;

/**
 * Handles ADM messages and registration.
 */

public class ADMManager extends ADMMessageHandlerBase implements KeyConstants {
	/**
	 * Created lazily on the first message and then reused for every later message in the process.
	 */
	private static PowerManager.WakeLock wakeLock;
	/**
	 * Being static, it resets when the process restarts, so the first onRegistered in a new
	 * process sends the id again.
	 */
	private static boolean isRegisterdToRelianceServer;

	public ADMManager() {
		super("ADMManager");
	}

	@Override
	protected void onMessage(Intent intent) {
		try {
			RGPushNotification.showLog("onMessage called");
			// Only a non-null action that differs from the ADM receive action returns early; a
			// null action is handled as a message.
			if (intent.getAction() != null && !intent.getAction().equals("com.amazon.device.messaging.intent.RECEIVE")) {
				return;
			}
			RGPushNotification.showLog("Message Received for ADM");
			Context context = getApplicationContext();
			initializeWakeLock(context);
			if (wakeLock != null) {
				// The lock is acquired before any parsing, so the device stays awake until the
				// finally block releases it.
				wakeLock.acquire();
			}
			Bundle extras = intent.getExtras();
			if (extras != null && !extras.isEmpty()) {
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				RGPushNotification.showLog("Message Extras are not Empty");
				PushNotificationData pushNotificationData = PushNotificationData.parsePushData(extras.getString("message"));
				Notification remoteNotification = RGNotificationBuilder.getRemoteNotification(getApplicationContext(), pushNotificationData);
				if (remoteNotification == null) {
					RGPushNotification.showErrorLog("Notification is Null");
				} else {
					// Existing notifications are cleared first, and then the new one is posted
					// under a freshly generated id.
					RGPushNotification.clearNotifications(context);
					mNotificationManager.notify(RGPushNotification.generateNotificationId(context), remoteNotification);
				}
			} else {
				RGPushNotification.showLog("Message Extras are Empty, No Push Message in Tray");
			}
		} catch (Exception e) {
			RGPushNotification.showErrorLog(e.getMessage());
		} finally {
			// Runs on every exit, including when parsing or building throws, so the lock is never
			// left held after a message.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	@Override
	protected void onRegistered(String regId) {
		Util.showLog("Successfully Register: " + regId);
		// The flag is set only after the send and the preference write, so a repeat callback in
		// the same process is ignored.
		if (!isRegisterdToRelianceServer) {
			sendRegIdToRelianceServer(getApplicationContext(), regId);
			Util.putStringInSharedPref(getApplicationContext(), "rg_reg_id", regId);
			isRegisterdToRelianceServer = true;
		}
	}

	@Override
	protected void onRegistrationError(String regError) {
		RGPushNotification.showErrorLog("Error In Registration");
	}

	@Override
	protected void onUnregistered(String msg) {
		RGPushNotification.showLog("Device Unregistered from ADM " + msg);
	}

	/**
	 * Creates the partial wake lock that is held while a message is handled
	 * and released once handling is done.
	 */
	private void initializeWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RG ADM Library");
		}
		RGPushNotification.showLog("Acquiring wakelock");
	}

	protected static void sendRegIdToRelianceServer(final Context context, final String amazonToken) {
		// A null or empty token returns without any request.
		if (amazonToken == null || amazonToken.isEmpty())
			return;

		StringBuilder sbRegURL = new StringBuilder();

		// Builds a GET URL from the base push URL, the endpoint and the query fields app, dev, os,
		// reg, imi, manf, sdk, lan and gid. Model and manufacturer are URI-encoded and the token
		// is appended as given. For example, SDK 33 gives os=Android_v33&sdk=33.
		sbRegURL.append(RGPushNotification.getPushNotificationURL(context)).append("enterDetailsAmazon1.0.php").append("?").append("app=").append(DeviceUtility.getAppVersionName(context)).append("&").append("dev=").append(Uri.encode(Build.MODEL)).append("&").append("os=").append("Android_v").append(Build.VERSION.SDK_INT).append("&").append("reg=")
				.append(amazonToken).append("&").append("imi=").append(DeviceUtility.getAndroidId(RGPushNotification.context)).append("&").append("manf=").append(Uri.encode(android.os.Build.MANUFACTURER)).append("&").append("sdk=").append(android.os.Build.VERSION.SDK_INT).append("&").append("lan=").append(Locale.getDefault().getLanguage()).append("&").append("gid=")
				.append(RGPushNotification.getGameId(context));

		NetworkUtil.sendGetRequestToURL(sbRegURL.toString(), context);
	}

	/*
	 * Receiver that forwards ADM intents to ADMManager.
	 */
	public static class ADMBroadcastReceiver extends ADMMessageReceiver {
		public ADMBroadcastReceiver() {
			super(ADMManager.class);
		}
	}
}
