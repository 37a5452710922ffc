/*
 * Asks ConnectivityManager for the default active network.
 */
package cn.hg.dovpn.vpn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has an active, connected network.
 */
public class CheckInternetConnection {

    public boolean netCheck(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // False when there is no active network at all, or when one exists but is not yet
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
