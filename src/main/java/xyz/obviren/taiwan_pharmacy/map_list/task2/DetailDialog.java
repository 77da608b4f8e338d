/*
 * Builds and shows a detail dialog for one pharmacy from an inflated layout, filling its title,
 * two text lines, an optional content block and an optional raw block that gets latitude and
 * longitude appended. The map and street view buttons are wired through MapHelper only when both
 * coordinates are nonzero. The caller passes in the dialog it got from the previous call, so only
 * one detail dialog is shown at a time.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import xyz.obviren.taiwan_pharmacy.MapHelper;
import xyz.obviren.taiwan_pharmacy.PharmacyLocator;
import xyz.obviren.taiwan_pharmacy.R;

public class DetailDialog {

    /**
     * Returns the newly shown dialog for the caller to hand back on the next call, or null when
     * activity is null, in which case nothing is shown.
     */
    public AlertDialog show(Activity activity, AlertDialog dialog, String title, String content, String rawContent, String line1, String line2, double lat, double longi) {
        if (activity == null) {
            return null;
        }
        // Dismissing the earlier dialog first keeps two detail dialogs from stacking.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.activity_mask_detail, null);
        builder.setView(dialogLayout);

        Button btnGotoGoogleMap = dialogLayout.findViewById(R.id.btn_goto_googlemap);
        Button btnGotoStreetView = dialogLayout.findViewById(R.id.btn_goto_streetview);
        // A position of 0,0 counts as unknown, so both map buttons are removed from the layout
        // rather than bound.
        if (lat != 0 && longi != 0) {
            new MapHelper().bindMapButtons(activity, btnGotoGoogleMap, btnGotoStreetView, lat, longi);
        } else {
            btnGotoGoogleMap.setVisibility(View.GONE);
            btnGotoStreetView.setVisibility(View.GONE);
        }

        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }

        TextView tv1 = dialogLayout.findViewById(R.id.tv_line1);
        if (tv1 != null) {
            tv1.setText(line1);
        }

        TextView tv2 = dialogLayout.findViewById(R.id.tv_line2);
        if (tv2 != null) {
            tv2.setText(line2);
        }

        TextView tvContent = dialogLayout.findViewById(R.id.tv_content);
        if (tvContent != null) {
            // Null or empty content hides the view with GONE, so it takes no space in the dialog.
            if (content != null && !content.isEmpty()) {
                tvContent.setText(content + "\n");
                tvContent.setVisibility(View.VISIBLE);
            } else {
                tvContent.setVisibility(View.GONE);
            }
        }

        TextView tvNoLink = dialogLayout.findViewById(R.id.tv_nolink);
        if (tvNoLink != null) {
            // Coordinates are appended only when rawContent has text; an empty rawContent hides
            // the block, coordinates included.
            if (rawContent != null && !rawContent.isEmpty()) {
                rawContent = rawContent + "\n";
                rawContent = rawContent + activity.getString(R.string.latitude) + ":" + PharmacyLocator.preciseFormat.format(lat) + "\n";
                rawContent = rawContent + activity.getString(R.string.longitude) + ":" + PharmacyLocator.preciseFormat.format(longi) + "\n";
                tvNoLink.setText(rawContent);
                tvNoLink.setVisibility(View.VISIBLE);
            } else {
                tvNoLink.setVisibility(View.GONE);
            }
        }

        // The OK button and back or outside touches close the dialog; nothing else is done on
        // close.
        builder.setPositiveButton(activity.getString(R.string.str_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
}
