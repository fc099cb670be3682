/*
 * Answers connectivity and platform questions through the application instance: whether any
 * network is up (delegated to SportSync), whether the active network is Wi-Fi, and whether the
 * Android version is new enough.
 */
package com.cymetro.mondeerscale.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cymetro.common.task.SportSync;
import com.cymetro.mondeerscale.App;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        return SportSync.isNetworkAvailable(App.getInstance());
    }

    public static boolean isWifiAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Bluetooth LE needs Android 4.3. */
    public static boolean isApiSupported() {
        return App.isJellyBeanMr2OrNewer();
    }
}
