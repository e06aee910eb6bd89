/*
 * Checks on a background thread whether any network is active and connected. A caller must execute
 * the task and read the Boolean result.
 */
package se.raltevex.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/**
 * Answers true when the device has a connected network.
 */
public class InternetConnectionChecker extends AsyncTask<Void, Void, Boolean> {

    private final Context mContext;

    public InternetConnectionChecker(Context context) {
        // Holding the application context keeps a running task from keeping an Activity alive.
        mContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network, the result is null, which counts as false here.
        return info != null && info.isConnected();
    }
}
