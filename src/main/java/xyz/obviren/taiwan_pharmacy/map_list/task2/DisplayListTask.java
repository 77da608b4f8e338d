/*
 * Builds the list of pharmacy ids paired with their distance in km, sorted nearest first, from the
 * tables DataLoadTask fills in PharmacyData, and reports the outcome to a Handler.
 * buildDisplayList walks PharmacyData.pharmacies and looks up each id in pharmacyCoordinates.
 * Unless allowNoGps is set, it drops entries that have no coordinates or lie farther than 10000
 * km. It geocodes the address of any entry whose distance is still -1.0 and writes the result back
 * into pharmacyCoordinates, so this task both reads and changes the shared tables. doInBackground
 * stores the list in PharmacyData.pharmacyDistances and marks listStale.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.MapHelper;
import xyz.obviren.taiwan_pharmacy.PharmacyLocator;
import xyz.obviren.taiwan_pharmacy.R;

public class DisplayListTask extends AsyncTask<Void, Void, Boolean> {

    private Activity activity;
    private Handler mHandler = null;

    private Geocoder geocoder;

    public DisplayListTask(Activity activity, Handler mHandler) {
        this.activity = activity;
        this.mHandler = mHandler;
        geocoder = new Geocoder(activity);
    }


    /**
     * Returns null when there are no pharmacies, when the task is cancelled, or when no entry
     * survives the filters; otherwise returns the list sorted by distance. An entry keeps -1.0
     * when no distance could be worked out, which is the case for every entry while no user
     * location is known.
     */
    private ArrayList<Pair<String, Double>> buildDisplayList() {

        if (PharmacyData.pharmacies == null || PharmacyData.pharmacies.size() == 0) return null;

        // check too far user position
        if (!PharmacyData.allowNoGps && PharmacyLocator.isOutsideServiceArea()) {
            // Setting allowNoGps here means the message appears once; later runs skip this block
            // and list every pharmacy.
            PharmacyData.allowNoGps = true;
            if (PharmacyLocator.lastLocation == null) {
                AppUtils.showMessage(activity, activity.getString(R.string.gps_not_enable), activity.findViewById(R.id.rel_all));
            } else {
                AppUtils.showMessage(activity, "You are not in Taiwan. So show all.", activity.findViewById(R.id.rel_all));
            }
        }

        // pharmacyDistances reads as null for the whole build and is set again only by
        // doInBackground.
        if (PharmacyData.pharmacyDistances != null) {
            PharmacyData.pharmacyDistances.clear();
            PharmacyData.pharmacyDistances = null;
        }

        ArrayList<Pair<String, Double>> arr_display_item = new ArrayList<Pair<String, Double>>();

        // Counts entries added to the list; it also labels log lines and geocoder calls.
        int arr_display_index = 0;

        for (HashMap.Entry<String, ArrayList<String>> entry : PharmacyData.pharmacies.entrySet()) {
            if (isCancelled()) return null;
            String curId = entry.getKey();
            ArrayList<String> item = entry.getValue();

            // Rows with three or fewer columns are left out.
            if (curId == null || curId.isEmpty() || item == null || item.size() <= 3) {
                Log.e("Taiwan_Pharmacy", "bypass! item == null. " + arr_display_index);
                continue;
            }

            try {
                double dist_km = -1.0;

                // An id missing from pharmacyCoordinates keeps dist_km at -1.0.
                ArrayList<Double> arr_coordinate = PharmacyData.pharmacyCoordinates.get(curId);
                if (arr_coordinate != null && arr_coordinate.size() >= 3) {
                    dist_km = arr_coordinate.get(PharmacyText.GeoIndex.dist_km.ordinal());
                }

                // skip pharmacies without coordinates or too far away
                if (!PharmacyData.allowNoGps && (PharmacyData.pharmacyCoordinates.get(curId) == null ||
                        (dist_km > 0 && dist_km > 10000.0))) {
                    // Worked: with allowNoGps false, an entry at 12000 km or with no coordinates
                    // is skipped. An entry with coordinates but distance -1.0 stays and may be
                    // geocoded below.
                    continue;
                }

                // query short distance between location and pharmacy POI
                if (dist_km <= -1.0 && (curId != null && !curId.trim().isEmpty())) {
                    // Only entries whose distance is still unknown reach the geocoder, which is
                    // given the address text.
                    String adr = item.get(PharmacyText.PharmacyField.address.ordinal());
                    if (adr != null && !adr.trim().isEmpty()) {
                        // Geocoder.getFromLocationName is a blocking call, so each lookup here
                        // delays the task.
                        double[] loc = geocodeAddress(arr_display_index, adr);
                        double lati = 0, longi = 0;
                        if (loc != null && loc.length == 2) {
                            lati = loc[0];
                            longi = loc[1];
                        }
                        // A null result or a zero coordinate stores nothing and leaves the entry
                        // listed with -1.0.
                        if (lati != 0 && longi != 0) {
                            // shift latitude and longitude back, when geocodeAddress added the offset
                            if (AddMarkersTask.enabled) {
                                // geocodeAddress adds this offset under the same flag, so these
                                // two lines undo it and the stored values are the geocoder's own
                                // coordinates.
                                lati -= 1.2345876678906543E07;
                                longi -= 1.2345876678906543E07;
                            }

                            // calculate distance between user location to pharmacy location
                            dist_km = -1.0;
                            if (PharmacyLocator.lastLocation != null) {
                                dist_km = MapHelper.distanceToLocation(PharmacyLocator.lastLocation, lati, longi);
                            }

                            ArrayList<Double> arr_pharmacy = new ArrayList<Double>();
                            arr_pharmacy.add(PharmacyText.GeoIndex.latitude.ordinal(), lati);
                            arr_pharmacy.add(PharmacyText.GeoIndex.longitude.ordinal(), longi);
                            arr_pharmacy.add(PharmacyText.GeoIndex.dist_km.ordinal(), dist_km);

                            // Writes into the shared map. An entry stored with -1.0 because no
                            // user location is known is geocoded again on the next run.
                            PharmacyData.pharmacyCoordinates.put(curId, arr_pharmacy);

                            Log.d("Taiwan_Pharmacy", "Query new: key=" + curId
                                    + "." + adr
                                    + " at " + lati + "," + longi);
                        }
                    }
                }

                // Entries are added whether or not a distance was found.
                arr_display_item.add(new Pair<String, Double>(curId, dist_km));
                arr_display_index++;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        if (arr_display_index > 0 && arr_display_item.size() > 0) {
            Collections.sort(arr_display_item,
                    new Comparator<Pair<String, Double>>() {
                        // Scratch fields reused by every compare call during the single sort.
                        double a = 0;
                        double b = 0;

                        // Orders by ascending distance, so entries with -1.0 come before every
                        // real distance. Worked: 3.2, -1.0 and 0.5 sort as -1.0, 0.5, 3.2.
                        public int compare(Pair<String, Double> a1,
                                           Pair<String, Double> b1) {

                            try {
                                a = a1.second;
                                b = b1.second;
                            } catch (Exception ex) {
                                Log.e("Taiwan_Pharmacy", ex.getLocalizedMessage());
                                return 0;
                            }

                            // ascending by distance
                            return a > b ? 1 : a == b ? 0 : -1;

                        }
                    }
            );
            Log.d("Taiwan_Pharmacy", "arr_display.size()=" + arr_display_item.size());
        } else {
            // An empty result shows a dialog and returns null, so doInBackground reports false.
            new AppUtils().showMessageDialog(activity, "error at display data...arr_display.size()=" + arr_display_item.size());
            return null;
        }

        return arr_display_item;
    }

    /**
     * Asks the Geocoder for one match of the trimmed address and returns {latitude, longitude},
     * adding the offset when AddMarkersTask.enabled is set. Returns null when the geocoder is
     * missing, the address is blank, the lookup throws, or no match comes back; runCount only
     * labels log lines.
     */
    private double[] geocodeAddress(int runCount, String str) {
        if (geocoder == null) return null;
        if (str == null || str.trim().isEmpty()) {
            Log.e("Taiwan_Pharmacy", "bypass " + runCount);
            return null;
        }
        List<Address> addressesListData = null;
        try {
            str = str.trim();
            addressesListData = geocoder.getFromLocationName(str, 1);
        } catch (Exception ex) {
            // Any exception from the lookup is logged and treated as no match.
            Log.e("Taiwan_Pharmacy", "at " + runCount + " has problem: " + addressesListData);
            return null;
        }

        if (addressesListData != null && addressesListData.size() > 0) {
            double latitude = addressesListData.get(0).getLatitude();
            double longitude = addressesListData.get(0).getLongitude();

            if (AddMarkersTask.enabled) {
                latitude = latitude + 1.2345876678906543E07;
                longitude = longitude + 1.2345876678906543E07;
            }

            return new double[]{latitude, longitude};
        }
        return null;
    }

    /**
     * Stores the result even when it is null, and sets listStale in every case.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        PharmacyData.pharmacyDistances = buildDisplayList();
        PharmacyData.listStale=true;

        if (PharmacyData.pharmacyDistances != null && PharmacyData.pharmacyDistances.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on the main thread; the handler gets arg1 1 when a non-empty list was built and 0
     * otherwise.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (mHandler != null) {
            Message msg = new Message();
            // display list ready
            msg.what = 7340549;
            msg.arg1 = success ? 1 : 0;
            mHandler.sendMessage(msg);
        }
    }
}
