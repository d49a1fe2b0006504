package com.solrarel.tlpgame_extended_application;

import android.app.Application;

import java.util.List;

/**
 * A hook that ExtendedApplication runs around its own onCreate and onTerminate.
 */
public interface IApplicationExtension {
    /**
     * Process name suffixes this extension is limited to; empty for every process.
     */
    List<String> specificProcessesNames();

    void onCreatePreSuper(Application application);

    void onCreatePostSuper(Application application);

    void onTerminate(Application application);
}
