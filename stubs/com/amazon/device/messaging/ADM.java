// Stand-in for Amazon Device Messaging's ADM: Amazon's push server can't be had here.
// Registering makes a registration id, keeps it, and delivers it to the app as ADM does:
// a registration broadcast that the app's ADMMessageReceiver hands to its handler service.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    private static final String KEY = "registration_id";
    private final Context context;
    private final SharedPreferences store;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
        this.store = this.context.getSharedPreferences("adm_stand_in", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return store.getString(KEY, null);
    }

    public void startRegister() {
        String id = getRegistrationId();
        if (id == null) {
            id = "amzn1.adm-registration." + UUID.randomUUID();
            store.edit().putString(KEY, id).apply();
        }
        deliver(new Intent(ACTION_REGISTRATION).putExtra(KEY, id));
    }

    public void startUnregister() {
        String id = getRegistrationId();
        store.edit().remove(KEY).apply();
        deliver(new Intent(ACTION_REGISTRATION).putExtra("unregistered", id));
    }

    private void deliver(Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
