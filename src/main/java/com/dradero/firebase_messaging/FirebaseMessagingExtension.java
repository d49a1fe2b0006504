package com.dradero.firebase_messaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.MessageForwardingService;
import com.solrarel.tlpgame_extended_unity_activity.IUnityActivityExtension;

public class FirebaseMessagingExtension implements IUnityActivityExtension {
    @Override public void onNewIntent(Intent intent, Activity thisActivity) {
        // Forwards notification intents delivered to the activity to the Firebase messaging
        // service.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            final String GOOGLE_MESSAGE_ID = "google.message_id";
            final String ME_MESSAGE_ID = "message_id";
            // Only intents with "message_id"s are from notifications.
            String messageId = extras.getString(GOOGLE_MESSAGE_ID);
            String messageIdNew = extras.getString(ME_MESSAGE_ID);
            if ((messageId != null) || (messageIdNew != null)) {
                // Create a copy of the intent that is directed at the receiver.
                Intent forward = new Intent(thisActivity, MessageForwardingService.class);
                forward.setAction("com.google.android.c2dm.intent.RECEIVE");
                // Copies every extra of the incoming intent, not just the message ids.
                forward.putExtras(intent);
                forward.setData(intent.getData());
                // Relay the copy.
                thisActivity.startService(forward);
            }
            // Runs only when extras exist, so a later getIntent() returns this intent rather than
            // the launch intent.
            thisActivity.setIntent(intent);
        }
    }
}
