/*
 * Saves GPS sport sections in the sportsections table and builds their upload JSON. Rows map to
 * GpsRecord through toValues and readSection. Queries are limited to the current user from App,
 * but setUploaded and markUploaded match on sportId alone. typeClause turns a type list into an
 * SQL IN filter, where a single 0 stands for types 3, 2 and 1. toJsonArray pairs each section with
 * its GPS points, read from GpsPointStore by sportId.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.GpsRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.greendao.GpsPoint;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportSectionDao {

    /**
     * Returns the number of rows changed; every row with this sportId is updated, whichever user
     * it belongs to.
     */
    public static int setUploaded(String sportId, boolean uploaded) {
        ContentValues values = new ContentValues();
        values.put("isUpload", uploaded ? 1 : 0);
        return DatabaseHelper.getDatabase().update("sportsections", values, "sportId=?", new String[]{sportId});
    }

    /**
     * Column names must match the ones readSection reads.
     */
    public static ContentValues toValues(GpsRecord value) {
        ContentValues values = new ContentValues();
        values.put("userId", value.getUserId());
        values.put("sportId", value.getSportId());
        values.put("startTime", value.getStartTime());
        values.put("endTime", value.getEndTime());
        values.put("type", value.getType());
        values.put("calorie", value.getCalorie());
        values.put("isUpload", value.getIsUpload());
        values.put("data1", value.getData1());
        values.put("data2", value.getData2());
        values.put("data3", value.getData3());
        return values;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a schema
     * mismatch fails here and does not read a bad index.
     */
    public static GpsRecord readSection(Cursor cursor) {
        GpsRecord section = new GpsRecord();
        section.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
        section.setSportId(cursor.getString(cursor.getColumnIndexOrThrow("sportId")));
        section.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("startTime")));
        section.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow("endTime")));
        section.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
        section.setCalorie(cursor.getInt(cursor.getColumnIndexOrThrow("calorie")));
        section.setIsUpload(cursor.getInt(cursor.getColumnIndexOrThrow("isUpload")));
        section.setData1(cursor.getInt(cursor.getColumnIndexOrThrow("data1")));
        section.setData2(cursor.getInt(cursor.getColumnIndexOrThrow("data2")));
        section.setData3(cursor.getString(cursor.getColumnIndexOrThrow("data3")));
        return section;
    }

    /**
     * The numbers are added to the SQL text, not bound as arguments. typeClause(0) gives " and
     * type in (3, 2, 1)", typeClause(2, 1) gives " and type in (2, 1)", and an empty argument list
     * gives an empty string, so no type filter applies.
     */
    private static String typeClause(int... types) {
        if (types.length == 1 && types[0] == 0) {
            types = new int[]{3, 2, 1};
        }
        StringBuilder sb = new StringBuilder();
        for (int type : types) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(type);
        }
        return sb.length() == 0 ? "" : " and type in (" + sb.toString() + ")";
    }

    /**
     * Returns the current user's sections of types 3, 2 and 1 that are not yet uploaded; a
     * negative limit means no limit, and 0 returns nothing.
     */
    public static List<GpsRecord> findUnuploaded(int limit) {
        List<GpsRecord> list = new ArrayList<>();
        String limitStr = limit >= 0 ? " limit 0, " + limit : "";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                "select * from sportsections where userid = ? and isUpload = 0" + typeClause(0) + limitStr,
                new String[]{App.getCurrentUserId()});

        while (cursor.moveToNext()) {
            list.add(readSection(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Matches sections whose endTime text falls between the strings for day d and day d + 1,
     * inclusive at both ends, limited to types 3, 2 and 1 by the 0 argument.
     */
    public static List<GpsRecord> getByDate(int y, int m, int d) {
        return getBetween(DateTimeUtils.formatDate(y, m, d, "yyyy-MM-dd"),
                DateTimeUtils.formatDate(y, m, d + 1, "yyyy-MM-dd"), 0);
    }

    /**
     * Parses a yyyy-MM-dd string and passes its parts to getByDate unchanged.
     */
    public static List<GpsRecord> getByDay(String day) {
        int[] ymd = DateTimeUtils.ymdOf(day, "yyyy-MM-dd");
        return getByDate(ymd[0], ymd[1], ymd[2]);
    }

    public static List<GpsRecord> getBetween(String d1, String d2, int... types) {
        List<GpsRecord> list = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                "select * from sportsections where endTime between ? and ? and userId == ?" + typeClause(types),
                new String[]{d1, d2, App.getCurrentUserId()});

        while (cursor.moveToNext()) {
            GpsRecord section = readSection(cursor);
            list.add(section);
        }
        cursor.close();

        return list;
    }

    public static void markUploaded(List<GpsRecord> list) {
        for (GpsRecord section : list) {
            setUploaded(section.getSportId(), true);
        }
    }

    public static long saveSection(GpsRecord section) {
        ContentValues values = toValues(section);
        // replace inserts the row, or, when it conflicts on a unique key, deletes the conflicting
        // row and inserts this one. It returns the new row id or -1 on error. "sportId" is used
        // only as the null-column hint when values is empty.
        return DatabaseHelper.getDatabase().replace("sportsections", "sportId", values);
    }

    public static JSONArray toJsonArray(List<GpsRecord> list) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (GpsRecord res : list) {
            Logger.printAlways(res);

            JSONObject json = new JSONObject();
            json.put("sportID", res.getSportId());
            json.put("sportstarttime", res.getStartTime());
            json.put("sportendtime", res.getEndTime());

            json.put("sporttype", res.getType());
            json.put("distance", res.getData1());
            json.put("sportcalorie", res.getCalorie());
            json.put("sportLen", res.getData2());

            JSONArray pointsJson = new JSONArray();
            // The points array is attached before it is filled; the JSONObject keeps the same
            // array, so the points added below appear in the output.
            json.put("points", pointsJson);

            // Points are looked up by sportId, so a section with no stored points is sent with an
            // empty array.
            for (GpsPoint point : GpsPointStore.queryGpsPoints(res.getSportId())) {
                JSONObject pointJson = new JSONObject();
                pointJson.put("runtime", DateTimeUtils.formatRelative(point.getTime().getTime()));
                pointJson.put("runlongitude", point.getLongitude());
                pointJson.put("runlatitude", point.getLatitude());
                pointJson.put("runspeed", point.getSpeed());
                pointJson.put("runheight", point.getAltitude());
                pointJson.put("route", point.getRoute());
                pointsJson.put(pointJson);
            }
            jsonArray.put(json);
        }
        return jsonArray;
    }
}
