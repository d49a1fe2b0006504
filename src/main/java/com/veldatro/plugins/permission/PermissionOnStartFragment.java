/*
 * Runs a blocking permission gate at startup: an invisible fragment that, on each resume, checks
 * the shared map from PermissionManager and either sends the launch acknowledgement or shows one
 * of two non-cancelable dialogs. The education dialog's positive button requests whatever
 * getPermissionsToAsk selects. The result callback refreshes each entry's flags and then either
 * acknowledges or shows a dialog again, with isErrorInPermission switching the education dialog to
 * retry/quit wording. When nothing can be prompted for any more, the app-settings dialog sends the
 * user to system settings, and on return onResume checks again.
 */
package com.veldatro.plugins.permission;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.Util;

import java.util.ArrayList;
import java.util.HashMap;

@RequiresApi(api = Build.VERSION_CODES.M)
public class PermissionOnStartFragment extends Fragment {
    /**
     * Tag shared with PermissionManager, which adds this fragment under it and later finds it by
     * it to remove it.
     */
    static final String FRAGEMENT_NAME = "RGPermissionManagerFragment";

    /**
     * Compared in onRequestPermissionsResult to tell this fragment's own request apart from any
     * other.
     */
    private static final int REQUEST_CODE = 12345698;
    private HashMap<String, PermissionInfo> permissionsMap;

    /**
     * Set when a request result leaves a required permission missing and never reset, so every
     * later education dialog uses the retry/quit variant.
     */
    private boolean isErrorInPermission = false;
    private AlertDialog educationDialog;
    private AlertDialog appSettingsDialog;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the cached map, so the entries and their flags are the same objects that
        // PermissionManager holds.
        permissionsMap = PermissionManager.getPermissionsMap(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A transparent, empty view keeps the fragment attached without drawing anything over the
        // activity; the dialogs carry all the UI.
        View splashLayout = new View(getActivity());
        splashLayout.setBackgroundColor(Color.TRANSPARENT);
        return splashLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including after returning from app settings, so the state is
        // re-evaluated each time. The isShowing checks keep a dialog that is still up from being
        // shown a second time.
        boolean isAllPermissionsGranted = PermissionManager.isAllRequiredPermissionsGranted(getActivity());
        if (!isAllPermissionsGranted) {
            boolean canAskPermission = canAskPermissions(permissionsMap);  // check permissions, if we can still ask system popup or not
            if (canAskPermission) {
                if (educationDialog == null || !educationDialog.isShowing()) {
                    showEducationDialog();
                }
            } else {
                if (appSettingsDialog == null || !appSettingsDialog.isShowing()) {
                    showAppSettingsDialog();
                }
            }
        } else {
            PermissionManager.sendGameLaunchAckToUnity(getActivity());
        }
    }

