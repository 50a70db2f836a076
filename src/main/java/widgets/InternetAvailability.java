/*
 * Asks the connectivity service of App's context for the active network; having no active network,
 * or one that is not yet connected, counts as unavailable.
 */
package widgets;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import usa.radio.sqwadliferadio.App;

/**
 * Tells whether the device has a connected network.
 */
public class InternetAvailability {

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
