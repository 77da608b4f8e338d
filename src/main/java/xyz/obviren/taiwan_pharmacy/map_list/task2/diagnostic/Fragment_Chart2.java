/*
 * Draws PharmacyData.cityAdultTotals as a horizontal bar chart, one bar per map entry, with the
 * nationwide adult total as text above it. On each onResume, refreshAll runs
 * updateChartVisibility, which calls setupBarChart before fillBarChart. Both walk the same map in
 * iteration order, so the axis labels and bars line up by index. The nested handler passes message
 * codes on to WelcomeActivity, and onStop clears its queue.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2.diagnostic;

import android.graphics.Color;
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

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.Map;

import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyData;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

/**
 * Shows each entry of PharmacyData.cityAdultTotals as a horizontal bar, with the nationwide adult
 * total above it.
 */
public class Fragment_Chart2 extends Fragment implements WelcomeActivity.DataLoadListener {

    private TextView titleView;
    private HorizontalBarChart barChart;
    /**
     * Built when the fragment is constructed; onStop removes anything left in its queue.
     */
    private ActivityHandler handler = new ActivityHandler();

    private class ActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Skips the message when the fragment has no activity or the activity is closing,
            // since each case casts to and calls WelcomeActivity.
            if (getActivity() == null || getActivity().isFinishing()) {
                Log.e("Taiwan_Pharmacy", "bypass because this activity was finished.");
                return;
            }
            // Unlisted codes fall through to the base Handler, which does nothing with them.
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
                        // Only a non-null obj is shown, cast to String.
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
     * Labels come from cityAdultTotals in iteration order. fillBarChart gives the bars x = 0, 1, 2…
     * in the same order, so label i pairs with bar i only while the map is not changed between the
     * two calls.
     */
    private void setupBarChart() {

        XAxis xAxis = barChart.getXAxis();

        ArrayList<String> names = new ArrayList<String>();

        for (Map.Entry<String, Integer> entry : PharmacyData.cityAdultTotals.entrySet()) {
            names.add(entry.getKey());
        }

        // The formatter turns bar x value i into names[i], so a bar at x 2 is labelled with the
        // third key.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(names));

        // Asks for one axis label per city name.
        xAxis.setLabelCount(names.size());
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setCenterAxisLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setDrawLimitLinesBehindData(true);

        //bar-chart scale
        YAxis leftAxis = barChart.getAxisLeft();
        // Both value axes start at zero, so bar lengths stay in proportion to the totals.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawLabels(true);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawLabels(true);

        //bar-chart description
        Description description = new Description();
        // The chart description shows the adult-mask string resource.
        description.setText(getString(R.string.mask_remind_num_adult));
        barChart.setDescription(description);

        //set legend ...
        Legend legend = barChart.getLegend();
        legend.setEnabled(true);

        //don't touch and zoom
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);

        // Values are drawn past the end of each bar.
        barChart.setDrawValueAboveBar(true);
        barChart.animateY(500);
        barChart.invalidate();
    }

    /**
     * An empty or null map returns before setData, so the chart keeps whatever data it had before.
     */
    private void fillBarChart() {
        if ((PharmacyData.cityAdultTotals == null) || (PharmacyData.cityAdultTotals.size() <= 0))
            return;


        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        int count = 0;
        for (Map.Entry<String, Integer> entry : PharmacyData.cityAdultTotals.entrySet()) {
            // x is the entry's position in iteration order, which matches the label index set in
            // setupBarChart.
            entries.add(new BarEntry(count, entry.getValue()));
            count ++;
        }

        // Sums the city values for the data-set label; with totals 1200 and 800 the label reads
        // "(Total adult mask remaining number:" plus 2000 formatted by countFormat and ")".
        int totalCount = 0;
        if ((PharmacyData.cityAdultTotals != null) && (PharmacyData.cityAdultTotals.size() > 0)) {

            for (Map.Entry<String, Integer> entry : PharmacyData.cityAdultTotals.entrySet()) {
                totalCount += entry.getValue();
            }
        }

        BarDataSet dataSet = new BarDataSet(entries, "(Total adult mask remaining number:" + PharmacyData.countFormat.format(totalCount) + ")" );

        // The library reuses these five colours in turn, so the sixth bar gets the first colour
        // again.
        dataSet.setColors(
                Color.parseColor("#F78B5D"),
                Color.parseColor("#FCB232"),
                Color.parseColor("#FDD930"),
                Color.parseColor("#ADD137"),
                Color.parseColor("#A0C25A"));

        dataSet.setDrawValues(true);

        BarData data = new BarData(dataSet);
        barChart.setData(data);
    }

    /**
     * Builds only the nationwide adult line also used by Fragment_Chart1's title.
     */
    private void updateTotalText() {
        if (titleView == null)
            return;

        String title = "";

        // A negative adultTotal leaves the title empty.
        if (PharmacyData.adultTotal >= 0)
            title += getString(R.string.all_tw_mask_remind_num_adult) + ": \n" + PharmacyData.countFormat.format(PharmacyData.adultTotal) + " "
                    + getString(R.string.item) + ".\n";

        titleView.setText(title);
    }

    /**
     * Chart first, then the title text.
     */
    private void refreshAll() {
        updateChartVisibility();
        updateTotalText();
    }

    /**
     * Whether the chart is shown depends on the pharmacies map, not on cityAdultTotals. Labels are
     * set up before data is filled so that both read the map in the same state.
     */
    public void updateChartVisibility() {
        if ( (PharmacyData.pharmacies == null) || (PharmacyData.pharmacies.size() == 0) ) {
            barChart.setVisibility(View.GONE);
        } else {
            barChart.setVisibility(View.VISIBLE);
            setupBarChart();
            fillBarChart();
        }
    }

    @Override
    public void onEvent(int what, int arg1) {
        // Only this code is handled, and only by logging.
        if (what == 7340801) {
            Log.d("Taiwan_Pharmacy", "updateFragmentList()....");
        }
    }

    /**
     * Android needs a public no-argument constructor to re-create the fragment.
     */
    public Fragment_Chart2() {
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

        // attachToRoot is false because the fragment manager adds the view to the container.
        View view = inflater.inflate(R.layout.fragment_chart2, container, false);
        barChart = view.findViewById(R.id.horizontal_barview1);
        titleView = view.findViewById(R.id.tv_title_top);

        return view;
    }


    @Override
    public void onResume(){
        super.onResume();

        // Redraws from the current PharmacyData on every resume, then refreshes the activity's
        // title and buttons.
        refreshAll();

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

        if (handler != null) {
            // A null token removes all pending callbacks and messages, so nothing runs after the
            // fragment stops.
            handler.removeCallbacksAndMessages(null);
        }

    }

}
