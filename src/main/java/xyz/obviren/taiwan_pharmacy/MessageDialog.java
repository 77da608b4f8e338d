/*
 * Builds and shows an alert dialog with a message and up to two buttons. AppUtils.showCustomDialog
 * posts it to the UI thread with runOnUiThread, and its exit or back button is handled by
 * FinishOnClickListener, which reads the activity field stored here.
 */
package xyz.obviren.taiwan_pharmacy;

import android.app.Activity;
import android.app.AlertDialog;

class MessageDialog implements Runnable  {
    final Activity activity;
    final String message;
    final boolean showCancelButton;
    final boolean showExitButton;
    final boolean showBackButton;

    MessageDialog(AppUtils appUtils,
                  Activity activity,
                  String message,
                  boolean showCancelButton,
                  boolean showExitButton,
                  boolean showBackButton) {
        this.activity = activity;
        this.message = message;
        this.showCancelButton = showCancelButton;
        this.showExitButton = showExitButton;
        this.showBackButton = showBackButton;
    }

    @Override
    public void run() {
        if (activity == null || activity.isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);

        if (showCancelButton)
            builder.setNeutralButton(R.string.str_cancel, null);

        // Back and exit share the positive slot, so only one such button appears; when both flags
        // are set the label is back, and either label finishes the activity.
        if (showExitButton || showBackButton)
            builder.setPositiveButton(showBackButton ? R.string.str_back : R.string.menu_exit, new FinishOnClickListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
