/*
 * Robolectric tests of the map tab. openMapTab starts the app through TestSupport and finds the
 * map fragment as the primary navigation fragment under the nav host. It then switches to the map
 * tab and waits for both the markers and the GoogleMap before returning the map. Each test drives
 * the screen with clicks and checks three things: the fragment's markers list, the static
 * PharmacyData state shared with the other tabs, and the map itself. setUp grants location before
 * any activity starts, so the first load sees a fix and keeps only nearby pharmacies.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import xyz.obviren.taiwan_pharmacy.PreferencesFromXml;
import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.TestSupport;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

/** The map tab and the settings it reads. */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    /**
     * JUnit applies this rule around every test method, so each test gets a fresh sample server
     * for the app's downloads.
     */
    @Rule
    public final TestSupport.SampleServer sample = new TestSupport.SampleServer();
    /**
     * Set by openMapTab or by a test before markers() is called, because markers() reads the
     * fragment field.
     */
    private WelcomeActivity activity;
    private Fragment_Map_Pharmacy fragment;

    @Before
    public void setUp() {
        // Must run before the app starts, so the first list is built from a fix: four nearby
        // markers instead of all six.
        TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
    }

    private GoogleMap openMapTab() {
        activity = TestSupport.startApp().get();
        // The map fragment is the start destination, so it is the nav host's primary navigation
        // fragment before any tab is clicked.
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        fragment = (Fragment_Map_Pharmacy) host.getChildFragmentManager().getPrimaryNavigationFragment();
        activity.findViewById(R.id.navigation_map).performClick();
        // Waiting for the four markers first makes sure the load has finished before the map is
        // queried.
        markers(4);
        // A one-element array lets the callback store the map, since the lambda can only capture
        // an effectively final local.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.fl_map)).getMapAsync(m -> map[0] = m);
        // getMapAsync answers through the main looper, so the looper is idled until the callback
        // has run.
        TestSupport.idleUntil(() -> map[0] != null);
        return map[0];
    }

    private void markers(int count) {
        // Requires a non-null list of exactly count markers; the list is null while a reload is
        // running, as the mid-load test relies on.
        TestSupport.idleUntil(() -> fragment.markers != null && fragment.markers.size() == count);
    }

    @Test
    public void mapShowsNearbyMarkersFiltersOpensDetailAndShowsAllTaiwan() {
        GoogleMap map = openMapTab();
        // The first marker is the nearest pharmacy: its title carries its rank and distance, and
        // its snippet carries its adult and child counts.
        Marker first = fragment.markers.get(0);
        assertEquals("1.Sunshine Pharmacy(Distance 300.65m)", first.getTitle());
        assertEquals("Adult: 0, Child: 20 ", first.getSnippet());
        // The first three rows get red, yellow and green mask icons.
        assertEquals(R.drawable.ic_face_with_medical_mask_red, first.getIconResource());
        assertEquals(R.drawable.ic_face_with_medical_mask_yellow, fragment.markers.get(1).getIconResource());
        assertEquals(R.drawable.ic_face_with_medical_mask_green, fragment.markers.get(2).getIconResource());
        assertEquals("4", ((TextView) activity.findViewById(R.id.tv_total_count)).getText().toString());
        assertEquals("(4)Taiwan Pharmacy", activity.getSupportActionBar().getTitle().toString());

        // The filter drops the first pharmacy, whose adult count is 0 even though it has 20 child
        // masks, which leaves three markers and makes the second-nearest pharmacy the first.
        activity.findViewById(R.id.checkBox_show_only_have_mask).performClick();
        markers(3);
        assertEquals("1.Harmony Pharmacy(Distance 520.1m)", fragment.markers.get(0).getTitle());
        // The third remaining marker is Lotus Pharmacy; clicking its info window opens the detail
        // dialog.
        map.clickInfoWindow(fragment.markers.get(2));
        assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("Lotus Pharmacy | 350 | 90 | "));

        activity.findViewById(R.id.checkBox_show_only_have_mask).performClick();
        markers(4);
        // Select-all shows all six pharmacies and switches to the no-GPS mode.
        activity.findViewById(R.id.btn_select_all).performClick();
        markers(6);
        assertTrue(PharmacyData.allowNoGps);
        // In that mode markers have no icon resource (0) and use default pins coloured by hue: 0,
        // 60 and 120 for the first three.
        for (Marker marker : fragment.markers) {
            assertEquals(0, marker.getIconResource());
        }
        assertEquals(0f, fragment.markers.get(0).getIconHue(), 0);
        assertEquals(60f, fragment.markers.get(1).getIconHue(), 0);
        assertEquals(120f, fragment.markers.get(2).getIconHue(), 0);

        // The local button returns to the four nearby markers, and the my-location button centres
        // the camera on the granted latitude.
        activity.findViewById(R.id.btn_local).performClick();
        markers(4);
        assertTrue(map.clickMyLocationButton());
        assertEquals(TestSupport.LAT, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void tabsSwitchAfterBackFromDiagnosticAndLeavingMidLoadLoadsAgain() {
        ActivityController<WelcomeActivity> controller = TestSupport.startApp();
        activity = controller.get();
        // Opening a diagnostic screen and pressing Back must leave the map tab usable.
        activity.findViewById(R.id.navigation_dianostic1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        fragment = (Fragment_Map_Pharmacy) host.getChildFragmentManager().getPrimaryNavigationFragment();
        activity.findViewById(R.id.navigation_map).performClick();
        markers(4);

        // Holds every AsyncTask's background work until runAll, so the test controls when load
        // work runs.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        activity.findViewById(R.id.checkBox_show_only_have_mask).performClick();
        // Lets any main-thread work due within a second run, so the filter's load gets queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tasks.runAll();
        // Steps the main looper one task at a time and stops as soon as the list exists, so the
        // controller stops the screen while later load steps may still be pending.
        while (fragment.markers == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        controller.pause().stop();
        // Stopping must hide the progress bar, even mid-load.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
        controller.restart().resume();
        // After restart, the reload's delayed work and background work run, and three markers show
        // that the filter is still ticked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tasks.runAll();
        markers(3);
    }

    @Test
    public void settingChosenOnTheScreenReachesTheMap() {
        // Building the settings screen and setting the list value "2" stores the map type the map
        // tab reads when it opens.
        PreferencesFromXml settings = Robolectric.buildActivity(PreferencesFromXml.class).setup().get();
        ((ListPreference) settings.findPreference("preference_list_map_type")).setValue("2");

        GoogleMap map = openMapTab();
        // A value of "2" must reach the map as satellite.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // The settings menu item must start PreferencesFromXml.
        shadowOf(activity).clickMenuItem(R.id.action_setting);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesFromXml.class.getName(), intent.getComponent().getClassName());
    }
}
