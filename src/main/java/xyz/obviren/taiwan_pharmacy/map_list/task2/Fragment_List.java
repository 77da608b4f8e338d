/*
 * Shows the pharmacy list from the static PharmacyData, ordered by its distance entries, and opens
 * a detail dialog for a tapped row. The fragment registers itself with WelcomeActivity as the
 * data-load listener. Event 7340801 discards the adapter and rebuilds it through refreshAdapter,
 * which creates a PharmacyListAdapter from pharmacyDistances and binds it with bindListView.
 * Binding is tried both after the view is inflated and after each rebuild, because either can
 * happen first. The remembered selection is restored on rebind, and the action bar title shows the
 * row count.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

public class Fragment_List extends Fragment implements WelcomeActivity.DataLoadListener {

    /**
     * The single detail dialog, replaced on each row click and dismissed in onStop.
     */
    private AlertDialog detailDialog = null;

    private ListView listView;
    private PharmacyListAdapter adapter = null;

    // listView currently selected index.
    private int selectedIndex = -1;

    public Fragment_List() {
        super();
        this.selectedIndex = -1;
    }
    /**
     * With an adapter of 12 rows, the title reads "(12)" followed by the app name; with no
     * adapter, it is just the app name.
     */
    private void updateTitle() {
        // The cast assumes the host activity is an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        final String appName = getString(R.string.app_name);
        String title;
        if (adapter != null) {
            title = "(" + adapter.getCount() + ")" + appName;
        } else {
            title = appName;
        }
        actionBar.setTitle(title);
        actionBar.setDisplayShowTitleEnabled(true);
        // Invalidating the options menu has it rebuilt along with the new title.
        getActivity().invalidateOptionsMenu();
    }

    private void refreshAdapter() {
        if (PharmacyData.pharmacies == null) {
            return;
        }

        // A new adapter is built only when none exists yet or when allowNoGps is set; otherwise
        // the existing adapter is kept and nothing happens.
        if (adapter == null || PharmacyData.allowNoGps) {
            if (adapter != null) {
                adapter.notifyDataSetInvalidated();
                adapter = null;
            }

            // An empty distance list shows a no-result dialog and leaves the adapter null.
            if (PharmacyData.pharmacyDistances == null || PharmacyData.pharmacyDistances.size() == 0) {
                new AppUtils().showMessageDialog(
                        getActivity(),
                        "create_adapter:" + getString(R.string.no_result_find));
                return;
            }
            adapter = new PharmacyListAdapter(getActivity(), PharmacyData.pharmacyDistances);
            adapter.notifyDataSetChanged();
            // The stale flag is cleared only once a new adapter has been built from the current
            // distances.
            PharmacyData.listStale = false;

            // This does nothing while the view is not yet created; onCreateView binds the adapter
            // later.
            bindListView();

            // The progress is hidden before the title shows the new count.
            if (adapter != null) {
                ((WelcomeActivity) getActivity()).hideProgress();
            }
            ((WelcomeActivity) getActivity()).updateTitle();
            return;
        }
    }
    /**
     * Placeholder rows from a resource array, used when there is no distance data or when
     * arg1 is 2.
     */
    private void showTestEntries() {
        // The rows here are plain strings. A click listener left from an earlier bind returns
        // early while adapter is null.
        String testEntries[] = getResources().getStringArray(R.array.testEntries);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(testEntries));
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_expandable_list_item_1, list);
        listView.setAdapter(listAdapter);
    }
    private void bindListView() {
        // With no pharmacies loaded, nothing is bound, not even placeholder rows.
        if (PharmacyData.pharmacies == null || PharmacyData.pharmacies.size() == 0) {
            return;
        }
        if (listView == null) {
            return;
        }
        if (PharmacyData.pharmacyDistances == null || PharmacyData.pharmacyDistances.size() == 0) {
            showTestEntries();
            return;
        }
        if (adapter == null) {
            return;
        }
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A selectedIndex of -1 or 0 both select the first row.
        if (selectedIndex <= 0) {
            listView.setSelection(0);
        } else {
            listView.setSelection(selectedIndex);
        }
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (adapter == null) {
                        return;
                    }
                    if (PharmacyData.pharmacies == null) {
                        return;
                    }
                    if (PharmacyData.pharmacyDistances == null || PharmacyData.pharmacyDistances.size() == 0) {
                        return;
                    }

                    if (PharmacyData.pharmacyDistances.get(position) == null) {
                        return;
                    }
                    if (position < 0 || position >= PharmacyData.pharmacyDistances.size()) {
                        return;
                    }

                    // The first element of the distance pair is the pharmacy id, which keys both
                    // pharmacies and pharmacyCoordinates.
                    String pharmacyId = PharmacyData.pharmacyDistances.get(position).first;
                    if (pharmacyId == null || pharmacyId.trim().isEmpty()) {
                        return;
                    }

                    if (PharmacyData.pharmacies.get(pharmacyId) == null) {
                        return;
                    }
                    ArrayList<String> fields = PharmacyData.pharmacies.get(pharmacyId);
                    if (fields == null) {
                        return;
                    }
                    // Fields are read by PharmacyField ordinal, so each stored list must follow
                    // that enum's order.
                    String pharmacy_name = fields.get(PharmacyText.PharmacyField.name.ordinal());
                    String pharmacy_tel = fields.get(PharmacyText.PharmacyField.tel.ordinal());
                    String pharmacy_adult = fields.get(PharmacyText.PharmacyField.mask_adult.ordinal());
                    String pharmacy_child = fields.get(PharmacyText.PharmacyField.mask_child.ordinal());
                    String theMessage = "";
                    double latitude = 0;
                    double longitude = 0;
                    // With coordinates stored, the detail includes the distance when dist_km is
                    // non-null, and the position is read from the same list. Without coordinates,
                    // latitude and longitude stay 0 and the detail is built with a null distance.
                    if (PharmacyData.pharmacyCoordinates.get(pharmacyId) != null) {
                        if (PharmacyData.pharmacyCoordinates.get(pharmacyId).get(PharmacyText.GeoIndex.dist_km.ordinal()) != null) {
                            theMessage = PharmacyText.formatDetail(
                                    getActivity(),
                                    fields,
                                    PharmacyData.pharmacyCoordinates.get(pharmacyId).get(PharmacyText.GeoIndex.dist_km.ordinal()),
                                    false
                            );
                        }
                        if (PharmacyData.pharmacyCoordinates != null
                                && PharmacyData.pharmacyCoordinates.get(pharmacyId) != null) {

                            ArrayList<Double> gps = PharmacyData.pharmacyCoordinates.get(pharmacyId);
                            latitude = gps.get(PharmacyText.GeoIndex.latitude.ordinal());
                            longitude = gps.get(PharmacyText.GeoIndex.longitude.ordinal());

                        }
                    } else {
                        theMessage = PharmacyText.formatDetail(
                                getActivity(),
                                fields,
                                null,
                                false
                        );
                    }

                    // The previous dialog is handed to show, and the dialog it returns is kept for
                    // the next click and for onStop.
                    detailDialog = new DetailDialog().show(
                            getActivity(),
                            detailDialog,
                            pharmacy_name,
                            pharmacy_tel,
                            theMessage,
                            pharmacy_adult,
                            pharmacy_child,
                            latitude,
                            longitude
                    );

                    // Use position to get the same selection from previous ListView reference.
                    selectedIndex = position;
                }
            }
        );
    }

    @Override
    public void onEvent(int what, int arg1) {
        // Only event 7340801 triggers a rebuild. The old adapter is dropped first, so
        // refreshAdapter creates a fresh one.
        if (what != 7340801) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
            adapter = null;
        }
        // An arg1 of 2 shows placeholder rows instead of pharmacy data.
        if (arg1 == 2) {
            showTestEntries();
            return;
        }
        refreshAdapter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This registration is what routes WelcomeActivity's data-load events to onEvent.
        super.onActivityCreated(savedInstanceState);
        ((WelcomeActivity) getActivity()).setDataLoadListener(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An adapter built here cannot be bound yet, since the list view is created later in
        // onCreateView.
        refreshAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_common, container, false);

        listView = view.findViewById(R.id.lv_frag1);
        // This binds any adapter built in onCreate or by an earlier event, now that listView
        // exists.
        bindListView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the progress again on each resume once an adapter exists.
        if (adapter != null) {
            ((WelcomeActivity) getActivity()).hideProgress();
        }
        // The title is refreshed on every resume, so the count reflects the current adapter.
        updateTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the field means the next row click builds a fresh dialog instead of reusing a
        // dismissed one.
        if (detailDialog != null) {
            detailDialog.dismiss();
            detailDialog = null;
        }
    }



}
