package com.solrarel.beldatix;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each activity result on to the listeners registered with it, in the order they came.
 */
public class ActivityResultTracker {
    private final List<UnityActivity.IActivityResult> listeners = new ArrayList<>();

    public void register(UnityActivity.IActivityResult listener) {
        listeners.add(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (UnityActivity.IActivityResult listener : new ArrayList<>(listeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
