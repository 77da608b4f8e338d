/*
 * Turns the mask and location text saved in preferences into the shared PharmacyData tables on a
 * background thread, then tells a Handler whether that worked. doInBackground empties PharmacyData
 * and runs parseMaskData. Only if that yields a map does it go on to parseLbsData and copy the
 * counters filled by accumulateStats into PharmacyData. parseMaskData must run first, because it
 * resets the counters and accumulateStats adds to them row by row. The text is read from
 * preference keys that LbsFetchTask and MaskFetchTask write, so those tasks must have saved their
 * data before this one runs.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.MapHelper;
import xyz.obviren.taiwan_pharmacy.PharmacyLocator;

public class DataLoadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Context for every preference read, asset read and toast in the parse methods.
     */
    private Activity activity;
    /**
     * May be null; onPostExecute then sends nothing.
     */
    private Handler mHandler = null;

    public DataLoadTask(Activity activity, Handler mHandler) {
        this.activity = activity;
        this.mHandler = mHandler;
    }

    /**
     * Builds a map from pharmacy id to [latitude, longitude, distance in km] from lines of the
     * form id,latitude,longitude. Returns null when PharmacyData.pharmacies is empty or the task
     * is cancelled, so it must run after pharmacies is set. The distance is -1.0 when
     * PharmacyLocator.lastLocation is null, and DisplayListTask geocodes entries holding that
     * value.
     */
    private synchronized HashMap<String, ArrayList<Double>> parseLbsData() {

        // Location rows are only parsed once mask rows exist; doInBackground assigns pharmacies
        // just before calling this.
        if (PharmacyData.pharmacies == null || PharmacyData.pharmacies.size() == 0) {
            Log.e("Taiwan_Pharmacy", "No data.");
            return null;
        }

        // Empties the previous map object in place, so anything still holding that object sees it
        // cleared before the new map is assigned.
        if (PharmacyData.pharmacyCoordinates !=null) {
            PharmacyData.pharmacyCoordinates.clear();
        }

        // The saved text comes from LbsFetchTask; when nothing was saved, the bundled asset is
        // read instead.
        String str = AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_save_lbs", "");


        if (str == null || str.trim().isEmpty()) {
            str = new AppUtils().readAssetText(activity, "data_pharmacy_lbs_modify", false, true);
            Log.e("Taiwan_Pharmacy", "A2: Read ast data from local data: no data at lbs\n");
            AppUtils.showShortToast(activity, "A2: Read ast data from local data: no data at lbs\n");
        }

        // Each line is one record; blank lines are skipped below without counting toward
        // jump_item.
        ArrayList<String> arr_data = new ArrayList<String>(Arrays.asList(str.split("\n")));

        ArrayList<String> arr_col = null;
        String item = "";
        String curId = "";
        String curLati = "";
        String curLongi = "";
        HashMap<String, ArrayList<Double>> hm_lbs_new = new HashMap<String, ArrayList<Double>>();
        // number of non-empty lines that could not be used
        int jump_item = 0;
        for (int i = 0; i < arr_data.size(); i++) {
            if (isCancelled()) return null;

            item = arr_data.get(i);
            if (item == null || item.trim().isEmpty()) {
                Log.e("Taiwan_Pharmacy", "bypass at lbs: " + i);
                continue;
            }

            // String.split drops trailing empty fields, so a line such as "id,25.0," yields only
            // two columns and goes to the error branch.
            arr_col = new ArrayList<String>(Arrays.asList(item.split(",")));

            // Needs at least three columns with non-empty id, latitude and longitude; extra
            // columns are ignored. The checks inside the try then reject values that are only
            // whitespace.
            if (arr_col != null && arr_col.size() >= 3
                    && (!arr_col.get(0).isEmpty() && !arr_col.get(1).isEmpty() && !arr_col.get(2).isEmpty())) {
                String msg = "";
                try {
                    curId = arr_col.get(0);

                    if (curId == null || curId.trim().isEmpty()) {
                        msg = i + ": lbs bypass id=" + curId;
                        Log.e("Taiwan_Pharmacy", msg);
                        jump_item++;
                        continue;
                    }

                    curLati = arr_col.get(1);
                    if (curLati == null || curLati.trim().isEmpty()) {
                        msg = i + ": lbs lati=null bypass id=" + curId;
                        Log.e("Taiwan_Pharmacy", msg);
                        jump_item++;
                        continue;
                    }

                    curLongi = arr_col.get(2);
                    if (curLongi == null || curLongi.trim().isEmpty()) {
                        msg = i + ": lbs longi=null bypass id=" + curId;
                        Log.e("Taiwan_Pharmacy", msg);
                        jump_item++;
                        continue;
                    }

                    // shift latitude and longitude
                    double lati = Double.parseDouble(curLati) - 1.2345876678906543E07;
                    // Both coordinates have the same constant subtracted. Double.parseDouble
                    // throws on text that is not a number, and the catch below then lets the line
                    // be counted as skipped.
                    double longi = Double.parseDouble(curLongi) - 1.2345876678906543E07;

                    // calculate distance between user location to pharmacy location
                    double dist_km = -1.0;
                    // Without a known user location the distance stays -1.0.
                    if (PharmacyLocator.lastLocation != null) {
                        dist_km = MapHelper.distanceToLocation(PharmacyLocator.lastLocation, lati, longi);
                    }

                    // DisplayListTask reads the distance through
                    // PharmacyText.GeoIndex.dist_km.ordinal(), so these positions must agree with
                    // that enum.
                    ArrayList<Double> arr_pharmacy = new ArrayList<Double>();
                    arr_pharmacy.add(0, lati);
                    arr_pharmacy.add(1, longi);
                    arr_pharmacy.add(2, dist_km);

                    // A repeated id overwrites the earlier line, and the overwritten line is not
                    // counted in jump_item.
                    hm_lbs_new.put(curId, arr_pharmacy);
                    // Skips the jump_item increment below; only lines that were stored reach this
                    // continue.
                    continue;

                } catch (Exception ex) {
                    // A failed number parse lands here and falls through to the increment after
                    // the if.
                    ex.printStackTrace();
                }

            } else {
                Log.e("Taiwan_Pharmacy", "error at lbs: " + i);
            }

            // Reached after the parse-failure catch and from the error branch; the whitespace
            // checks inside the try count their own skips and continue.
            jump_item++;

        }


        if(hm_lbs_new.size()>0){
            Log.d("Taiwan_Pharmacy", "ok! put all lbs data, size="+hm_lbs_new.size());
        }else{
            Log.e("Taiwan_Pharmacy", "error! at hm_lbs_new==0");
        }


        // Worked: 10 non-empty lines of which 8 are stored give the toast "ignore 2 item."
        if (jump_item != 0) {
            AppUtils.showShortToast(activity,"ignore "+jump_item + " item.");
        }
        // Returned even when empty, so PharmacyData.pharmacyCoordinates can hold a map with no
        // entries.
        return hm_lbs_new;
    }

    /**
     * Returns the entries in ascending order of value, in a LinkedHashMap, which keeps the sorted
     * order only while the result is not copied into a plain HashMap.
     */
    public static HashMap<String, Integer> sortByValue(final HashMap<String, Integer> map) {
        // Convert Map to List
        List<Map.Entry<String, Integer>> list =
                new LinkedList<Map.Entry<String, Integer>>(map.entrySet());

        // Sort list with comparator, to compare the Map values
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                // Integer.compareTo gives ascending order. Collections.sort is stable, so equal
                // totals keep the input map's iteration order. Example: {a=5, b=2, c=9} becomes b,
                // a, c.
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // Convert sorted map back to a Map
        LinkedHashMap<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
        // Inserting in sorted order is what gives the LinkedHashMap its iteration order.
        for (Iterator<Map.Entry<String, Integer>> it = list.iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> entry = it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

    /**
     * Adult count per city key, built by accumulateStats and replaced with its sorted copy in
     * doInBackground.
     */
    private HashMap<String, Integer> cityAdultTotals = new HashMap<String, Integer>();
    /**
     * Rows whose adult count parses to exactly 0; published as PharmacyData.soldOutCount.
     */
    private int emptyAdultCount = 0;
    /**
     * adultTotal and childTotal add only counts above 0.
     */
    private int adultTotal = 0;
    private int childTotal = 0;

    /**
     * Adds one mask row to the counters and per-city totals, reading columns by the
     * PharmacyText.PharmacyField ordinals. Integer.parseInt throws on a non-numeric count and get
     * throws on a short row, and parseMaskData catches both. Worked: adult counts 5, 0 and -1 in
     * one city give adultTotal 5, emptyAdultCount 1 and a city total of 4, since the city sum
     * takes the value whatever its sign.
     */
    private void accumulateStats(ArrayList<String> item) {
        if (item == null || item.size() == 0) return;

        int mask_adult = 0;
        String count = item.get(PharmacyText.PharmacyField.mask_adult.ordinal());

        // An empty adult count counts as 0 toward the city total but not as sold out.
        if ((count == null) || (count.trim().isEmpty())) {
            mask_adult = 0;
        } else {
            mask_adult = Integer.parseInt(count);
            if (mask_adult == 0) {
                emptyAdultCount++;
            } else if (mask_adult > 0) {
                adultTotal += mask_adult;
            }
        }

        count = item.get(PharmacyText.PharmacyField.mask_child.ordinal());
        if ((count != null) && (!count.trim().isEmpty())) {
            int mask_child = Integer.parseInt(count);
            if (mask_child > 0) {
                childTotal += mask_child;
            }
        }

        // statistic address
        String city_str = item.get(PharmacyText.PharmacyField.address.ordinal());
        if ((city_str != null) && (!city_str.trim().isEmpty())) {
            // The city key is the first three characters of the address. An address shorter than
            // that throws StringIndexOutOfBoundsException, which parseMaskData catches, so the row
            // is not stored.
            String str_city_cut = city_str.substring(0, 3);
            if (cityAdultTotals.containsKey(str_city_cut)) {
                int old_val = cityAdultTotals.get(str_city_cut);
                cityAdultTotals.put(str_city_cut, old_val + mask_adult);
            } else {
                cityAdultTotals.put(str_city_cut, mask_adult);
            }
        }
    }

    /**
     * Builds a map from pharmacy id to its split columns from the saved mask text. The counters
     * are reset first because accumulateStats only adds to them. cityAdultTotals is not reset
     * here; it starts empty because an AsyncTask instance can be executed only once. Returns null
     * when nothing is saved or the task is cancelled.
     */
    private synchronized HashMap<String, ArrayList<String>> parseMaskData() {


        emptyAdultCount = 0;
        adultTotal = 0;
        childTotal = 0;
        String str = AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_save_mask", "");

        // Unlike parseLbsData there is no asset fallback: with no saved mask text there is no
        // data.
        if (str == null || str.trim().isEmpty()) return null;

        ArrayList<String> arr_data = new ArrayList<String>(Arrays.asList(str.split("\n")));

        if (arr_data.size() <= 0) return null;

        ArrayList<String> item = null;

        HashMap<String, ArrayList<String>> hm_pharmacy_new = new HashMap<String, ArrayList<String>>();
        String line = "";
        for (int i = 0; i < arr_data.size(); i++) {
            if (isCancelled()) return null;
            // the first line is the header
            if (i == 0) continue;

            line = arr_data.get(i);
            // A blank line is only logged here. It still goes through the split and is dropped
            // once its id column turns out empty or missing.
            if (line == null || line.trim().isEmpty()) {
                Log.e("Taiwan_Pharmacy", i + ": bypass " + i);
            }

            // String.split drops trailing empty fields, so a row ending in empty columns has fewer
            // entries; reading those columns throws, and the row is dropped.
            item = new ArrayList<String>(Arrays.asList(line.split(",")));

            // Catches a line made only of commas, which split turns into an empty list:
            // ",,".split(",") has size 0.
            if (item == null || item.size() <= 0 || item.get(0) == null) {
                Log.e("Taiwan_Pharmacy", i + ": bypass " + i);
                continue;
            } else {
                try {
                    // Reading the id by its ordinal throws on a row too short for it, and the
                    // catch then drops the row.
                    String curId = item.get(PharmacyText.PharmacyField.id.ordinal());
                    if (curId == null || curId.trim().isEmpty()) {
                        Log.e("Taiwan_Pharmacy", i + ": bypass id=" + curId);
                        continue;
                    }
                    // A row whose counts are missing or not numbers is dropped here. A repeated id
                    // replaces the earlier row, but accumulateStats still counts both rows.
                    accumulateStats(item);
                    hm_pharmacy_new.put(curId, item);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

            }
        }

        Log.d("Taiwan_Pharmacy", "ok! put all data, size="+hm_pharmacy_new.size());

        return hm_pharmacy_new;
    }

    /**
     * Runs off the main thread. PharmacyData is cleared first, so when parseMaskData returns null
     * the shared tables stay empty and false is reported.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isOK = false;
        PharmacyData.clearAll();

        HashMap<String, ArrayList<String>> hm_pharmacy = parseMaskData();
        if (hm_pharmacy != null) {
            PharmacyData.pharmacies = hm_pharmacy;
            // Null when the task is cancelled or when no mask row was kept.
            PharmacyData.pharmacyCoordinates = parseLbsData();

            PharmacyData.soldOutCount = emptyAdultCount;
            // The arithmetic is integer before rounding: 3 sold-out rows among 40 give 300 / 40 =
            // 7.
            PharmacyData.soldOutPercent=Math.round(PharmacyData.soldOutCount*100/PharmacyData.pharmacies.size());
            PharmacyData.adultTotal = adultTotal;
            PharmacyData.childTotal = childTotal;

            // Replaces the field with the LinkedHashMap copy, so PharmacyData.cityAdultTotals
            // iterates by ascending total.
            cityAdultTotals = sortByValue(cityAdultTotals);

            // remove no data city
            if (cityAdultTotals.containsKey("\u53f0\u5317\u5e02") && cityAdultTotals.get("\u53f0\u5317\u5e02") == 0) {
                // Removing from the LinkedHashMap keeps the remaining entries in sorted order.
                cityAdultTotals.remove("\u53f0\u5317\u5e02");
            }

            PharmacyData.cityAdultTotals = cityAdultTotals;

            isOK = true;
        }

        return isOK;
    }

    /**
     * Runs on the main thread after doInBackground; the handler gets arg1 1 on success and 0
     * otherwise.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (mHandler != null) {
            Message msg = new Message();
            // data loading finished
            msg.what = 7340544;
            msg.arg1 = success ? 1 : 0;
            mHandler.sendMessage(msg);
        }
    }

}
