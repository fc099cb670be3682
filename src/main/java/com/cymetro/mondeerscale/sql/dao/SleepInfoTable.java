/*
 * Raw SQLite storage for sleep segments, one row per timestamp and username, with an upload flag
 * and an update time that drive syncing. queryNotUploaded selects pending rows, toUploadJson
 * builds the request body from them, and markUploaded flags them with a given update time.
 * Day-level reads and deletes treat a day as the span from 16:00 of the previous day to 16:00 of
 * that day, compared as timestamp strings. Most methods scope rows to App.getCurrentUserId(),
 * while insertOrUpdate and queryMaxUpdateTime take the user explicitly.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cymetro.common.task.DateFormats;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.SleepInfo;
import com.cymetro.mondeerscale.model.SleepRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepInfoTable {
    public static String tableName = "sleepinfo";
    /*
    主键：timestamp, username
    上传数据标志 isupload：0未上传，1已上传
     */
    public static String createTableSql = "create table if not exists " + tableName + "( " +
            "type integer, " +
            "timestamp varchar(50), " +
            "updateTime long, " +
            "dayString varchar(50), " +
            "allseconds double, " +
            "username varchar(50) not null, " +
            "isupload integer," +
            "spare varchar" +
            ", PRIMARY KEY ( timestamp, username))";

    public static int deleteAll() {
        // Clears only the current login's rows and returns the count removed.
        return DatabaseHelper.getDatabase().delete(tableName, " username = ?", new String[]{App.getCurrentUserId()});
    }

    public static int insert(SleepInfo sleepInfo) {
        long ret = 0;
        try {
            ContentValues values = toContentValues(sleepInfo);
            // SQLiteDatabase.insert returns -1 on failure such as a duplicate key, while a caught
            // exception leaves 0. The row id is narrowed to int.
            ret = DatabaseHelper.getDatabase().insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) ret;
    }

    /**
     * Returns the rows updated (1) for an existing key, the new row id on insert, or 0 if an
     * exception is caught.
     */
    public static int insertOrUpdate(SleepInfo sleepInfo, String userName) {
        long ret = 0;
        Cursor cursor = null;
        try {
            ContentValues values = toContentValues(sleepInfo);
            // This replaces the username that toContentValues took from the current login. The
            // lookup and update below key on the same username.
            values.put("username", userName);

            String sql = "select * from " + tableName + " where username = ? and  timestamp = ?  ";
            cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{userName, sleepInfo.getTimestamp()});
            // A matching row means the composite key already exists, so the row is updated in
            // place instead of inserting a duplicate.
            if (cursor.moveToNext()) {

                //update
                ret = DatabaseHelper.getDatabase().update(tableName, values, " username = ? and timestamp = ? ", new String[]{userName, sleepInfo.getTimestamp()});
            } else {
                //insert
                ret = DatabaseHelper.getDatabase().insert(tableName, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return (int) ret;
    }

    /**
     * Bounds are exclusive and string-compared. For day D, it deletes rows after "D-1 16:00:00"
     * and before "D 16:00:00", so a row at exactly 16:00 stays. Both bounds use formatDate's
     * default format, which must match how timestamps are stored.
     */
    public static int deleteByDay(String day) {
        Date origin = DateFormats.parseDate(day);
        Calendar cl = Calendar.getInstance();
        cl.setTime(origin);
        String max = DateFormats.formatDate(cl.getTime()) + " 16:00:00";

        Calendar cl2 = Calendar.getInstance();
        cl2.setTime(origin);
        cl2.add(Calendar.DAY_OF_MONTH, -1);
        String min = DateFormats.formatDate(cl2.getTime()) + " 16:00:00";

        long ret = DatabaseHelper.getDatabase().delete(tableName,
                " username = ? and timestamp > ? and timestamp < ?", new String[]{App.getCurrentUserId(), min, max});

        return (int) ret;
    }

    public static long queryMaxUpdateTime(long start, long end, String userId) {
        Date dt = new Date();
        dt.setTime(start);
        // The millisecond bounds are formatted as "yyyy-MM-dd HH:mm:ss" so they compare against
        // the timestamp strings, inclusive at both ends.
        String startDateStr = DateFormats.formatDate(dt, "yyyy-MM-dd HH:mm:ss");

        Date dt2 = new Date();
        dt2.setTime(end);
        String endDateStr = DateFormats.formatDate(dt2, "yyyy-MM-dd HH:mm:ss");

        String sql = "select max(updateTime) from " + tableName + " where username = ? and  timestamp >=?   and  timestamp <= ?";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{userId, startDateStr, endDateStr});

        long ret = 0;

        // The aggregate yields a single row, and the loop keeps its value.
        while (cursor.moveToNext()) {
            ret = cursor.getLong(0);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return ret;
    }

    /**
     * synchronized on the class, so concurrent summaries run one at a time. The window is
     * inclusive, unlike deleteByDay, so a row stamped exactly 16:00 on a boundary appears in both
     * adjacent days.
     */
    public synchronized static SleepRecord getSleepDaySummary(byte year, byte month, byte day) {
        ArrayList<SleepInfo> ret = new ArrayList<>();
        Calendar cl = DateFormats.toCalendar(year, month, day);

        String startDateStr = DateFormats.formatDate(DateFormats.addDays(cl.getTime(), -1), "yyyy-MM-dd") + " 16:00:00";
        String endDateStr = DateFormats.formatDate(cl.getTime(), "yyyy-MM-dd") + " 16:00:00";

        String sql = "select * from " + tableName + " where username = ? and  timestamp >=?   and  timestamp <= ?";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{App.getCurrentUserId(), startDateStr, endDateStr});
        while (cursor.moveToNext()) {
            SleepInfo temp2 = fromCursor(cursor);
            ret.add(temp2);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        SleepRecord res;
        // An empty window still yields a SleepRecord for the date, built with the date-only
        // constructor.
        if (ret.size() > 0)
            res = new SleepRecord(ret, year, month, day);
        else
            res = new SleepRecord(year, month, day);

        return res;
    }

    public synchronized static SleepRecord getSleepDaySummaryByTime(long timeInMillis) {
        //得到昨天下午4:00到今天下午4:00的睡眠记录
        int[] ymd = DateTimeUtils.ymdOfMillis(timeInMillis);
        // The year is passed as years past 2000 and the month element is increased by one, both
        // narrowed to byte. The result covers 16:00 of the previous day to 16:00 of that day.
        return getSleepDaySummary((byte) (ymd[0] - 2000), (byte) (ymd[1]+1), (byte) ymd[2]);
    }

    private static SleepInfo fromCursor(Cursor cursor) {
        SleepInfo info = new SleepInfo();

        //从类型到bean
        info.setSleepType((byte) cursor.getInt(cursor.getColumnIndex("type")));
        info.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
        info.setUploadFlag((byte) cursor.getInt(cursor.getColumnIndex("isupload")));
        info.setStatus((byte) cursor.getInt(cursor.getColumnIndex("allseconds")));
        info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
        info.setDayString(cursor.getString(cursor.getColumnIndex("dayString")));
        return info;
    }

    /**
     * 最多返回count条数据，count为负数表示全部
     */
    public static List<SleepInfo> queryNotUploaded(int count) {
        List<SleepInfo> ret = new ArrayList<>();
        // A count below zero drops the limit, count 0 gives "limit 0, 0" and returns nothing, and
        // 5 gives "limit 0, 5".
        String limitCount = count < 0 ? "" : (" limit 0, " + count);
        // A row is pending when it is not uploaded or has an update time of 0. Rows of type 6 are
        // never selected.
        String sql = "select * from " + tableName + " where (isupload = 0 or updateTime = 0 ) and type is not 6 and username = ?" + limitCount;

        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{App.getCurrentUserId()});
        while (cursor.moveToNext()) {
            SleepInfo temp2 = fromCursor(cursor);
            ret.add(temp2);
        }
        cursor.close();
        return ret;
    }

    public static JSONObject toUploadJson(List<SleepInfo> items) throws JSONException {
        JSONArray data = new JSONArray();
        StringBuilder cacheDays = new StringBuilder();
        // The result is an object holding data, which lists each item's type and start time, and
        // removeTime, which holds one 16:00-to-16:00 range per distinct day.
        for (SleepInfo item : items) {
            JSONObject temp = new JSONObject();
            temp.put("type", item.getSleepType());
            temp.put("startTime", item.getTimestamp());
            data.put(temp);
            //收集要删除的日期

            if (item.getDayString() == null)
                item.setDayString(item.getTimestamp().substring(0, 10));

            String dayString = item.getDayString();//这里去到日期字符串，如果记录中没有。则应该截取time的日期部分
            // Deduplicates by substring search in the joined buffer, so two items on the same day
            // give one range. "GxG" separates the entries for the split below.
            int contains = cacheDays.indexOf(dayString);
            if (contains == -1)
                cacheDays.append(dayString + "GxG");

        }

        // An empty buffer yields no ranges instead of splitting an empty string.
        String[] arr = cacheDays.length() == 0 ? new String[0] : cacheDays.toString().split("GxG");
        JSONArray removeTime = new JSONArray();
        for (int i = 0; i < arr.length; i++) {
            JSONObject temp = buildTimeRange(arr[i]);
            removeTime.put(temp);
        }

        JSONObject ret = new JSONObject();
        ret.put("removeTime", removeTime);
        ret.put("data", data);
        return ret;
    }

    /**
     * 构建时间
     */
    private static JSONObject buildTimeRange(String str) {

        //12-13日的要删除的数据实际上是 12日16:00 - 13日16:00内的数据
        Date origin = DateFormats.parseDate(str);
        // Results are epoch milliseconds in the device time zone: startTime is the previous day at
        // 16:00:00 and endTime is the given day at 16:00:00.
        Calendar cl = Calendar.getInstance();
        cl.setTime(origin);
        cl.set(Calendar.HOUR_OF_DAY, 16);
        cl.set(Calendar.MINUTE, 0);
        cl.set(Calendar.SECOND, 0);

        Calendar cl2 = Calendar.getInstance();
        cl2.setTime(origin);
        cl2.add(Calendar.DAY_OF_MONTH, -1);
        cl2.set(Calendar.HOUR_OF_DAY, 16);
        cl2.set(Calendar.MINUTE, 0);
        cl2.set(Calendar.SECOND, 0);


        JSONObject d = new JSONObject();
        try {
            d.put("startTime", cl2.getTimeInMillis());
            d.put("endTime", cl.getTimeInMillis());
        } catch (JSONException e) {
            // A failed put is logged and the object is returned without that field.
            e.printStackTrace();
        }
        return d;
    }

    public static void markUploaded(List<SleepInfo> items, long updateTime) {
        for (SleepInfo item : items) {
            // Each item is updated separately with no transaction, so a failing row is logged and
            // the rest still get marked.
            try {
                ContentValues values = new ContentValues();
                values.put("isupload", 1);
                values.put("updateTime", updateTime);
                long ret = DatabaseHelper.getDatabase().update(tableName, values
                        , "timestamp = ? and username = ?"
                        , new String[]{item.getTimestamp(), App.getCurrentUserId()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses the same exclusive window as deleteByDay but removes only rows already uploaded, so
     * pending ones survive.
     */
    public static int deleteUploadedByDay(String day) {
        Date origin = DateFormats.parseDate(day);
        Calendar cl = Calendar.getInstance();
        cl.setTime(origin);
        String max = DateFormats.formatDate(cl.getTime()) + " 16:00:00";

        Calendar cl2 = Calendar.getInstance();
        cl2.setTime(origin);
        cl2.add(Calendar.DAY_OF_MONTH, -1);
        String min = DateFormats.formatDate(cl2.getTime()) + " 16:00:00";

        long ret = DatabaseHelper.getDatabase().delete(tableName,
                " username = ? and timestamp > ? and timestamp < ? and isupload = ?", new String[]{App.getCurrentUserId(), min, max, "1"});

        return (int) ret;
    }

    private static ContentValues toContentValues(SleepInfo sleepInfo) {
        ContentValues values = new ContentValues();
        values.put("type", sleepInfo.getSleepType());
        values.put("timestamp", sleepInfo.getTimestamp());
        values.put("allseconds", sleepInfo.getStatus());
        // username always comes from the current login here, and insertOrUpdate overrides it
        // afterward.
        values.put("username", App.getCurrentUserId());
        values.put("isupload", sleepInfo.getUploadFlag());
        values.put("dayString", sleepInfo.getDayString());
        values.put("updateTime", sleepInfo.getUpdateTime());
        return values;
    }
}
