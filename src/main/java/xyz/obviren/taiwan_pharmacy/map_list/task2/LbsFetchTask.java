/*
 * Downloads the pharmacy location text or keeps the saved copy, storing fresh downloads in the
 * preferences that DataLoadTask reads. doInBackground sends a start message and calls loadLbsData.
 * When the result is missing or under 100 characters, it also sends an error message with text.
 * onPostExecute then sends the finish message with arg1 set from the outcome. The returned text is
 * only checked and never passed on, so the saved preference is the only way the data reaches later
 * tasks.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.e.HttpFetcher;

public class LbsFetchTask extends AsyncTask<Void, Void, Boolean> {

    private Activity activity;
    private Handler mHandler = null;

    private String url = "";

    public LbsFetchTask(Activity activity, Handler mHandler, String url) {
        this.activity = activity;
        this.mHandler = mHandler;
        this.url = url;
    }

    /**
     * Downloads when AppUtils.isTimeExpired reports the saved timestamp expired for 60 * 60 * 24,
     * or when the network is up and the saved timestamp is empty or equal to the current one. Only
     * downloads longer than 100 characters are saved along with a new timestamp. A shorter or
     * failed download is returned as it is, without reading the saved copy.
     */
    private String loadLbsData() {
        String datePre = AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_perference_date_lbs", "");
        String dateNow = AppUtils.currentTimestamp();
        boolean isOutTime = AppUtils.isTimeExpired(datePre, 60 * 60 * 24);
        // True only when a timestamp was saved and it differs from now. Worked: on a first run the
        // saved timestamp is "", so this is false and a connected device downloads.
        boolean isDiffDate = (datePre != null && !datePre.isEmpty() && !datePre.trim().equalsIgnoreCase(dateNow));
        String data = "";
        if (isOutTime || (AppUtils.isNetworkConnected(activity) && !isDiffDate)) {
            // load new data
            data = new HttpFetcher().download(activity, mHandler, url);
            if (data != null && !data.trim().isEmpty() && data.length() > 100) {
                AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_perference_date_lbs", AppUtils.currentTimestamp());
                AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_save_lbs", data);
            }
        } else {
            // read from saved data
            data = AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_save_lbs", "");
        }
        return data;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Sent from the background thread; Handler.sendMessage queues it for the handler's own
        // thread.
        if (mHandler != null) {
            Message msg = new Message();
            // loading started
            msg.what = 9437237;
            mHandler.sendMessage(msg);
        }
        String data = loadLbsData();
        // On failure the handler gets this error message and then the finish message with arg1 0.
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

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (mHandler != null) {
            Message msg = new Message();
            // location data loading finished
            msg.what = 7340551;
            msg.arg1 = success ? 1 : 0;
            mHandler.sendMessage(msg);
        }
    }
}
