/*
 * Defines the field order of a pharmacy row and of a coordinate entry as enums whose ordinals are
 * list indices, and builds the short map snippet and the longer detail text from a row. Both text
 * builders read fields by ordinal, so rows must be stored in PharmacyField order.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.app.Activity;

import java.util.ArrayList;

import xyz.obviren.taiwan_pharmacy.PharmacyLocator;
import xyz.obviren.taiwan_pharmacy.R;

public final class PharmacyText {
    /**
     * Reordering these constants changes which list index every reader uses, so it must match how
     * rows are filled.
     */
    public enum PharmacyField {
        id, name, address, tel, mask_adult, mask_child, updatetime
    }

    /**
     * The third entry holds a distance in meters despite its name, as the 1000 threshold in its
     * readers shows.
     */
    public enum GeoIndex {
        latitude, longitude, dist_km;
    }

    static String formatSnippet(Activity activity, ArrayList<String> arr) {
        String s = "";
        s += activity.getString(R.string.str_mask_adult_simple) + ": " + arr.get(PharmacyField.mask_adult.ordinal()) + ", ";
        s += activity.getString(R.string.str_mask_child_simple) + ": " + arr.get(PharmacyField.mask_child.ordinal()) + " ";
        return s;
    }

    /**
     * The distance line is added only for a positive dist, using the same meter or kilometer
     * switch at 1000; showMask false leaves out both mask lines.
     */
    static String formatDetail(Activity activity, ArrayList<String> arr, Double dist, boolean showMask) {
        String detail = "";
        if (dist != null && dist > 0.0) {
            String km_str = activity.getString(R.string.str_dist) + " ";
            if (dist >= 1000) {
                km_str = km_str + PharmacyLocator.coarseFormat.format(dist / 1000d) + activity.getString(R.string.str_km);
            } else {
                km_str = km_str + PharmacyLocator.coarseFormat.format(dist) + activity.getString(R.string.str_m);
            }
            detail = detail + km_str + "\n";
        }
        detail = detail + activity.getString(R.string.str_id) + ": " + arr.get(PharmacyField.id.ordinal()) + "\n";
        detail = detail + arr.get(PharmacyField.name.ordinal()) + "\n";
        if (showMask) {
            detail = detail + activity.getString(R.string.str_mask_adult) + ": " + arr.get(PharmacyField.mask_adult.ordinal()) + " \n";
            detail = detail + activity.getString(R.string.str_mask_child) + ": " + arr.get(PharmacyField.mask_child.ordinal()) + " \n";
        }
        detail = detail + activity.getString(R.string.str_address) + ": " + arr.get(PharmacyField.address.ordinal()) + "\n";
        detail = detail + activity.getString(R.string.str_updatetime) + ": \n" + arr.get(PharmacyField.updatetime.ordinal()) + "\n";
        return detail;
    }

}
