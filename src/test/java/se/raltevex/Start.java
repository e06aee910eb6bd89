/*
 * Prints one numbered line per row with its title and company, then draws the window's decor view
 * into an ARGB_8888 bitmap and writes it out as a PNG. NATIVE graphics mode makes that drawing
 * produce real pixels.
 */
package se.raltevex;

import static org.junit.Assert.assertTrue;
import static se.raltevex.ListingsServerRule.list;
import static se.raltevex.ListingsServerRule.row;
import static se.raltevex.ListingsServerRule.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import se.raltevex.activities.MainActivity;

/**
 * The start: runs MainActivity against the listings stub, prints the rows of its first page and
 * saves the screen to target/start-screen.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Rule
    public ListingsServerRule stub = new ListingsServerRule();

    @Test
    public void start() throws Exception {
        MainActivity main = stub.startMain();
        int rows = list(main).getAdapter().getItemCount();
        // Fails rather than saving a screen with no rows.
        assertTrue("no rows arrived", rows > 0);
        for (int i = 0; i < rows; i++) {
            // row scrolls each position into view first, since only laid-out rows have view
            // holders.
            View row = row(main, i);
            System.out.println((i + 1) + ". " + text(row, R.id.annTitle) + " | " + text(row, R.id.annCompany));
        }

        // Scrolls back to the top so the saved screen shows the first rows.
        row(main, 0);
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the target folder must exist under the working directory or the
        // stream fails to open.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/start-screen.png");
    }
}
