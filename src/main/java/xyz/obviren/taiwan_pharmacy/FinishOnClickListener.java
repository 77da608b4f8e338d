/*
 * Dialog button handler that closes the activity held by the given MessageDialog, and does nothing
 * if that activity is null or already finishing.
 */
package xyz.obviren.taiwan_pharmacy;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final MessageDialog messageDialog;

    FinishOnClickListener(MessageDialog dialog) {
        messageDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (messageDialog.activity == null || messageDialog.activity.isFinishing())
            return;
        messageDialog.activity.finish();
    }
}
