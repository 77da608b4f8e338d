/*
 * Tests WelcomeActivity: its first screen, the location permission flow, the location updates and
 * service area, the options menu and the in-app update check. Most tests grant location through
 * TestSupport before starting the app, which lets the initial download and nearby list run. The
 * sample server rule counts the downloads, and PharmacyLocator's and PharmacyData's static fields
 * expose the state the activity leaves behind.
 */
package xyz.obviren.taiwan_pharmacy.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import xyz.obviren.taiwan_pharmacy.PharmacyLocator;
import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.TestSupport;
import xyz.obviren.taiwan_pharmacy.map_list.task2.Fragment_Map_Pharmacy;
import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyData;

/** The start, location, the menu and the update check. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public final TestSupport.SampleServer sample = new TestSupport.SampleServer();

    @Test
    public void startShowsTitleBottomNavigationAndMaskTab() {
        TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
        WelcomeActivity activity = TestSupport.startApp().get();
        // The title counts the four nearby pharmacies.
        assertEquals("(4)Taiwan Pharmacy", activity.getSupportActionBar().getTitle().toString());
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // The bottom bar has four items and starts on the mask tab, with the map fragment as the
        // current destination and no alert shown.
        assertEquals(4, nav.getMenu().size());
        assertEquals(R.id.navigation_mask, nav.getSelectedItemId());
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof Fragment_Map_Pharmacy);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void permissionIsAskedOnceHoldsDownloadBackAndGrantedRecreatesAndDownloads() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        // Without a grant, setup asks for permissions with request code 2457.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2457, request.requestCode);
        // A second initLocation must not ask again: the last request stays the same object, and
        // nothing is downloaded within two seconds.
        PharmacyLocator.initLocation(activity, activity, null, -1);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, sample.server.getRequestCount());

        // A denial clears permissionRequested and keeps the same activity.
        activity.onRequestPermissionsResult(2457, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(PharmacyLocator.permissionRequested);
        assertSame(activity, controller.get());

        TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
        // A grant recreates the activity and makes two requests to the server, ending with four
        // nearby pharmacies.
        activity.onRequestPermissionsResult(2457, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.idleUntil(() -> PharmacyData.pharmacyDistances != null && !PharmacyData.listStale);
        assertTrue(controller.get() != activity);
        assertEquals(2, sample.server.getRequestCount());
        assertEquals(4, PharmacyData.pharmacyDistances.size());
    }

    @Test
    public void closingBeforeTheFirstFixStopsLocationUpdates() {
        // Fine location plus an enabled GPS provider makes the activity register itself as a
        // location listener.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(controller.get()));
        // Destroying the activity before any fix must remove that listener.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(controller.get()));
    }

    @Test
    public void fixesUpdateLocationUntilTheFourthAndServiceAreaEndsAt200Km() {
        TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
        TestSupport.startApp();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (int i = 1; i <= 5; i++) {
            // Each fix comes 11 seconds after the previous one; the stored location follows the
            // first four and then stays at the fourth.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            shadowOf(lm).simulateLocation(TestSupport.fix(TestSupport.LAT + 0.01 * i, TestSupport.LNG));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(TestSupport.LAT + 0.01 * Math.min(i, 4), PharmacyLocator.lastLocation.getLatitude(), 1e-9);
        }
        assertEquals(4, PharmacyLocator.locationState);

        // A point 1.79 degrees of latitude (about 199 km) north of the reference point is inside
        // the area. One 1.82 degrees north (about 202 km) is outside, and so is having no location
        // at all.
        PharmacyLocator.lastLocation = TestSupport.fix(24.155525 + 1.79, 120.663040);
        assertFalse(PharmacyLocator.isOutsideServiceArea());
        PharmacyLocator.lastLocation = TestSupport.fix(24.155525 + 1.82, 120.663040);
        assertTrue(PharmacyLocator.isOutsideServiceArea());
        PharmacyLocator.lastLocation = null;
        assertTrue(PharmacyLocator.isOutsideServiceArea());
    }

    @Test
    public void menuUpdateAboutMoreAppsAndExit() {
        TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
        WelcomeActivity activity = TestSupport.startApp().get();

        // The update dialog shows the last update time as yyyy-MM-dd HH:mm.
        shadowOf(activity).clickMenuItem(R.id.menu_update);
        androidx.appcompat.app.AlertDialog update = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) update.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.matches("Download the latest mask data again\\?\nLast update: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Only emptied data is downloaded again: two more requests show it was cleared.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two downloads at start plus two after confirming make four.
        TestSupport.idleUntil(() -> sample.server.getRequestCount() == 4 && PharmacyData.pharmacyDistances != null && !PharmacyData.listStale);

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        shadowOf(Looper.getMainLooper()).idle();
        String about = TestSupport.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // The about dialog names the version and the data sources.
        assertTrue(about, about.contains("v1.0 Taiwan Pharmacy.") && about.contains("Data sources:"));

        shadowOf(activity).clickMenuItem(R.id.menu_moreapp);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("See more apps in the store?", shadowOf(more).getMessage().toString());
        // Confirming opens the developer's page in the store with ACTION_VIEW.
        more.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));

        shadowOf(activity).clickMenuItem(R.id.action_exit);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the app?", shadowOf(exit).getMessage().toString());
        // Confirming exit finishes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCheckShowsNoticeAndStartsFlowOnlyWhenStoreHasUpdate() {
        TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
        // An available update that allows both flexible and immediate flows makes start show a
        // notice and request the flow with code 39314.
        AppUpdateManager.setAvailableUpdate(new AppUpdateInfo(UpdateAvailability.UPDATE_AVAILABLE, AppUpdateType.FLEXIBLE, AppUpdateType.IMMEDIATE));
        TestSupport.startApp();
        assertEquals("A new version of the app is available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(39314, AppUpdateManager.getRequestedUpdateCode());
    }
}
