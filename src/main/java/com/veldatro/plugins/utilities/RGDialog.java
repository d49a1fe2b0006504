/*
 * Builds the plugins' alert dialogs, either directly or as a DialogFragment. The fragment's
 * arguments carry the text under message, txtPositiveBtn, txtNegativeBtn and txtNeutralBtn.
 */
package com.veldatro.plugins.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A message dialog with up to three buttons. A button shows only when its text is given; without
 * a listener, a button just closes the dialog.
 */
public class RGDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before showing. The fragment's buttons get no listener, so each
        // one only closes the dialog.
        Bundle args = getArguments();
        return getDialog(getActivity(), args.getString("message"), args.getString("txtPositiveBtn"),
                args.getString("txtNegativeBtn"), args.getString("txtNeutralBtn"));
    }

    public static Dialog getDialog(Context context, String message, String positiveBtn, String negativeBtn, String neutralBtn) {
        return getDialog(context, message, positiveBtn, negativeBtn, neutralBtn, null);
    }

    /**
     * One listener serves all three buttons and tells them apart by its which value, such as
     * DialogInterface.BUTTON_POSITIVE.
     */
    public static Dialog getDialog(Context context, String message, String positiveBtn, String negativeBtn, String neutralBtn,
                                   DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // Util.isStringValid decides whether each button appears; with no valid text the dialog
        // has no buttons.
        if (Util.isStringValid(positiveBtn)) {
            builder.setPositiveButton(positiveBtn, listener);
        }
        if (Util.isStringValid(negativeBtn)) {
            builder.setNegativeButton(negativeBtn, listener);
        }
        if (Util.isStringValid(neutralBtn)) {
            builder.setNeutralButton(neutralBtn, listener);
        }
        return builder.create();
    }
}
