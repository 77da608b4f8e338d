/*
 * Tests the news tab against a MockWebServer under the zh-TW locale. The dispatcher answers by the
 * keyword in each request path, and a system property points the app's feeds at that server.
 * openNews starts the activity, clicks the news tab and waits until the recycler view holds a
 * given number of rows. pickKeyword clicks a drawer item to switch feeds, and settle lets the
 * drawer animation finish. NewsRepository's static keyword arrays and the stockFails flag are
 * shared state that tests set before the app reads them.
 */
package xyz.obviren.taiwan_pharmacy.news_rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import xyz.obviren.taiwan_pharmacy.R;
import xyz.obviren.taiwan_pharmacy.TestSupport;
import xyz.obviren.taiwan_pharmacy.welcome.NavigationDrawerFragment;
import xyz.obviren.taiwan_pharmacy.welcome.WelcomeActivity;

/** The news tab, its drawer, Back on it and its errors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rTW")
public class NewsTest {
    private MockWebServer server;
    /**
     * Read by the dispatcher; setting it before the activity starts makes the stock feed answer
     * 500.
     */
    private boolean stockFails = false;
    private WelcomeActivity activity;

    /**
     * Takes title, link and date triples, so six arguments give two items. A count that is not a
     * multiple of three runs past the array's end.
     */
    private static String feed(String... items) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>q</title>");
        for (int i = 0; i < items.length; i += 3) {
            sb.append("<item><title>").append(items[i]).append("</title><link>").append(items[i + 1])
                    .append("</link><pubDate>").append(items[i + 2]).append("</pubDate></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    @Before
    public void setUp() throws Exception {
        // Clears the static state that earlier tests may have left.
        TestSupport.reset();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Each keyword path gets its own feed: two items, one item and one item. Any other
                // path, or the stock feed while stockFails is set, gets a 500.
                if (path.contains("/q/mask+pharmacy/")) {
                    return new MockResponse().setBody(feed("Pharmacies restock masks", "http://example.com/News/1?id=A", "Wed, 16 Dec 2026 00:10:00 +0000",
                            "Pharmacy queues shorten", "https://example.com/news/4", "Mon, 14 Dec 2026 04:00:00 +0000"));
                }
                if (path.contains("/q/mask+stock/") && !stockFails) {
                    return new MockResponse().setBody(feed("Mask stock map updated", "https://example.com/news/2", "Tue, 15 Dec 2026 09:45:00 +0000"));
                }
                if (path.contains("/q/medical+mask/")) {
                    return new MockResponse().setBody(feed("Medical mask prices stay fixed", "https://example.com/news/3", "Tue, 15 Dec 2026 01:20:00 +0000"));
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        server.start();
        // Every feed request in these tests goes to this base URL.
        System.setProperty("taiwan_pharmacy.server", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecyclerView openNews(int rows) {
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        activity.findViewById(R.id.navigation_news).performClick();
        return rows(rows);
    }

    private RecyclerView rows(int rows) {
        TestSupport.idleUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // The adapter type check makes sure the count comes from the news adapter before rows
            // are read.
            return list != null && list.getAdapter() instanceof NewsItemAdapter && list.getAdapter().getItemCount() == rows;
        });
        return activity.findViewById(R.id.recycler_view);
    }

    private static View row(RecyclerView list, int position) {
        // Creating and binding a holder directly reads a row without relying on the recycler's
        // layout.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(RecyclerView list, int position) {
        return TestSupport.texts(row(list, position));
    }

    /** Lets the drawer's slide run to its end: it moves only while the window is drawn. */
    private void settle() {
        View decor = activity.getWindow().getDecorView();
        // Three rounds of one second plus a full draw into a bitmap the size of the window give
        // the slide time and frames to finish.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickKeyword(int position) {
        // The drawer fragment's view is the ListView whose items are the keywords.
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newsRowsNewestFirstOpenInBrowserAndDrawerPicksKeyword() throws Exception {
        RecyclerView list = openNews(3);
        // The locale qualifier puts hl=zh_TW into the first request.
        assertTrue(server.takeRequest().getPath().contains("hl=zh_TW"));
        // Items from both default feeds are merged and numbered from (1), newest first, so the
        // stock item lands between the two pharmacy items.
        assertEquals("(1)Pharmacies restock masks | Wed, 16 Dec 2026 00:10:00 +0000 | ", text(list, 0));
        assertEquals("(2)Mask stock map updated | Tue, 15 Dec 2026 09:45:00 +0000 | ", text(list, 1));
        assertEquals("(3)Pharmacy queues shorten | Mon, 14 Dec 2026 04:00:00 +0000 | ", text(list, 2));

        // Tapping a card asks first; the positive button then opens the item's link exactly as
        // served, with its case and query kept.
        row(list, 0).findViewById(R.id.menu_item_card_view).performClick();
        AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open in browser", shadowOf(browser).getTitle().toString());
        browser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/News/1?id=A", open.getDataString());

        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // On the news tab the first Back opens the drawer and the second Back closes it.
        activity.onBackPressed();
        settle();
        assertTrue(drawer.isDrawerOpen());
        activity.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen());

        // Drawer item 1 loads the one-item medical mask feed.
        pickKeyword(1);
        list = rows(1);
        assertEquals("(1)Medical mask prices stay fixed | Tue, 15 Dec 2026 01:20:00 +0000 | ", text(list, 0));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network disconnected, so the next fetch finds no connection.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        pickKeyword(2);
        // With no connection the app shows an alert and keeps the previous single row.
        assertEquals("No internet connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, rows(1).getAdapter().getItemCount());
    }

    @Test
    public void failingFeedIsReportedAndTheOtherFeedStillShows() {
        stockFails = true;
        RecyclerView list = openNews(2);
        assertEquals("(1)Pharmacies restock masks | Wed, 16 Dec 2026 00:10:00 +0000 | ", text(list, 0));
        boolean reported = false;
        // All shown dialogs are scanned, because the error dialog need not be the latest one.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            reported |= TestSupport.texts(dialog.getWindow().getDecorView()).startsWith("(mask+stock)rss: 500");
        }
        assertTrue(reported);
        // The progress bar must be hidden even though one feed failed.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void blankUserKeywordsKeepDefaultsLeavingMidLoadFetchesAgainAndTrailingSemicolonCountsOnce() {
        // User keywords that are only spaces leave the default feeds in use, so the three usual
        // rows still appear.
        NewsRepository.userKeywords = new String[]{" ", " ", " "};
        PausedExecutorService tasks = new PausedExecutorService();
        // Background fetches wait until runAll, so the activity is paused and stopped before any
        // fetch runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.navigation_news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        // After restart the fetch must still happen, which the three rows after runAll prove.
        controller.restart().resume();
        tasks.runAll();
        assertEquals("(1)Pharmacies restock masks | Wed, 16 Dec 2026 00:10:00 +0000 | ", text(rows(3), 0));

        // With a trailing semicolon, "medical+mask;" still yields one keyword, so item 1 gives
        // exactly the one medical mask row.
        NewsRepository.keywords = new String[]{"mask+stock", "medical+mask;"};
        pickKeyword(1);
        tasks.runAll();
        assertEquals("(1)Medical mask prices stay fixed | Tue, 15 Dec 2026 01:20:00 +0000 | ", text(rows(1), 0));
    }
}
