// Stand-in for Google Play services location (com.google.android.gms.location), which is not served; fixes come from LocationManager.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location listener.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
