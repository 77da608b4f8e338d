/*
 * Positive-button handler for the more-apps dialog that opens the fixed Play Store developer page
 * in a viewing app, and shows any failure in a message dialog through the owner's AppUtils.
 */
package xyz.obviren.taiwan_pharmacy;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MoreAppsClickListener implements DialogInterface.OnClickListener {
    final MoreAppsDialog moreAppsDialog;

    MoreAppsClickListener(MoreAppsDialog moreAppsDialog) {
        this.moreAppsDialog = moreAppsDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
            intent.setData(data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            moreAppsDialog.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // If no app can handle the link, startActivity throws, and the user sees "error: "
            // followed by the exception's message.
            moreAppsDialog.appUtils.showMessageDialog(moreAppsDialog.activity, "error: " + e.getLocalizedMessage());
        }
    }
}
