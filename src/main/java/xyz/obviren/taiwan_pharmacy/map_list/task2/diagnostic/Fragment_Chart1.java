/*
 * Shows mask stock as text and two pie charts: the nationwide share of sold-out pharmacies, and
 * the same share among the pharmacies in PharmacyData.pharmacyDistances, which the text labels as
 * within 10 km. All input and the nearby counts are kept in static PharmacyData fields, which
 * these methods read and computeMaskCounts writes. Each onResume runs refreshData, which must run
 * computeMaskCounts first because the title, detail text and second chart read the nearby counts
 * it writes. The nested handler maps message codes to WelcomeActivity button and dialog calls, and
 * onStop empties its queue.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2.diagnostic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyData;
import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyText;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

public class Fragment_Chart1 extends Fragment implements WelcomeActivity.DataLoadListener {

    private TextView titleView;
    private TextView infoView;
    private TextView detailView;
    private PieChart firstPieChart;
    private PieChart secondPieChart;

    /**
     * Built when the fragment is constructed; it is the Handler whose queue onStop clears.
     */
    private ActivityHandler handler = new ActivityHandler();

    private String infoText = "";
    private String detailText = "";

    /**
     * Turns message codes into calls on the hosting WelcomeActivity, which it casts to, so the
     * fragment must be hosted by that activity.
     */
    private class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the fragment is detached or its activity is closing, so no
            // button or dialog call reaches a dead activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                Log.e("Taiwan_Pharmacy", "bypass because this activity was finished.");
                return;
            }
            // Codes not listed here go to the base Handler, which ignores them.
            switch (msg.what) {
                case 9437237: {
                    ((WelcomeActivity) getActivity()).disableButtons();
                    break;
                }
                case 9437238: {
                    ((WelcomeActivity) getActivity()).enableButtons();
                    break;
                }
                case 152043537: {
                    if (msg.obj != null) {
                        // Only a non-null obj is shown, and it is cast to String, so the sender
                        // must put a String there.
                        new AppUtils().showMessageDialog(getActivity(), (String) msg.obj);
                    }
                    break;
                }

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Writes three results back into PharmacyData. nearbySoldOutCount counts pharmacies with zero
     * adult masks, nearbyAdultTotal sums the positive adult counts and nearbyChildTotal sums the
     * positive child counts. -1 in all three means "no nearby data" and hides the nearby title
     * lines, the second chart and the detail text.
     */
    private void computeMaskCounts() {
        // allowNoGps forces the "no nearby data" result even when distance entries exist.
        if ((PharmacyData.allowNoGps) || (PharmacyData.pharmacyDistances == null) || (PharmacyData.pharmacyDistances.size() <= 0)) {
            PharmacyData.nearbySoldOutCount = -1;
            PharmacyData.nearbyAdultTotal = -1;
            PharmacyData.nearbyChildTotal = -1;
        } else {
            int zeroMaskNum = 0;
            int adultMaskNum = 0;
            int childMaskNum = 0;

            for (int i=0; i<PharmacyData.pharmacyDistances.size(); i++) {
                String key = PharmacyData.pharmacyDistances.get(i).first;

                // Blank or null keys in the distance list are skipped, as are keys with no entry
                // in pharmacies.
                if ((key == null) || (key.trim().isEmpty()))
                    continue;

                if (PharmacyData.pharmacies.get(key) == null)
                    continue;

                ArrayList<String> value = PharmacyData.pharmacies.get(key);
                if (value != null) {

                    // Fields are read by the PharmacyField ordinal, so each row must be at least
                    // that long, and Integer.parseInt throws on any non-numeric text.
                    String mask_adult = value.get(PharmacyText.PharmacyField.mask_adult.ordinal());
                    if ((mask_adult != null) && (!mask_adult.trim().isEmpty())) {
                        int adultMask = Integer.parseInt(mask_adult);
                        // A zero adult count marks the pharmacy as sold out, and a negative count
                        // is neither counted as sold out nor added to the total.
                        if (adultMask == 0) {
                            zeroMaskNum ++;
                        } else if (adultMask > 0){
                            adultMaskNum += adultMask;
                        }
                    }

                    String mask_child = value.get(PharmacyText.PharmacyField.mask_child.ordinal());
                    if ((mask_child != null) && (!mask_child.trim().isEmpty())) {
                        int childMask = Integer.parseInt(mask_child);
                        if (childMask > 0){
                            childMaskNum += childMask;
                        }
                    }
                }

            }
            // Results are stored only after the whole loop, so readers never see partly summed
            // totals.
            PharmacyData.nearbySoldOutCount = zeroMaskNum;
            PharmacyData.nearbyAdultTotal = adultMaskNum;
            PharmacyData.nearbyChildTotal = childMaskNum;

        }

    }

    /**
     * Fills the nationwide chart from soldOutPercent; an empty or null pharmacies map hides it
     * instead.
     */
    private void updateFirstChart() {
        if (firstPieChart == null)
            return;

        if ((PharmacyData.pharmacies == null) || (PharmacyData.pharmacies.size() <= 0)) {
            firstPieChart.setVisibility(View.GONE);
            return;
        }

        // Rounds the nationwide sold-out percentage to a whole number; the slice with masks is 100
        // minus it. For example, 37.6 gives 62 with masks and 38 sold out.
        int percentage = (int) Math.round(PharmacyData.soldOutPercent);
        int value[] = new int[]{100-percentage, percentage};

        String string_item1 = getString(R.string.pharmacy_have_mask_num);
        String string_item2 = getString(R.string.pharmacy_soldout_num);
        String string_title = getString(R.string.all_taiwan);

        List<PieEntry> entries = new ArrayList<PieEntry>();
        entries.add(new PieEntry(value[0], string_item1));
        entries.add(new PieEntry(value[1], string_item2));

        PieDataSet dataset = new PieDataSet(entries, string_title);
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colours go to the entries in order: the first to the slice with masks, the second to the
        // sold-out slice.
        colors.add(getResources().getColor(R.color.OrangeRed));
        colors.add(getResources().getColor(R.color.google_blue_500));

        dataset.setColors(colors);

        PieData data = new PieData(dataset);
        data.setDrawValues(true);
        // The formatter adds a percent sign to each slice value shown.
        data.setValueFormatter(new PercentFormatter(firstPieChart));
        data.setValueTextSize(25);

        firstPieChart.setData(data);

        Description description = new Description();
        description.setText(""); //Hide Description Label
        firstPieChart.setDescription(description);
        firstPieChart.setHoleRadius(0f);
        firstPieChart.setTransparentCircleRadius(0f);
        // With percent values on, each slice is shown as its share of the sum, which equals its
        // own value here because the two add up to 100.
        firstPieChart.setUsePercentValues(true);
        firstPieChart.setRotationAngle(180);

        firstPieChart.animateY(1400, Easing.EaseInOutQuad);
        firstPieChart.invalidate();

        // Shown again here because the empty-data branch above or updateChartVisibility may have
        // hidden it.
        firstPieChart.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the nearby chart from nearbySoldOutCount and the size of the distance list, or hides
     * it when there is no nearby data.
     */
    private void updateSecondChart() {
        if (secondPieChart == null)
            return;

        if ((PharmacyData.pharmacyDistances == null) || (PharmacyData.pharmacyDistances.size() <= 0)) {
            secondPieChart.setVisibility(View.GONE);
            return;
        }
        // -1 is the "no nearby data" value written by computeMaskCounts.
        if (PharmacyData.nearbySoldOutCount < 0) {
            secondPieChart.setVisibility(View.GONE);
            return;
        }

        // The division is done on ints, so it truncates before Math.round sees it: 3 sold out of 8
        // gives 300 / 8 = 37, not 38, and the slices are 63 and 37.
        int percentage = Math.round( (PharmacyData.nearbySoldOutCount * 100) / PharmacyData.pharmacyDistances.size() );

        final String string_km = getString(R.string.str_km);
        // The "10" is fixed text; the title ends in a newline and is put in front of each slice
        // label, so every label shows it on its own line.
        final String string_title = getString(R.string.nearby_you) + "10" + string_km + ".\n";
        final String string_item1 = string_title + getString(R.string.pharmacy_have_mask_num);
        final String string_item2 = string_title + getString(R.string.pharmacy_soldout_num);
        float value[] = new float[2];

        value[0] = 100 - percentage;
        value[1] = percentage;

        List<PieEntry> entries = new ArrayList<PieEntry>();
        entries.add(new PieEntry(value[0], string_item1));
        entries.add(new PieEntry(value[1], string_item2));

        // The empty label leaves the data set unnamed.
        PieDataSet dataset = new PieDataSet(entries, "");
        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(getResources().getColor(R.color.OliveDrab));
        colors.add(getResources().getColor(R.color.Salmon));

        dataset.setColors(colors);

        PieData data = new PieData(dataset);
        data.setDrawValues(true);
        data.setValueFormatter(new PercentFormatter(secondPieChart));
        data.setValueTextSize(25);

        secondPieChart.setData(data);

        Description description = new Description();
        description.setText(""); //Hide Description Label
        secondPieChart.setDescription(description);
        secondPieChart.setHoleRadius(0f);
        secondPieChart.setTransparentCircleRadius(0f);
        secondPieChart.setUsePercentValues(true);
        secondPieChart.setRotationAngle(180);

        secondPieChart.animateY(1400, Easing.EaseInOutQuad);
        secondPieChart.invalidate();

        secondPieChart.setVisibility(View.VISIBLE);

    }
    /**
     * Order matters: the counts are computed before any text or chart reads them. It is
     * synchronized on the fragment, so two calls cannot interleave their writes to PharmacyData.
     */
    private synchronized void refreshData() {
        computeMaskCounts();
        updateTitleText();
        updateInfoText();
        updateDetailText();
        updateChartVisibility();
    }

    /**
     * Builds three nearby lines (pharmacies, sold out, with masks); without nearby data the text
     * is left empty and the second chart is hidden.
     */
    private void updateDetailText() {
        detailText = "";
        if ( (PharmacyData.pharmacyDistances == null) || (PharmacyData.pharmacyDistances.size() == 0) ||
                (PharmacyData.nearbySoldOutCount < 0) ) {

            secondPieChart.setVisibility(View.GONE);

        } else {
            // Same truncating percentage as the second chart, so text and chart agree: 3 of 8 is
            // 37% sold out and 63% with masks.
            int value = Math.round( (PharmacyData.nearbySoldOutCount * 100) / PharmacyData.pharmacyDistances.size() );

            final String string_km = getString(R.string.str_km);
            final String string_title = getString(R.string.nearby_you) + " 10" + string_km;
            final String string_item1 = string_title + " " + getString(R.string.pharmacy_num) + "：" + PharmacyData.pharmacyDistances.size() + ".\n";
            final String string_item2 = string_title + " " + getString(R.string.pharmacy_soldout_num) + ":" + PharmacyData.nearbySoldOutCount + "(" + value + "%).\n";
            // The with-masks count is the list size minus the sold-out count, so entries skipped
            // or not counted by computeMaskCounts land here: 10 entries with 3 sold out show 7
            // (70%).
            final String string_item3 = string_title + " " + getString(R.string.pharmacy_have_mask_num) + ":" + (PharmacyData.pharmacyDistances.size() - PharmacyData.nearbySoldOutCount) + "(" + (100-value) + "%).\n";

            detailText += string_item1;
            detailText += string_item2;
            detailText += string_item3;

            detailText += "\n";
        }

        if (detailView != null)
            detailView.setText(detailText);
    }

    /**
     * Each of the four lines is added only when its total is not negative, so the -1 from
     * computeMaskCounts removes both nearby lines.
     */
    private void updateTitleText() {
        if (titleView == null)
            return;

        String title = "";
        if (PharmacyData.adultTotal >= 0)
            title += getString(R.string.all_tw_mask_remind_num_adult) + ": \n" + PharmacyData.countFormat.format(PharmacyData.adultTotal) + " "
                    + getString(R.string.item) + ".\n";
        if (PharmacyData.childTotal >= 0)
            title += getString(R.string.all_tw_mask_remind_num_child) + ": \n" + PharmacyData.countFormat.format(PharmacyData.childTotal) + " "
                    + getString(R.string.item) + ".\n";

        if (PharmacyData.nearbyAdultTotal >= 0)
            title += getString(R.string.nearby_you) + " 10" + getString(R.string.str_km) + " ," + getString(R.string.mask_remind_num_adult) + ": " + PharmacyData.countFormat.format(PharmacyData.nearbyAdultTotal) + " "
                    + getString(R.string.item) + ".\n";

        if (PharmacyData.nearbyChildTotal >= 0)
            title += getString(R.string.nearby_you) + " 10" + getString(R.string.str_km) + " ," + getString(R.string.mask_remind_num_child) + ": " + PharmacyData.countFormat.format(PharmacyData.nearbyChildTotal) + " "
                    + getString(R.string.item) + ".\n";

        titleView.setText(title);
    }

    /**
     * An empty or null pharmacies map gives the text "no data."; otherwise three nationwide lines
     * built from soldOutCount and soldOutPercent.
     */
    private void updateInfoText() {
        infoText = "";
        if ( (PharmacyData.pharmacies == null) || (PharmacyData.pharmacies.size() == 0) ) {

            infoText = "no data.";

        } else {

            String string_item1 = getString(R.string.all_taiwan) + " " + getString(R.string.pharmacy_num) + "：" + PharmacyData.pharmacies.size() + ".\n";
            // soldOutPercent is printed here unrounded, while the first chart rounds it.
            String string_item2 = getString(R.string.all_taiwan) + " " + getString(R.string.pharmacy_soldout_num) + "："+ PharmacyData.soldOutCount + "("+ PharmacyData.soldOutPercent +"%).\n";
            // The with-masks count is the map size minus soldOutCount, and its percentage is 100
            // minus the unrounded soldOutPercent.
            String string_item3 = getString(R.string.all_taiwan) + " " + getString(R.string.pharmacy_have_mask_num) + "：" + (PharmacyData.pharmacies.size() - PharmacyData.soldOutCount) + "("+ (100 - PharmacyData.soldOutPercent) +"%).\n";

            infoText += string_item1;
            infoText += string_item2;
            infoText += string_item3;
            infoText += "\n";
        }

        if (infoView != null)
            infoView.setText(infoText);
    }


    /**
     * Both charts are made visible first, and then each update method may hide its own chart
     * again, as the second chart does when there is no nearby data.
     */
    public void updateChartVisibility() {
        if ( (PharmacyData.pharmacies == null) || (PharmacyData.pharmacies.size() == 0) ) {
            firstPieChart.setVisibility(View.GONE);
            secondPieChart.setVisibility(View.GONE);

        } else {
            firstPieChart.setVisibility(View.VISIBLE);
            secondPieChart.setVisibility(View.VISIBLE);

            updateFirstChart();
            updateSecondChart();
        }
    }

    @Override
    public void onEvent(int what, int arg1) {
        // Only this event is acted on, and only by logging.
        if (what == 7340801) {
            Log.d("Taiwan_Pharmacy", "updateFragmentList()....");
        }
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public Fragment_Chart1() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_chart1, container, false);
        firstPieChart = view.findViewById(R.id.piechart1);
        secondPieChart = view.findViewById(R.id.piechart2);
        titleView = view.findViewById(R.id.tv_title_top);
        infoView = view.findViewById(R.id.tv_txt1);
        detailView = view.findViewById(R.id.tv_txt2);

        return view;
    }


    @Override
    public void onResume(){
        super.onResume();

        // Runs on every resume, so the fragment always redraws from the current PharmacyData
        // before the activity's title and buttons are refreshed.
        refreshData();

        if (getActivity() != null) {
            ((WelcomeActivity) getActivity()).updateTitle();
            ((WelcomeActivity) getActivity()).enableButtons();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

        // A null token removes every pending callback and message, so nothing reaches the activity
        // after the fragment stops.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }
}
