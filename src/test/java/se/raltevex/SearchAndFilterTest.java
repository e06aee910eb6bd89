/*
 * Robolectric tests of searching through the toolbar SearchView and of filtering through the
 * filter dialog's industry and region spinners. Each result is checked through the s, i and r
 * parameters that ListingsServer records for every listing request. openFilter fires the filter
 * menu item and returns the newest dialog, and choose sets both spinners and presses Search. Other
 * tests check that the chosen filter carries over to a new MainActivity, that reset clears it even
 * after recreation, and that the dialog is refused with a toast when no lists have loaded.
 */
package se.raltevex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static se.raltevex.ListingsServerRule.await;
import static se.raltevex.ListingsServerRule.list;
import static se.raltevex.ListingsServerRule.row;
import static se.raltevex.ListingsServerRule.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import se.raltevex.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchAndFilterTest {

    @Rule
    public ListingsServerRule stub = new ListingsServerRule();

    @Test
    public void searchSendsTheQueryAndClearingReloadsAll() throws Exception {
        MainActivity main = stub.startMain();
        SearchView search = searchView(main);

        // With submit set to true the query is sent at once, as request 2.
        search.setQuery("Developer", true);
        stub.awaitListing(main, 2);
        assertEquals("Developer", lastRequest().get("s"));
        // The server matches name, company and details without regard to case, so "Developer"
        // finds two rows, with "Android developer" at index 1.
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals("Android developer", text(row(main, 1), R.id.annTitle));

        // Clearing the query without submitting still reloads the full list, as request 3.
        search.setQuery("", false);
        stub.awaitListing(main, 3);
        assertEquals("", lastRequest().get("s"));
        assertEquals(10, list(main).getAdapter().getItemCount());
    }

    @Test
    public void searchWithNoMatchShowsNoResults() throws Exception {
        MainActivity main = stub.startMain();

        searchView(main).setQuery("astronaut", true);
        stub.awaitListing(main, 2);

        assertEquals(0, list(main).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertEquals(main.getString(R.string.no_results), text(main.findViewById(android.R.id.content), R.id.empty));
    }

    @Test
    public void filterReloadsWithTheChosenIdsAndResetClearsThem() throws Exception {
        MainActivity main = stub.startMain();
        // The query is typed but not submitted, yet the dialog's search field must still pick it
        // up.
        searchView(main).setQuery("developer", false);

        AlertDialog dialog = openFilter(main);
        Spinner industries = (Spinner) dialog.findViewById(R.id.industries);
        assertEquals(5, industries.getCount());
        // Position 0 holds the label_all entry.
        assertEquals(main.getString(R.string.label_all), ((se.raltevex.dao.Item) industries.getItemAtPosition(0)).getName());
        assertEquals(4, ((Spinner) dialog.findViewById(R.id.regions)).getCount());
        assertEquals("developer", ((EditText) dialog.findViewById(R.id.search)).getText().toString());

        // Position 1 in each spinner becomes i=11 and r=21 in the request, because the values sent
        // are the Items' own ids, not their positions.
        choose(dialog, 1, 1);
        stub.awaitListing(main, 2);
        Map<String, String> request = lastRequest();
        assertEquals("11", request.get("i"));
        assertEquals("21", request.get("r"));
        assertEquals("developer", request.get("s"));
        // Only one announcement matches "developer", industry 11 and region 21 together.
        assertEquals(1, list(main).getAdapter().getItemCount());
        // The chosen names appear in the main screen's filter labels.
        assertEquals("Information technology", text(main.findViewById(android.R.id.content), R.id.industry_filter));
        assertEquals("Skopje", text(main.findViewById(android.R.id.content), R.id.region_filter));

        // The negative button resets the filter: request 3 carries neither i nor r, and both
        // labels hide.
        openFilter(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        stub.awaitListing(main, 3);
        // Null means the parameter was absent from the query, not merely empty.
        assertNull(lastRequest().get("i"));
        assertNull(lastRequest().get("r"));
        assertEquals(10, list(main).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.industry_filter).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.region_filter).getVisibility());
    }

    @Test
    public void savedFilterAppliesAtTheNextStart() throws Exception {
        MainActivity main = stub.startMain();
        // Positions 3 and 2 map to ids 13 and 22.
        choose(openFilter(main), 3, 2);
        stub.awaitListing(main, 2);

        // The new MainActivity applies the saved filter to its very first listing.
        MainActivity again = stub.startMain();
        assertEquals("13", lastRequest().get("i"));
        assertEquals("22", lastRequest().get("r"));
        AlertDialog dialog = openFilter(again);
        // The dialog reopens with the saved choices selected.
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.industries)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.regions)).getSelectedItemPosition());
    }

    @Test
    public void resetAfterTheScreenTurnsClearsTheSavedFilter() throws Exception {
        // A controller keeps hold of the activity so it can be recreated, as when the screen
        // turns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        stub.awaitListing(controller.get(), 1);
        choose(openFilter(controller.get()), 3, 2);
        stub.awaitListing(controller.get(), 2);

        openFilter(controller.get());
        // The recreation happens with the filter dialog open, and the recreated activity loads
        // again as request 3. The next line then presses reset on the most recently shown dialog.
        controller.recreate();
        stub.awaitListing(controller.get(), 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the reset posted before the next start reads the filter.
        shadowOf(getMainLooper()).idle();

        // This fresh start must send neither i nor r, which shows the reset reached the saved
        // filter.
        stub.startMain();
        assertNull(lastRequest().get("i"));
        assertNull(lastRequest().get("r"));
    }

    @Test
    public void filterBeforeTheListsArriveSaysNoInternetAndCloses() throws Exception {
        stub.server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any text in the empty view means the first load has already failed.
        await(() -> text(main.findViewById(android.R.id.content), R.id.empty).length() > 0);

        // Fires the filter menu item the same way openFilter does.
        toolbar(main).getMenu().performIdentifierAction(R.id.filter, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(main.getString(R.string.no_internet_available), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either no dialog was ever shown, or it is already closed.
        assertFalse(dialog != null && dialog.isShowing());
        // No dialog fragment may remain under the tag filter_dialog.
        assertNull(main.getFragmentManager().findFragmentByTag("filter_dialog"));
    }

    private Map<String, String> lastRequest() {
        // Only listing requests are logged, so requests for the industry and region lists never
        // appear here.
        return stub.server.listingRequests().get(stub.server.listingRequests().size() - 1);
    }

    private static Toolbar toolbar(MainActivity main) {
        return (Toolbar) main.findViewById(R.id.toolbar);
    }

    private static SearchView searchView(MainActivity main) {
        // The SearchView is the action view of the search menu item.
        return (SearchView) toolbar(main).getMenu().findItem(R.id.search).getActionView();
    }

    private static AlertDialog openFilter(MainActivity main) {
        toolbar(main).getMenu().performIdentifierAction(R.id.filter, 0);
        // Half a second of looper time lets the dialog show and its spinners fill.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an industry and a region by spinner position, then presses Search. */
    private static void choose(AlertDialog dialog, int industry, int region) {
        ((Spinner) dialog.findViewById(R.id.industries)).setSelection(industry);
        ((Spinner) dialog.findViewById(R.id.regions)).setSelection(region);
        // Lets the spinners' selection events run before Search is pressed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
