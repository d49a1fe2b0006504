/*
 * Checks SocialClass sharing of text, images and video to installed apps, and the chooser built
 * from a comma-separated package list. It also checks how files are copied into the external cache
 * and turned into content URIs under the package's .provider authority. Fake sharing apps are
 * registered with the shadow package manager by install. Completed shares report the chosen
 * package name to RGSocialShare.OnSocialShareComplete.
 */
package com.veldatro.plugins.socialshare;

import static com.veldatro.plugins.TestSupport.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ListView;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.veldatro.plugins.TestSupport;
import com.veldatro.plugins.pushnotification.share.RGSocialShareArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        TestSupport.clearUnity();
        // A new process: the provider has not yet read this run's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Installs an app named label whose activity takes ACTION_SEND of the given types. */
    private ResolveInfo install(String packageName, String label, String... types) throws Exception {
        // Each fake app gets one activity named after its package with .Share appended. It also
        // gets the label and blue icon that chooser rows display.
        ComponentName component = new ComponentName(packageName, packageName + ".Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = label;
        shadowOf(activity.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : types) {
            filter.addDataType(type);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
        // Resolves the send intent for the first type, so at least one type must be given.
        return activity.getPackageManager().resolveActivity(new Intent(Intent.ACTION_SEND).setType(types[0]).setPackage(packageName), 0);
    }

    @Test
    public void oneIncludedTargetOpensAtOnceWithTheFile() throws Exception {
        install("com.chat", "Chat", "text/*", "image/*");
        install("com.mail", "Mail", "text/*", "image/*");
        // With only one package listed, the share goes straight to that app with no chooser,
        // carrying the text and subject extras.
        SocialClass.OnSocialShareText(activity, "Play with me", "Invite", "com.chat");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.chat", sent.getPackage());
        assertEquals("Play with me", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Invite", sent.getStringExtra(Intent.EXTRA_SUBJECT));

        // saveFileInCacheDir writes the bytes and returns the new path, which the image share then
        // attaches as a content URI.
        String path = SocialClass.saveFileInCacheDir(activity, new byte[]{1, 2, 3}, "shot.jpg");
        SocialClass.OnSocialShareImageText(activity, "Look", "Shot", path, "com.chat");
        Uri stream = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
        // Each of the two shares reports com.chat once.
        assertEquals(Arrays.asList("com.chat", "com.chat"), unity("RGSocialShare", "OnSocialShareComplete"));
    }

    @Test
    public void severalTargetsOpenTheChooserOfTheIncludedApps() throws Exception {
        install("com.chat", "Chat", "video/*");
        install("com.mail", "Mail", "video/*");
        install("com.other", "Other", "video/*");
        String path = SocialClass.saveFileInCacheDir(activity, new byte[]{4}, "clip.mp4");
        // Of the three video apps, only the two listed are offered. Mail is at row 1, and picking
        // it sends the share there.
        SocialClass.OnSocialShareVideoText(activity, "Clip", "My clip", path, "com.chat,com.mail");
        // The chooser dialog only appears after the main looper runs.
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView rows = chooser.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Mail", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(android.R.id.text1)).getText().toString());
        shadowOf(chooser).clickOnItem(1);
        assertEquals("com.mail", shadowOf(activity).getNextStartedActivity().getPackage());
        assertEquals(Collections.singletonList("com.mail"), unity("RGSocialShare", "OnSocialShareComplete"));
    }

    @Test
    public void filesForSharingLiveInTheExternalCache() throws Exception {
        File source = new File(activity.getCacheDir(), "source.bin");
        Files.write(source.toPath(), new byte[]{9, 8});
        // The copy lands in the external cache under the given name with the same bytes. A missing
        // source path returns null.
        String copy = SocialClass.saveFileInCacheDir(activity, source.getPath(), "copy.bin");
        assertEquals(new File(activity.getExternalCacheDir(), "copy.bin").getPath(), copy);
        assertArrayEquals(new byte[]{9, 8}, Files.readAllBytes(new File(copy).toPath()));
        assertNull(SocialClass.saveFileInCacheDir(activity, "/missing/file", "none.bin"));

        // Files in the external cache map to the external_cache path segment. A file in the
        // internal cache dir gets no URI.
        assertEquals("content://" + activity.getPackageName() + ".provider/external_cache/copy.bin", SocialClass.getUriFromFile(activity, copy).toString());
        assertNull(SocialClass.getUriFromFile(activity, source.getPath()));
    }

    @Test
    public void shareActivityCopiesItsVideoAndOffersTheVideoApps() throws Exception {
        install("com.chat", "Chat", "video/*");
        install("com.mail", "Mail", "video/*");
        // Starting Social_Share copies the bundled game_video.mp4 asset to VideoShare.mp4 in the
        // external cache and offers the installed video apps. The asset path is relative to the
        // module directory the tests run from.
        Robolectric.setupActivity(Social_Share.class);
        ShadowLooper.idleMainLooper();
        byte[] bundled = Files.readAllBytes(new File("src/main/assets/game_video.mp4").toPath());
        assertArrayEquals(bundled, Files.readAllBytes(new File(activity.getExternalCacheDir(), "VideoShare.mp4").toPath()));
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView rows = chooser.getListView();
        assertEquals("Chat", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(android.R.id.text1)).getText().toString());
        shadowOf(chooser).clickOnItem(0);
        assertEquals(Collections.singletonList("com.chat"), unity("RGSocialShare", "OnSocialShareComplete"));
    }

    @Test
    public void shareAdapterShowsEachTargetsLabel() throws Exception {
        ResolveInfo chat = install("com.chat", "Chat", "text/*");
        RGSocialShareArrayAdapter adapter = new RGSocialShareArrayAdapter(activity, Collections.singletonList(chat));
        // The adapter's row view is itself the TextView holding the app label.
        assertEquals("Chat", ((TextView) adapter.getView(0, null, new ListView(activity))).getText().toString());
    }
}
