/*
 * Unity player activity that owns a single ActivityResultTracker and exposes it through
 * getTracker, so other code can reach the activity's results.
 */
package com.solrarel.beldatix;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity player activity that passes activity results to its ActivityResultTracker.
 */
public class UnityActivity
    extends UnityPlayerActivity
    implements IActivityWithResultTracker {

    private final ActivityResultTracker tracker = new ActivityResultTracker();

    @Override public ActivityResultTracker getTracker() { return tracker; }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tracker gets the result before the Unity player's own handling runs in the
        // superclass.
        tracker.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface IActivityResult {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
