package com.solrarel.beldatix;

/**
 * An activity that hands its activity results to a tracker.
 */
public interface IActivityWithResultTracker {
    ActivityResultTracker getTracker();
}
