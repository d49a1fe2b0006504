/*
 * Unity activity that keeps a fixed list of activity extensions and passes each new intent to them
 * after the base activity has processed it. At present the list holds only the Firebase messaging
 * forwarder.
 */
package com.solrarel.tlpgame;

import android.content.Intent;
import android.os.Bundle;

import com.dradero.firebase_messaging.FirebaseMessagingExtension;
import com.solrarel.tlpgame_extended_unity_activity.IUnityActivityExtension;
import com.solrarel.beldatix.UnityActivity;

public class ExtendedUnityActivity extends UnityActivity {

    IUnityActivityExtension[] extensions = new IUnityActivityExtension[] {
            new FirebaseMessagingExtension()
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        if (mUnityPlayer != null) {
            // Quit an existing player before a new one is created
            mUnityPlayer.quit();
            // Set to null after quit, so the old player is no longer referenced.
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IUnityActivityExtension e : extensions) {
            e.onNewIntent(intent, this);
        }
    }
}
