package com.veldatro.plugins.pushnotification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.RGDebugTags;
import com.veldatro.plugins.utilities.RGPluginsLog;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RGPushNotification implements PushNotificationListener, KeyConstants, RGDebugTags {
	//region Private Variables
	protected static Context context = null;
	private static PushNotificationListener listener;
	private static final String PROPERTY_APP_VERSION = "appVersion", TAG = "RG_GCM: ";

	// key name for saving reg id to shared preference
	public static final String PROPERTY_REG_ID = "registration_id";

	private static String appId;

	public static OnNotificationActionListener notificationActionListener = null;
	//endregion

	//region Internal Methods
	/**
	 * Sets status of Push Notification. If game wishes to disable push notification then parameter should be false,
	 * otherwise should be true.
	 *
	 * @param val tells whether game want to show notification or not.
	 */
	public static void setPushNotificationState(Context context, boolean val) {
		RGPushNotification.context = context;
		showLog("Setting push notification state: " + val);
		// 1 = enabled, 2 = disabled
		int status = (val ? 1 : 2);
		Util.putIntInSharedPref(context, "rg_is_push_notification_enabled", status);
	}

	public static boolean isNotificationEnabled(Context context) {
		RGPushNotification.context = context;
		return Util.getIntFromSharedPref(context, "rg_is_push_notification_enabled") != 2;
	}

	/**
	 * Keeps push notification disabled if the game disabled it, otherwise marks it as enabled.
	 *
	 * @param context context used for the shared preferences
	 */
	private static void SetNotificationState(Context context) {
		RGPushNotification.context = context;
		//check for notification should be enabled or disabled
		if (Util.getIntFromSharedPref(context, "rg_is_push_notification_enabled") == 2) {
			showLog("PushNotification is Disabled");
		} else {
			showLog("PushNotification is Enable");
			RGPushNotification.setPushNotificationState(context, true);
		}
	}

	public static void setIsGameInBackground(Context context, boolean value) {
		RGPushNotification.context = context;
		try {
			showLog("Set App in Background: " + value);
			Util.putIntInSharedPref(context, "rg_push_isAppInBackground", value ? 1 : 0);
		} catch (Exception e) {
			showLog("Set App in Background: " + value + ", occurred Exception");
			Util.putIntInSharedPref(context, "rg_push_isAppInBackground", 0);
		}
	}

	public static boolean isAppInBackground(Context context) {
		RGPushNotification.context = context;
		try {
			int val = Util.getIntFromSharedPref(context, "rg_push_isAppInBackground");
			showLog("Returning app state: " + val);
			return val > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void saveNotificationConfigData(Context context, String json) {
		Util.putStringInSharedPref(context, "pn_config_data_rg_plugin", json);
	}

	public static PNConfigData getNotificationConfigData(Context context) {
		String savedConfigData = Util.getStringFromPref(context, "pn_config_data_rg_plugin");
		PNConfigData configData = null;
		if (savedConfigData != null && !savedConfigData.isEmpty()) {
			Gson gson = new Gson();
			configData = gson.fromJson(savedConfigData, PNConfigData.class);
		}
		if (configData == null) {
			configData = new PNConfigData();
		}

		if (configData.shouldAppearAfterInHours <= 0) {
			configData.shouldAppearAfterInHours = 6;
		}
		if (configData.shouldAppearBeforeInHours <= 0) {
			configData.shouldAppearBeforeInHours = 22;
		}
		if (configData.rescheduleTimeGapInMinutes <= 0) {
			configData.rescheduleTimeGapInMinutes = 10;
		}
		return configData;
	}

	public static void updateNotificationConfigData(Context context, String jsonData) {
		showLog("updateNotificationConfigData; " + jsonData);
		Util.putStringInSharedPref(context, "pn_config_data_rg_plugin", jsonData);
	}
	//endregion

	//region Worker Methods
	/**
	 * Register for GCM Push notification.
	 *
	 * @param context Activity context require for GCM
	 */
	public static String registerForGCM(Context context, String applicationId, String gameId, String pushURL) {
		SetNotificationState(context);
		RGPushNotification.context = context;
		listener = new RGPushNotification();
		appId = applicationId;
		saveGameId(context, gameId);
		savePushNotificationURL(context, pushURL);
		registerForFCM(context);
		return "";
	}

	public static void registerForFCM(Context context) {
		try {
			FirebaseApp.initializeApp(context);
			int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			if (resultCode == ConnectionResult.SUCCESS) {
				showLog("Using FCM for registration");
				if (Util.isClassExist("com.google.firebase.iid.FirebaseInstanceId")) {
					String regId = FirebaseInstanceId.getInstance().getToken();
					if (regId != null) {
						Util.putStringInSharedPref(context, "rg_push_reg_token", regId);
						sendRegIdToRelianceServer(context, regId, getGameId(context), getPushNotificationURL(context));
						listener.onRegistrationReceived(context, regId);
					}
				} else {
					RGPushNotification.showLog("Unable to find firebase class, com.google.firebase.iid.FirebaseInstanceId");
				}
			} else {
				GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable((Activity) context);
			}
		} catch (UnsatisfiedLinkError ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError ex) {
			ex.printStackTrace();
		} catch (Error ex) {
			ex.printStackTrace();
		}
	}

	public static String registerForADM(Context context, String gameId, String pushURL) {
		showLog("Registering for Amazon Push Notification");
		RGPushNotification.context = context;
		saveGameId(context, gameId);
		savePushNotificationURL(context, pushURL);
		if (!DeviceUtility.isADMAvailable()) {
			showErrorLog("ADM is Not Available in This Device");
		} else {
			ADM adm = new ADM(context);
			if (adm.getRegistrationId() == null) {
				adm.startRegister();
			}
			String regId = Util.getStringFromPref(context, "rg_reg_id");
			ADMManager.sendRegIdToRelianceServer(context, regId);
		}
		return "";
	}

	/**
	 * Unregister from GCM Push notification
	 */
	@SuppressLint("MissingPermission")
	public static void unregisterFromGCM(Context context) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		try {
			gcm.unregister();
			if (listener != null) listener.onUnregistrationReceived(context);
		} catch (IOException e) {
			showErrorLog(e.getMessage());
		}
	}

	/**
	 * Unregister from ADM push notification
	 *
	 * @param context Activity context
	 */
	public static void unregisterFromADM(Context context) {
		try {
			ADM adm = new ADM(context);
			adm.startUnregister();
		} catch (Exception e) {
			showErrorLog(e.getMessage());
		}
	}

	@Override
	public void onRegistrationReceived(Context context, String regId) {
		RGPushNotification.context = context;
		showLog("new Registration Id " + regId);
		sendRegIdToRelianceServer(context, regId, getGameId(context), getPushNotificationURL(context));
		sendRegIdToUnity(regId);
	}

	@Override
	public void onUnregistrationReceived(Context context) {
		showLog("Unregistered from GCM Successfully");
	}

	/**
	 * Sending registration id to veldatro server
	 *
	 * @param context . Activity context
	 * @param regId   registration id from GCM push
	 */
	public static void sendRegIdToRelianceServer(Context context, String regId, String gameId, String pushURL) {
		if (regId == null || regId.isEmpty()) {
			showErrorLog("Reg Id is null or empty");
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(pushURL)
				.append("enterDetailsAndroid1.0.php")
				.append("?app=")
				.append(DeviceUtility.getAppVersionName(context))
				.append("&dev=")
				.append(Uri.encode(Build.MODEL))
				.append("&os=")
				.append("Android_v").append(Build.VERSION.SDK_INT)
				.append("&reg=")
				.append(regId)
				.append("&imi=")
				.append(DeviceUtility.getAndroidId(context))
				.append("&manf=")
				.append(Uri.encode(Build.MANUFACTURER))
				.append("&sdk=")
				.append(Build.VERSION.SDK_INT)
				.append("&lan=")
				.append(Uri.encode(Locale.getDefault().getLanguage()))
				.append("&gid=")
				.append(gameId);
		NetworkUtil.sendGetRequestToURL(builder.toString(), context);
	}

	/**
	 * Send Registration id to Unity
	 *
	 * @param regId registration id
	 */
	private static void sendRegIdToUnity(String regId) {
		String result;
		if (regId == null || regId.isEmpty()) {
			result = "";
		} else {
			result = regId;
		}
		UnityController.sendMessageToUnity("RGPluginManager", "OnPushNotificationRegistration", result);
	}

	/**
	 * Display notification on Status bar, unless a notification with the same message is already shown.
	 *
	 * @param context Activity context
	 * @param payload Payload body
	 */
	public static void showNotification(Context context, PushNotificationData payload) {
		synchronized (RGPushNotification.class) {
			showLog("showNotification()->>Using new RGPushNotificationPayload method");
			try {
				//if Msg title not exist then set it to default
				if (payload.title == null || payload.title.isEmpty()) {
					payload.title = "1 New Message";
				}

				//if Msg Body not exist then set it to default application name
				if (payload.message == null || payload.message.isEmpty()) {
					payload.message = DeviceUtility.getApplicationName();
				}

				//if Msg channel not exist then set it to default
				if (payload.channelName == null || payload.channelName.isEmpty()) {
					payload.channelName = "VeldaTro";
				}

				//check if notification already exist, if yes then do not show that in Notification tray
				if (isNotificationAlreadyExist(context, payload)) {
					showLog("Push Notifications is Already Exists in Notification Tray, so exiting");
					return;
				}

				NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notiManager == null) {
					showLog("RGPushNotification.showNotification()->>Notification Manager is Null");
					return;
				}
				showLog("RGPushNotification.showNotification()->>" + payload.toString());

				Notification notification = null;
				//checking for is Local notification or Remote notification, based on that prepare and display notification
				if (payload.isLocalNotification) {
					notification = RGNotificationBuilder.getLocalNotification(context, payload);
				} else {
					notification = RGNotificationBuilder.getRemoteNotification(context, payload);
				}
				if (notification == null) {
					showErrorLog("Notification is Null");
					return;
				}
				//storing the payload with notification extra
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					notification.extras.putString("message", payload.toJsonString());
				}

				int id = generateNotificationId(context);
				notiManager.notify(id, notification);
			} catch (Exception e) {
				showErrorLog(e.getMessage());
			}
		}
	}


	/**
	 * Saving reg id to shared preference
	 *
	 * @param context . Activity context
	 * @param regId   . registration id from GCM push
	 */
	private static void storeRegId(Context context, String regId) {
		int appversion = DeviceUtility.getAppVersionCode(context);
		showLog("Saving reg Id on App version: " + appversion);
		SharedPreferences.Editor editor = getSharedPref(context).edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appversion);
		editor.putString("PROPERTY_APP_VERSION_NAME", DeviceUtility.getApplicationName(context));
		editor.apply();
		showLog("Saved New Reg Id successfully");
	}
	//endregion

	//region Token and Save Local Storage Methods
	public static void clearNotifications(Context context) {
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notiManager != null) {
			notiManager.cancelAll();
		}
		resetRemoteNotiCount(context);
		setNightNotificationCount(context, 0);
	}

	public static void resetRemoteNotiCount(Context context) {
		Util.putIntInSharedPref(context, "rg_notification_count_remote", 0);
	}

	private static SharedPreferences getSharedPref(Context context) {
		return context.getSharedPreferences(RGPushNotification.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static void saveGameId(Context context, String value) {
		Util.putStringInSharedPref(context, "rg_game_id", value);
	}

	private static void savePushNotificationURL(Context context, String value) {
		Util.putStringInSharedPref(context, "rg_push_url", value);
	}

	public static String getGameId(Context context) {
		return Util.getStringFromPref(context, "rg_game_id");
	}

	public static String getPushNotificationURL(Context context) {
		return Util.getStringFromPref(context, "rg_push_url");
	}
	//endregion

	//region Helper Methods

	/**
	 * Checks whether the payload message contains a positive display time.
	 *
	 * @param extras All data belongs to GCM push
	 * @return true is display time exist in payload else false
	 */
	private static boolean shouldDelayNotification(Bundle extras) {
		String payloadMessage = extras.getString("message");
		return shouldDelayNotification(payloadMessage);
	}

	public static boolean shouldDelayNotification(String payloadMessage) {
		JSONObject jsonObject = Util.getJsonObject(payloadMessage);
		if (jsonObject == null) {
			showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
		} else {
			String value = Util.getStringFromJson(jsonObject, "displayTime");
			long displayTime = 0;
			if (value != null && !value.isEmpty()) {
				displayTime = Long.parseLong(value);
			}

			if (displayTime > 0) {
				return true;
			}
		}
		return false;
	}

	public static long getTimeToRescheduledNightNotification(Context context, long originalTime) {
		PNConfigData configData = RGPushNotification.getNotificationConfigData(context);

		Calendar newPushNotiTime = Calendar.getInstance();
		newPushNotiTime.setTimeInMillis(originalTime);

		if (configData == null) {
			return newPushNotiTime.getTimeInMillis();
		}

		RGPushNotification.showLog("PNConfigData: " + configData.toString());
		int hoursToAdd;
		if (newPushNotiTime.get(Calendar.HOUR_OF_DAY) >= configData.shouldAppearBeforeInHours) {
			//calculate the required hours to Add
			hoursToAdd = (24 - newPushNotiTime.get(Calendar.HOUR_OF_DAY)) + configData.shouldAppearAfterInHours;
		} else if (newPushNotiTime.get(Calendar.HOUR_OF_DAY) >= configData.shouldAppearAfterInHours) {
			//no need to add hours in this case
			RGPushNotification.setNightNotificationCount(context, 1);
			return newPushNotiTime.getTimeInMillis();
		} else {
			//calculate the required hours to Add
			hoursToAdd = configData.shouldAppearAfterInHours - newPushNotiTime.get(Calendar.HOUR_OF_DAY);
		}
		newPushNotiTime.add(Calendar.HOUR, hoursToAdd);
		newPushNotiTime.set(Calendar.MINUTE, RGPushNotification.getNightNotificationCount(context) * configData.rescheduleTimeGapInMinutes);
		RGPushNotification.setNightNotificationCount(context, RGPushNotification.getNightNotificationCount(context) + 1);

		return newPushNotiTime.getTimeInMillis();
	}

	// check for FCM availability
	public static boolean isFCMAvailable() {
		boolean isFCMAvailable;
		try {
			Class.forName("com.google.firebase.FirebaseApp");
			isFCMAvailable = true;
		} catch (ClassNotFoundException e) {
			showLog("FCM is not available");
			isFCMAvailable = false;
		}
		return isFCMAvailable;
	}

	/**
	 * @return the appId
	 */
	public static String getApplicationId() {
		return appId;
	}

	public static void showLog(String msg) {
		if (RGPluginsLog.isDebug) {
			Log.d("RG_PushNotification: ", "RG_PushNotification: " + msg);
		}
	}

	public static void showErrorLog(String msg) {
		Log.e("RG_PushNotification: ", "RG_PushNotification: " + msg);
	}

	public static int generateNotificationId(Context context) {
		int newId = Util.getIntFromSharedPref(context, "rg_notification_id_plugin") + 1;
		Util.putIntInSharedPref(context, "rg_notification_id_plugin", newId);

		return newId;
	}

	private static void clearNotificationMsgFromPref(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data", Context.MODE_PRIVATE);
		preferences.edit().clear().apply();
	}

	public static int getNotificationCount(Context context) {
		increaseNotificationCount(context);
		return Util.getIntFromSharedPref(context, "rg_notification_count_remote");
	}

	private static void increaseNotificationCount(Context context) {
		Util.putIntInSharedPref(context, "rg_notification_count_remote",
				Util.getIntFromSharedPref(context, "rg_notification_count_remote") + 1);
	}

	private static void decreaseNotificationCount(Context context) {
		Util.putIntInSharedPref(context, "rg_notification_count_remote",
				Util.getIntFromSharedPref(context, "rg_notification_count_remote") - 1);
	}

	public static int getNightNotificationCount(Context context) {
		return Util.getIntFromSharedPref(context, "rg_night_notification_count");
	}

	private static void setNightNotificationCount(Context context, int value) {
		Util.putIntInSharedPref(context, "rg_night_notification_count", value);
	}

	public static void deleteNotificationMessageFromPref(Context context, String msg) {
		SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);

		Map<String, ?> allEntries = preferences.getAll();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			String value = entry.getValue().toString();
			String savedMsg = Util.getStringFromJson(Util.getJsonObject(value), "message");
			if (savedMsg.equalsIgnoreCase(msg)) {
				preferences.edit().remove(entry.getKey()).apply();
				RGPluginsLog.d("deleted msg from Pref, Msg: " + savedMsg);
				decreaseNotificationCount(context);
			}
		}
	}

	/**
	 * First check has Android version is greater than, Marshmellow, then check for
	 * existing notification and if any notification is already exist with passed Push Notification Payload
	 * msg then return true, in other case return false
	 *
	 * @param context        Context
	 * @param pushNotiPayload New Incoming push notification
	 * @return True, if any Notification is already exist in Notification Tray with same pushPayload msg
	 */
	public static boolean isNotificationAlreadyExist(Context context, PushNotificationData pushNotiPayload) {
		return isNotificationAlreadyExist(context, pushNotiPayload.message);
	}

	public static boolean isNotificationAlreadyExist(Context context, String msg) {
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notiManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			StatusBarNotification[] notifications = notiManager.getActiveNotifications();
			if (notifications == null) {
				return false;
			}

			for (StatusBarNotification notification : notifications) {
				try {
					String payloadString = notification.getNotification().extras.getString("message");
					PushNotificationData payload = PushNotificationData.parsePushData(payloadString);
					if (payload != null) {
						if (payload.message.equalsIgnoreCase(msg)) {
							return true;
						}
					}
				} catch (Exception e) {
					if (RGPluginsLog.isDebug) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	public static void setIsGameOpenedFromPush(Context context, int pnId) {
		SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);

		Map<String, ?> allEntries = preferences.getAll();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			PushNotificationData pushPayload = PushNotificationData.parsePushData(entry.getValue().toString());
			if (pushPayload != null) {
				if (pushPayload.pnid == pnId) {
					showLog("setIsGameOpenedFromPush()->>found pnid: " + pnId);
					pushPayload.isOpenedFromPush = true;
					pushPayload.isPushMsgClicked = true;
					savePushPayloadInPref(context,pushPayload.toJsonString(),entry.getKey());
					break;
				}
			}
		}
		showLog("setIsGameOpenedFromPush(0->>End: " + pnId);
	}

	private static void savePushPayloadInPref(Context context, String pushPayload, String key) {
		SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);
		preferences.edit().putString(key, pushPayload).apply();
	}

	public static void savePushPayloadInPref(Context context, String pushPayload) {
		SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);
		preferences.edit().putString(Long.toString(System.currentTimeMillis()), pushPayload).apply();
	}

	/**
	 * Get saved push payload json from preferences and remove it from pref directly
	 *
	 * @return push payload list json string
	 */
	public static String getSavedPushPayloadData(Context context) {
		ArrayList<PushNotificationData> pushDataList = new ArrayList<>();
		SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);

		Map<String, ?> allEntries = preferences.getAll();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			PushNotificationData pushPayload = PushNotificationData.parsePushData(entry.getValue().toString());
			if (pushPayload != null) {
				//retrieving back to have a deep copy of pushPayload object so that we do not pass a refrence
				PushNotificationData pushData = PushNotificationData.parsePushData(pushPayload.toJsonString());
				pushDataList.add(pushData);
			}
		}

		clearSavedPushPayloadData(context);
		Gson gson = new Gson();
		return gson.toJson(pushDataList);

	}

	public static void clearSavedPushPayloadData(Context context) {
		try {
			SharedPreferences preferences = context.getSharedPreferences("rg_notification_msg_data_for_plugins", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear().apply();
		} catch (Exception e) {
			showErrorLog(e.getMessage());
		}
	}

	/**
	 * Create a notification channel for Push Notifications - For Android O onwards
	 *
	 * @param context context
	 * @param channelName name of the channel
	 * @return channel id
	 */
	public static String createAndRegisterNotificationChannel(Context context, String channelName) {
		String channelId = channelName + "_" + DeviceUtility.getBundleIdentifier(context);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
				mChannel.enableLights(true);
				// Sets the notification light color for notifications posted to this
				// channel, if the device supports this feature.
				mChannel.setLightColor(Color.GREEN);
				mChannel.enableVibration(true);
				mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
				if (mNotificationManager != null) {
					mNotificationManager.createNotificationChannel(mChannel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelId;
	}

	public static String getPushNotificationToken(Context context) {
		String token = Util.getStringFromPref(context, "rg_push_reg_token");
		if (token == null) {
			token = "";
		}
		return token;
	}

	//endregion
}
