/*
 * A JUnit rule that gives each test a fresh ListingsServer, routes the app's HTTP through it as a
 * proxy, and stops it afterwards. Tests wait for answers by polling: await steps the main looper,
 * where responses are delivered. awaitListing treats a listing as done once the server has seen
 * the wanted number of listing requests and the progress bar is gone.
 */
package se.raltevex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import listings.ListingsServer;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import se.raltevex.activities.MainActivity;

/** Starts the listings stub for a test, points the app at it, and helps to wait for its answers. */
public class ListingsServerRule extends ExternalResource {

    public ListingsServer server;

    @Override
    protected void before() throws Throwable {
        server = new ListingsServer();
        // Sets JVM-wide proxy properties, which a later useAsProxy on a new server replaces.
        server.useAsProxy();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper, where Retrofit posts its answers, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 200 rounds, each advancing the looper by 50 ms and sleeping 10 ms of
        // real time, which gives the server thread about 2 s of wall time to answer.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
        // Another 700 ms of looper time lets posted view updates finish after the condition holds.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** Waits until the listing request number {@code count} has been answered. */
    public void awaitListing(Activity activity, int count) throws InterruptedException {
        View loader = activity.findViewById(R.id.progressBar);
        await(() -> server.listingRequests().size() >= count && loader.getVisibility() == View.GONE);
    }

    public MainActivity startMain() throws InterruptedException {
        // count is one more than the requests seen so far, so a second MainActivity waits for its
        // own first listing rather than an earlier one.
        int count = server.listingRequests().size() + 1;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitListing(activity, count);
        return activity;
    }

    public static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.announcementList);
    }

    /** The row at this adapter position, scrolled into view. */
    public static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
