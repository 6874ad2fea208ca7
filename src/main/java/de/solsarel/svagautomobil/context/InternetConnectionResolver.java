package de.solsarel.svagautomobil.context;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Helper class to determine if there is a valid Internet connection
 *
 */
public class InternetConnectionResolver {

    /**
     * Returns if there is a valid Internet connection.
     */
    public static boolean isInternetConnectionEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which is reported as offline. A network that is still
        // connecting counts as available, so requests may still fail.
        if(connectivityManager.getActiveNetworkInfo() != null)  {
            return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        return false;
    }

}
