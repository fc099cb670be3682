// Stand-in for Google Play services location (com.google.android.gms.location), which is not served; fixes come from LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' location entry point.
 */
public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
