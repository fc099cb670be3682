package com.cymetro.mondeerscale.activity.gps.map;

import android.content.Context;

import com.cymetro.mondeerscale.activity.gps.map.location.BaiduLocationProvider;
import com.cymetro.mondeerscale.activity.gps.map.location.GmsLocationProvider;
import com.cymetro.mondeerscale.activity.gps.map.location.LocationProvider;
import com.cymetro.mondeerscale.util.LocationUtil;

/**
 * Picks the location source: Google's fused provider when Play services are available, Baidu's
 * location client otherwise.
 */
public class GpsLocatorFactory {
    public static LocationProvider create(Context context, LocationProvider.LocationCallback callback) {
        if (LocationUtil.isGooglePlayServicesAvailable(context)) {
            return new GmsLocationProvider(context, callback);
        }
        return new BaiduLocationProvider(context, callback);
    }
}
