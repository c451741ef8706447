/*
 * Reports whether the device has a usable network connection, using the active network's
 * capabilities on API 23 and later and the connected state of the active network below that.
 */
package de.fenrevia.pp_newsapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetUtils {
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Network net = connectivityManager.getActiveNetwork();
                return NetworkCapabilitiesExtKt.isNetworkCapabilitiesValid(connectivityManager.getNetworkCapabilities(net));
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                return activeNetworkInfo != null && activeNetworkInfo.isConnected();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception while querying connectivity is treated as online, so the method reports
            // a connection whenever it cannot tell.
            return true;
        }
    }
}
