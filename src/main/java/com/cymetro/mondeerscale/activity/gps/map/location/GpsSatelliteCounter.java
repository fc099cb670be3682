/*
 * Tracks how many GPS satellites are used in the current fix so location providers can report that
 * count. start registers a GnssStatus callback on API 24 and later, or a legacy GpsStatus listener
 * before that, and stop removes whichever one was registered. Both paths overwrite the shared
 * counts, and getUsedSatellites reads the latest value.
 */
package com.cymetro.mondeerscale.activity.gps.map.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.GpsStatus.Listener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import java.util.Iterator;

public class GpsSatelliteCounter implements Listener {
    private final LocationManager locationManager;
    private long lastUpdateTime = 0;
    private int usedSatellites = 0;
    private int totalSatellites = 0;
    /** From API 24 on; apps targeting API 31 or later may no longer use the GpsStatus listener. */
    private Object gnssCallback;

    public GpsSatelliteCounter(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void updateSatelliteCount() {
        // Throttles the legacy path to one recount per second: events at 0, 400 and 1100 ms
        // trigger counts only at 0 and 1100 ms.
        if (System.currentTimeMillis() - lastUpdateTime < DateUtils.SECOND_IN_MILLIS) {
            return;
        }

        lastUpdateTime = System.currentTimeMillis();
        int total = 0, used = 0;
        // Passing null makes the location manager return a new GpsStatus on each call instead of
        // refilling an existing one.
        GpsStatus status = locationManager.getGpsStatus(null);
        Iterable<GpsSatellite> satellites = status.getSatellites();
        Iterator<GpsSatellite> satellitesIterator = satellites.iterator();
        while (satellitesIterator.hasNext()) {
            GpsSatellite satellite = satellitesIterator.next();
            total++;
            if (satellite.usedInFix()) {
                used++;
            }
        }

        usedSatellites = used;
        totalSatellites = total;
    }

    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Counts the satellites flagged usedInFix. Callbacks arrive through a handler on the
            // main looper.
            GnssStatus.Callback callback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    int used = 0;
                    for (int i = 0; i < status.getSatelliteCount(); i++) {
                        if (status.usedInFix(i)) used++;
                    }
                    usedSatellites = used;
                    totalSatellites = status.getSatelliteCount();
                }
            };
            gnssCallback = callback;
            locationManager.registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
        } else {
            locationManager.addGpsStatusListener(this);
        }
        // Clears counts left from an earlier session, so getUsedSatellites reports 0 until the
        // first status arrives.
        usedSatellites = totalSatellites = 0;
    }

    public void stop() {
        // A non-null callback means start took the API 24 path, so this picks the matching
        // unregistration.
        if (gnssCallback != null) {
            locationManager.unregisterGnssStatusCallback((GnssStatus.Callback) gnssCallback);
            gnssCallback = null;
        } else {
            locationManager.removeGpsStatusListener(this);
        }
    }

    public int getUsedSatellites() {
        return usedSatellites;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            updateSatelliteCount();
            break;
        }
    }
}
