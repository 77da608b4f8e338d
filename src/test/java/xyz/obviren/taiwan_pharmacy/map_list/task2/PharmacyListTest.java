/*
 * Tests the list tab and the detail dialog it opens. The app starts with a granted location, so
 * the list shows the four nearby pharmacies. Rows are built straight from the adapter to read
 * their texts and colours. The static PharmacyData maps feed both the rows and the dialog.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.TestSupport;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

/** The list tab and the detail dialog. */
@RunWith(RobolectricTestRunner.class)
public class PharmacyListTest {
    @Rule
    public final TestSupport.SampleServer sample = new TestSupport.SampleServer();

    @Before
    public void setUp() {
        TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
    }

    /**
     * Checks a URI against fixed coordinates, e.g. "geo:24.151,120.665?q=..." minus "geo:" splits
     * on ',' or '?' into 24.151, 120.665 and the query.
     */
    private static void assertAtHarmony(String scheme, String uri) {
        assertTrue(uri, uri.startsWith(scheme));
        String[] latLng = uri.substring(scheme.length()).split("[,?]");
        assertEquals(24.151, Double.parseDouble(latLng[0]), 1e-6);
        assertEquals(120.665, Double.parseDouble(latLng[1]), 1e-6);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row each time.
        return list.getAdapter().getView(position, null, list);
    }

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.ll_all).getBackground()).getColor();
    }

    @Test
    public void rowsShowStockAndDistanceAndTapOpensDetail() {
        WelcomeActivity activity = TestSupport.startApp().get();
        ListView list = activity.findViewById(R.id.lv_frag1);
        // Four nearby pharmacies give four rows.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("1.Sunshine Pharmacy | \uD83D\uDC68Adult masks: 0  \uD83D\uDC76Child masks: 20 | 300.65m | ", TestSupport.texts(row(list, 0)));
        // Distances of 1000 m or more are shown in km, so the fourth row ends with 2.31km.
        assertTrue(TestSupport.texts(row(list, 3)).endsWith("2.31km | "));
        // Row backgrounds are pink, gold and green for the first three rows and white for the
        // fourth.
        assertEquals(activity.getColor(R.color.LightPink), background(row(list, 0)));
        assertEquals(activity.getColor(R.color.Gold), background(row(list, 1)));
        assertEquals(activity.getColor(R.color.LawnGreen), background(row(list, 2)));
        assertEquals(activity.getColor(R.color.white), background(row(list, 3)));
        // With its entry removed from pharmacies, the row for that id renders an error text
        // instead of failing. The entry is then put back under its first field, which must equal
        // the removed key.
        ArrayList<String> harmony = PharmacyData.pharmacies.remove(PharmacyData.pharmacyDistances.get(1).first);
        assertTrue(TestSupport.texts(row(list, 1)).startsWith("2.adapter error: at 1."));
        PharmacyData.pharmacies.put(harmony.get(0), harmony);

        // Tapping row 1 opens the detail dialog for that pharmacy, with its counts, phone,
        // distance and id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = TestSupport.texts(dialog.getWindow().getDecorView());
        assertTrue(text, text.startsWith("Harmony Pharmacy | 80 | 40 | 04-22220002 | Distance 520.1m ID: 5901010002 Harmony Pharmacy Address: "));

        // Both dialog buttons start ACTION_VIEW intents at the pharmacy's coordinates: a geo URI
        // with a query, and a street view URI.
        dialog.findViewById(R.id.btn_goto_googlemap).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertAtHarmony("geo:", map.getDataString());
        assertTrue(map.getDataString().contains("?q="));
        dialog.findViewById(R.id.btn_goto_streetview).performClick();
        assertAtHarmony("google.streetview:cbll=", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
