/*
 * Runnable that AppUtils.showMoreApps posts to the UI thread; it asks whether to visit the Play
 * Store and passes itself to MoreAppsClickListener, which reads its activity and appUtils fields.
 */
package xyz.obviren.taiwan_pharmacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

class MoreAppsDialog implements Runnable  {
    final Activity activity;
    final AppUtils appUtils;

    MoreAppsDialog(AppUtils appUtils, Activity activity) {
        this.appUtils = appUtils;
        this.activity = activity;
    }

    @Override
    public void run() {
        String msg = activity.getString(R.string.goto_google_play);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setNeutralButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        // The OK button hands both the page launch and its error reporting to
        // MoreAppsClickListener.
        builder.setPositiveButton(R.string.str_ok_goto_more_app, new MoreAppsClickListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
