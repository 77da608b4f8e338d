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
    public static HashMap<String, Integer> pharmacyCounts = null;
    public static ArrayList<Pair<String, Double>> pharmacyDistances = null;   // (pharmacy key, distance) pairs
    public static HashMap<String, ArrayList<Double>> pharmacyCoordinates = null;   // values indexed by PharmacyText.GeoIndex
    public static boolean allowNoGps = false;
    public static int loadedCount = 0;
    public static int skippedCount = 0;
    public static int errorCount = 0;
    public static double lastDistance = -1;
    public static int selectedIndex = -1;
    public static int lastIndex = -1;
    public static int previousIndex = -1;
    public static boolean isLoading = false;

    /**
     * Each collection is cleared before its field is nulled, so anyone holding the same collection
     * sees it emptied. allowNoGps, the indexes, lastDistance and isLoading are left as they are.
     */
    public static synchronized void clearAll() {
        if (pharmacies != null) {
            pharmacies.clear();
            pharmacies = null;
        }
        loadedCount = 0;
        skippedCount = 0;
        errorCount = 0;
        if (pharmacyCounts != null) {
            pharmacyCounts.clear();
            pharmacyCounts = null;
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
