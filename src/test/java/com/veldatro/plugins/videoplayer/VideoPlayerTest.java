/*
 * Robolectric tests drive RGVideoPlayer's static API against a real activity window. The first
 * test gives ShadowMediaPlayer a 1000 ms clip for the raw resource game_video. It then checks that
 * playVideo stacks one VideoSurfaceView on the decor view, that resume and pause switch isPlaying,
 * and that stopVideo detaches the view. It also checks that a second playback detaches itself once
 * the main looper runs past the clip's end. The second test checks that a name with no raw
 * resource adds no view and logs the failed lookup.
 */
package com.veldatro.plugins.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private static VideoSurfaceView lastChild(ViewGroup decor) {
        return (VideoSurfaceView) decor.getChildAt(decor.getChildCount() - 1);
    }

    @Before
    public void newProcess() {
        // Nulls RGVideoPlayer's static instance field so no player from an earlier test carries
        // into this one.
        ReflectionHelpers.setStaticField(RGVideoPlayer.class, "instance", null);
    }

    @Test
    public void videoPlaysOverTheWindowAndIsRemovedWhenDone() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        int id = activity.getResources().getIdentifier("game_video", "raw", activity.getPackageName());
        assertTrue(id > 0);
        // ShadowMediaPlayer needs media info for each data source it plays; this gives the
        // resource's URI a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/" + id)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();

        RGVideoPlayer.playVideo(activity, "game_video.mp4");
        VideoSurfaceView view = lastChild(decor);
        assertEquals(before + 1, decor.getChildCount());
        // The renderer prepares the player once the GL surface exists, which Robolectric never makes.
        view.mediaPlayer.prepare();
        RGVideoPlayer.resumeVideo();
        assertTrue(RGVideoPlayer.isPlaying());
        RGVideoPlayer.pauseVideo();
        assertFalse(RGVideoPlayer.isPlaying());
        RGVideoPlayer.stopVideo(activity);
        assertNull(view.getParent());

        RGVideoPlayer.playVideo(activity, "game_video.mp4");
        view = lastChild(decor);
        view.mediaPlayer.prepare();
        RGVideoPlayer.resumeVideo();
        // Two seconds exceed the 1000 ms clip, so playback completes and the view should be gone
        // without any call to stopVideo.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(view.getParent());
    }

    @Test
    public void missingVideoGivesNoViewAndIsLogged() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        RGVideoPlayer.playVideo(activity, "intro.mp4");
        assertEquals(before, decor.getChildCount());
        // The .mp4 extension is dropped before the resource lookup, so the log names intro.
        assertTrue(ShadowLog.getLogsForTag(RGVideoPlayer.TAG).stream().anyMatch(l -> l.msg.contains("No resource found with name: intro")));
    }
}
