/*
 * Shows an explanation dialog, requests the permission through a headless fragment and reports the
 * outcome to Unity. The context must be an Activity, since it is cast to one. A permission already
 * held answers true with no UI. Otherwise the fragment and dialog are created on the UI thread.
 * Each exit (Android's answer after the positive button, another button, or a cancel) removes the
 * fragment and answers Unity. The Unity target is read from PermissionUtil at answer time.
 */
package com.veldatro.plugins.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

/**
 * Explains a permission in a dialog, asks Android for it when the user agrees, and answers Unity
 * at the callback stored in PermissionUtil with "true" or "false". A headless fragment receives
 * Android's answer.
 */
public class PermissionDialog extends Fragment {
    private static final int REQUEST_CODE = 4213;
    private static final String TAG = "RGPermissionDialog";
    /**
     * Holds only the latest dialog; this is the one cancelDialog closes.
     */
    private static Dialog dialog;

    public static void requestForPermission(Context context, final String permission, final String message,
                                            final String positiveBtn, final String negativeBtn, final String neutralBtn) {
        if (Util.isPermissionGranted(context, permission)) {
            // Answers at once, so PermissionUtil must already hold the target.
            answer(true);
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                final PermissionDialog fragment = new PermissionDialog();
                // Added with no view; it exists to receive onRequestPermissionsResult.
                activity.getFragmentManager().beginTransaction().add(fragment, TAG).commit();
                dialog = RGDialog.getDialog(activity, message, positiveBtn, negativeBtn, neutralBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Android's answer arrives in this fragment's
                            // onRequestPermissionsResult.
                            fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
                        } else {
                            // Negative and neutral buttons both count as declined.
                            fragment.finish(false);
                        }
                    }
                });
                // Closed without a choice (back key or cancelDialog): declined.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface d) {
                        fragment.finish(false);
                    }
                });
                dialog.show();
            }
        });
    }

    public static void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            // cancel, unlike dismiss, fires the cancel listener, so Unity hears false.
            dialog.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // An empty result array counts as denied.
            finish(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void finish(boolean granted) {
        // The removal is committed first, then Unity is answered.
        getFragmentManager().beginTransaction().remove(this).commit();
        answer(granted);
    }

    private static void answer(boolean granted) {
        UnityController.sendMessageToUnity(PermissionUtil.gameObjectName, PermissionUtil.functionName, String.valueOf(granted));
    }
}
