/*
 * Tests DataLoadTask and DisplayListTask directly on a plain Activity, without the app's screens.
 * setUp resets the shared static state and saves the sample mask CSV and the location text under
 * the preference keys the loader reads. load runs DataLoadTask and waits for its message on a
 * Recorder handler, and display does the same for DisplayListTask. Results are read from the
 * static PharmacyData fields, so display only makes sense after load in the same test.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.PharmacyLocator;
import xyz.obviren.taiwan_pharmacy.TestSupport;

/** Parsing the saved data into PharmacyData, and the nearby list. */
@RunWith(RobolectricTestRunner.class)
public class PharmacyDataTasksTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // PharmacyData and PharmacyLocator hold static fields that would otherwise carry over from
        // earlier tests.
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_save_mask", TestSupport.sample("maskdata.csv"));
        AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_save_lbs", TestSupport.sample("pharmacy_lbs.txt"));
    }

    private void load() {
        TestSupport.Recorder handler = new TestSupport.Recorder();
        new DataLoadTask(activity, handler).execute();
        // Waits for the message with this what code, then requires its arg1 to be 1.
        TestSupport.idleUntil(() -> handler.find(7340544) != null);
        assertEquals(1, handler.find(7340544).arg1);
    }

    private List<String> display() {
        TestSupport.Recorder handler = new TestSupport.Recorder();
        new DisplayListTask(activity, handler).execute();
        TestSupport.idleUntil(() -> handler.find(7340549) != null);
        List<String> ids = new ArrayList<>();
        for (Pair<String, Double> pair : PharmacyData.pharmacyDistances) {
            // Keeps the last two digits of each id, e.g. "5901010001".substring(8) is "01".
            ids.add(pair.first.substring(8));
        }
        return ids;
    }

    @Test
    public void loadFillsPharmaciesCoordinatesAndTotals() {
        load();
        // All six rows of the sample are parsed and keyed by id.
        assertEquals(6, PharmacyData.pharmacies.size());
        assertEquals("Lotus Pharmacy", PharmacyData.pharmacies.get("5901010004").get(PharmacyText.PharmacyField.name.ordinal()));
        // Coordinates are stored as a list of latitude, longitude and a third value of -1.0 after
        // loading.
        ArrayList<Double> geo = PharmacyData.pharmacyCoordinates.get("5901010001");
        assertEquals(24.1480, geo.get(0), 1e-6);
        assertEquals(120.6620, geo.get(1), 1e-6);
        assertEquals(-1.0, geo.get(2), 0);
        // Two of six pharmacies are sold out; the percentage is exactly 33, so no fraction of 33.3
        // is kept.
        assertEquals(2, PharmacyData.soldOutCount);
        assertEquals(33, PharmacyData.soldOutPercent, 0);
        // The adult total 800 is the sum of the two city totals, 580 plus 220.
        assertEquals(800, PharmacyData.adultTotal);
        assertEquals(270, PharmacyData.childTotal);
        assertEquals(Integer.valueOf(580), PharmacyData.cityAdultTotals.get("\u53f0\u4e2d\u5e02"));
        assertEquals(Integer.valueOf(220), PharmacyData.cityAdultTotals.get("\u53f0\u5317\u5e02"));
    }

    @Test
    public void loadReadsBundledLocationsWithoutSavedFileAndDropsTaipeiWithoutMasksAndMalformedRows() throws Exception {
        // With no saved location text, coordinates come from the bundled file, and all six ids
        // still get coordinates.
        AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_save_lbs", "");
        // Replacing the 220 count with 0 empties the only Taipei pharmacy with adult masks. Of the
        // two appended rows, one is too short and one has a non-numeric count.
        AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_save_mask", TestSupport.sample("maskdata.csv").replace(",220,50,", ",0,50,")
                + "5901010007,Short Pharmacy\n5901010008,Count Pharmacy,\u53f0\u4e2d\u5e02,04-1,many,1,x\n");
        load();
        // Both malformed rows are dropped, which keeps six pharmacies. The adult total falls by
        // 220, from 800 to 580.
        assertEquals(6, PharmacyData.pharmacies.size());
        assertEquals(580, PharmacyData.adultTotal);
        assertEquals(6, PharmacyData.pharmacyCoordinates.size());
        assertEquals(25.0500, PharmacyData.pharmacyCoordinates.get("5901010006").get(0), 1e-6);
        // A city whose adult total is 0 gets no entry at all.
        assertFalse(PharmacyData.cityAdultTotals.containsKey("\u53f0\u5317\u5e02"));
    }

    @Test
    public void displayKeepsNearbySortedByDistanceWithFix() {
        PharmacyLocator.lastLocation = TestSupport.fix(TestSupport.LAT, TestSupport.LNG);
        load();
        List<String> ids = display();
        // With a fix, only the four pharmacies within 10000 m remain, in order of rising distance.
        assertEquals(java.util.Arrays.asList("01", "02", "03", "04"), ids);
        assertFalse(PharmacyData.allowNoGps);
        assertTrue(PharmacyData.pharmacyDistances.get(3).second < 10000);
        assertTrue(PharmacyData.pharmacyDistances.get(0).second < PharmacyData.pharmacyDistances.get(1).second);
    }

    @Test
    public void displayShowsAllTaiwanWithoutFixOrOutsideServiceArea() {
        load();
        // Without any fix, all six are listed and the no-GPS mode is switched on.
        assertEquals(6, display().size());
        assertTrue(PharmacyData.allowNoGps);

        // Clearing the flag first proves that the second display sets it again, this time because
        // the fix lies outside the service area.
        PharmacyData.allowNoGps = false;
        PharmacyLocator.lastLocation = TestSupport.fix(35.68, 139.69);
        load();
        assertEquals(6, display().size());
        assertTrue(PharmacyData.allowNoGps);
    }
}
