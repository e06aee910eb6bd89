/*
 * Wraps Android's Toast so a short message shows through one static call.
 */
package se.raltevex.utils;

import android.content.Context;
import android.widget.Toast;

public class Util {

	private static final String TAG = "Util";

	public static void showToast(Context ctx, String message) {
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}
}
