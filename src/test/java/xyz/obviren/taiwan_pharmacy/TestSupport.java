package xyz.obviren.taiwan_pharmacy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.android.play.core.appupdate.AppUpdateManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xyz.obviren.taiwan_pharmacy.map_list.task2.Fragment_Map_Pharmacy;
import xyz.obviren.taiwan_pharmacy.map_list.task2.PharmacyData;
import xyz.obviren.taiwan_pharmacy.news_rss.NewsRepository;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

/** Shared steps of the tests: a fresh process's state, the sample servers, a fix, the started app. */
public final class TestSupport {
    /** A fix in Taichung, within 10 km of the four Taichung sample pharmacies. */
    public static final double LAT = 24.1500, LNG = 120.6600;

    private TestSupport() {
    }

    /** Each test starts on a fresh process's state, with the sample server as the app's server. */
    public static class SampleServer extends ExternalResource {
        public MockWebServer server;

        @Override
        protected void before() throws Throwable {
            reset();
            server = sampleServer();
        }

        @Override
        protected void after() {
            try {
                server.shutdown();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A main-thread handler that keeps a copy of each message the app's tasks send it. */
    public static class Recorder extends Handler {
        public final List<Message> messages = new ArrayList<>();

        public Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }

        public Message find(int what) {
            for (Message m : messages) {
                if (m.what == what) return m;
            }
            return null;
        }
    }

    /** Clears the process-wide state that a new process starts without. */
    public static void reset() {
        PharmacyData.clearAll();
        PharmacyData.allowNoGps = false;
        PharmacyData.listStale = false;
        PharmacyLocator.lastLocation = null;
        PharmacyLocator.locationState = 0;
        PharmacyLocator.permissionRequested = false;
        Fragment_Map_Pharmacy.viewMode = 0;
        NewsRepository.clearCache();
        NewsRepository.loadedType = -1;
        NewsRepository.keywords = null;
        NewsRepository.setSelectedIndex(-1);
        AppUpdateManager.setAvailableUpdate(null);
        PlaceGeocoder.places.clear();
        System.clearProperty("taiwan_pharmacy.server");
    }

    public static String sample(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server", name)), StandardCharsets.UTF_8);
    }

    /** A server answering the mask CSV and the location file from stubs/server, set as the app's server. */
    public static MockWebServer sampleServer() throws IOException {
        final String mask = sample("maskdata.csv"), lbs = sample("pharmacy_lbs.txt");
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/resource/mask/maskdata.csv")) return new MockResponse().setBody(mask);
                if (path.startsWith("/download")) return new MockResponse().setBody(lbs);
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("taiwan_pharmacy.server", server.url("/").toString());
        return server;
    }

    public static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The user allowed location, and the GPS provider has the given fix. */
    public static void grantLocation(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix(lat, lng));
    }

    /** Runs the main looper (and what background tasks post to it) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Starts the app and waits until the mask chain has listed the pharmacies. */
    public static ActivityController<WelcomeActivity> startApp() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idleUntil(() -> PharmacyData.pharmacyDistances != null && !PharmacyData.listStale);
        return controller;
    }

    /** The visible texts under the view, each followed by " | ". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ').trim();
            return view.getVisibility() == View.VISIBLE && !text.isEmpty() ? text + " | " : "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
