/*
 * Stores and reads back the raw GPS fixes of workouts, keyed by a sport id string. saveGpsPoint
 * adds one fix per call, stamped with the current time. queryGpsPoints and queryTrackPoints read a
 * workout's fixes back, the latter through a raw cursor in time order, and deleteGpsPoints removes
 * them. buildGpsRecord packs a finished workout's totals into a GpsRecord. The point queries here
 * do not filter by user.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.database.Cursor;
import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.greendao.GpsPoint;
import com.cymetro.mondeerscale.sql.greendao.GpsPointDao;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GpsPointStore {

    public static GpsPointDao getDao() {
        return DatabaseHelper.getDaoSession().getGpsPointDao();
    }

    public static long saveGpsPoint(String sportId, int route, Location location, double speed) {
        // Altitude is narrowed to float before boxing, so it keeps only float precision.
        Double altitude = new Double((float)location.getAltitude());
        // The stored time is the moment of saving, not the Location's own fix time.
        GpsPoint point = new GpsPoint(null, sportId, route, location.getLatitude(), location.getLongitude(), altitude,
                speed, new Date());
        return getDao().insertOrReplace(point);
    }

    /**
     * The end time is stamped at the moment of the call, and the value after calorie is fixed at
     * 0.
     */
    public static GpsRecord buildGpsRecord(String sportId, double distance, int time, double calorie, String startTime, int sportType, int distanceGoal) {
        // Distance and calorie are truncated toward zero, so 12.9 becomes 12. The distance goal is
        // passed as a string.
        return new GpsRecord(App.getCurrentUserId(), sportId, startTime, DateTimeUtils.formatNow(), sportType, (int)calorie, 0, (int)distance, time, distanceGoal + "");
    }

    public static LatLng getLastGpsPoint() {
        // Returns the newest point by stored time across every workout, or null when the table is
        // empty.
        List<GpsPoint> points = getDao().queryBuilder().orderDesc(GpsPointDao.Properties.timeProperty).limit(1).list();
        if (points.size() > 0) {
            return new LatLng(points.get(0).getLatitude(), points.get(0).getLongitude());
        } else {
            return null;
        }
    }

    public static List<GpsPoint> queryGpsPoints(String sportId) {
        // No ordering is requested, so the row order is left to the database.
        return getDao().queryBuilder().where(GpsPointDao.Properties.sportIdProperty.eq(sportId)).list();
    }

    public static void deleteGpsPoints(String sportId) {
        getDao().queryBuilder().where(GpsPointDao.Properties.sportIdProperty.eq(sportId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * The route (segment index) goes into the track point's satellites slot, which the route
     * overlay reads as the segment.
     */
    public static List<com.cymetro.mondeerscale.activity.gps.GpsPoint> queryTrackPoints(String sportId) {
        // Columns are read back by position, so the projection order must match the cursor indices
        // 0 to 4 used below. The rows are ordered by the time column.
        Cursor cursor = getDao().getDatabase().query("GPS_POINT",
                new String[]{GpsPointDao.Properties.latitudeProperty.columnName,
                        GpsPointDao.Properties.longitudeProperty.columnName,
                        GpsPointDao.Properties.altitudeProperty.columnName,
                        GpsPointDao.Properties.speedProperty.columnName,
                        GpsPointDao.Properties.routeProperty.columnName},
                GpsPointDao.Properties.sportIdProperty.columnName + "=?",
                new String[]{sportId}, null, null, GpsPointDao.Properties.timeProperty.columnName);
        ArrayList<com.cymetro.mondeerscale.activity.gps.GpsPoint> points = new ArrayList<>();
        while(cursor.moveToNext()) {
            points.add(new com.cymetro.mondeerscale.activity.gps.GpsPoint(cursor.getDouble(0), cursor.getDouble(1),
                    cursor.getDouble(2), cursor.getDouble(3), cursor.getInt(4)));
        }
        // The cursor is closed only after every row has been copied into the list.
        cursor.close();
        return points;
    }

}
