package xyz.obviren.taiwan_pharmacy;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: map type, search radius, update interval and minimum distance, stored as
 * numeric strings in the default SharedPreferences that PharmacyLocator reads.
 */
public class PreferencesFromXml extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
