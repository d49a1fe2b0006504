/*
 * Runs the in-game request for the permission named in its arguments. The arguments also carry the
 * two dialog messages and the Unity object and method to answer. Each resume re-checks the grant,
 * so coming back from Android's prompt or from app settings with the permission granted answers
 * true. sendResult removes the fragment before messaging Unity.
 */
package com.veldatro.plugins.permission;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.veldatro.plugins.R;
import com.veldatro.plugins.utilities.UnityController;
import com.veldatro.plugins.utilities.Util;

/**
 * Asks for one permission during play, as PermissionOnStartFragment does for the start: granted
 * already, it answers at once; else it explains and asks Android; once Android will no longer ask,
 * it offers the app settings. It answers Unity with "true" or "false" and removes itself.
 */
public class PermissionRequestFragment extends Fragment {
    /**
     * Only results carrying this code are handled; others are ignored.
     */
    private static final int REQUEST_CODE = 12345699;
    private AlertDialog dialog;
    private boolean isRequesting;

    @Override
    public void onResume() {
        super.onResume();
        final String permission = getArguments().getString("permissionName");
        if (PermissionManager.isPermissionGranted(getActivity(), permission)) {
            sendResult(true);
        } else if (!isRequesting && (dialog == null || !dialog.isShowing())) {
            if (PermissionManager.canAskPermission(getActivity(), permission)) {
                showDialog("educationalMessage", android.R.string.ok, new Runnable() {
                    public void run() {
                        // Set before the request, so the resume that follows the prompt shows no
                        // dialog.
                        isRequesting = true;
                        requestPermissions(new String[]{permission}, REQUEST_CODE);
                    }
                });
            } else {
                // The settings button sends no answer. On return, the next resume answers true if
                // the permission was granted, or shows a dialog again.
                showDialog("appSettingsMessage", R.string.rg_app_settings, new Runnable() {
                    public void run() {
                        Util.openAppSettings(getActivity());
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause clears isShowing, so the next resume builds a fresh dialog.
        // Dismissing fires neither button.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            isRequesting = false;
            // Stores the asked flag under this name in the preferences, for later PermissionInfo
            // checks.
            new PermissionInfo(getArguments().getString("permissionName")).setHasAskedAlready(getActivity());
            // An empty result array, as from an interrupted request, counts as denied.
            sendResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void showDialog(String messageKey, int positiveText, final Runnable onPositive) {
        // Not cancelable, so only the two buttons close it; cancel answers false.
        dialog = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(messageKey))
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        onPositive.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        sendResult(false);
                    }
                })
                .create();
        dialog.show();
    }

    private void sendResult(boolean granted) {
        getFragmentManager().beginTransaction().remove(this).commit();
        UnityController.sendMessageToUnity(getArguments().getString("gameObject"), getArguments().getString("functionName"), String.valueOf(granted));
    }
}
