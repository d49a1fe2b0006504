/*
 * Drives PermissionManager's permission flow inside a Robolectric activity and checks the dialogs
 * it shows, the system request it makes and the messages it records through the unity helper. Each
 * test starts from a fresh activity with the recorded messages cleared and the static
 * permissionsMap set to null. The manifest permission lists are therefore read again on first use.
 * Tests advance the flow in the order the code needs: start a request, press a dialog button with
 * click, then give the system answer with answerPermissionRequest. Dialog titles and button labels
 * are compared against the plugin's string resources, not literal text.
 */
package com.veldatro.plugins.permission;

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
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;

import com.veldatro.plugins.R;
import com.veldatro.plugins.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * With the manifest as built, STORAGE is a required permission and LOCATION a known but
     * optional one, as the checks in requiredPermissionsFollowTheManifestLists and
     * manifestListsAreCleanedAndUnknownPermissionsDropped show.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private Activity activity;

    @Before
    public void setUp() {
        // setupActivity brings the activity to the resumed state, so dialogs and fragments can
        // attach to it.
        activity = Robolectric.setupActivity(Activity.class);
        TestSupport.clearUnity();
        // A new process: the manifest's lists not read yet.
        ReflectionHelpers.setStaticField(PermissionManager.class, "permissionsMap", null);
    }

    /**
     * Reads the title of the dialog shown most recently, so each assertion checks the step just
     * taken.
     */
    private String title() {
        return shadowOf(latestDialog()).getTitle().toString();
    }

    /**
     * Returns the live meta-data bundle of this package in the shadow package manager. Keys put
     * into it change the manifest lists on their next read, which is why permissionsMap is reset
     * after editing it.
     */
    private Bundle metaData() {
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    }

    /**
     * The start flow's fragment is found by its FRAGEMENT_NAME tag. A null lookup after the flow
     * ends shows the fragment was removed.
     */
    private boolean startFragmentAdded() {
        return activity.getFragmentManager().findFragmentByTag(PermissionOnStartFragment.FRAGEMENT_NAME) != null;
    }

    @Test
    public void startFlowAsksEducatesAndLaunchesTheGame() {
        // The education popup names the storage permission. Its positive button leads to the
        // system request, and a grant sends StartGameFromAndroid to RGPermissionPluginObject.
        PermissionManager.askPermissions(activity);
        assertEquals(activity.getString(R.string.education_popup_title), title());
        assertTrue(shadowOf(latestDialog()).getMessage().toString().contains(activity.getString(R.string.rg_perm_name_write_external_storage)));
        click(DialogInterface.BUTTON_POSITIVE);
        answerPermissionRequest(activity, true);
        // A single-element list also proves the start callback fires exactly once.
        assertEquals(Collections.singletonList("StartGameFromAndroid"), unity("RGPermissionPluginObject", "OnAllRequiredPermissionGrantedCallback"));
        assertFalse(startFragmentAdded());
    }

    @Test
    public void deniedStartPermissionOffersRetryOrQuit() {
        // A denial while Android would still show a rationale is treated as retryable. The
        // negative button then quits by finishing the activity, and the start callback is never
        // sent.
        PermissionManager.askPermissions(activity);
        click(DialogInterface.BUTTON_POSITIVE);
        // The rationale flag must be set before the answer is given, because the denial handler
        // reads it at that moment.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answerPermissionRequest(activity, false);
        assertEquals(activity.getString(R.string.app_settings_popup_title), title());
        assertEquals(activity.getString(R.string.rg_retry), latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(unity("RGPermissionPluginObject", "OnAllRequiredPermissionGrantedCallback").isEmpty());
    }

    @Test
    public void permissionAndroidWillNotAskAgainOpensAppSettings() {
        // With no rationale set, a denial reads as "don't ask again". The positive button becomes
        // the app-settings button and opens the app details settings screen.
        PermissionManager.askPermissions(activity);
        click(DialogInterface.BUTTON_POSITIVE);
        answerPermissionRequest(activity, false);
        assertEquals(activity.getString(R.string.rg_app_settings), latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void selectivePermissionAnswersTheGivenCallback() {
        // The fourth argument is the education text shown before the request. A denial answers
        // "false" to the given object and method, and the request fragment is removed afterwards.
        PermissionManager.askSelectivePermission(activity, "Camera", "OnLocation", "For maps", "Open settings", LOCATION);
        assertEquals("For maps", shadowOf(latestDialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        answerPermissionRequest(activity, false);
        assertEquals(Collections.singletonList("false"), unity("Camera", "OnLocation"));
        assertNull(activity.getFragmentManager().findFragmentByTag("PermissionRequestFragment"));

        // Asked again after a denial without rationale, the dialog shows the fifth argument's
        // settings text instead.
        PermissionManager.askSelectivePermission(activity, "Camera", "OnLocation", "For maps", "Open settings", LOCATION);
        assertEquals("Open settings", shadowOf(latestDialog()).getMessage().toString());
        // This grant only matters for the third call. The negative button here still answers
        // "false", giving the second list entry.
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        click(DialogInterface.BUTTON_NEGATIVE);

        PermissionManager.askSelectivePermission(activity, "Camera", "OnLocation", "For maps", "Open settings", LOCATION);
        // When the permission is already granted, the answer comes with no dialog. It arrives only
        // after the main looper runs, so it is posted rather than given inline.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("false", "false", "true"), unity("Camera", "OnLocation"));
    }

    @Test
    public void selectivePermissionGrantedAnswersTrue() {
        PermissionManager.askSelectivePermission(activity, "Camera", "OnLocation", "For maps", "Open settings", LOCATION);
        click(DialogInterface.BUTTON_POSITIVE);
        answerPermissionRequest(activity, true);
        assertEquals(Collections.singletonList("true"), unity("Camera", "OnLocation"));
    }

    @Test
    public void requiredPermissionsFollowTheManifestLists() {
        // canAskPermission is true only while STORAGE is still ungranted. Granting it both
        // completes the required set and makes canAskPermission false.
        assertFalse(PermissionManager.isAllRequiredPermissionsGranted(activity));
        assertTrue(PermissionManager.canAskPermission(activity, STORAGE));
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        assertTrue(PermissionManager.isAllRequiredPermissionsGranted(activity));
        assertFalse(PermissionManager.canAskPermission(activity, STORAGE));

        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        // STORAGE is denied again but now also named in rg_permissions_optional. After the cache
        // reset the required check passes.
        metaData().putString("rg_permissions_optional", LOCATION + "," + STORAGE);
        ReflectionHelpers.setStaticField(PermissionManager.class, "permissionsMap", null);
        assertTrue(PermissionManager.isAllRequiredPermissionsGranted(activity));
    }

    @Test
    public void manifestListsAreCleanedAndUnknownPermissionsDropped() {
        // Spaces and line breaks around the entries are trimmed. CAMERA and READ_EXTERNAL_STORAGE
        // do not reach the map, so its two entries are STORAGE and LOCATION.
        metaData().putString("rg_permissions_required", " " + STORAGE + ",\n " + Manifest.permission.CAMERA + ", " + Manifest.permission.READ_EXTERNAL_STORAGE);
        HashMap<String, PermissionInfo> map = PermissionManager.getPermissionsMap(activity);
        assertEquals(2, map.size());
        assertTrue(map.get(STORAGE).isRequired());
        assertFalse(map.get(LOCATION).isRequired());
        // LOCATION keeps its entry with required false, and its education message is taken from a
        // string resource.
        assertEquals(activity.getString(R.string.rg_perm_desc_access_location), map.get(LOCATION).getEducationMessage());
    }
}
