/*
 * Application that chooses, per process, which application extensions run, and calls them around
 * its own lifecycle. onCreate reads the current process name from the running-process list,
 * filters the extension array by process-name suffix, and keeps the result in filtered. The chosen
 * extensions get onCreatePreSuper before super.onCreate and onCreatePostSuper after it, and
 * onTerminate after super.onTerminate. filtered is state shared between these two callbacks, so
 * onCreate has to run before onTerminate.
 */
package com.solrarel.tlpgame;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.solrarel.tlpgame_extended_application.IApplicationExtension;

import java.util.ArrayList;
import java.util.List;

public class ExtendedApplication extends MultiDexApplication {
    /**
     * Set once in onCreate and read again in onTerminate, so both callbacks act on the same
     * extensions.
     */
    private ArrayList<IApplicationExtension> filtered;

    IApplicationExtension[] extensions = new IApplicationExtension[] {
    };

    /**
     * Returns the name of the current process, or null if it can't be found.
     */
    private String getCurrentProcessName(Context context) {
        // getSystemService can yield null, so this is checked, and any lookup failure ends in a
        // null return.
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager
                    .getRunningAppProcesses();
            if (processes != null) {
                // This process's pid is matched against the running list; if no entry has it, the
                // loop falls through to null.
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Extensions whose specific process names match the current process are used.
     * If none match, only extensions without specific process names are used.
     */
    private ArrayList<IApplicationExtension> filteredExtensions(
            String currentProcess, IApplicationExtension[] extensions) {
        // One bucket holds extensions whose process names match this process, the other holds
        // extensions that name no process at all.
        ArrayList<IApplicationExtension> specific = new ArrayList<>();
        ArrayList<IApplicationExtension> rest = new ArrayList<>();

        String TAG = "ExtendedApplication";

        for (IApplicationExtension e : extensions) {
            List<String> specificProcessesNames = e.specificProcessesNames();
            if (specificProcessesNames.isEmpty()) {
                rest.add(e);
            } else {
                // When the process name is unknown, a process-specific extension cannot match, so
                // it ends up in neither bucket.
                if (currentProcess != null) {
                    for (String specificProcessName : specificProcessesNames) {
                        // Suffix match, so ":remote" matches a process named
                        // "com.brirorio.ben10alienrace:remote".
                        if (currentProcess.endsWith(specificProcessName)) {
                            specific.add(e);
                            // Stops at the first matching name, so an extension is added only once
                            // even if several of its names match.
                            break;
                        }
                    }
                }
            }
        }

        ArrayList<IApplicationExtension> chosen;
        // For example, in a process ending in ":remote", an extension listing ":remote" runs alone
        // and the generic ones are dropped. In the main process that name matches nothing, so only
        // the generic extensions run.
        if (specific.isEmpty()) chosen = rest; else chosen = specific;

        Log.d(TAG, "Extensions after filtering for process : " + currentProcess);

        for (IApplicationExtension ext : chosen) Log.d(TAG, ext.toString());

        return chosen;
    }

    @Override
    public void onCreate() {
        String currentProcessName = getCurrentProcessName(this);
        filtered = filteredExtensions(currentProcessName, extensions);

        // The pre-super hooks run in list order before super.onCreate, and the post-super hooks
        // run after it.
        for (IApplicationExtension e : filtered) {
            e.onCreatePreSuper(this);
        }
        super.onCreate();
        for (IApplicationExtension e : filtered) {
            e.onCreatePostSuper(this);
        }
    }

    @Override public void onTerminate() {
        // Extensions are told of termination only after the base class has handled it.
        super.onTerminate();
        for (IApplicationExtension e : filtered) {
            e.onTerminate(this);
        }
    }
}
