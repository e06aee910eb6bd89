/*
 * Robolectric tests of MainActivity's list, each against a fresh ListingsServer. They cover
 * first-page contents, an unreachable server, pull-to-refresh, paging by fling until a short page,
 * a failed page followed by a retry, and the tablet grid. flingToEnd drives paging: it scrolls far
 * past the end, flings, and waits for a given request number. The server's log of listing requests
 * shows which page and query each load asked for.
 */
package se.raltevex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.raltevex.ListingsServerRule.await;
import static se.raltevex.ListingsServerRule.list;
import static se.raltevex.ListingsServerRule.row;
import static se.raltevex.ListingsServerRule.text;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;

import listings.ListingsServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;
import se.raltevex.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ListingsServerRule stub = new ListingsServerRule();

    @Test
    public void browseShowsFirstPageWithAllFields() throws Exception {
        MainActivity main = stub.startMain();

        // 10 rows is one full page, PAGE_SIZE in ListingsServer.
        assertEquals(10, list(main).getAdapter().getItemCount());
        assertEquals("", stub.server.listingRequests().get(0).get("s"));
        View first = row(main, 0);
        assertEquals("Java developer", text(first, R.id.annTitle));
        assertEquals("Company: Codeworks", text(first, R.id.annCompany));
        assertEquals("Industry: Information technology", text(first, R.id.annIndustry));
        assertEquals("Region: Skopje", text(first, R.id.annRegion));
        assertEquals("Source: Employment agency", text(first, R.id.annSource));
        assertEquals("Details: Java developer wanted at Codeworks", text(first, R.id.annDetails));
        assertEquals("Added: 2026-11-01", text(first, R.id.annDateAdded));
        assertEquals("Active", text(first, R.id.annStatus));
        // Row 5 holds an inactive announcement, so the status text varies by row.
        assertEquals("Inactive", text(row(main, 5), R.id.annStatus));
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void unreachableServerShowsNoInternet() throws Exception {
        // The server stops before the activity exists, so the very first request finds nothing
        // listening on the proxy port.
        stub.server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The expected text is the app's own no_internet_available string, so the check follows
        // the resources.
        await(() -> text(main.getWindow().getDecorView(), R.id.empty).equals(main.getString(R.string.no_internet_available)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshReloadsFirstPage() throws Exception {
        // the spinner tells its listener when its animation ends, which takes real drawing
        ShadowView.setUseRealViewAnimations(true);
        // Real draw traversals are needed as well. Both flags are global, so finally resets them
        // for the other tests.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            MainActivity main = stub.startMain();
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);

            // pull itself asserts that refreshing has started once the finger lifts.
            pull(swipe);
            // the turning spinner keeps a frame queued, so step one task at a time, for at most 10 seconds
            long end = System.currentTimeMillis() + 10000;
            while (swipe.isRefreshing() && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).runOneTask();
            }
            assertFalse("still refreshing", swipe.isRefreshing());
            // Request 2 is the reload, and refreshing must stay off after it.
            await(() -> stub.server.listingRequests().size() == 2 && !swipe.isRefreshing());

            // A refresh asks for page 1 again, not the next page.
            assertEquals("1", stub.server.listingRequests().get(1).get("page"));
            assertEquals(10, list(main).getAdapter().getItemCount());
        } finally {
            ShadowView.setUseRealViewAnimations(false);
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void flingAtTheEndLoadsNextPagesUntilTheLast() throws Exception {
        MainActivity main = stub.startMain();

        // Request 2 asks for page 2, which appends 10 rows for a total of 20.
        flingToEnd(main, 2);
        assertEquals("2", stub.server.listingRequests().get(1).get("page"));
        assertEquals(20, list(main).getAdapter().getItemCount());
        // Index 19 is the last row of page 2.
        assertEquals("Travel agent", text(row(main, 20 - 1), R.id.annTitle));

        flingToEnd(main, 3);
        // Page 3 adds only 5 rows, so the data has 25 matches in all.
        assertEquals(25, list(main).getAdapter().getItemCount());

        // page 3 held fewer than 10: no fourth request
        list(main).fling(0, 8000);
        // Half a second of looper time is enough for a new load to begin, yet the count must stay
        // at 3.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, stub.server.listingRequests().size());

        // a pull after the last page starts again from page one
        main.onRefresh();
        // Request 4. onRefresh is called directly here instead of through a touch pull.
        stub.awaitListing(main, 4);
        assertEquals("1", stub.server.listingRequests().get(3).get("page"));
        // The list is replaced, not extended: it is back to 10 rows.
        assertEquals(10, list(main).getAdapter().getItemCount());
    }

    @Test
    public void failedNextPageStopsTheLoaderAndIsAskedForAgain() throws Exception {
        MainActivity main = stub.startMain();
        // The first page has already loaded, so only the next-page request meets the stopped
        // server.
        stub.server.stop();
        // a server with no pages answers every request with 404
        HttpServer notFound = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        notFound.start();
        System.setProperty("http.proxyPort", String.valueOf(notFound.getAddress().getPort()));
        try {
            // Scrolling 100000 px, far more than 10 rows, puts the list at its end. fling returns
            // false if no fling started.
            list(main).scrollBy(0, 100000);
            assertTrue(list(main).fling(0, 8000));
            await(() -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            // A 404 is reported with the same no-internet text as an unreachable server.
            assertEquals(main.getString(R.string.no_internet_available), text(main.findViewById(android.R.id.content), R.id.empty));
        } finally {
            notFound.stop(0);
        }

        // The new server's request log starts empty, so the retry is its request 1.
        stub.server = new ListingsServer();
        stub.server.useAsProxy();
        flingToEnd(main, 1);
        // The retry asks for page 2 again, so the failed load did not move the page on.
        assertEquals("2", stub.server.listingRequests().get(0).get("page"));
        assertEquals(20, list(main).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPagesThroughTheGrid() throws Exception {
        MainActivity main = stub.startMain();
        // The sw600dp qualifier makes the list a staggered grid, and paging must still work there.
        assertTrue(list(main).getLayoutManager() instanceof StaggeredGridLayoutManager);

        flingToEnd(main, 2);
        assertEquals(20, list(main).getAdapter().getItemCount());
    }

    private void flingToEnd(MainActivity main, int request) throws InterruptedException {
        RecyclerView list = list(main);
        // 100000 px is far beyond 10 rows, so the list stops at its last row.
        list.scrollBy(0, 100000);
        assertTrue(list.fling(0, 8000));
        stub.awaitListing(main, request);
    }

    private static void pull(View view) {
        // All events share one down time, and each event's time grows by 20 ms per 20 px step.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Drags from y=10 to y=600 in 20 px steps, far enough for SwipeRefreshLayout to start
        // refreshing on release.
        for (int y = 20; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 620, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue(((SwipeRefreshLayout) view).isRefreshing());
    }
}
