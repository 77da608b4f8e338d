/*
 * Tests both diagnostic screens after the app has loaded the sample data. open clicks a bottom
 * navigation item and idles the main looper, so the screen is shown before its TextViews and
 * charts are read. The figures are the nationwide totals and the within-10-km totals computed from
 * the static PharmacyData state, so they depend on the granted location.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.TestSupport;
import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyData;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

/** The two diagnostic screens. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    @Rule
    public final TestSupport.SampleServer sample = new TestSupport.SampleServer();

    private static String text(WelcomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static WelcomeActivity open(WelcomeActivity activity, int item) {
        activity.findViewById(item).performClick();
        // Idling lets the navigation finish, so the new screen's views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The first pie entry is the with-masks share and the second is the sold-out share.
     */
    private static void assertShares(PieChart chart, float withMasks, float soldOut) {
        List<PieEntry> entries = chart.getData().getDataSet().getEntries();
        assertTrue(entries.get(0).getLabel().endsWith("pharmacies with masks"));
        assertEquals(withMasks, entries.get(0).getValue(), 0);
        assertTrue(entries.get(1).getLabel().endsWith("pharmacies sold out"));
        assertEquals(soldOut, entries.get(1).getValue(), 0);
    }

    @Test
    public void diagnostic1ShowsNationwideAndNearbySharesAndDropsNearbyTextWhenShowingAll() {
        TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
        ActivityController<WelcomeActivity> controller = TestSupport.startApp();
        WelcomeActivity activity = open(controller.get(), R.id.navigation_dianostic1);
        // Nationwide adult and child totals of 800 and 270 come first, then the totals of the four
        // nearby pharmacies, 580 and 210.
        assertEquals("Adult masks left in all Taiwan: \n800 pieces.\nChild masks left in all Taiwan: \n270 pieces.\n"
                + "Within 10km ,adult masks left: 580 pieces.\nWithin 10km ,child masks left: 210 pieces.\n", text(activity, R.id.tv_title_top));
        // Nationwide: 2 of 6 sold out is shown as 33.0% and 4 of 6 as 67.0%. Nearby: 1 of 4 and 3
        // of 4 are shown as whole percentages, 25% and 75%.
        assertEquals("All Taiwan pharmacies\uff1a6.\nAll Taiwan pharmacies sold out\uff1a2(33.0%).\nAll Taiwan pharmacies with masks\uff1a4(67.0%).\n\n", text(activity, R.id.tv_txt1));
        assertEquals("Within 10km pharmacies\uff1a4.\nWithin 10km pharmacies sold out:1(25%).\nWithin 10km pharmacies with masks:3(75%).\n\n", text(activity, R.id.tv_txt2));
        // The nationwide pie takes the whole numbers 67 and 33, and the nearby pie takes 75 and
        // 25.
        assertShares(activity.findViewById(R.id.piechart1), 67, 33);
        assertShares(activity.findViewById(R.id.piechart2), 75, 25);

        // Pausing and resuming redraws the screen, which drops the nearby text once no-GPS mode is
        // on.
        PharmacyData.allowNoGps = true;
        controller.pause().resume();
        assertEquals("", text(activity, R.id.tv_txt2));
    }

    @Test
    public void diagnostic1WithoutDataSaysSoAndHidesPies() {
        // Starting without TestSupport.startApp and with no granted location leaves no data to
        // show, so the screen shows "no data." and hides both pies.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        open(activity, R.id.navigation_dianostic1);
        assertEquals("no data.", text(activity, R.id.tv_txt1));
        assertEquals(View.GONE, activity.findViewById(R.id.piechart1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.piechart2).getVisibility());
    }

    @Test
    public void diagnostic2ShowsAdultTotalAndOneBarPerCity() {
        TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
        WelcomeActivity activity = open(TestSupport.startApp().get(), R.id.navigation_dianostic2);
        // The second screen shows only the adult total.
        assertEquals("Adult masks left in all Taiwan: \n800 pieces.\n", text(activity, R.id.tv_title_top));
        HorizontalBarChart chart = activity.findViewById(R.id.horizontal_barview1);
        List<BarEntry> bars = chart.getData().getDataSet().getEntries();
        // One bar per city that has adult masks: Taipei with 220 comes first and Taichung with 580
        // second. The x-axis formatter turns each bar's x back into its city name.
        assertEquals(2, bars.size());
        assertEquals("\u53f0\u5317\u5e02", chart.getXAxis().getValueFormatter().getFormattedValue(bars.get(0).getX()));
        assertEquals(220, bars.get(0).getY(), 0);
        assertEquals("\u53f0\u4e2d\u5e02", chart.getXAxis().getValueFormatter().getFormattedValue(bars.get(1).getX()));
        assertEquals(580, bars.get(1).getY(), 0);
        // The dataset label carries the same 800 total, which equals 220 plus 580.
        assertEquals("(Total adult mask remaining number:800)", chart.getData().getDataSet().getLabel());
    }
}
