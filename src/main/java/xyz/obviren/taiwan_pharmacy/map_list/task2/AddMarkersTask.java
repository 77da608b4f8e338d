/*
 * Runs in the background over the shared distance list in PharmacyData, looks up each pharmacy row
 * and its coordinates, and sends one handler message per map marker carrying a Bundle of title,
 * snippet, position, key and adult mask count. A message with what 9437237 goes out before the
 * first marker, and onPostExecute sends one with what 7340294 whose arg1 reports the outcome.
 * PharmacyData.pharmacies and pharmacyDistances must be filled before execute is called; the task
 * only reads them.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.PharmacyLocator;
import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyText.GeoIndex;
import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyText.PharmacyField;

public class AddMarkersTask extends AsyncTask<Void, Void, Boolean> {
    public static boolean enabled = true;
    private Activity activity;
    private Handler handler;
    /**
     * When true, rows whose adult mask count is zero or below get no marker.
     */
    private boolean onlyWithAdultMasks;

    public AddMarkersTask(Activity activity, Handler handler, boolean onlyWithAdultMasks) {
        this.activity = activity;
        this.handler = handler;
        this.onlyWithAdultMasks = onlyWithAdultMasks;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // With no pharmacy data or no distances the loop never runs; onPostExecute still receives
        // false and sends arg1 0.
        if (PharmacyData.pharmacies == null || PharmacyData.pharmacies.size() == 0) {
            return false;
        }
        if (PharmacyData.pharmacyDistances == null || PharmacyData.pharmacyDistances.size() == 0) {
            Log.d("Taiwan_Pharmacy", "Add_map_marker_pharmacy: " + this.activity.getString(R.string.no_result_find));
            AppUtils.showShortToast(activity, "Add_map_marker_pharmacy: " + this.activity.getString(R.string.no_result_find));
            return false;
        }
        if (this.handler != null) {
            Message message = new Message();
            message.what = 9437237;
            handler.sendMessage(message);
        }

        int i = 0;
        // Markers are sent in the order of pharmacyDistances, so their numbers follow that list.
        for (Pair<String, Double> rec : PharmacyData.pharmacyDistances) {
            // Checked once per record; after cancellation AsyncTask calls onCancelled instead of
            // onPostExecute, so no end message is sent.
            if (isCancelled()) {
                return false;
            }

            String key = rec.first;
            double distance = rec.second;
            ArrayList<String> item = PharmacyData.pharmacies.get(key);
            // Blank keys, keys missing from pharmacies and rows of three fields or fewer are
            // skipped without using up a marker number.
            if (key == null || key.isEmpty() || item == null || item.size() <= 3) {
                Log.e("Taiwan_Pharmacy", "bypass! item == null. " + i);
                continue;
            }
            int numMaskAdult = Integer.parseInt(item.get(PharmacyField.mask_adult.ordinal()));
            if (this.onlyWithAdultMasks && numMaskAdult <= 0) {
                continue;
            }
            // the counter only advances once a marker has been published
            int num = i + 1;

            // With i at 2, the third marker sent is titled "3." followed by the pharmacy name.
            String title = num + "." + item.get(PharmacyField.name.ordinal());
            String snippet = PharmacyText.formatSnippet(this.activity, item);
            double lat = 0, longi = 0;
            ArrayList<Double> gps_dist_km = null;
            if (PharmacyData.pharmacyCoordinates != null && PharmacyData.pharmacyCoordinates.get(key) != null) {
                gps_dist_km = PharmacyData.pharmacyCoordinates.get(key);
            }
            if (gps_dist_km != null && gps_dist_km.size() >= 3) {
                lat = gps_dist_km.get(GeoIndex.latitude.ordinal());
                longi = gps_dist_km.get(GeoIndex.longitude.ordinal());
            }
            // Both coordinates at zero count as having no GPS; with allowNoGps set, such a
            // pharmacy still gets a marker at 0,0.
            if (PharmacyData.allowNoGps == false && lat == 0 && longi == 0) {
                Log.e("Taiwan_Pharmacy", "bypass: " + i + " gps is empty: " + title);
                continue;
            }
            try {
                // The distance suffix needs both coordinates to be nonzero, so a marker let
                // through by allowNoGps never shows a distance.
                if (gps_dist_km != null && lat != 0 && longi != 0) {
                    double km_d = gps_dist_km.get(GeoIndex.dist_km.ordinal());

                    if (km_d > 0.0) {
                        String km_str = "(" + this.activity.getString(R.string.str_dist) + " ";
                        // The stored distance is in meters: 1500 becomes 1.5 formatted by
                        // coarseFormat plus the km string, while 850 stays 850 plus the m string.
                        if (km_d >= 1000) {
                            km_str = km_str + PharmacyLocator.coarseFormat.format(km_d / 1000d) + this.activity.getString(R.string.str_km);
                        } else {
                            km_str = km_str + PharmacyLocator.coarseFormat.format(km_d) + this.activity.getString(R.string.str_m);
                        }
                        title = title + km_str + ")";
                    }
                }

                if (this.handler != null) {
                    Bundle item_bundle = new Bundle();
                    item_bundle.putString("title", title);
                    item_bundle.putString("snippet", snippet);
                    item_bundle.putDouble("lat", lat);
                    item_bundle.putDouble("longi", longi);
                    item_bundle.putString("hm_key", key);
                    item_bundle.putInt("i_num_mask_adult", numMaskAdult);

                    Message message = new Message();
                    message.what = 7340293;
                    message.obj = item_bundle;
                    handler.sendMessage(message);
                }
                // Reached only when nothing in the try threw, so a record that fails there leaves
                // the next marker with the same number.
                i = num;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (this.handler != null) {
            Message message = new Message();
            message.what = 7340294;
            // arg1 is 1 only when the loop ran to its end and the distance list is still non-empty
            // at this point; otherwise it is 0.
            message.arg1 = (result && PharmacyData.pharmacyDistances != null && PharmacyData.pharmacyDistances.size() > 0) ? 1 : 0;
            handler.sendMessage(message);
        }
    }
}
