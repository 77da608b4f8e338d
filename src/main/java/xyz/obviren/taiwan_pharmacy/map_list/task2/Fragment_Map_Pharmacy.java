/*
 * Shows the pharmacy data either as a list or on a Google map inside one fragment, and switches
 * between them with a bottom navigation bar and the static viewMode. In map mode refreshView
 * creates a SupportMapFragment and asks for the map asynchronously. onMapReady then calls
 * setupMyLocation, which calls refreshView again, and that starts an AddMarkersTask one second
 * later if no markers exist. MessageHandler receives messages on the fragment's handler: it draws
 * one marker per add message, tagged with its key in PharmacyData.pharmacies, and on the finish
 * message fits the camera and enables the info-window click that opens the detail dialog. While
 * loadTask is non-null, refreshView, the mask check box and startLoadTask all refuse to start
 * another load.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.MapHelper;
import xyz.obviren.taiwan_pharmacy.PharmacyLocator;
import xyz.obviren.taiwan_pharmacy.PreferencesFromXml;
import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

public class Fragment_Map_Pharmacy extends Fragment implements
        OnMapReadyCallback, WelcomeActivity.DataLoadListener {
    /**
     * 0 shows the list and any other value the map. It is static, so it outlives this fragment's
     * views and sets which navigation item is selected when the view is rebuilt.
     */
    public static int viewMode = 0;
    private BottomNavigationView navigationView;
    private SupportMapFragment mapFragment;
    private GoogleMap googleMap = null;
    private Fragment listFragment;
    private Button selectAllButton;
    private Button localButton;
    private CheckBox maskCheckBox;
    private TextView totalCountText;
    private FrameLayout listContainer;
    private FrameLayout mapContainer;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage and the delayed start run there.
     */
    private MessageHandler handler = new MessageHandler();
    /**
     * Set only inside the delayed runnable of startLoadTask and cleared only by cancelLoadTask, so
     * it is still null during the one-second wait before a load.
     */
    private AddMarkersTask loadTask = null;
    private AlertDialog infoDialog;
    /**
     * Null until the first marker message arrives and set back to null by clearMarkers.
     * refreshView and onStart treat null or empty as "needs loading".
     */
    public ArrayList<Marker> markers = null;
    /**
     * Static, so the filter survives view re-creation. Its value is read when the delayed load
     * actually starts, not when it is scheduled.
     */
    private static boolean showOnlyHaveMask = false;

    /**
     * Starts at -1 so the first real selection never matches it.
     */
    private int selectedNavItem = -1;
    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Tapping the item that is already selected returns false and causes no
                    // refresh or reload.
                    if (item.getItemId() == selectedNavItem) {
                        return false;
                    }
                    selectedNavItem = item.getItemId();
                    switch (item.getItemId()) {
                        case R.id.navigation_list:
                            viewMode = 0;
                            break;
                        case R.id.navigation_map:
                            viewMode = 1;
                            break;
                        default:
                            return false;
                    }
                    refreshView();
                    return true;
                }
            };

    // ----------------------------
    private synchronized void showPharmacyInfo(Marker marker) {
        // Opens the detail dialog only for a marker that is in the current markers list, compared
        // by marker id, and whose tag names an existing entry in PharmacyData.pharmacies. Any
        // failed check just returns.
        if (marker == null)
            return;
        if (marker.getId() == null)
            return;
        if (marker.getPosition() == null)
            return;
        if (PharmacyData.pharmacies == null)
            return;
        if (markers == null || markers.size() <= 0) {
            Log.e("Taiwan_Pharmacy", "no arr_marker data.");
            return;
        }
        // Linear scan by id, so a click on a marker that clearMarkers has already dropped is
        // ignored.
        boolean found = false;
        for (Marker tmp_marker : markers) {
            if (marker.getId().equals(tmp_marker.getId())) {
                found = true;
                break;
            }
        }
        if (!found)
            return;

        // The tag is the key that MessageHandler attached when it drew the marker.
        String key = (String) marker.getTag();
        if (key == null || key.isEmpty() || PharmacyData.pharmacies.get(key) == null) {
            Log.e("Taiwan_Pharmacy", "NO FIND: " + key);
            return;
        }

        ArrayList<String> fields =
                PharmacyData.pharmacies.get(key);

        if (fields == null)
            return;

        String name = fields.get(PharmacyText.PharmacyField.name.ordinal());
        String tel = fields.get(PharmacyText.PharmacyField.tel.ordinal());
        // The distance comes from the coordinates map under the same key, at the dist_km slot, and
        // feeds the formatted detail text.
        Double d = PharmacyData.pharmacyCoordinates.get(key).get(PharmacyText.GeoIndex.dist_km.ordinal());
        String detail = PharmacyText.formatDetail(getActivity(), fields, d, false);
        double latitude = marker.getPosition().latitude;
        double longitude = marker.getPosition().longitude;
        String adMsgStr = fields.get(PharmacyText.PharmacyField.mask_adult.ordinal());
        String chMsgStr = fields.get(PharmacyText.PharmacyField.mask_child.ordinal());

        // The previous dialog goes in and the returned one is kept, so cancelLoadTask can dismiss
        // whatever dialog is current.
        infoDialog = (new DetailDialog()).show(getActivity(),
                infoDialog,
                name,
                tel,
                detail,
                adMsgStr,
                chMsgStr,
                latitude, longitude);
    }

    // ----------------------------
    private void updateTitle() {
        // Prefixes the app name with the marker count when markers exist. For example, 250 drawn
        // markers give "(250)" followed by the name. The options menu is then rebuilt.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
            return;
        String title = getString(R.string.app_name);
        title = (markers != null) ? "(" + markers.size() + ")" + title : title;
        actionBar.setTitle(title);
        actionBar.setDisplayShowTitleEnabled(true);
        getActivity().invalidateOptionsMenu();
    }

    // ----------------------------
    private synchronized void startLoadTask() {
        // A load already running only produces a "please wait" message, shown against the rel_all
        // view.
        if (loadTask != null) {
            Log.d("Taiwan_Pharmacy", "please wait...");
            AppUtils.showMessage(getActivity(),
                    getActivity().getString(R.string.please_wait),
                    getActivity().findViewById(R.id.rel_all));
            return;
        }

        if (handler == null)
            return;

        if (totalCountText != null) {
            totalCountText.setText("");
        }

        // Old markers go first, so the new load never mixes with the previous set.
        clearMarkers();

        // Dropping every pending callback and message cancels an earlier scheduled start and any
        // queued marker messages. Several calls within one second therefore start just one task.
        handler.removeCallbacksAndMessages(null);
        // The one-second delay passes before the task exists. Until then loadTask stays null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task gets the activity, this fragment's handler and the filter value current
                // at run time.
                loadTask = new AddMarkersTask(getActivity(), handler, showOnlyHaveMask);
                loadTask.execute();
            }
        }, 1000);
    }

    /**
     * Clears the map and the marker list, cancels any load and dismisses the dialog, then hints
     * the VM to collect garbage.
     */
    private synchronized void resetAll() {
        clearMarkers();
        cancelLoadTask();
        System.gc();
    }

    /**
     * googleMap.clear removes every marker drawn on the map. Nulling the list is what makes
     * refreshView and onStart start a fresh load.
     */
    private synchronized void clearMarkers() {
        if (googleMap != null) {
            googleMap.clear();
        }

        if (markers != null) {
            markers.clear();
            markers = null;
        }
    }

    /**
     * cancel(true) also asks to interrupt a running task. Nulling the field is what allows the
     * next startLoadTask. The open detail dialog is closed with it.
     */
    private synchronized void cancelLoadTask() {
        if (loadTask != null) {
            if (!loadTask.isCancelled())
                loadTask.cancel(true);
            loadTask = null;
        }

        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }

    // ----------------------------
    private boolean setupMyLocation() {
        // Returns whether the map existed. onMapReady, its only caller here, ignores the result.
        boolean done = false;

        if (googleMap != null) {
            // move the camera to Taiwan
            MapHelper.moveToArea(googleMap, "Taiwan", false);

            // override MyLocation button event
            GoogleMap.OnMyLocationButtonClickListener buttonClickListener =
                    new GoogleMap.OnMyLocationButtonClickListener() {
                        // Returning false with no known location lets the map's default
                        // my-location behaviour run. Returning true replaces it with a move to the
                        // last fix at zoom 17.
                        public boolean onMyLocationButtonClick() {
                            if (PharmacyLocator.lastLocation == null)
                                return false;

                            double latitude = PharmacyLocator.lastLocation.getLatitude();
                            double longitude = PharmacyLocator.lastLocation.getLongitude();

                            MapHelper.moveCamera(googleMap, latitude, longitude, 17, true);

                            return true;
                        }
                    };

            googleMap.setOnMyLocationButtonClickListener(buttonClickListener);

            done = true;
            // Refreshing once the map exists lets map mode continue to marker loading, which
            // refreshView skipped while the map was null.
            refreshView();
        }

        return done;
    }

    /**
     * Called after each finished load. setOnInfoWindowClickListener replaces any earlier listener,
     * so repeated calls don't stack.
     */
    private void setupInfoWindowClick() {
        if (googleMap == null)
            return;
        GoogleMap.OnInfoWindowClickListener infoWindowClickListener =
                new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if (markers == null || markers.size() <= 0) {
                            Log.e("Taiwan_Pharmacy", "no marker data.");
                            return;
                        }
                        // Keeps the info window open while the detail dialog is shown.
                        marker.showInfoWindow();
                        showPharmacyInfo(marker);
                    }
                };
        googleMap.setOnInfoWindowClickListener(infoWindowClickListener);
    }

    // ----------------------------
    private void setupButtons() {
        // The listeners are only attached when both buttons exist in the inflated layout.
        if (selectAllButton != null &&
                localButton != null) {

            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select-all does nothing but show a message when every pharmacy is already
                    // shown.
                    if (PharmacyData.allowNoGps) {
                        (new AppUtils()).showMessageDialog(getActivity(), "already show all taiwan.");
                        return;
                    }

                    if (PharmacyData.pharmacies == null ||
                            PharmacyData.pharmacies.size() == 0) {
                        Log.d("Taiwan_Pharmacy", "bypass hm_all == null");
                        return;
                    }

                    if (PharmacyData.pharmacyCoordinates == null ||
                            PharmacyData.pharmacyCoordinates.size() == 0) {
                        Log.d("Taiwan_Pharmacy", "bypass hm_lbs == null");
                        return;
                    }

                    // The flag is set only after both data maps are non-empty, and before the
                    // display list is rebuilt for it. Clearing the markers makes refreshView start
                    // a load in map mode.
                    PharmacyData.allowNoGps = true;
                    ((WelcomeActivity) getActivity()).startDisplayTask();
                    clearMarkers();
                    refreshView();
                }
            });

            localButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local button acts only while everything is shown, and switches back to
                    // the nearby view.
                    if (!PharmacyData.allowNoGps) {
                        Log.d("Taiwan_Pharmacy", "bypass b_show_all == false");
                        return;
                    }

                    if (PharmacyLocator.lastLocation == null) {
                        // With no location fix yet, this requests the map, if it is missing, so
                        // that location setup can run. The user is told GPS is not enabled.
                        ensureMapFragment();
                        (new AppUtils()).showMessageDialog(getActivity(),
                                getString(R.string.gps_not_enable));
                        return;
                    }

                    if (PharmacyData.pharmacies == null ||
                            PharmacyData.pharmacies.size() == 0) {
                        Log.d("Taiwan_Pharmacy", "bypass hm_all == null");
                        return;
                    }

                    if (PharmacyData.pharmacyCoordinates == null ||
                            PharmacyData.pharmacyCoordinates.size() == 0) {
                        Log.d("Taiwan_Pharmacy", "bypass hm_lbs == null");
                        return;
                    }

                    // The flag is cleared before the display list is rebuilt, as in the select-all
                    // path.
                    PharmacyData.allowNoGps = false;
                    ((WelcomeActivity) getActivity()).startDisplayTask();
                    clearMarkers();
                    refreshView();
                }
            });
        }
    }

    /**
     * Requests the map once: it returns if the map already exists, and reports an error if the map
     * fragment was never created. onMapReady receives the result.
     */
    private void ensureMapFragment() {
        if (googleMap != null)
            return;

        if (mapFragment == null) {
            (new AppUtils()).showMessageDialog(getActivity(), "error, mapFragment is miss.");
            Log.e("Taiwan_Pharmacy", "error, mapFragment is miss.");
            return;
        }

        if (googleMap == null)
            mapFragment.getMapAsync(this);
    }

    // ----------------------------
    private synchronized void refreshView() {
        // Fragment creation and transactions run in one try block. Any exception ends in an error
        // dialog instead of a crash.
        try {
            if (viewMode == 0) {
                if (mapFragment != null)
                    getChildFragmentManager().beginTransaction().hide(mapFragment).commitAllowingStateLoss();

                listContainer.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.GONE);
                totalCountText.setVisibility(View.GONE);
                maskCheckBox.setVisibility(View.GONE);

                // The list fragment is rebuilt when none exists or when PharmacyData.listStale
                // marks its data as old. The flag is then cleared, so the next refresh reuses the
                // new fragment.
                if (listFragment == null || PharmacyData.listStale) {
                    // Reflective construction can throw, and the catch below handles that.
                    listFragment = Fragment_List.class.newInstance();
                    getChildFragmentManager().beginTransaction().replace(R.id.fl_listview,
                            listFragment).commitAllowingStateLoss();
                    PharmacyData.listStale = false;
                }
                getChildFragmentManager().beginTransaction().show(listFragment).commitAllowingStateLoss();

            } else {
                if (listFragment != null)
                    getChildFragmentManager().beginTransaction().hide(listFragment).commitAllowingStateLoss();

                listContainer.setVisibility(View.GONE);
                mapContainer.setVisibility(View.VISIBLE);
                totalCountText.setVisibility(View.VISIBLE);
                maskCheckBox.setVisibility(View.VISIBLE);

                // The map fragment is created once per fragment instance. The map request is
                // issued right after it is attached.
                if (mapFragment == null) {
                    mapFragment = SupportMapFragment.newInstance();
                    getChildFragmentManager().beginTransaction().replace(R.id.fl_map,
                            mapFragment).commitAllowingStateLoss();

                    if (googleMap == null)
                        ensureMapFragment();
                }
                getChildFragmentManager().beginTransaction().show(mapFragment).commitAllowingStateLoss();

                // Without a map, nothing more can be drawn. onMapReady later reaches refreshView
                // again through setupMyLocation.
                if (googleMap == null) {
                    Log.d("Taiwan_Pharmacy", "bypass! map ==null");
                    return;
                }

                // A running load is left alone, and a toast says the marker step was skipped.
                if (loadTask != null) {
                    AppUtils.showShortToast(getActivity(), "bypass! add_marker");
                    Log.e("Taiwan_Pharmacy", "bypass! add_marker != null ");
                    return;
                }

                // With no markers a load starts. Otherwise the camera is just fitted to the
                // existing markers, so switching views does not reload.
                if (markers == null || markers.size() == 0) {
                    startLoadTask();
                } else {
                    MapHelper.fitMarkers(googleMap, markers, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            (new AppUtils()).showMessageDialog(getActivity(), "error: " + e.getLocalizedMessage());
        }
    }

    // ----------------------------
    @Override
    public void onEvent(int what, int arg1) {
        // 7340548 tears down markers, the load and the dialog. 7340801 redraws the current mode.
        // Other codes are ignored.
        if (what == 7340548) {
            // drop markers and pending work
            resetAll();
            return;
        } else if (what == 7340801) {
            refreshView();
            return;
        }
    }

    // ----------------------------
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registers with the host activity so it can send onEvent calls. The host must be a
        // WelcomeActivity, or this cast throws.
        super.onActivityCreated(savedInstanceState);
        ((WelcomeActivity) getActivity()).setDataLoadListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Needed for onOptionsItemSelected to receive the settings item.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_main_map_list,
                container, false);

        listContainer = view.findViewById(R.id.fl_listview);
        mapContainer = view.findViewById(R.id.fl_map);
        totalCountText = view.findViewById(R.id.tv_total_count);
        selectAllButton = view.findViewById(R.id.btn_select_all);
        localButton = view.findViewById(R.id.btn_local);
        maskCheckBox = view.findViewById(R.id.checkBox_show_only_have_mask);
        // The static filter starts from the check box's state in the inflated layout.
        if (maskCheckBox != null) {
            if (maskCheckBox.isChecked()) {
                showOnlyHaveMask = true;
            } else {
                showOnlyHaveMask = false;
            }

            maskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // While loading, the box is forced back to the old value. That setChecked call
                    // fires this listener once more, sets the same value again, and so stops.
                    if (loadTask != null) {
                        buttonView.setChecked(showOnlyHaveMask);
                        return;
                    }
                    // Changing the filter always starts a fresh load with the new value.
                    showOnlyHaveMask = isChecked;
                    startLoadTask();
                }
            });
        }

        setupButtons();

        // Null after onDestroyView, so each new view's bar is looked up and wired.
        if (navigationView == null) {
            // Set up navigation bar
            navigationView = view.findViewById(R.id.navigation);
            if (navigationView != null) {
                // The selection is set before the listener is attached, so it triggers no refresh.
                // selectedNavItem stays -1 and refreshView below draws the initial mode.
                navigationView.setSelectedItemId(viewMode == 0 ?
                        R.id.navigation_list : R.id.navigation_map);
                navigationView.setOnNavigationItemSelectedListener(navListener);
            }
        }

        refreshView();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view has its own bar, which onCreateView finds and gives the listener.
        navigationView = null;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A null map is reported and the fragment keeps waiting, with googleMap still null.
        if (map == null) {
            Log.e("Taiwan_Pharmacy", "error! map==null.");
            AppUtils.showShortToast(getActivity(), "error! map==null.");
            return;
        }

        // The map must be stored before setupMyLocation, which returns early when it is null.
        googleMap = map;
        PharmacyLocator.setupMap(getActivity(),
                googleMap, false, true, false, true);

        setupMyLocation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            Intent i = new Intent();
            i.setClass(getActivity(), PreferencesFromXml.class);
            // The settings screen is started in its own task because of this flag. The item is
            // still passed on to the superclass.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title count is refreshed each time the fragment becomes visible.
        updateTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load that onStop interrupted left no markers, so it starts again here.
        if (markers == null)
            refreshView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing all handler callbacks and messages drops a pending delayed start as well as
        // queued marker and finish messages.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // Its finish message is gone too: the partial markers go and the progress is hidden here.
        if (loadTask != null) {
            clearMarkers();
            ((WelcomeActivity) getActivity()).hideProgress();
        }
        cancelLoadTask();
    }

    // ------------------------------------------------
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped.
            if (getActivity() == null || getActivity().isFinishing()) {
                Log.e("Taiwan_Pharmacy", "bypass because this activity was finished.");
                return;
            }

            switch (msg.what) {
                // The progress indicator belongs to the host activity.
                case 9437237: // show progress
                    ((WelcomeActivity) getActivity()).showProgress();
                    break;

                case 9437238: // hide progress
                    ((WelcomeActivity) getActivity()).hideProgress();
                    break;

                case 7340293: // add one marker

                    // Each add message is checked for a map, non-empty pharmacy and distance data,
                    // a Bundle, non-zero coordinates and a key. If any check fails, nothing is
                    // drawn.
                    if (googleMap == null)
                        return;

                    if (PharmacyData.pharmacies == null ||
                            PharmacyData.pharmacies.size() == 0)
                        return;

                    if (PharmacyData.pharmacyDistances == null ||
                            PharmacyData.pharmacyDistances.size() == 0)
                        return;

                    if (msg.obj == null)
                        return;

                    Bundle bundle = (Bundle) msg.obj;

                    if (bundle == null)
                        return;

                    String sTitle = bundle.getString("title", "");
                    String sSnippet = bundle.getString("snippet", "");
                    double dLat = bundle.getDouble("lat", 0);
                    double dLongi = bundle.getDouble("longi", 0);
                    int i_num_mask_adult = bundle.getInt("i_num_mask_adult", 0);
                    String s_hm_key = bundle.getString("hm_key", "");

                    // A point at exactly 0,0 is treated as having no coordinates.
                    if (dLat == 0 && dLongi == 0)
                        return;

                    if (s_hm_key == null || s_hm_key.isEmpty())
                        return;

                    // ---------------------------------------
                    // draw marker
                    LatLng latLng = new LatLng(dLat, dLongi);
                    Marker marker = null;

                    // Drawable icons are used only in nearby mode with fewer than 1000 distance
                    // entries. Otherwise hue markers are used. Both use the same adult-mask bands:
                    // 0 or less is red or hue 0, 1 to 100 is yellow or hue 60, and above 100 is
                    // green or hue 120. For example, 37 masks give hue 60 and 250 give hue 120.
                    if (!PharmacyData.allowNoGps) {
                        // nearby
                        if (PharmacyData.pharmacyDistances == null ||
                                PharmacyData.pharmacyDistances.size() < 1000) {

                            int iconRes = R.drawable.ic_face_with_medical_mask_red;
                            if (i_num_mask_adult <= 0) {
                                iconRes = R.drawable.ic_face_with_medical_mask_red;
                            } else if (i_num_mask_adult > 0 && i_num_mask_adult <= 100) {
                                iconRes = R.drawable.ic_face_with_medical_mask_yellow;
                            } else {
                                iconRes = R.drawable.ic_face_with_medical_mask_green;
                            }

                            marker = MapHelper.addMarker(getActivity(),
                                    googleMap, latLng,
                                    iconRes,
                                    "",
                                    sTitle,
                                    sSnippet);
                        } else {
                            float fHue = 0;
                            if (i_num_mask_adult <= 0) {
                                fHue = 0;
                            } else if (i_num_mask_adult > 0 && i_num_mask_adult <= 100) {
                                fHue = 60;
                            } else {
                                fHue = 120;
                            }

                            marker = MapHelper.addMarkerWithHue(googleMap,
                                    dLat, dLongi, sTitle, sSnippet, false,
                                    fHue);
                        }
                    } else {
                        float fHue = 0;
                        if (i_num_mask_adult <= 0) {
                            fHue = 0;
                        } else if (i_num_mask_adult > 0 && i_num_mask_adult <= 100) {
                            fHue = 60;
                        } else {
                            fHue = 120;
                        }

                        marker = MapHelper.addMarkerWithHue(googleMap,
                                dLat, dLongi, sTitle, sSnippet, false,
                                fHue);
                    }

                    // ---------------------------------------
                    if (markers == null)
                        markers = new ArrayList<>();

                    if (s_hm_key == null || s_hm_key.isEmpty())
                        return;

                    if (marker == null)
                        return;

                    // The key tag is what showPharmacyInfo later uses to find the pharmacy's
                    // fields.
                    marker.setTag(s_hm_key);
                    markers.add(marker);

                    // ---------------------------------------
                    if (totalCountText != null) {
                        // The running count updates as each marker is added.
                        if (markers != null && markers.size() != 0)
                            totalCountText.setText("" + markers.size());
                    }
                    break;

                case 7340294: // zoom to all markers
                    // The finish message ends the load first, which clears loadTask so later loads
                    // are allowed. It also dismisses any open detail dialog.
                    cancelLoadTask();
                    // Only when arg1 is 1 are the camera fitting, info-window clicks, title update
                    // and progress hiding done. Any other value just logs.
                    if (msg.arg1 == 1) {
                        if (markers != null && markers.size() > 0) {
                            MapHelper.fitMarkers(googleMap, markers, true);
                        }
                        setupInfoWindowClick();
                        updateTitle();

                        ((WelcomeActivity) getActivity()).hideProgress();
                        System.gc();
                    } else {
                        Log.d("Taiwan_Pharmacy", "bypass MSG_map_zoom_to_all_marker.");
                    }
                    break;

                case 152043537: // show message
                    ((WelcomeActivity) getActivity()).hideProgress();
                    if (msg.obj == null)
                        return;
                    (new AppUtils()).showMessageDialog(getActivity(), (String) msg.obj);
                    break;

                default:
                    // Unknown codes go to the default Handler behaviour.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
