/*
 * Small helpers for data syncing: flag a day's summary for recalculation, and check for a
 * connected network.
 */
package com.cymetro.common.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cymetro.mondeerscale.sql.dao.DaySummaryStore;

import java.util.Date;

public class SportSync {

    /**
     * Marks the day's summary for recalculation (sport and/or sleep part).
     */
    public static void syncDay(Date day, boolean sport, boolean sleep) {
        // Only the flags are stored; nothing is recalculated here.
        DaySummaryStore.setSummaryFlags(day, sport, sleep);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
