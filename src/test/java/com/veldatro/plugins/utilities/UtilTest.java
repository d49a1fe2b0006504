/*
 * Covers the Util helpers and RGPluginsLog: dialogs, toasts, the permission request flow, file,
 * zip and serialization helpers, preferences, JSON access, screen and network facts, and the debug
 * log switch. setUp hands the fresh activity to Util.setContext before calls that take no context,
 * such as isNetworkConnected(), and clears recorded messages. Permission answers go to the object
 * and method set by setInfoForPermissionCallback and are read back through the unity helper. File
 * tests work in a JUnit TemporaryFolder, which is deleted after each test.
 */
package com.veldatro.plugins.utilities;

import static com.veldatro.plugins.TestSupport.answerPermissionRequest;
import static com.veldatro.plugins.TestSupport.click;
import static com.veldatro.plugins.TestSupport.latestDialog;
import static com.veldatro.plugins.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldatro.plugins.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        Util.setContext(activity);
        TestSupport.clearUnity();
    }

    /**
     * A button that is missing or not VISIBLE counts as not shown.
     */
    private static boolean shows(Button button) {
        return button != null && button.getVisibility() == android.view.View.VISIBLE;
    }

    @Test
    public void showDialogShowsTheMessageWithJustTheGivenButtons() {
        // A null negative label and an empty neutral label both leave their buttons hidden.
        // Clicking positive dismisses the dialog once the looper runs.
        Util.showDialog(activity, "Update ready", "OK", null, "");
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update ready", shadowOf(dialog).getMessage().toString());
        assertTrue(shows(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertFalse(shows(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)));
        assertFalse(shows(dialog.getButton(DialogInterface.BUTTON_NEUTRAL)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /** Robolectric's toast has no view, as toasts of newer targets have; this app's target gives one. */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The base shadow records the text for getTextOfLatestToast. The added TextView has
            // android.R.id.message, the id of a toast's text view in the platform layout.
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView view = new TextView(context);
            view.setId(android.R.id.message);
            toast.setView(view);
            return toast;
        }
    }

    @Test
    @Config(shadows = ToastWithView.class)
    public void showToastShowsTheText() {
        Util.showToast(activity, "Saved", 0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestForPermissionAnswersUnityGrantedAndDenied() {
        Util.setInfoForPermissionCallback("Perm", "OnPermission");
        Util.requestForPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, "We need it", "Allow", "Deny", null);
        // Declining the explanation answers "false" without any system request.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("false"), unity("Perm", "OnPermission"));

        Util.requestForPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, "We need it", "Allow", "Deny", null);
        click(DialogInterface.BUTTON_POSITIVE);
        // Accepting and then denying at the system prompt also answers "false".
        answerPermissionRequest(activity, false);
        assertEquals(Arrays.asList("false", "false"), unity("Perm", "OnPermission"));

        Util.requestForPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, "We need it", "Allow", "Deny", null);
        click(DialogInterface.BUTTON_POSITIVE);
        answerPermissionRequest(activity, true);
        assertEquals(Arrays.asList("false", "false", "true"), unity("Perm", "OnPermission"));

        // Granted already: answered at once, with no dialog.
        Util.requestForPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, "We need it", "Allow", "Deny", null);
        assertEquals(Arrays.asList("false", "false", "true", "true"), unity("Perm", "OnPermission"));
    }

    @Test
    public void cancelledPermissionDialogIsDeclined() {
        Util.setInfoForPermissionCallback("Perm", "OnPermission");
        Util.requestForPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, "We need it", "Allow", null, null);
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // Both ways of closing the dialog count as declines: dismissal through
        // cancelPermissionDialog and the back press below. Each one adds a "false".
        Util.cancelPermissionDialog();
        assertFalse(dialog.isShowing());
        Util.requestForPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, "We need it", "Allow", null, null);
        latestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("false", "false"), unity("Perm", "OnPermission"));
        // Once the back press is handled, the RGPermissionDialog fragment is gone.
        assertNull(activity.getFragmentManager().findFragmentByTag("RGPermissionDialog"));
    }

    @Test
    public void filesAreWrittenReadCopiedAndDeleted() throws Exception {
        String path = tmp.getRoot() + "/a/b/data.txt";
        // writeFile creates the missing parent folders a and b.
        assertTrue(Util.writeFile(path, "line1\nline2"));
        // readFile joins lines without separators, so two lines read back as line1line2.
        assertEquals("line1line2", Util.readFile(path));
        assertTrue(Util.writeFile(path, "short"));
        // Writing a shorter text replaces the file rather than leaving the old tail.
        assertEquals("short", Util.readFile(path));
        String copy = tmp.getRoot() + "/copy.txt";
        assertTrue(Util.copyFile(path, copy));
        assertEquals("short", Util.readFile(copy));
        // The copy leaves neither file open.
        try (java.util.stream.Stream<java.nio.file.Path> fds = Files.list(new File("/proc/self/fd").toPath())) {
            assertFalse(fds.anyMatch(fd -> {
                try { String target = fd.toFile().getCanonicalPath(); return target.endsWith("data.txt") || target.endsWith("copy.txt"); } catch (Exception e) { return false; }
            }));
        }
        assertTrue(Util.deleteFile(copy));
        // Deleting twice returns false the second time, and reading a missing file returns null.
        assertFalse(Util.deleteFile(copy));
        assertNull(Util.readFile(copy));

        Util.saveFileInPrivateStorage(activity, "private.txt", "secret");
        assertEquals("secret", Util.readFileFromPrivateStorage(activity, "private.txt"));

        // Reading external storage here needs the write permission and a mounted state.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Files.write(new File(activity.getExternalFilesDir("saves"), "game.txt").toPath(), "level 3".getBytes());
        assertEquals("level 3", Util.readFileFromExternalStorage(activity, "saves", "game.txt"));
        // A missing external file reads as an empty string and is not created by the read.
        assertEquals("", Util.readFileFromExternalStorage(activity, "saves", "none.txt"));
        assertFalse(new File(activity.getExternalFilesDir("saves"), "none.txt").exists());
        assertFalse(Util.isLoggerEnabled());
        // Writing /RGPluginsLogs.txt through writeFileInExternalStorage switches isLoggerEnabled
        // to true. The serialization steps below leave it true.
        Util.writeFileInExternalStorage("/RGPluginsLogs.txt", "RGPluginsLogs");
        assertTrue(Util.isLoggerEnabled());

        Util.serializeObject(activity, new ArrayList<>(Arrays.asList("x", "y")), "list.bin");
        assertEquals(Arrays.asList("x", "y"), Util.deserializeObject(activity, "list.bin"));
        Util.deleteSerializedObject(activity, "list.bin");
        // Once the file is deleted, deserializing returns null. The byte-array overloads
        // round-trip without a file.
        assertNull(Util.deserializeObject(activity, "list.bin"));
        assertEquals("z", Util.deserializeObject(Util.serializeObject("z")));
        assertTrue(Util.isLoggerEnabled());
    }

    @Test
    public void extractZipFileSkipsEntriesOutsideTheDestination() throws Exception {
        File zip = tmp.newFile("in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The second entry's ../ would place it in out2 beside the destination rather than
            // inside it.
            for (String name : new String[]{"dir/inside.txt", "../out2/evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        String dest = tmp.getRoot() + "/out";
        // Extraction still succeeds with that entry skipped, and the inside entry is written with
        // its name as content.
        assertTrue(Util.extractZipFile(zip.getPath(), dest, 64));
        assertEquals("dir/inside.txt", Util.readFile(dest + "/dir/inside.txt"));
        assertFalse(new File(tmp.getRoot(), "out2/evil.txt").exists());
        // A missing zip file makes extraction return false.
        assertFalse(Util.extractZipFile(tmp.getRoot() + "/missing.zip", dest, 64));
    }

    @Test
    public void preferencesAndJsonHelpersFallBackToDefaults() throws Exception {
        // Missing keys give null for strings and 0 for ints, while the named-file getters return
        // the default passed in.
        assertNull(Util.getStringFromPref(activity, "missing"));
        assertEquals(0, Util.getIntFromSharedPref(activity, "missing"));
        Util.putStringInSharedPref(activity, "name", "value");
        Util.putIntInSharedPref(activity, "count", 4);
        assertEquals("value", Util.getStringFromPref(activity, "name"));
        assertEquals(4, Util.getIntFromSharedPref(activity, "count"));
        assertEquals("d", Util.getStringFromPrefrences(activity, "file", "k", "d"));
        assertEquals(1.5f, Util.getFloatFromPrefrences(activity, "file", "f", 1.5f), 0f);
        Util.putStringInPrefrences(activity, "file", "k", "v");
        assertEquals("v", Util.getStringFromPrefrences(activity, "file", "k", "d"));
        // A key of another type gives the default.
        assertEquals(2f, Util.getFloatFromPrefrences(activity, "file", "k", 2f), 0f);
        Util.deleteKeyFromPrefrences(activity, "file", "k");
        assertEquals("d", Util.getStringFromPrefrences(activity, "file", "k", "d"));

        JSONObject json = Util.getJsonObject("{\"s\":\"t\",\"n\":3,\"b\":true}");
        assertEquals("t", Util.getStringFromJson(json, "s"));
        assertEquals("dflt", Util.getStringFromJson(json, "none", "dflt"));
        assertEquals(3, Util.getIntValueFromJson(json, "n"));
        // Missing numeric keys return -1 and missing booleans return false.
        assertEquals(-1, Util.getIntValueFromJson(json, "none"));
        assertEquals(-1, Util.getDoubleValueFromJson(json, "none"), 0);
        assertTrue(Util.getBooleanFromJson(json, "b"));
        assertFalse(Util.getBooleanFromJson(json, "none"));
        // Putting a null string removes the key. Null or malformed JSON text gives a null object.
        Util.putValueInJsonObject(json, "s", (String) null);
        assertFalse(json.has("s"));
        assertNull(Util.getJsonObject(null));
        assertNull(Util.getJsonObject("{broken"));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-mdpi")
    public void deviceAndNetworkFacts() {
        // At mdpi one dp is one pixel, so the qualifiers give a 640 by 360 pixel screen.
        assertEquals(640, Util.getScreenWidth(activity));
        assertEquals(360, Util.getScreenHeight(activity));
        // The expected values fit value times screen size over 1024 for width, 2048 × 640 / 1024 =
        // 1280. For height they fit value times screen size over 720, 360 × 360 / 720 = 180.
        assertEquals(1280f, Util.getScaledWidth(activity, 2048), 0.01f);
        assertEquals(180f, Util.getScaledHeight(activity, 360), 0.01f);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network makes isNetworkConnected true. With no active network it is
        // false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Util.isNetworkConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Util.isNetworkConnected(activity));

        // The digest comes back as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getMD5("abc".getBytes()));
        // The timestamp is exactly 14 digits.
        assertTrue(Util.getTimestamp().matches("\\d{14}"));
        assertEquals("fr", Util.getLanguageCode("FR"));
        assertTrue(Util.isStringValid("Ana"));
        // Both an empty string and null count as not valid.
        assertFalse(Util.isStringValid("") || Util.isStringValid(null));
        java.util.Set<Integer> drawn = new java.util.HashSet<>();
        for (int i = 0; i < 5; i++) drawn.add(Util.getRandomInt());
        // Five draws that are not all equal show the values vary. Equal draws would fail this
        // check.
        assertTrue(drawn.size() > 1);
    }

    @Test
    public void setDebugFlagSwitchesDebugLogs() {
        // Debug lines pass only while the flag is on, and importantLog lines pass either way.
        Util.setDebugFlag(true);
        RGPluginsLog.d("on-line");
        Util.setDebugFlag(false);
        RGPluginsLog.d("off-line");
        RGPluginsLog.importantLog("T", "always");
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.append(item.msg).append('\n');
        }
        assertTrue(logs.toString().contains("on-line"));
        assertFalse(logs.toString().contains("off-line"));
        assertTrue(logs.toString().contains("always"));
    }
}
