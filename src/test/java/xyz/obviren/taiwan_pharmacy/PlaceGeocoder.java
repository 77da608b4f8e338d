package xyz.obviren.taiwan_pharmacy;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for the tests: Robolectric's never answers a place name (each lookup waits
 * 15 s and fails), this one answers at once from a table the tests fill.
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {
    public static final Map<String, Address> places = new HashMap<>();

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (places.containsKey(name)) found.add(places.get(name));
        return found;
    }
}
