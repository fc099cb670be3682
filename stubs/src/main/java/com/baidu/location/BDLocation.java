// Stand-in for the Baidu location SDK (com.baidu.location), which is not served; fixes come from LocationManager.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Baidu location SDK's fix, made from an Android Location: coordinates, speed
 * and accuracy are passed on as Android gives them.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public int getLocType() {
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public float getDirection() {
        return location.getBearing();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    /**
     * The satellites the GPS provider reports in the fix's extras, else 0.
     */
    public int getSatelliteNumber() {
        return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites", 0);
    }
}
