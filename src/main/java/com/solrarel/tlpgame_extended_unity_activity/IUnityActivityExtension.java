package com.solrarel.tlpgame_extended_unity_activity;

import android.app.Activity;
import android.content.Intent;

/**
 * A hook that ExtendedUnityActivity runs for every new intent it receives.
 */
public interface IUnityActivityExtension {
    void onNewIntent(Intent intent, Activity thisActivity);
}
