/*
 * Robolectric tests that open an announcement's details by tapping a MainActivity row, with the
 * rows served by ListingsServer through the rule. They then check the details text, its links, the
 * toolbar, Up and the source button. openRow and the source-button test pass each intent through
 * handOver, a parcel round trip, so the next activity sees only what survives parcelling. SystemUp
 * replaces NavUtils.navigateUpTo, and the Up target is read back from its static field.
 */
package se.raltevex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.raltevex.ListingsServerRule.row;
import static se.raltevex.ListingsServerRule.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import se.raltevex.activities.AnnouncementDetails;
import se.raltevex.activities.ExternalAnnouncement;
import se.raltevex.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Rule
    public ListingsServerRule stub = new ListingsServerRule();

    @Test
    @Config(shadows = SystemUp.class)
    public void tappingARowShowsAllItsDetailsAndUpGoesBack() throws Exception {
        // Row 2 of the first page is the announcement coded A-003, the Nurse at City Clinic.
        AnnouncementDetails details = openRow(2);
        View content = details.findViewById(android.R.id.content);

        String all = text(content, R.id.announcementFullDetails);
        assertTrue(all, all.contains("Code: A-003"));
        assertTrue(all, all.contains("Company: City Clinic"));
        assertTrue(all, all.contains("Region: Ohrid"));
        assertTrue(all, all.contains("Salary: 28000 MKD"));
        assertTrue(all, all.contains("Source: Job board"));
        // Only the phone number and the email become URLSpans, and the expected list also fixes
        // their order.
        assertEquals(Arrays.asList("tel:+389 2 021 039", "mailto:jobs3@city.example"), links(content));
        assertEquals("Active", text(content, R.id.annStatus));
        assertEquals("Added: 2026-11-03", text(content, R.id.annDateAdded));
        assertEquals(View.VISIBLE, details.findViewById(R.id.externalSource).getVisibility());
        assertEquals("Nurse", details.getSupportActionBar().getTitle());

        // Runs the main looper for half a second, so work the activity posted after setup is done
        // before Up is pressed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Up is pressed through the toolbar's navigation ImageButton, which navigationButton
        // finds.
        navigationButton((Toolbar) details.findViewById(R.id.toolbar)).performClick();
        // Only SystemUp sets upIntent, so it holds the parent intent that Up passed to
        // navigateUpTo.
        assertEquals(MainActivity.class.getName(), SystemUp.upIntent.getComponent().getClassName());
    }

    @Test
    public void placeholdersStayPlainTextAndNoSourceButtonWithoutRedirect() throws Exception {
        // Row 3 is the case the assertions below expect to have neither contact details nor a
        // source page.
        AnnouncementDetails details = openRow(3);
        View content = details.findViewById(android.R.id.content);

        String all = text(content, R.id.announcementFullDetails);
        assertTrue(all, all.contains("Phone: нема информација"));
        assertTrue(all, all.contains("Email: нема информација"));
        // Placeholder text must not be turned into links, so there are no URLSpans at all.
        assertEquals(Collections.emptyList(), links(content));
        assertEquals(View.GONE, details.findViewById(R.id.externalSource).getVisibility());
    }

    @Test
    public void sourceButtonOpensTheOriginalWhenConnected() throws Exception {
        AnnouncementDetails details = openRow(2);

        // Unlike the next test, this one leaves the network alone, so the click goes through.
        details.findViewById(R.id.externalSource).performClick();

        assertTrue(details.isFinishing());
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ExternalAnnouncement.class.getName(), next.getComponent().getClassName());
        // The started intent is parcelled again before ExternalAnnouncement reads it, which proves
        // the Announcement extra survives as a Parcelable.
        ExternalAnnouncement external = Robolectric.buildActivity(ExternalAnnouncement.class, handOver(next)).setup().get();
        WebView web = (WebView) external.findViewById(R.id.webView);
        // The shadow records the URL passed to loadUrl without fetching anything.
        assertEquals("http://jobboard.example/ann/3-nurse", shadowOf(web).getLastLoadedUrl());
        assertEquals("Nurse", external.getSupportActionBar().getTitle());
    }

    @Test
    public void sourceButtonOpensNothingWithoutNetwork() throws Exception {
        AnnouncementDetails details = openRow(2);
        ConnectivityManager manager = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the connectivity check reads as no connection.
        shadowOf(manager).setActiveNetworkInfo(null);

        details.findViewById(R.id.externalSource).performClick();

        // The click must neither finish the details screen nor start any activity.
        assertFalse(details.isFinishing());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** Up's last step, the system's return to the parent, which Robolectric leaves out. */
    @Implements(NavUtils.class)
    public static class SystemUp {
        /**
         * Static, so the test can read it after the shadowed static call. Each Up overwrites it.
         */
        static Intent upIntent;

        @Implementation
        public static void navigateUpTo(Activity activity, Intent intent) {
            upIntent = intent;
        }
    }

    /**
     * Returns the toolbar's first ImageButton child, which is the Up button here. It returns null
     * if there is none, and the caller's performClick then throws.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row at this position of the first page and opens the details it asks for. */
    private AnnouncementDetails openRow(int position) throws InterruptedException {
        MainActivity main = stub.startMain();
        row(main, position).performClick();
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started activity or null.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AnnouncementDetails.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, so its views and
        // action bar exist.
        return Robolectric.buildActivity(AnnouncementDetails.class, handOver(intent)).setup().get();
    }

    /** The intent as another activity receives it: written to a parcel and read back. */
    private static Intent handOver(Intent intent) {
        // writeToParcel and then createFromParcel from position 0 builds a fresh Intent whose
        // Parcelable extras are recreated through their CREATORs. recycle then returns the parcel
        // to the pool.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static List<String> links(View content) {
        // The details text must be a Spanned for the cast. The links are the URLSpans found over
        // its whole length.
        Spanned text = (Spanned) ((TextView) content.findViewById(R.id.announcementFullDetails)).getText();
        List<String> urls = new ArrayList<>();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            urls.add(span.getURL());
        }
        return urls;
    }
}
