// Stand-in for Amazon Device Messaging's ADMMessageHandlerBase: a service that hands each ADM intent
// it gets to the app's onRegistered, onRegistrationError, onUnregistered or onMessage.
package com.amazon.device.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ADMMessageHandlerBase extends Service {
    /**
     * The name is ignored and callbacks run on the main thread; ADM's class is an IntentService
     * with a worker thread.
     */
    protected ADMMessageHandlerBase(String name) {
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String error);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ADM.ACTION_REGISTRATION.equals(intent.getAction())) {
            if (intent.hasExtra("error")) {
                onRegistrationError(intent.getStringExtra("error"));
            } else if (intent.hasExtra("unregistered")) {
                onUnregistered(intent.getStringExtra("unregistered"));
            } else {
                onRegistered(intent.getStringExtra("registration_id"));
            }
        } else if (intent != null) {
            onMessage(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
