package com.cymetro.mondeerscale.activity.gps.map.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.GpsStatus.Listener;
import android.location.LocationManager;
import android.text.format.DateUtils;

import java.util.Iterator;

/**
 * Counts satellites from GPS status events; only the used-in-fix count is exposed.
 */
public class GpsSatelliteCounter implements Listener {
    private final LocationManager locationManager;
    private long lastUpdateTime = 0;
    private int usedSatellites = 0;
    private int totalSatellites = 0;

    public GpsSatelliteCounter(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void updateSatelliteCount() {
        // At most one recount per second; lastUpdateTime starting at 0 lets the first event
        // through.
        if (System.currentTimeMillis() - lastUpdateTime < DateUtils.SECOND_IN_MILLIS) {
            return;
        }

        lastUpdateTime = System.currentTimeMillis();
        int total = 0, used = 0;
        // Each recount reads a fresh status snapshot and counts from zero.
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
        locationManager.addGpsStatusListener(this);
        // Counts reset on start, so a new session never reports the previous session's satellites
        // before its first status event.
        usedSatellites = totalSatellites = 0;
    }

    public void stop() {
        locationManager.removeGpsStatusListener(this);
    }

    public int getUsedSatellites() {
        return usedSatellites;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
        // Only satellite status events trigger a recount; other GPS events are ignored.
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            updateSatelliteCount();
            break;
        }
    }
}
