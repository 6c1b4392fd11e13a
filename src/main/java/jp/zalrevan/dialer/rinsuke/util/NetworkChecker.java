/*
 * Reports whether the device's active network is currently connected.
 */
package jp.zalrevan.dialer.rinsuke.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkChecker {

    public static boolean isConnected(Context context) {
        final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network, the result is false.
        if (null != manager.getActiveNetworkInfo()) {
            return manager.getActiveNetworkInfo().isConnected();
        }
        return false;
    }
}
