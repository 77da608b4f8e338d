/*
 * Runs the two download tasks on a plain activity against a fresh MockWebServer in each test, then
 * reads back what they report and store. A Recorder handler collects the tasks' messages, and each
 * test waits on the main looper for the reply code. It then checks the reply's arg1 and the saved
 * preferences, which hold the text plus a fetch time. That time decides whether a later run uses
 * the saved copy or asks the server.
 */
package xyz.obviren.taiwan_pharmacy.map_list.task2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.obviren.taiwan_pharmacy.AppUtils;
import xyz.obviren.taiwan_pharmacy.TestSupport;

/** The mask CSV and the location file downloads. */
@RunWith(RobolectricTestRunner.class)
public class FetchTasksTest {
    private MockWebServer server;
    private Activity activity;
    private TestSupport.Recorder handler;

    @Before
    public void setUp() throws Exception {
        // Clears the process-wide state that earlier tests may have left.
        TestSupport.reset();
        server = new MockWebServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new TestSupport.Recorder();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private int runMask() {
        new MaskFetchTask(activity, handler, url("/resource/mask/maskdata.csv")).execute();
        // Waits for the mask task's reply code, failing after 20 seconds, and returns its arg1.
        TestSupport.idleUntil(() -> handler.find(7340550) != null);
        return handler.find(7340550).arg1;
    }

    private static String minutesAgo(int minutes) {
        // The long multiplier keeps minutes times 60000 from overflowing int; e.g. 60 gives the
        // time one hour before now, formatted as yyyy-MM-dd HH:mm in the default locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    @Test
    public void maskFetchSavesCsvWithItsTime() throws Exception {
        String csv = TestSupport.sample("maskdata.csv");
        server.enqueue(new MockResponse().setBody(csv));
        assertEquals(1, runMask());
        // The task asked the server for exactly the path it was given.
        assertEquals("/resource/mask/maskdata.csv", server.takeRequest().getPath());
        assertEquals(csv, AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_save_mask", ""));
        assertFalse(AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_perference_date_mask", "").isEmpty());
    }

    @Test
    public void maskFetchFallsBackToSavedCopyAndReportsWhenThereIsNone() throws Exception {
        String csv = TestSupport.sample("maskdata.csv");
        AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_save_mask", csv);
        AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_perference_date_mask", minutesAgo(60));
        // A 500 response with an hour-old saved copy still reports 1 and keeps the copy.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(1, runMask());
        assertEquals(1, server.getRequestCount());
        assertEquals(csv, AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_save_mask", ""));

        // With the saved copy blanked, the same failure reports 0 and posts the second message
        // code.
        AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_save_mask", "");
        handler.messages.clear();
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(0, runMask());
        assertNotNull(handler.find(152043537));
    }

    @Test
    public void lbsFetchSavesFileAndReadsFreshCopyWithoutServer() throws Exception {
        String lbs = TestSupport.sample("pharmacy_lbs.txt");
        server.enqueue(new MockResponse().setBody(lbs));
        new LbsFetchTask(activity, handler, url("/download")).execute();
        TestSupport.idleUntil(() -> handler.find(7340551) != null);
        assertEquals(1, handler.find(7340551).arg1);
        assertEquals(lbs, AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_save_lbs", ""));

        // A fetch time two minutes ago makes the next run use the saved copy without asking the
        // server, so the request count stays at one.
        AppUtils.savePref(activity, "Taiwan_Pharmacystr_json_perference_date_lbs", minutesAgo(2));
        handler.messages.clear();
        new LbsFetchTask(activity, handler, url("/download")).execute();
        TestSupport.idleUntil(() -> handler.find(7340551) != null);
        assertEquals(1, handler.find(7340551).arg1);
        assertEquals(1, server.getRequestCount());
        // The stored text is still the sample file, whose first record starts this way.
        assertTrue(AppUtils.getPrefString(activity, "Taiwan_Pharmacystr_json_save_lbs", "").startsWith("5901010001,"));
    }
}
