/*
 * Robolectric tests of SecurityUtil's static checks, each handing Util.setContext the activity
 * before calling the overloads that take no context. The first expects a test build to count as
 * modified. When the second argument is true, it also expects an alert with the
 * build_piracy_popup_msg text whose negative button finishes the activity. The second flips the
 * installer package, the FLAG_DEBUGGABLE bit and ShadowBuild's fingerprint, model and product to
 * show each check following them.
 */
package com.veldatro.security;

import static com.veldatro.plugins.TestSupport.click;
import static com.veldatro.plugins.TestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.veldatro.plugins.utilities.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilTest {

    @Test
    public void unverifiedBuildIsModifiedAndItsDialogExitsTheGame() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Util.setContext(activity);
        assertTrue(SecurityUtil.isBuildModified());
        assertTrue(SecurityUtil.isBuildModified(activity, true));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.veldatro.plugins.R.string.build_piracy_popup_msg), shadowOf(dialog).getMessage().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installerDebuggableAndEmulatorChecks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Util.setContext(activity);
        assertEquals("Unknown", SecurityUtil.getInstallerName());
        assertFalse(SecurityUtil.isBuildInstalledFromPlayStore());
        // com.android.vending is the Play Store's package name, so naming it as installer turns
        // both installer checks true.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertEquals("com.android.vending", SecurityUtil.getInstallerName(activity));
        assertTrue(SecurityUtil.isBuildInstalledFromPlayStore(activity));

        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(SecurityUtil.isDebuggable(activity));
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(SecurityUtil.isDebuggable(activity));

        ShadowBuild.setFingerprint("release-keys/device");
        ShadowBuild.setModel("Pixel");
        ShadowBuild.setProduct("pixel");
        assertFalse(SecurityUtil.isEmulator());
        // Only the model changes from the previous call, so the SDK emulator's model name alone
        // turns the check true.
        ShadowBuild.setModel("Android SDK built for x86");
        assertTrue(SecurityUtil.isEmulator());
    }
}
