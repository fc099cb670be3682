/*
 * Supplies Android Location fixes from the Baidu location SDK through the shared
 * BaseLocationProvider callback. The constructor configures a client for high-accuracy updates in
 * bd09ll coordinates every 5000 ms and registers this object as its listener. start and stop only
 * drive that client. Each non-null fix is converted with LocationUtil, tagged with Baidu's
 * satellite count and a GPS flag, and passed to notifyLocation.
 */
package com.cymetro.mondeerscale.activity.gps.map.location;

import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cymetro.mondeerscale.activity.gps.map.location.LocationProvider.BaseLocationProvider;
import com.cymetro.mondeerscale.activity.gps.map.location.LocationProvider.LocationCallback;
import com.cymetro.mondeerscale.util.LocationUtil;

public class BaiduLocationProvider extends BaseLocationProvider implements BDLocationListener {
    private final LocationClient locationClient;

    public BaiduLocationProvider(Context context, LocationCallback callback) {
        super(callback);
        locationClient = new LocationClient(context);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);
        option.setNeedDeviceDirect(true);
        option.setScanSpan(5000);
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(this);
    }

    @Override
    public double distance(Location loc1, Location loc2) {
        return DistanceUtil.getDistance(new LatLng(loc1.getLatitude(), loc1.getLongitude()), new LatLng(loc2.getLatitude(), loc2.getLongitude()));
    }

    @Override
    public void start() {
        locationClient.start();
    }

    @Override
    public void stop() {
        locationClient.stop();
    }

    /**
     * Arms single-fix mode: the next received fix stops the client, so a restart yields one
     * location rather than a stream.
     */
    @Override
    public void restart() {
        waitingFirstFix = true;
        start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            // In single-fix mode the client is stopped here, but this same fix is still converted
            // and delivered below.
            if (waitingFirstFix) {
                waitingFirstFix = false;
                stop();
            }

            Location loc = LocationUtil.fromBaiduLocation(location);
            // The GPS flag is true only when Baidu reports the TypeGpsLocation result type.
            notifyLocation(loc, location.getSatelliteNumber(), location.getLocType() == BDLocation.TypeGpsLocation);
        }
    }
}
