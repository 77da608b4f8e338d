/*
 * Checks the Play in-app update service from an AsyncTask and, when an immediate update is
 * available, shows a notice dialog and starts the immediate update flow for the held activity.
 * doInBackground creates the AppUpdateManager, requests the update info and registers a success
 * listener. The availability check, the dialog and startUpdateFlow all run inside that listener,
 * once the request has completed. startUpdateFlow then reads its info from the same task the
 * listener fired on.
 */
package xyz.obviren.taiwan_pharmacy.e;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.R;

public class AppUpdateChecker extends AsyncTask<Void, Void, Boolean> {
    private Activity activity = null;

    public AppUpdateChecker(Activity activity) {
        this.activity = activity;
    }

	private void startUpdateFlow(Activity activity
            , AppUpdateManager appUpdateManager
            , com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask) {
	    if (activity == null || appUpdateManager == null || appUpdateInfoTask == null) {
	        return;
        }
        // This is called only from the success listener, so the task has completed and holds the
        // info the listener just checked.
        AppUpdateInfo appUpdateInfo = appUpdateInfoTask.getResult();
		if (appUpdateInfo == null) {
			return;
		}
		try {
		    // IMMEDIATE matches the isUpdateTypeAllowed check made in the listener before this
		    // method is reached.
		    int type = AppUpdateType.IMMEDIATE;
		    // Can be FLEXIBLE or IMMEDIATE.

			appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
					type,
					activity,
					39314);
		} catch (IntentSender.SendIntentException e) {
			// A failed intent send is only logged, and the update flow is not started.
			e.printStackTrace();
		}
	}

    // Runs in background thread.
    @Override
	protected Boolean doInBackground(Void... voids) {
	    boolean result = false;

	    // With no activity, or a finishing one, no update query is made and false is returned.
	    if (activity == null || activity.isFinishing()) {
	        return result;
        }

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
		com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask =
				appUpdateManager.getAppUpdateInfo();

		// The listener runs when the info request completes, which may be after doInBackground has
		// already returned.
		appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
			// Check AppUpdateInfo's UpdateAvailability and AppUpdateType.
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
			&& appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                AppUtils appUtils = new AppUtils();
                appUtils.showMessageDialog(activity, activity.getString(R.string.str_new_app_verison_notify));

                startUpdateFlow(activity, appUpdateManager, appUpdateInfoTask);
            }
		});
        // True means only that the query was started, not that an update exists.
        result = true;
        return result;
	}


}
