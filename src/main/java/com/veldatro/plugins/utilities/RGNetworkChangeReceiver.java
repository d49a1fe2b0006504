/*
 * Forwards every connectivity broadcast to the internet check and does no work itself.
 */
package com.veldatro.plugins.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldatro.plugins.internetcheck.RGInternetConnectionUtil;

/**
 * Tells the internet check of each connectivity change.
 */
public class RGNetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are not read; only the event matters.
        RGInternetConnectionUtil.onNetworkChange(context);
    }
}