    @Override
    public void onPause() {
        // Dismissing both dialogs here means onResume rebuilds the right one from the current
        // state instead of leaving a stale one on screen.
        printLog("Called pause");

        super.onPause();
        if (appSettingsDialog != null) {
            appSettingsDialog.dismiss();
        }
        if (educationDialog != null) {
            educationDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        printLog("onRequestPermissionsResult()->>called, Permissions: " + permissions.toString());
        // Each permission in the result came from getPermissionsToAsk, so it is a key of
        // permissionsMap. Its rationale flag and asked-already state are refreshed before the
        // check below.
        if (requestCode == REQUEST_CODE) {
            for (String permission : permissions) {
                PermissionInfo perm = permissionsMap.get(permission);
                perm.setCanShowRationalDialog(canShowRationalDialog(perm.getName()));
                perm.setHasAskedAlready(getActivity());
            }
        } else {
            printLog("Request Code is not matched: " + requestCode);
        }

        for (PermissionInfo i : permissionsMap.values()) {
            printLog("Permission Check: " + i.toString());
        }

        // The decision below runs even for a foreign request code, using the current grant state.
        boolean isAllPermissionsGranted = PermissionManager.isAllRequiredPermissionsGranted(getActivity());
        if (isAllPermissionsGranted) {
            printLog("All Required Permissions Granted, Allowing game to Procees");
            PermissionManager.sendGameLaunchAckToUnity(getActivity());
        } else {
            // A required permission is still missing. If any entry can still be prompted for, the
            // retry/quit education dialog is shown; otherwise only app settings can help.
            isErrorInPermission = true;
            boolean canAskPermission = canAskPermissions(permissionsMap);  // check permissions, if we can still ask system popup or not
            if (canAskPermission) {
                showEducationDialog();
            } else {
                printLog("Show App settings dialog");
                showAppSettingsDialog();
            }
        }
    }

    // Private Methods
    private void askPermissions() {
        // With nothing left to ask, it acknowledges the launch directly instead of calling
        // requestPermissions with an empty array.
        String[] permissionsToAsk = getPermissionsToAsk();
        if (permissionsToAsk.length > 0) {
            requestPermissions(permissionsToAsk, REQUEST_CODE);
        } else {
            //Let the game launch event raised
            PermissionManager.sendGameLaunchAckToUnity(getActivity());
        }
    }

    /**
     * A required permission is included whenever it is not granted, so it is requested again after
     * every denial. An optional one is included only while its rationale flag is false and it has
     * never been asked, so it is requested at most once. Example: an ungranted required CAMERA
     * plus an optional RECORD_AUDIO that was already asked gives [CAMERA].
     */
    private String[] getPermissionsToAsk() {
        ArrayList<String> finalPermissions = new ArrayList<>();

        for (PermissionInfo perm : permissionsMap.values()) {
            if (!PermissionManager.isPermissionGranted(getActivity(), perm.getName())) {
                if (perm.isRequired()) {
                    finalPermissions.add(perm.getName());
                } else {
                    if (!perm.isCanShowRationalDialog() && !perm.isHasAskedAlready(getActivity())) {
                        finalPermissions.add(perm.getName());
                    }
                }
            }
        }

        return finalPermissions.toArray(new String[finalPermissions.size()]);
    }

    /**
     * True as soon as one entry passes canAskPermission; an empty map gives false.
     */
    private boolean canAskPermissions(HashMap<String, PermissionInfo> permissionsMap) {
        boolean canAsk = false;
        for (PermissionInfo permissionInfo : permissionsMap.values()) {
            boolean isCanAsk = canAskPermission(permissionInfo);
            if (isCanAsk) {
                canAsk = true;
                break;
            }
        }
        return canAsk;
    }

    /**
     * Granted entries never count. A required entry can be asked while the system would show a
     * rationale or while it has never been asked. An optional entry can be asked only if it has
     * never been asked, whatever the rationale says. Example: a required CAMERA that was denied
     * with further prompts blocked has rationale false and asked true, so it gives false and leads
     * to the app-settings dialog.
     */
    private boolean canAskPermission(PermissionInfo permissionInfo) {
        boolean canAsk = false;
        boolean isPermissionGranted = PermissionManager.isPermissionGranted(getActivity(), permissionInfo.getName());
        if (isPermissionGranted) {
            canAsk = false;
        } else {
            if (permissionInfo.isRequired()) {
                canAsk = canShowRationalDialog(permissionInfo.getName()) || !permissionInfo.isHasAskedAlready(getActivity());
            } else {
                canAsk = permissionInfo.isHasAskedAlready(getActivity()) ? false : true;
            }
        }
        return canAsk;
    }

    private boolean canShowRationalDialog(String permissionName) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionName);
    }

    /**
     * The message is HTML, a localized heading followed by the per-permission lines, rendered
     * through Html.fromHtml. After an error it reuses the app-settings title and heading with
     * Retry and Quit buttons. Before any error it shows only an OK button, which leads to the same
     * askPermissions call.
     */
    private void showEducationDialog() {
        String message = "";

        if (isErrorInPermission) {
            message += getString(R.string.app_settings_popup_message);
            message += prepareTextForEducationPopup(permissionsMap);
        } else {
            message += getString(R.string.education_popup_message);
            message += prepareTextForEducationPopup(permissionsMap);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        builder.setMessage(Html.fromHtml(message));
        builder.setCancelable(false);

        if (isErrorInPermission) {
            builder.setTitle(R.string.app_settings_popup_title);
            builder.setPositiveButton(R.string.rg_retry, new EducationPopupDialogListener());
            builder.setNegativeButton(R.string.rg_quit, new EducationPopupDialogListener());
        } else {
            builder.setTitle(R.string.education_popup_title);
            builder.setPositiveButton(android.R.string.ok, new EducationPopupDialogListener());
        }

        educationDialog = builder.create();
        // setCancelable(false) stops outside touches from closing the dialog, and the key listener
        // consumes every key and shows a toast for Back, so only a button can close it.
        educationDialog.setOnKeyListener(getOnKeyListener());
        educationDialog.show();
    }


    /**
     * Shown when no permission can be prompted for any more. The positive button opens system
     * settings and the negative one finishes the activity.
     */
    private void showAppSettingsDialog() {
        String message = getString(R.string.app_settings_popup_message);
        message += prepareTextForEducationPopup(permissionsMap);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        builder.setTitle(R.string.app_settings_popup_title);
        builder.setMessage(Html.fromHtml(message));

        builder.setPositiveButton(R.string.rg_app_settings, new AppSettingsPopupDialogListener());
        builder.setNegativeButton(R.string.rg_quit, new AppSettingsPopupDialogListener());

        builder.setCancelable(false);
        appSettingsDialog = builder.create();
        appSettingsDialog.setOnKeyListener(getOnKeyListener());
        appSettingsDialog.show();
    }

    /**
     * Lists only the permissions that are not yet granted, required ones first, each as
     * "<br/><b>display name</b>: education message". Optional entries disappear once they have
     * been asked. Example: a required CAMERA that was denied and an optional RECORD_AUDIO that was
     * already asked give a single CAMERA line.
     */
    private String prepareTextForEducationPopup(HashMap<String, PermissionInfo> permissionsMap) {
        StringBuilder requiredPermText = new StringBuilder();
        StringBuilder optionalPermText = new StringBuilder();

        if (permissionsMap != null) {
            for (PermissionInfo info : permissionsMap.values()) {
                boolean isPermissionGranted = PermissionManager.isPermissionGranted(getActivity(), info.getName());
                if (isPermissionGranted) {
                    continue;
                }

                if (info.isRequired()) {
                    requiredPermText.append("<br/><b>" + info.getDisplayableName() + "</b>: ");
                    requiredPermText.append(info.getEducationMessage());
                } else {
                    if (!info.isHasAskedAlready(getContext())) {
                        optionalPermText.append("<br/><b>" + info.getDisplayableName() + "</b>: ");
                        optionalPermText.append(info.getEducationMessage());
                    }
                }
            }
        }

        return requiredPermText.toString() + optionalPermText.toString();
    }

    private static void printLog(String message) {
        Log.d("RG_Permission", message);
    }

    private DialogInterface.OnKeyListener getOnKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks every key as handled, so neither Back nor any other key
                // reaches the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Util.showToast(getActivity(), "Sorry! You Cannot Go Back At This Stage", Toast.LENGTH_SHORT);
                }
                return true;
            }
        };
    }

    /**
     * Education dialog buttons: positive issues the system request, negative quits.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private class EducationPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    printLog("BUTTON_POSITIVE Pressed");
                    // The request's outcome arrives later in onRequestPermissionsResult, which
                    // decides what is shown next.
                    askPermissions();
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    closeGame();
                    printLog("BUTTON_NEGATIVE Pressed");
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    printLog("BUTTON_NEUTRAL Pressed");
                    break;
            }

        }
    }

    /**
     * App-settings dialog buttons: positive opens settings through Util.openAppSettings with the
     * dialog's context, and the check repeats in onResume when the user returns.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private class AppSettingsPopupDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    printLog("BUTTON_POSITIVE Pressed");
                    Util.openAppSettings(((AlertDialog) dialog).getContext());
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    printLog("BUTTON_NEGATIVE Pressed");
                    closeGame();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    printLog("BUTTON_NEUTRAL Pressed");
                    break;
            }

        }
    }

    /**
     * Finishing the host activity is the only exit when the user declines.
     */
    private void closeGame() {
        getActivity().finish();
    }

}
