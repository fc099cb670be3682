/*
 * Converts location data between BDLocation, android Location and GpsPoint. It also thins long
 * lists and answers status queries about Play services, GPS and a location's details. The
 * conversions pass null through as null. thinOutList edits the caller's list in place.
 */
package com.cymetro.mondeerscale.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.cymetro.mondeerscale.activity.gps.GpsPoint;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil {
    public static Location fromBaiduLocation(BDLocation from) {
        Location to = from == null ? null : new Location("fused");
        if (from != null) {
            // Only GPS and network fixes get a matching provider; every other type keeps "fused".
            switch (from.getLocType()) {
                case BDLocation.TypeGpsLocation:
                    to.setProvider(LocationManager.GPS_PROVIDER);
                    break;
                case BDLocation.TypeNetWorkLocation:
                    to.setProvider(LocationManager.NETWORK_PROVIDER);
                    break;
                default:
                    break;
            }
            to.setLatitude(from.getLatitude());
            to.setLongitude(from.getLongitude());
            // The fix radius is stored as the accuracy.
            to.setAccuracy(from.getRadius());
            to.setBearing((from.getDirection()));
            to.setSpeed(from.getSpeed());
        }
        return to;
    }

    public static GpsPoint toGpsPoint(Location location) {
        return location == null ? null : new GpsPoint(
                location.getLatitude(),
                location.getLongitude(),
                location.getAccuracy(),
                location.getSpeed(), 0);
    }

    public static <T> void thinOutList(List<T> list) {
        int MAX_NUM = 10000;
        if (list.size() > MAX_NUM) {
            // Example: 25000 items gives step 25000/10000 + 1 = 3, keeping indexes 0, 3, 6 and so
            // on, 8334 items in all. Lists of 10000 or fewer items are left alone.
            int step = list.size() / MAX_NUM + 1;
            List<T> newList = new ArrayList<T>();
            for (int i = 0; i < list.size(); i++) {
                if (i % step == 0) {
                    newList.add((list.get(i)));
                }
            }
            // The list must support clear and addAll, since the result replaces its contents.
            list.clear();
            list.addAll(newList);

        }
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        switch (status) {
            // Only status 0, the library's success result, counts as available.
            case 0:
                return true;
            default:
                return false;
        }
    }

    public static String describeLocation(Location location) {
        StringBuilder sb = new StringBuilder();
        // The location must carry an extras bundle; a missing "gpsNum" prints -1 and a missing
        // "isGps" prints true.
        sb.append(" 时间：")
                .append(DateTimeUtils.formatDateTime(location.getTime()))
                .append(" 提供者：").append(location.getProvider())
                .append(" 精度：").append(location.getAccuracy())
                .append(" 速度：").append(location.getSpeed())
                .append(" 卫星数：").append(location.getExtras().getInt("gpsNum", -1))
                .append(" 方位：").append(location.getBearing())
                .append(" 经度：").append(location.getLongitude())
                .append(" 纬度：").append(location.getLatitude())
                .append(" isGps：").append(location.getExtras().getBoolean("isGps", true));

        return sb.toString();
    }

    /**
     * 判断Gps是否可用
     */
    public static final boolean isGpsEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean enabled;
        try {
            // Any exception here, for example a permission problem, is logged and reported as
            // disabled.
            enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.e("gps", "获取Gps权限错误：" + e.getMessage());
            enabled = false;
        }
        return enabled;
    }
}
