package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Named by each notification's content intent: opens what the notification points to.
 */
public class NotificationOpenedReceiver extends BroadcastReceiver implements KeyConstants {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationOpenedManager.onOpen(context, intent);
	}
}
