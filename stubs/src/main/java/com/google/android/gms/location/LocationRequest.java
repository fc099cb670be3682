// Stand-in for Google Play services location (com.google.android.gms.location), which is not served; fixes come from LocationManager.
package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request. Only the interval is applied: fixes come
 * from Android's GPS provider whatever fastest interval or priority is asked.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
