/*
 * Robolectric tests of the game's start path. They cover the launcher activity and its
 * application, forwarding of new intents that carry push message ids, delivery of activity results
 * to the tracker, and how ExtendedApplication picks extensions by process name. The extension
 * tests build the application by hand over a set process list. Every hook call is recorded into
 * one shared list, so both the choice of extensions and their call order are checked.
 */
package com.solrarel.tlpgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.MessageForwardingService;
import com.solrarel.tlpgame_extended_application.IApplicationExtension;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityStartsWithApplicationAndUnityPlayer() {
        // setup() runs create, start and resume, so the view tree exists.
        ActivityController<ExtendedUnityActivity> controller = Robolectric.buildActivity(ExtendedUnityActivity.class).setup();
        ExtendedUnityActivity activity = controller.get();
        assertTrue(activity.getApplication() instanceof ExtendedApplication);
        assertNotNull(activity.findViewById(android.R.id.content));
        // The Unity player view must be the first child of the content frame.
        assertTrue(((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);

        // Turning the screen keeps the game's activity.
        android.content.res.Configuration turned = new android.content.res.Configuration(activity.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity unless it declares that it handles the change
        // itself. assertSame therefore checks that orientation is handled in place.
        controller.configurationChange(turned);
        assertSame(activity, controller.get());
    }

    @Test
    public void newIntentWithAMessageIdIsForwarded() {
        ActivityController<ExtendedUnityActivity> controller = Robolectric.buildActivity(ExtendedUnityActivity.class).setup();
        ExtendedUnityActivity activity = controller.get();
        // Carries both id extras plus a payload; the payload must survive the forwarding.
        Intent push = new Intent().putExtra("google.message_id", "1").putExtra("message_id", "2").putExtra("payload", "p");
        controller.newIntent(push);

        // getNextStartedService takes one started service off the queue, or gives null if there is
        // none.
        Intent forwarded = shadowOf(activity).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("p", forwarded.getStringExtra("payload"));
        // The activity's intent is replaced by the new one.
        assertSame(push, activity.getIntent());

        // google.message_id alone is enough for the intent to be forwarded.
        controller.newIntent(new Intent().putExtra("google.message_id", "3"));
        assertEquals("3", shadowOf(activity).getNextStartedService().getStringExtra("google.message_id"));
        Intent plain = new Intent().putExtra("other", "4");
        controller.newIntent(plain);
        // Without a message id nothing is started, but the intent is still replaced.
        assertNull(shadowOf(activity).getNextStartedService());
        assertSame(plain, activity.getIntent());
    }

    @Test
    public void activityResultReachesTrackerListener() {
        ExtendedUnityActivity activity = Robolectric.setupActivity(ExtendedUnityActivity.class);
        final int[] seen = new int[2];
        activity.getTracker().register((requestCode, resultCode, data) -> {
            seen[0] = requestCode;
            seen[1] = resultCode;
        });
        activity.startActivityForResult(new Intent("x"), 7);
        // receiveResult matches the started intent to its request code 7 and delivers result code
        // 3 through the activity to the tracker's listener.
        shadowOf(activity).receiveResult(new Intent("x"), 3, null);
        assertEquals(7, seen[0]);
        assertEquals(3, seen[1]);
    }

    /**
     * An extension that appends id.pre, id.post and id.end to a shared list. names holds its
     * process suffixes and is empty for a general extension.
     */
    private static class Recorder implements IApplicationExtension {
        final List<String> names;
        final List<String> calls;
        final String id;

        Recorder(String id, List<String> calls, String... names) {
            this.id = id;
            this.calls = calls;
            this.names = Arrays.asList(names);
        }

        public List<String> specificProcessesNames() { return names; }
        public void onCreatePreSuper(Application a) { calls.add(id + ".pre"); }
        public void onCreatePostSuper(Application a) { calls.add(id + ".post"); }
        public void onTerminate(Application a) { calls.add(id + ".end"); }
    }

    private List<String> createWith(String processName, IApplicationExtension... extensions) {
        Application context = RuntimeEnvironment.getApplication();
        // The shadow activity manager's process list is where the current process name is found.
        ShadowActivityManager am = shadowOf((android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        if (processName != null) {
            android.app.ActivityManager.RunningAppProcessInfo info = new android.app.ActivityManager.RunningAppProcessInfo();
            // The entry must carry this process's pid to be taken as the current process.
            info.pid = android.os.Process.myPid();
            info.processName = processName;
            am.setProcesses(Collections.singletonList(info));
        } else {
            // An empty list leaves the process name unknown.
            am.setProcesses(Collections.<android.app.ActivityManager.RunningAppProcessInfo>emptyList());
        }
        // Built directly with no base context, so system services come from the Robolectric
        // application.
        ExtendedApplication app = new ExtendedApplication() {
            @Override
            public Object getSystemService(String name) {
                return context.getSystemService(name);
            }
        };
        // Set before onCreate, which reads them.
        app.extensions = extensions;
        app.onCreate();
        app.onTerminate();
        // All recorders in a run share one list, so the first one's list holds every call.
        return ((Recorder) extensions[0]).calls;
    }

    @Test
    public void processFilterChoosesSpecificOrGeneralExtensions() {
        List<String> calls = new ArrayList<>();
        // In a process ending in :remote, only the extension naming that suffix runs, and the
        // general one is skipped.
        createWith("com.brirorio.ben10alienrace:remote", new Recorder("general", calls), new Recorder("remote", calls, ":remote"));
        assertEquals(Arrays.asList("remote.pre", "remote.post", "remote.end"), calls);

        calls.clear();
        // In the main process, the :remote extension is skipped and the general one runs.
        createWith("com.brirorio.ben10alienrace", new Recorder("general", calls), new Recorder("remote", calls, ":remote"));
        assertEquals(Arrays.asList("general.pre", "general.post", "general.end"), calls);

        calls.clear();
        // With no process name known, only general extensions run.
        createWith(null, new Recorder("general", calls), new Recorder("remote", calls, ":remote"));
        assertEquals(Arrays.asList("general.pre", "general.post", "general.end"), calls);
    }
}
