/*
 * Manages the device location and Google Map setup for the pharmacy map screens, keeping all
 * shared state in static fields. setupMap checks the location permission and asks for it once per
 * cycle. It then starts a fused last-location fetch when no fix is cached, configures the map
 * controls and camera, and wires up the my-location button. initLocation pairs that one-shot fetch
 * with continuous LocationManager updates whose settings come from the default SharedPreferences.
 * stopLocationUpdates clears the manager and the permission flag so that a later start can ask for
 * permission again.
 */
package xyz.obviren.taiwan_pharmacy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.DecimalFormat;

public class PharmacyLocator {

    /**
     * Set by startLocationUpdates and nulled by stopLocationUpdates, which only unregisters a
     * listener while this is non-null.
     */
    private static LocationManager locationManager;
    private static UiSettings uiSettings;
    /**
     * Created lazily on the first requestLastLocation call and reused after that.
     */
    private static FusedLocationProviderClient fusedLocationClient;

    /**
     * Passed to requestLocationUpdates. Each successful start overwrites it from preferences,
     * using its current value as the default.
     */
    private static int updateIntervalMs = 10000; //10 seconds
    private static int minDistance = 100; //meter
    /**
     * Holds a value from 1 to 4, which applyMapType translates; any other value falls back to the
     * normal map.
     */
    private static int mapType = 1;
    /**
     * Replaced from preferences on each successful start; with no stored value it keeps 1000.
     */
    public static int searchRadius = 1000; //meter

    /**
     * Blocks repeated permission prompts from setupMap and startLocationUpdates until
     * stopLocationUpdates resets it.
     */
    public static boolean permissionRequested;
    /**
     * Cached fix read by every method, filled by the fused callback or by getLastKnownLocation.
     */
    public static Location lastLocation;
    /**
     * A value of 0 is set when permission is requested; 1 or more makes requestLastLocation return
     * without fetching.
     */
    public static int locationState;

    public static int pharmacyFilter = -1;
    /**
     * Keeps up to six decimal places, so 24.1555251 formats as "24.155525".
     */
    public static DecimalFormat preciseFormat = new DecimalFormat("0.######");
    /**
     * Keeps up to two decimal places and drops trailing zeros: 3.14159 gives "3.14" and 2.0 gives
     * "2".
     */
    public static final DecimalFormat coarseFormat = new DecimalFormat("0.##");

