/*
 * Raw SQLite storage for interval sleep sensor readings, keyed by user id and start time string.
 * Rows are written with the current login's id and read back either all at once or for one day,
 * newest first. A day spans 16:00 of the previous day to 16:00 of that day, matched by comparing
 * startSecs strings. toContentValues and fromCursor share the column mapping, so a column added to
 * createTableSql needs both updated.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.common.task.DateFormats;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.SleepData;
import com.cymetro.mondeerscale.sql.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SourceSleepDataTable {

    public static String tableName = "sourcesleepdata ";
    /**
     * The primary key (userid, startSecs) rejects a second reading with the same start for a user.
     */
    public static String createTableSql = "create table if not exists " + tableName + "( " +
            "userid varchar(50) not null, " +
            "timeMili integer," +
            "startSecs varchar(20), " +
            "stepsTotalNum integer, " +
            "walkTimes integer, " +
            "walkOnceMaxSteps integer, " +
            "slopeTotalNum integer," +
            "slopeOnceMaxNum integer," +
            "noMotionTotalNum integer," +
            "xAxisSameTotalNum integer," +
            "xAxisSameOnceMaxNum integer," +
            "xAxisSameAvgData integer," +
            "devStatus integer," +
            "reserveChars integer" +
            ", PRIMARY KEY ( userid, startSecs))";

    public static int insert(SleepData sleepData) {
        ContentValues values = toContentValues(sleepData);
        // Returns the new row id narrowed to int, or -1 when SQLiteDatabase.insert fails, as with
        // a duplicate key. Unlike SleepInfoTable.insert, exceptions are not caught here.
        return (int) DatabaseHelper.getDatabase().insert(tableName, null, values);
    }

    private static SleepData fromCursor(Cursor cursor) {
        SleepData data = new SleepData();
        data.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
        data.setTimeMili(cursor.getLong(cursor.getColumnIndex("timeMili")));
        data.setStartSecs(cursor.getString(cursor.getColumnIndex("startSecs")));
        data.setStepsTotalNum(cursor.getInt(cursor.getColumnIndex("stepsTotalNum")));
        data.setWalkTimes(cursor.getInt(cursor.getColumnIndex("walkTimes")));
        data.setWalkOnceMaxSteps(cursor.getInt(cursor.getColumnIndex("walkOnceMaxSteps")));
        data.setSlopeTotalNum(cursor.getInt(cursor.getColumnIndex("slopeTotalNum")));
        data.setSlopeOnceMaxNum(cursor.getInt(cursor.getColumnIndex("slopeOnceMaxNum")));
        data.setNoMotionTotalNum(cursor.getInt(cursor.getColumnIndex("noMotionTotalNum")));
        data.setXAxisSameTotalNum(cursor.getInt(cursor.getColumnIndex("xAxisSameTotalNum")));
        data.setXAxisSameOnceMaxNum(cursor.getInt(cursor.getColumnIndex("xAxisSameOnceMaxNum")));
        data.setXAxisSameAvgData(cursor.getInt(cursor.getColumnIndex("xAxisSameAvgData")));
        data.setDevStatus(cursor.getInt(cursor.getColumnIndex("devStatus")));
        data.setReserveChars(cursor.getInt(cursor.getColumnIndex("reserveChars")));
        return data;
    }

    public static List<SleepData> queryAll() {
        List<SleepData> datas = new ArrayList<>();
        // Ordering by startSecs text gives newest first only while every value uses the same
        // fixed-width format.
        Cursor cursor = DatabaseHelper.getDatabase()
                .rawQuery("select * from " + tableName + " where userid = ? Order By startSecs Desc",
                        new String[]{App.getCurrentUserId()});
        while (cursor.moveToNext()) {
            SleepData data = fromCursor(cursor);
            datas.add(data);
        }
        cursor.close();
        return datas;
    }

    /**
     * 查找某一天16:00到下一天16:00的睡眠数据
     */
    public static List<SleepData> queryByDay(String day) {
        List<SleepData> datas = new ArrayList<>();

        // 查找10-9的datas,实际的区间是10-8 16：00 - 10-9 16:00
        Date origin = DateFormats.parseDate(day);
        // For day D, min is "D-1 16:00:00" and max is "D 16:00:00" in formatDate's default format.
        // Both bounds are exclusive, so a reading at exactly 16:00:00 on either boundary is left
        // out.
        Calendar cl = Calendar.getInstance();
        cl.setTime(origin);

        String max = DateFormats.formatDate(cl.getTime()) + " 16:00:00";

        Calendar cl2 = Calendar.getInstance();
        cl2.setTime(origin);
        cl2.add(Calendar.DAY_OF_MONTH, -1);
        String min = DateFormats.formatDate(cl2.getTime()) + " 16:00:00";

        // Parameters bind in the order userid, max, min to match the placeholders.
        String sql = "select * from " + tableName + " where userid = ? and startSecs < ? and startSecs >?  Order By startSecs Desc";
        Cursor cursor = DatabaseHelper.getDatabase()
                .rawQuery(sql,
                        new String[]{App.getCurrentUserId(), max, min});
        while (cursor.moveToNext()) {
            SleepData data = fromCursor(cursor);
            datas.add(data);
        }
        cursor.close();
        return datas;
    }

    public static int deleteAll() {
        // Removes only the current login's readings and returns the count removed.
        return DatabaseHelper.getDatabase().delete(tableName, " userid = ?", new String[]{App.getCurrentUserId()});
    }

    private static ContentValues toContentValues(SleepData sleepData) {
        ContentValues values = new ContentValues();
        // userid is taken from the current login, not from the user id held by sleepData, which
        // fromCursor does read back.
        values.put("userid", App.getCurrentUserId());
        values.put("startSecs", sleepData.getStartSecs());
        values.put("timeMili", sleepData.getTimeMili());
        values.put("stepsTotalNum", sleepData.getStepsTotalNum());
        values.put("walkTimes", sleepData.getWalkTimes());
        values.put("walkOnceMaxSteps", sleepData.getWalkOnceMaxSteps());
        values.put("slopeTotalNum", sleepData.getSlopeTotalNum());
        values.put("slopeOnceMaxNum", sleepData.getSlopeOnceMaxNum());
        values.put("noMotionTotalNum", sleepData.getNoMotionTotalNum());
        values.put("xAxisSameTotalNum", sleepData.getXAxisSameTotalNum());
        values.put("xAxisSameOnceMaxNum", sleepData.getXAxisSameOnceMaxNum());
        values.put("xAxisSameAvgData", sleepData.getXAxisSameAvgData());
        values.put("devStatus", sleepData.getDevStatus());
        values.put("reserveChars", sleepData.getReserveChars());
        return values;
    }

}
