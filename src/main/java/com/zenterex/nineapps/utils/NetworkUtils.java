/*
 * Answers whether the active network is connected and is Wi-Fi or mobile. Both checks go through
 * one helper that queries the system connectivity service.
 */
package com.zenterex.nineapps.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean networkIsWifi(Context context) {
        return isConnectedType(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean networkIsMobile(Context context) {
        return isConnectedType(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnectedType(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Gives false when the service or active network is missing or the network is not
        // connected. A connected network of the other type also gives false.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