    /**
     * Synchronized on the class, so concurrent callers cannot both create the client. The result
     * arrives later in the callback, and the activity-scoped listener is dropped when the activity
     * stops.
     */
    public static synchronized void requestLastLocation(final Activity act, final GoogleMap map) {
        if (act == null || act.isFinishing()) return;
        if (locationState >= 1) {
            return;
        }
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(act);
        }
        fusedLocationClient.getLastLocation().addOnSuccessListener(act, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {

                // GPS may be turned off
                if (location == null) {
                    // No cached fix exists, so lastLocation is left unchanged.
                    return;
                }

                // Do not update the map if same locations.
                if (lastLocation != null) {
                    double dist = MapHelper.distanceToLocation(lastLocation, location.getLatitude(), location.getLongitude());
                    // Fixes within 10 of the stored one are ignored so that small jitter does not
                    // redraw the map; 8 returns early, while 25 is stored and shown.
                    if (dist <= 10) {
                        Log.d("Taiwan_Pharmacy", "bypass. same location, dist=" + dist + "M");
                        return;
                    }
                }
                // Stored even when map is null, so a later setupMap can use it.
                lastLocation = location;
                if (map != null) {
                    MapHelper.updateMapLocation(map, lastLocation.getLatitude(), lastLocation.getLongitude(), pharmacyFilter, true);
                }
            }
        });
    }

    /**
     * The listener is detached only when removeListener is true. The manager and the
     * permission flag are always cleared, so the next start may ask for permission again.
     */
    public static void stopLocationUpdates(LocationListener locationListener, final boolean removeListener) {
        if (removeListener && locationManager != null && locationListener != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Exception ex) {
                // Failures are only logged; the state below is still cleared.
                ex.printStackTrace();
            }
        }
        locationManager = null;
        permissionRequested = false;
    }

    /**
     * Translates mapType into a GoogleMap constant: 3 gives terrain, while 0 or 5 give normal.
     */
    public static void applyMapType(final GoogleMap map) {
        if (map == null) {
            Log.d("Taiwan_Pharmacy", "bypass! map==null");
            return;
        }
        int type;
        switch (mapType) {
            case 2:
                type = GoogleMap.MAP_TYPE_SATELLITE;
                break;
            case 3:
                type = GoogleMap.MAP_TYPE_TERRAIN;
                break;
            case 4:
                type = GoogleMap.MAP_TYPE_HYBRID;
                break;
            default: //case 1:
                type = GoogleMap.MAP_TYPE_NORMAL;
                break;
        }
        map.setMapType(type);
    }

    /**
     * True when there is no fix; otherwise the fix is measured against a fixed point, and 200 or
     * more counts as outside.
     */
    public static boolean isOutsideServiceArea() {
        boolean outside;
        if (lastLocation == null) {
            outside = true;
        } else {
            double lat = 24.155525;
            double lng = 120.663040;
            double dist = MapHelper.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), lat, lng);
            outside = (dist >= 200);
        }
        return outside;
    }

    /**
     * Returns false for a finishing activity, a missing manager, a missing permission or no usable
     * provider. Either fine or coarse permission is enough, and the request code 2457 matches the
     * one setupMap uses.
     */
    private static synchronized boolean startLocationUpdates(
            final Activity act, LocationListener locationListener, int defaultMapType) {
        if (act == null || act.isFinishing()) return false;

        locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            new MapHelper().showMessageDialog(act, true, true,
                    act.getString(R.string.googlemap_is_no_available));
            return false;
        }

        if (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (!permissionRequested) {
                permissionRequested = true;
                String[] permissions = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                ActivityCompat.requestPermissions(act, permissions, 2457);
                locationState = 0;
            }
            return false;
        }

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // With enabledOnly set to true, this returns null when no enabled provider fits, and the
        // start then fails.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return false;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(act);
        String defaultValue = "1";
        // A defaultMapType from 1 to 4 overrides the preference; otherwise the stored string is
        // parsed. Integer.parseInt throws on text that is not numeric.
        mapType = (defaultMapType < 1 || defaultMapType > 4) ?
                Integer.parseInt(sharedPreferences.getString("preference_list_map_type", defaultValue)) :
                defaultMapType;
        defaultValue = "" + searchRadius;
        searchRadius = Integer.parseInt(sharedPreferences.getString("preference_list_map_radius", defaultValue));
        defaultValue = "" + updateIntervalMs;
        updateIntervalMs = Integer.parseInt(sharedPreferences.getString("preference_list_map_mintime", defaultValue));
        defaultValue = "" + minDistance;
        minDistance = Integer.parseInt(sharedPreferences.getString("preference_list_map_minDistance", defaultValue));

        // Seeds the cache with the provider's last fix, which may be null and may replace a fused
        // fix.
        lastLocation = locationManager.getLastKnownLocation(provider);
        // Android delivers updates no more often than updateIntervalMs milliseconds, and only
        // after moving minDistance meters.
        locationManager.requestLocationUpdates(provider, updateIntervalMs, minDistance, locationListener);


        return true;
    }

    /**
     * Does nothing and returns false when a fix is cached and locationState is nonzero. Otherwise
     * it starts both location paths and returns true, whatever startLocationUpdates reports.
     */
    public static boolean initLocation(
            final Activity act, LocationListener locationListener,
            final GoogleMap map, int defaultMapType) {
        if (lastLocation != null && locationState != 0) {
            return false;
        }
        requestLastLocation(act, map);
        startLocationUpdates(act, locationListener, defaultMapType);
        return true;
    }

    /**
     * Returns false for a finishing activity, a missing permission or a null map, and true once
     * the map is configured.
     */
    public static boolean setupMap(
            final Activity act, final GoogleMap map, boolean zoomToLocation,
            boolean showMyLocationButton, boolean isSearchedMap, boolean showMarker) {
        if (act == null || act.isFinishing()) {
            Log.d("Taiwan_Pharmacy", "bypass! act == null.");
            return false;
        }
        if (ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (!permissionRequested) {
                permissionRequested = true;
                String[] permissions = {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                ActivityCompat.requestPermissions(act, permissions, 2457);
                locationState = 0;
            }
            return false;
        }

        if (lastLocation == null) {
            // The fetch is asynchronous, so lastLocation is usually still null at the checks
            // below.
            requestLastLocation(act, map);
        }

        if (map == null) {
            Log.d("Taiwan_Pharmacy", "bypass! map == null.");
            return false;
        }

        if (lastLocation == null) {
            // With no fix yet, the map is positioned by an address search through
            // MapHelper.searchAddress.
            final String text = "Taiwan".trim();
            if (!text.isEmpty()) {
                MapHelper.searchAddress(map, text, isSearchedMap);
            }
        }

        applyMapType(map);

        uiSettings = map.getUiSettings();

        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setMapToolbarEnabled(true);

        // The marker update needs a fix, so nothing is drawn until one exists.
        if (showMarker && lastLocation != null) {
            MapHelper.updateMapLocation(
                    map, lastLocation.getLatitude(), lastLocation.getLongitude(),
                    PharmacyLocator.pharmacyFilter, true);
        }

        if (showMyLocationButton) {
            uiSettings.setMyLocationButtonEnabled(showMyLocationButton);

            // Enabling the my-location layer requires the permission checked above.
            map.setMyLocationEnabled(true);

            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    if (map == null) {
                        return false;
                    }
                    // With no fix, a fetch is requested and the map updates when it arrives;
                    // otherwise the camera animates to zoom 17. Returning true consumes the click,
                    // so the map's default recentering does not run.
                    if (lastLocation == null) {
                        PharmacyLocator.requestLastLocation(act, map);
                    } else {
                        LatLng latLng = new LatLng(
                                lastLocation.getLatitude(), lastLocation.getLongitude());
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                    }
                    return true;
                }
            });
        }

        // Skipped when there is no fix; in that case the address search above has already
        // positioned the map.
        if (zoomToLocation && lastLocation != null) {
            MapHelper.moveCamera(map, lastLocation.getLatitude(), lastLocation.getLongitude(), 17, true);
        }
        return true;
    }

}
