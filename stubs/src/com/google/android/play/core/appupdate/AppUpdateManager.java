// Stand-in for Play Core in-app updates (an app-store service, not on this device): only what the app calls.
// It answers "no update available" unless a test's own call to AppUpdateManager.setAvailableUpdate sets one.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    private static AppUpdateInfo availableUpdate = null;
    private static int requestCode = -1;

    /** For a test's own call only: the update the store offers from now on (null for none). */
    public static void setAvailableUpdate(AppUpdateInfo info) {
        availableUpdate = info;
        requestCode = -1;
    }

    /** The request code of the last update flow started, -1 for none. */
    public static int getRequestedUpdateCode() {
        return requestCode;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<AppUpdateInfo>(availableUpdate != null ? availableUpdate
                : new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int code)
            throws IntentSender.SendIntentException {
        requestCode = code;
        return true;
    }
}
