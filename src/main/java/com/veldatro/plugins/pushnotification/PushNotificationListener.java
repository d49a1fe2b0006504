/*
 * Callback told when push registration yields an id and when it is removed.
 */
package com.veldatro.plugins.pushnotification;

import android.content.Context;

public interface PushNotificationListener {
	void onRegistrationReceived(Context context, String regId);

	void onUnregistrationReceived(Context context);
}
