/*
 * Holds one position fix (latitude, longitude, altitude, speed and satellite count), set in the
 * constructor and never reassigned, and converts its coordinates into the Baidu map model type for
 * drawing.
 */
package com.cymetro.mondeerscale.activity.gps;

import com.baidu.mapapi.model.LatLng;

/**GPS object
 */

public class GpsPoint
{
    private double latitude;
    private double longitude;
    private double altitude;
    private double speed;
    private int satellites;

    public GpsPoint(double latitude, double longitude, double altitude, double speed, int satellites) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.satellites = satellites;
    }

    /**
     * Builds a new LatLng on each call, and the map point drops altitude, speed and satellites.
     */
    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public int getSatellites() {
        return satellites;
    }
}
