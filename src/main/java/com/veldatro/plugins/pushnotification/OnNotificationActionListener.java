package com.veldatro.plugins.pushnotification;

/**
 * The type of RGPushNotification.notificationActionListener.
 */
public interface OnNotificationActionListener {
}
