/*
 * Reads two comma-separated permission lists from the application's manifest meta-data, keeps the
 * entries that the manifest requests and that this class knows, and caches them in a static map of
 * PermissionInfo keyed by permission string. That shared map is what
 * isAllRequiredPermissionsGranted checks and what PermissionOnStartFragment walks when it builds
 * its dialogs and system requests. askPermissions attaches that fragment over the activity's
 * content view under FRAGEMENT_NAME, and sendGameLaunchAckToUnity later finds it by the same tag,
 * removes it and passes the launch message to UnityController, so the fragment has to be added
 * before the acknowledgement is sent.
 */
package com.veldatro.plugins.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.UnityController;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionManager {

    /**
     * Meta-data keys whose string values list the required and the optional permissions, for
     * example "android.permission.CAMERA, android.permission.RECORD_AUDIO".
     */
    private static final String KEY_REQUIRED_PERMISSIONS = "rg_permissions_required";
    private static final String KEY_OPTIONAL_PERMISSIONS = "rg_permissions_optional";

    /**
     * Lazily built cache shared by every static caller and by PermissionOnStartFragment; once set
     * it is not rebuilt, so its names and descriptions come from the context of the first call.
     */
    private static HashMap<String, PermissionInfo> permissionsMap;

    /**
     * Returns true below API 23, where permissions are granted at install time, and also when the
     * map holds no required entries. Otherwise it stops at the first required permission that
     * checkSelfPermission reports as not granted. Optional entries never affect the result.
     */
    public static boolean isAllRequiredPermissionsGranted(Context context) {
        boolean isAllPermissionsGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Builds the cache on first use, so this check works even if getPermissionsMap has not
            // been called yet.
            if (permissionsMap == null) {
                permissionsMap = getPermissionsMap(context);
            }

            if (permissionsMap != null) {
                for (PermissionInfo permission : permissionsMap.values()) {
                    if (permission.isRequired()) {
                        boolean isGranted = isPermissionGranted(context, permission.getName());
                        if (!isGranted) {
                            isAllPermissionsGranted = false;
                            break;
                        }
                    }
                }
            } else {
                printLog("Permission Map is Null, So cannot check Permissions");
            }
        }

        return isAllPermissionsGranted;
    }

    // Start Ask Permission Task if Any
    public static void askPermissions(Context context) {
        // The context must be an Activity. commit() only schedules the transaction, so the
        // fragment's onCreate and onResume run after this method returns.
        Activity currentActivity = (Activity) context;
        FragmentManager fragmentManager = currentActivity.getFragmentManager();
        fragmentManager.beginTransaction().add(android.R.id.content, new PermissionOnStartFragment(), PermissionOnStartFragment.FRAGEMENT_NAME).commit();
    }

    /**
     * Same as the no-argument overload, but attaches the given bundle as the fragment's arguments
     * before adding it.
     */
    public static void askPermissions(Context context, Bundle bundle) {
        PermissionOnStartFragment permissionManagerFragment = new PermissionOnStartFragment();
        permissionManagerFragment.setArguments(bundle);

        Activity currentActivity = (Activity) context;
        FragmentManager fragmentManager = currentActivity.getFragmentManager();
        fragmentManager.beginTransaction().add(android.R.id.content, permissionManagerFragment, PermissionOnStartFragment.FRAGEMENT_NAME).commit();
    }

    /**
     * Packs the five strings under the fixed keys "permissionName", "gameObject", "functionName",
     * "educationalMessage" and "appSettingsMessage" into the arguments of a
     * PermissionRequestFragment, which is added under the tag "PermissionRequestFragment". The
     * context must be an Activity.
     */
    public static void askSelectivePermission(Context context, String gameObject, String functionName, String educationalMessage, String appSettingsMessage, String permissionName) {
        Bundle bundle = new Bundle();
        bundle.putString("permissionName", permissionName);
        bundle.putString("gameObject", gameObject);
        bundle.putString("functionName", functionName);
        bundle.putString("educationalMessage", educationalMessage);
        bundle.putString("appSettingsMessage", appSettingsMessage);

        PermissionRequestFragment permissionOnUseFragment;
        permissionOnUseFragment = new PermissionRequestFragment();
        permissionOnUseFragment.setArguments(bundle);
        Activity currentActivity = (Activity) context;
        FragmentManager fragmentManager = currentActivity.getFragmentManager();
        fragmentManager.beginTransaction().add(android.R.id.content, permissionOnUseFragment, "PermissionRequestFragment").commit();
    }

    /**
     * True only when checkSelfPermission returns PERMISSION_GRANTED. Both this class and the
     * fragment use it for every grant test.
     */
    protected static boolean isPermissionGranted(Context context, String permissionName) {
        boolean isPermissionGranted = false;

        isPermissionGranted = (ActivityCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED);

        return isPermissionGranted;
    }

    /**
     * Expects the start fragment to be attached under FRAGEMENT_NAME. It removes that fragment
     * first, then passes the fixed object name, the callback name and the argument
     * "StartGameFromAndroid" to UnityController.sendMessageToUnity.
     */
    protected static void sendGameLaunchAckToUnity(Context context) {
        FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
        Fragment permOnStartFragment = fragmentManager.findFragmentByTag(PermissionOnStartFragment.FRAGEMENT_NAME);
        fragmentManager.beginTransaction().remove(permOnStartFragment).commit();

        UnityController.sendMessageToUnity("RGPermissionPluginObject", "OnAllRequiredPermissionGrantedCallback", "StartGameFromAndroid");
        printLog("Send Game Launch message to unity");
    }

    /**
     * Parses the manifest only once and returns the cached map after that; the parse step also
     * assigns the static field itself.
     */
    protected static HashMap<String, PermissionInfo> getPermissionsMap(Context context) {
        if (permissionsMap == null) {
            permissionsMap = parseAllPermissionsFromManifest(context);
        }
        return permissionsMap;
    }

    // Parsing Logic

    private static HashMap<String, PermissionInfo> parseAllPermissionsFromManifest(Context context) {

        // Either value may be null when its key is missing or the meta-data cannot be read;
        // parsePermissions then yields an empty map for it.
        String commaseparatedRequiredPermissions = getMetaData(context, KEY_REQUIRED_PERMISSIONS);
        String commaseparatedOptionalPermissions = getMetaData(context, KEY_OPTIONAL_PERMISSIONS);


        HashMap<String, PermissionInfo> requiredPermissionInfos = parsePermissions(context, commaseparatedRequiredPermissions, true);
        HashMap<String, PermissionInfo> optionalPermissionInfos = parsePermissions(context, commaseparatedOptionalPermissions, false);

        // Required entries go in first. A permission listed under both keys therefore ends up
        // optional, because the second putAll overwrites it.
        permissionsMap = new HashMap<String, PermissionInfo>();
        permissionsMap.putAll(requiredPermissionInfos);
        permissionsMap.putAll(optionalPermissionInfos);

        return permissionsMap;
    }

    /**
     * Returns null on any failure. If the application declares no meta-data at all, metaData is
     * null, and the resulting NullPointerException is caught by the generic Exception branch.
     * Every failure is only logged.
     */
    private static String getMetaData(Context context, String key) {
        String permissionDeclared = null;
        // Read the value stored under the given key in the manifest meta-data
        try {
            PackageManager managedPackageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = managedPackageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            permissionDeclared = metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            // if we can't find it in the manifest, just return null
            printLog("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (Exception e) {
            // if we can't find it in the manifest, just return null
            printLog("Failed to load meta-data, Message: " + e.getMessage());
        } catch (Error e) {
            printLog("Failed to load meta-data, Message: " + e.getMessage());
        }
        return permissionDeclared;
    }

    /**
     * Strips every space and newline, then splits on commas, so "a, b,\n c" becomes ["a","b","c"];
     * a trailing comma adds nothing because split drops trailing empty strings. An entry is kept
     * only if the manifest requests it and getPermissionName knows it; anything else is logged and
     * dropped. A null input gives an empty map, while "" splits into one empty entry that fails
     * the manifest check.
     */
    private static HashMap<String, PermissionInfo> parsePermissions(Context context, String permissionString, boolean isRequired) {
        HashMap<String, PermissionInfo> permissionsMap = new HashMap<String, PermissionInfo>();

        if (permissionString != null) {
            permissionString = permissionString.replaceAll(" ", "");
            permissionString = permissionString.replaceAll("\n", "");

            String[] permissions = permissionString.split(",");
            if (permissions != null) {
                for (String permission : permissions) {
                    if (isPermissionExistInManifest(context, permission)) {
                        String name = getPermissionName(context, permission);
                        String description = getPermissionDescription(context, permission);

                        if (name != null) {
                            PermissionInfo permissionInfo = new PermissionInfo(permission, name, description, isRequired);
                            // Seeds the new object's asked-already flag with the value
                            // isHasAskedAlready returns for this context.
                            permissionInfo.setHasAskedAlready(permissionInfo.isHasAskedAlready(context));
                            permissionsMap.put(permission, permissionInfo);
                        } else {
                            printLog("Permission description is not exist in Plugin, Please add in Jar file");
                        }
                    } else {
                        printLog("Permission is not declared in manifest, Permission: " + permission);
                    }
                }
            }
        }

        return permissionsMap;
    }

    /**
     * Scans the package's requestedPermissions, which are the <uses-permission> entries. A null
     * array is treated as empty, and a lookup failure is printed and reported as false.
     */
    public static boolean isPermissionExistInManifest(Context context, String permissionToCheck) {
        boolean result = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : packageInfo.requestedPermissions != null ? packageInfo.requestedPermissions : new String[0]) {
                if (permission.equals(permissionToCheck)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A standalone check that builds a fresh PermissionInfo instead of using the cached map. It
     * returns false if the permission is granted. Otherwise it returns true when the system would
     * show a rationale or when PermissionInfo reports that the permission was never asked. If both
     * are false, the user denied it earlier and the system will no longer prompt for it, so only
     * app settings can grant it. The context must be an Activity.
     */
    public static boolean canAskPermission(Context context, String permissionName) {
        boolean canAsk = false;

        PermissionInfo info = new PermissionInfo(permissionName);

        boolean isPermissionGranted = isPermissionGranted(context, info.getName());
        if (isPermissionGranted) {
            canAsk = false;
        } else {
            canAsk = canShowRationalDialog((Activity) context, info.getName()) || !info.isHasAskedAlready(context);
        }
        return canAsk;
    }

    /**
     * Delegates to ActivityCompat.shouldShowRequestPermissionRationale, which is true after the
     * user has denied once without blocking further prompts.
     */
    public static boolean canShowRationalDialog(Activity activity, String permissionName) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName);
    }

    /**
     * Looks up the localized explanation for the eight supported permissions; fine and coarse
     * location share one string. Any other permission returns null.
     */
    private static String getPermissionDescription(Context context, String permissionName) {
        String description = null;
        switch (permissionName) {
            case android.Manifest.permission.READ_PHONE_STATE:
                description = context.getString(R.string.rg_perm_desc_read_phone_state);
                break;
            case android.Manifest.permission.GET_ACCOUNTS:
                description = context.getString(R.string.rg_perm_desc_get_accounts);
                break;
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                description = context.getString(R.string.rg_perm_desc_write_external_storage);
                break;
            case android.Manifest.permission.CAMERA:
                description = context.getString(R.string.rg_perm_desc_camera);
                break;
            case android.Manifest.permission.RECORD_AUDIO:
                description = context.getString(R.string.rg_perm_desc_record_audio);
                break;
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                description = context.getString(R.string.rg_perm_desc_access_location);
                break;
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                description = context.getString(R.string.rg_perm_desc_access_location);
                break;
            case android.Manifest.permission.BLUETOOTH:
                description = context.getString(R.string.rg_perm_desc_bluetooth);
                break;
        }

        return description;
    }

    /**
     * Maps the same eight permissions to display names. A null result here is what makes
     * parsePermissions drop a permission, so supporting a new one means adding a case here and in
     * getPermissionDescription.
     */
    private static String getPermissionName(Context context, String permissionName) {
        String desplayableName = null;
        switch (permissionName) {
            case android.Manifest.permission.READ_PHONE_STATE:
                desplayableName = context.getString(R.string.rg_perm_name_read_phone_state);
                break;
            case android.Manifest.permission.GET_ACCOUNTS:
                desplayableName = context.getString(R.string.rg_perm_name_get_accounts);
                break;
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                desplayableName = context.getString(R.string.rg_perm_name_write_external_storage);
                break;
            case android.Manifest.permission.CAMERA:
                desplayableName = context.getString(R.string.rg_perm_name_camera);
                break;
            case android.Manifest.permission.RECORD_AUDIO:
                desplayableName = context.getString(R.string.rg_perm_name_record_audio);
                break;
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                desplayableName = context.getString(R.string.rg_perm_name_access_location);
                break;
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                desplayableName = context.getString(R.string.rg_perm_name_access_location);
                break;
            case android.Manifest.permission.BLUETOOTH:
                desplayableName = context.getString(R.string.rg_perm_name_bluetooth);
                break;
        }

        return desplayableName;
    }

    /**
     * All messages use the "RG_Permission" debug tag, the same tag the fragment's own logger uses.
     */
    private static void printLog(String message) {
        Log.d("RG_Permission", message);
    }

}
