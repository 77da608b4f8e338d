/*
 * Static helpers wrap the Google Maps calls the pharmacy screens need: straight-line distances,
 * camera moves and marker creation. The camera can go to a point, to a geocoded place name or to
 * the bounds of a marker set. Each map call does nothing, or returns null, when the map is null.
 * The two instance methods open a dialog through AppUtils and set up buttons that launch
 * ACTION_VIEW intents for a point; a missing handler app is reported in a toast.
 */
package xyz.obviren.taiwan_pharmacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Distance, camera, marker and geocoding helpers for the pharmacy map.
 */
public class MapHelper {

    /**
     * Distance in metres from the location to the point (10000 is the 10 km of "nearby").
     */
    public static double distanceToLocation(Location location, double lat, double lng) {
        float[] result = new float[1];
        // distanceBetween writes the metres into result[0]; a one-slot array is enough when
        // bearings are not wanted.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, result);
        return result[0];
    }

    /**
     * Distance in km between two points.
     */
    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        // Converts metres to km, e.g. 2500 m gives 2.5.
        return result[0] / 1000d;
    }

    public static void updateMapLocation(GoogleMap map, double lat, double lng, int filter, boolean animate) {
        // Always zoom 15; filter plays no part.
        moveCamera(map, lat, lng, 15, animate);
    }

    public static void moveCamera(GoogleMap map, double lat, double lng, float zoom, boolean animate) {
        if (map == null) return;
        if (animate) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        }
    }

    public static void fitMarkers(GoogleMap map, ArrayList<Marker> markers, boolean animate) {
        // An empty list returns early, since LatLngBounds.Builder cannot build bounds from no
        // points.
        if (map == null || markers == null || markers.isEmpty()) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        if (animate) {
            // 100 pixels of padding keep the edge markers off the screen border.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
    }

    public static Marker addMarker(Activity activity, GoogleMap map, LatLng latLng, int iconRes, String tag, String title, String snippet) {
        if (activity == null || map == null) return null;
        return map.addMarker(new MarkerOptions().position(latLng).title(title).snippet(snippet)
                .icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }

    public static Marker addMarkerWithHue(GoogleMap map, double lat, double lng, String title, String snippet, boolean draggable, float hue) {
        if (map == null) return null;
        return map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title).snippet(snippet)
                .draggable(draggable).icon(BitmapDescriptorFactory.defaultMarker(hue)));
    }

    public static void searchAddress(GoogleMap map, String place, boolean animate) {
        moveToArea(map, place, animate);
    }

    /**
     * Geocodes the place name and moves the camera there; nothing moves when it is not found.
     */
    public static void moveToArea(GoogleMap map, String place, boolean animate) {
        try {
            // GoogleMap carries no Context, so the application's is used for the Geocoder.
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            // At most one match is requested, and the camera goes to it at zoom 7, a wider view
            // than the zoom 15 of updateMapLocation.
            List<Address> found = new Geocoder(context).getFromLocationName(place, 1);
            if (found != null && !found.isEmpty()) {
                moveCamera(map, found.get(0).getLatitude(), found.get(0).getLongitude(), 7, animate);
            }
        } catch (Exception e) {
            // Geocoder errors and a missing service are only logged, so the camera stays where it
            // was.
            Log.e("Taiwan_Pharmacy", "moveToArea: " + e.getMessage());
        }
    }

    public void showMessageDialog(Activity activity, boolean isCancel, boolean needToExit, String message) {
        new AppUtils().showOptionsDialog(activity, isCancel, needToExit, message);
    }

    /**
     * The first button opens the place in a maps app, the second in street view.
     */
    public void bindMapButtons(final Activity activity, Button mapButton, Button streetViewButton, final double lat, final double lng) {
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The q parameter repeats the point so maps apps drop a pin there instead of only
                // centering on it.
                openView(activity, "geo:" + lat + "," + lng + "?q=" + lat + "," + lng);
            }
        });
        streetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openView(activity, "google.streetview:cbll=" + lat + "," + lng);
            }
        });
    }

    private static void openView(Activity activity, String uri) {
        try {
            // When no app handles the URI scheme this throws, and the error becomes a toast
            // instead of a crash.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            AppUtils.showShortToast(activity, "error: " + e.getLocalizedMessage());
        }
    }
}
