/*
 * Defines the contract location sources follow: a distance metric plus start, stop and restart,
 * with fixes pushed to a LocationCallback. BaseLocationProvider holds the callback and the
 * single-fix flag that subclasses check.
 */
package com.cymetro.mondeerscale.activity.gps.map.location;

import android.location.Location;
import android.os.Bundle;

public interface LocationProvider {
    /**
     * 计算两个GPS点的距离
     * @param point1
     * @param point2
     * @return 距离(m)
     */
    double distance(Location point1, Location point2);

    void start();

    void stop();

    void restart();

    interface LocationCallback {
        void onLocation(Location loc);
    }

    abstract class BaseLocationProvider implements LocationProvider {
        protected LocationCallback callback;

        /**
         * Stays false until a subclass's restart sets it.
         */
        protected boolean waitingFirstFix = false;

        public BaseLocationProvider(LocationCallback callback) {
            setCallback(callback);
        }

        @Override
        public double distance(Location point1, Location point2) {
            return point1.distanceTo(point2);
        }

        /**
         * Drops the fix when no callback is set. Otherwise it sets extras holding the satellite
         * count under "gpsNum" and the GPS flag under "isGps", then delivers the fix.
         */
        protected void notifyLocation(Location loc, int satelliteCount, boolean isGPS) {
            if (callback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("gpsNum", satelliteCount);
                bundle.putBoolean("isGps", isGPS);
                loc.setExtras(bundle);
                callback.onLocation(loc);
            }
        }

        public void setCallback(LocationCallback callback) {
            this.callback = callback;
        }
    }
}
