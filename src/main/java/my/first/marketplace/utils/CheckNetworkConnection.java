/*
 * Answers whether the device currently has a connected network, using the system connectivity
 * service.
 */
package my.first.marketplace.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetworkConnection {

    /**
     * True when the ConnectivityManager reports an active, connected network.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline rather than throwing.
        return info != null && info.isConnected();
    }
}
