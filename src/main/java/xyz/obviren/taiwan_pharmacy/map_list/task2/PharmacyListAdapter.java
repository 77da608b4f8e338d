/*
 * Adapts a list of (pharmacy key, distance) pairs to list rows, reading each row's fields from
 * PharmacyData.pharmacies by key. getView reuses row views through a ViewHolder stored as the view
 * tag, writes a numbered name line, an adult and child mask line and a distance label, and colours
 * the row by adult mask count. The distance shown comes from PharmacyData.pharmacyDistances at the
 * same position rather than from items, so the two lists must stay in the same order.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Random;

import xyz.obviren.taiwan_pharmacy.PharmacyLocator;
import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyText.PharmacyField;

public class PharmacyListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Pair<String, Double>> items;
    /**
     * Loaded from resources by the first adapter built and kept for the whole process.
     */
    private static String[] colors;
    /**
     * Counts row views inflated since the latest adapter was created; recycled views do not add to
     * it.
     */
    private static int inflateCount = 0;


    public PharmacyListAdapter(Activity activity, ArrayList<Pair<String, Double>> items) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.items = items;
        inflateCount = 0;

        if (colors == null) {
            colors = activity.getResources().getStringArray(R.array.colors_listitem);
        }
        int rnd = new Random().nextInt(colors.length);
        String random_color = colors[rnd % colors.length];
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Returns the pharmacy's field list, or null when the position has no pair, its key is not in
     * pharmacies, or pharmacies is null (that exception is caught and printed).
     */
    @Override
    public Object getItem(int position) {
        if (items == null || items.size() == 0 || items.get(position) == null) {
            return null;
        }
        ArrayList<String> fields = null;

        try {
            String id = items.get(position).first;
            fields = PharmacyData.pharmacies.get(id);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        if (fields == null) {
            return null;
        }
        return fields;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means the list has no view to recycle, so a new row is inflated and
        // its child views are looked up once.
        if (convertView == null) {
            inflateCount++;
            convertView = inflater.inflate(R.layout.listitem_pharmacy, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.container = convertView.findViewById(R.id.ll_all);
            viewHolder.line1 = convertView.findViewById(R.id.tv_line1);
            viewHolder.line2 = convertView.findViewById(R.id.tv_line2);
            viewHolder.price = convertView.findViewById(R.id.tv_price);
            viewHolder.distance = convertView.findViewById(R.id.tv_km);
            viewHolder.icon = convertView.findViewById(R.id.iv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The price and icon views are always hidden, including on recycled rows.
        viewHolder.price.setVisibility(View.GONE);

        String data1 = "";
        String data2 = "";
        int mask_adult = -1;
        try {
            ArrayList arr = (ArrayList) getItem(position);

            // A row needs more than three fields, otherwise the lookup below fails and the row
            // shows the error.
            if (arr == null || arr.size() <= 3) {
                Log.e("Taiwan_Pharmacy", "bypass adapter error: at " + position + ". arr == null || arr.size() <= 3");
            }

            try {
                // A null row throws here and lands in the inner catch, so the row shows the error
                // text and mask_adult stays -1.
                mask_adult = Integer.parseInt((String) arr.get(PharmacyField.mask_adult.ordinal()));

                data1 = "" + (String) arr.get(PharmacyField.name.ordinal());
                data2 = "\uD83D\uDC68" + activity.getString(R.string.str_mask_adult) + ": " + (String) arr.get(PharmacyField.mask_adult.ordinal()) + " \n"
                        + "\uD83D\uDC76" + activity.getString(R.string.str_mask_child) + ": " + (String) arr.get(PharmacyField.mask_child.ordinal()) + " ";
            } catch (Exception inner_ex) {
                data1 = "adapter error: at " + position + ". " + inner_ex.getLocalizedMessage();
                inner_ex.printStackTrace();
            }
            // The number prefix is added even on error, so row numbers always match position plus
            // one.
            data1 = (position + 1) + "." + data1;

            String km_str = "";
            // An empty or too short pharmacyDistances throws here, and the outer catch sets the
            // second line to "error." while the first line keeps its text.
            double dist = PharmacyData.pharmacyDistances.get(position).second;
            if (dist >= 1000) {
                km_str = PharmacyLocator.coarseFormat.format(dist / 1000d) + activity.getString(R.string.str_km);
            } else {
                km_str = PharmacyLocator.coarseFormat.format(dist) + activity.getString(R.string.str_m);
            }
            // A negative distance hides the label; 850 shows as 850 with the m string and 2300 as
            // 2.3 with the km string through coarseFormat.
            if (dist >= 0) {
                viewHolder.distance.setText(km_str);
                viewHolder.distance.setVisibility(View.VISIBLE);
            } else {
                viewHolder.distance.setText("");
                viewHolder.distance.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data2 = "error.";
        }

        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.line1.setText(data1);
        viewHolder.line2.setText(data2);
        viewHolder.line1.requestLayout();
        viewHolder.line2.requestLayout();

        // background color by number of adult masks
        if (mask_adult <= 0) {
            viewHolder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.LightPink));
        } else if (mask_adult <= 100) {
            viewHolder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.Gold));
        } else if (mask_adult <= 200) {
            viewHolder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.LawnGreen));
        } else {
            viewHolder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        }

        return convertView;
    }

    private static class ViewHolder {
        LinearLayout container;
        TextView line1, line2, price, distance;
        ImageView icon;
    }
}
