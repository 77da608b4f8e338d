/*
 * Loads the mask stock text, from the network when due or from the copy saved in preferences. It
 * reports to a Handler with the same start and error codes as LbsFetchTask and its own finish
 * code. Fresh downloads are saved under the mask preference keys that DataLoadTask.parseMaskData
 * reads. Unlike LbsFetchTask, it re-reads the saved copy whenever no download was made or the
 * download came back empty, and it shows a message through AppUtils.showMessage in both cases.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.e.HttpFetcher;

public class MaskFetchTask extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;
    private Handler mHandler = null;

    private String url = "";

    public MaskFetchTask(Activity activity, Handler mHandler, String url) {
        this.activity = activity;
        this.mHandler = mHandler;
        this.url = url;
    }

    /**
     * Uses the same download rule as LbsFetchTask, but gives isTimeExpired a limit of 5 instead of
     * 60 * 60 * 24, so the saved mask data counts as expired much sooner.
     */
    private String loadMaskData() {
        String datePre = AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_perference_date_mask", "");
        String dateNow = AppUtils.currentTimestamp();
        boolean isOutTime = AppUtils.isTimeExpired(datePre, 5);
        boolean isDiffDate = (datePre != null && !datePre.isEmpty() && !datePre.trim().equalsIgnoreCase(dateNow));
        String data = "";
        if (isOutTime || (AppUtils.isNetworkConnected(activity) && !isDiffDate)) {
            // load new data
            data = new HttpFetcher().download(activity, mHandler, url);
            // Only downloads over 100 characters are saved and announced. Shorter non-empty text
            // is neither saved nor replaced by the saved copy below, and doInBackground rejects it
            // when it is under 100 characters.
            if (data != null && !data.trim().isEmpty() && data.length() > 100) {
                AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_perference_date_mask", AppUtils.currentTimestamp());
                AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_save_mask", data);
                String msg = "1: Update latest mask data from internet: " + AppUtils.currentTimestamp();
                AppUtils.showMessage(activity, msg, activity.findViewById(R.id.rel_all));
            }
        }
        // Reached with empty data when no download was due or the download returned nothing; the
        // message shows the previous timestamp.
        if (data == null || data.isEmpty()) {
            data = AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_save_mask", "");
            String msg = "Read data from local: \n" + datePre;
            // The no-connection note is added only when the network is down.
            if (!AppUtils.isNetworkConnected(activity)) {
                msg += "(" + activity.getString(R.string.no_internet_connection) + ")";
            }
            AppUtils.showMessage(activity, msg, activity.findViewById(R.id.rel_all));
        }
        return data;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        if (mHandler != null) {
            Message msg = new Message();
            // loading started
            msg.what = 9437237;
            mHandler.sendMessage(msg);
        }
        // data is only checked for length; DataLoadTask reads the saved preference, not this
        // value.
        String data = loadMaskData();
        if (data == null || data.trim().isEmpty() || data.length() < 100) {
            if (mHandler != null) {
                Message msg = new Message();
                // loading failed
                msg.what = 152043537;
                msg.obj = "error! can't get any data. please email to notify me to fix app. thanks";
                mHandler.sendMessage(msg);
            }
            return false;
        }

        return true;
    }

    /**
     * Runs on the main thread; the handler gets arg1 1 on success and 0 otherwise, after any error
     * message sent from doInBackground.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (mHandler != null) {
            Message msg = new Message();
            // mask data loading finished
            msg.what = 7340550;
            msg.arg1 = success ? 1 : 0;
            mHandler.sendMessage(msg);
        }
    }
}
