package xyz.obviren.taiwan_pharmacy.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.TestSupport;
import xyz.obviren.taiwan_pharmacy.map_list.task2.Fragment_Map_Pharmacy;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.sampleServer();
        TestSupport.grantLocation(TestSupport.LAT, TestSupport.LNG);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void startShowsTitleBottomNavigationAndMaskTab() {
        WelcomeActivity activity = TestSupport.startApp().get();
        assertTrue(activity.getSupportActionBar().getTitle().toString().endsWith("Taiwan Pharmacy"));
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(4, nav.getMenu().size());
        assertEquals(R.id.navigation_mask, nav.getSelectedItemId());
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof Fragment_Map_Pharmacy);
    }
}
