package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.util.Pair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide shared state for the pharmacy map and list.
 */
public class PharmacyData {
    public static HashMap<String, ArrayList<String>> pharmacies = null; // values indexed by PharmacyText.PharmacyField
    /**
     * Groups thousands: 1234567 becomes "1,234,567".
     */
    public static final DecimalFormat countFormat = new DecimalFormat("#,###,###");
    public static HashMap<String, Integer> cityAdultTotals = null;
    public static ArrayList<Pair<String, Double>> pharmacyDistances = null;   // (pharmacy key, distance) pairs
    public static HashMap<String, ArrayList<Double>> pharmacyCoordinates = null;   // values indexed by PharmacyText.GeoIndex
    public static boolean allowNoGps = false;
    public static int soldOutCount = 0;
    public static int adultTotal = 0;
    public static int childTotal = 0;
    public static double soldOutPercent = -1;
    public static int nearbySoldOutCount = -1;
    public static int nearbyAdultTotal = -1;
    public static int nearbyChildTotal = -1;
    public static boolean listStale = false;

    /**
     * Each collection is cleared before its field is nulled, so anyone holding the same collection
     * sees it emptied. allowNoGps, the nearby counts, soldOutPercent and listStale are left as they
     * are.
     */
    public static synchronized void clearAll() {
        if (pharmacies != null) {
            pharmacies.clear();
            pharmacies = null;
        }
        soldOutCount = 0;
        adultTotal = 0;
        childTotal = 0;
        if (cityAdultTotals != null) {
            cityAdultTotals.clear();
            cityAdultTotals = null;
        }
        if (pharmacyDistances != null) {
            pharmacyDistances.clear();
            pharmacyDistances = null;
        }
        if (pharmacyCoordinates != null) {
            pharmacyCoordinates.clear();
            pharmacyCoordinates = null;
        }
    }
}
