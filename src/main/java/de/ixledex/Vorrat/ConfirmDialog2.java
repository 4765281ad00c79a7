/*
 * Builds and shows an OK/Cancel alert as soon as it is constructed. The message is a confirm
 * template filled with the caller's label string. OK runs the listener and then dismisses the
 * dialog. Both buttons clear the held reference, so a later dismiss() does nothing.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.pantry.ResourceIds2;

public class ConfirmDialog2 {

    public interface ConfirmListener {void onConfirm();}

    private AlertDialog dialog = null;
    private ConfirmListener listener;

    public ConfirmDialog2(Context ctx, int label, ConfirmListener list) {
        listener = list;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        String lab = ctx.getString(label);
        // The label resource is resolved first and passed as the format argument of the confirm
        // message.
        builder.setMessage(ctx.getString(ResourceIds2.g_confirmMsg, lab));
        builder.setNegativeButton(ResourceIds2.g_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog1, int which) {
                dialog = null;
                dialog1.dismiss();
            }
        });
        builder.setPositiveButton(ResourceIds2.g_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog1, int which) {
                // The listener runs before the dialog is dismissed.
                listener.onConfirm();
                dialog = null;
                dialog1.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {

        if (dialog != null) {
            // Any exception from dismissing is ignored, and the reference is cleared in every
            // case.
            try {
                dialog.dismiss();
            } catch (Exception ignore) {
            }
            dialog = null;
        }
    }
}
