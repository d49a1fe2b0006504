/*
 * Holds one notification payload and converts it to and from JSON with Gson, using the field names
 * as JSON keys. parsePushData returns null for null input; otherwise the result comes straight
 * from Gson.
 */
package com.veldatro.plugins.pushnotification;

import com.google.gson.Gson;

import java.io.Serializable;

class PushNotificationData  implements Serializable,KeyConstants{

	private static final long serialVersionUID = 4059880969792320845L;
	int pnid;
	String title;
	String url;
	String message;
	String localImagePath;
	boolean isPushMsgClicked;
	boolean isLocalNotification;
	boolean isOpenedFromPush;
	String channelName;
	String category;
	String pushData;
	String imageUrl;

	public PushNotificationData() {
		
	}
	
	public static PushNotificationData parsePushData(String pushData) {
		if (pushData != null) {
			Gson gson = new Gson();
			PushNotificationData pushNotificationData = gson.fromJson(pushData, PushNotificationData.class);
			return pushNotificationData;
		} else {
			return null;
		}

	}
	
	public String toJsonString() {
		// Same output as toString, so logging the object prints its full JSON form.
		return toString();
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
