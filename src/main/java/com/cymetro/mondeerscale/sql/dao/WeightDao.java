/*
 * Stores body-fat measurements in weight_info and keeps placeholder rows in the day and month
 * analysis tables. The flag column splits rows. Rows with flag 1 are per-user candidates for one
 * time and weight: they are listed by listByTimeAndWeight and listFlagged, counted per distinct
 * time by countPendingTimes, and pruned by deleteBefore. resetAndFind turns one candidate into a
 * flag 0 row and deletes the candidates of other users. Flag 0 rows feed listTodayByUser and
 * listNotUploaded, and markUploaded then sets their is_upload to 1. Every method reaches the
 * database through getDb.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.cymetro.mondeerscale.activity.analysis.bluetooth.DayCount;
import com.cymetro.mondeerscale.activity.analysis.bluetooth.DayCountDao;
import com.cymetro.mondeerscale.activity.analysis.bluetooth.MonthCount;
import com.cymetro.mondeerscale.activity.analysis.bluetooth.MonthCountDao;
import com.cymetro.mondeerscale.model.BodyFatRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.DateTimeUtils;
import com.cymetro.mondeerscale.util.DbArrayUtils;
import com.cymetro.mondeerscale.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class WeightDao {

    /**
     * 删除time之前flag为1的体脂信息
     *
     * @param time 时间
     */
    public static int deleteBefore(long time) {
        // Removes only flag 1 rows strictly older than time. It returns the number of rows
        // deleted.
        final String sql = "time < ? and flag = ?";
        final int flag = 1;
        return getDb().delete("weight_info",
                sql, DbArrayUtils.toStringArray((Object)time,flag));
    }

    /**
     * 根据time,weight，确定一条记录
     * 将与里边对应的user信息，存于数据库
     */
    public static BodyFatRecord resetAndFind(long time,double weight,int user_type,int user_id){
        // The transaction groups the flag reset, the deletion and the analysis rows. An exception
        // skips setTransactionSuccessful, so endTransaction rolls back. The exception is only
        // printed, and the lookup below still runs.
        getDb().beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put("flag",0);
            // time and weight are matched by equality, so the caller must pass exactly the values
            // stored with the candidate row.
            getDb().update("weight_info",values,"time = ? and weight = ? and user_type = ? and user_id = ?",
                    DbArrayUtils.toStringArray(time, weight,user_type,user_id));
            // 删除同一time和weight下属于其他用户的记录
            getDb().delete("weight_info","time = ? and weight = ? and (user_type != ? or user_id != ?)",
                    DbArrayUtils.toStringArray(time, weight,user_type,user_id));
            saveToAnalysis(time, user_type, user_id);
            getDb().setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            getDb().endTransaction();
        }

        // After a committed transaction the found row has flag 0. The method returns null when
        // this user had no row for the time and weight.
        BodyFatRecord bodyFatRecord = null;
        Cursor cursor = getDb().query("weight_info", null, "time = ? and weight = ? and user_type = ? and user_id = ?",
                DbArrayUtils.toStringArray(time,weight,user_type,user_id), null, null, null);
        if(cursor.moveToNext()){
            bodyFatRecord = fromCursor(cursor);
        }
        cursor.close();
        return bodyFatRecord;
    }

    /**
     * The cursor must come from a query that returns all weight_info columns, as the null
     * projections in this class do.
     */
    private static BodyFatRecord fromCursor(Cursor cursor) {
        BodyFatRecord info = new BodyFatRecord();
        info.id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        info.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        info.userType = cursor.getInt(cursor.getColumnIndex("user_type"));
        info.weight = cursor.getDouble(cursor.getColumnIndex("weight"));
        info.fat = cursor.getDouble(cursor.getColumnIndex("fat"));
        info.wet = cursor.getDouble(cursor.getColumnIndex("wet"));
        info.skeleton = cursor.getDouble(cursor.getColumnIndex("skeleton"));
        info.muscle = cursor.getDouble(cursor.getColumnIndex("muscle"));
        info.entrailsFat = cursor.getDouble(cursor.getColumnIndex("entrails_fat"));
        info.calorie = cursor.getDouble(cursor.getColumnIndex("calorie"));
        info.bmi = cursor.getDouble(cursor.getColumnIndex("bmi"));
        info.time = cursor.getLong(cursor.getColumnIndex("time"));
        info.isUpload = cursor.getInt(cursor.getColumnIndex("is_upload"));
        info.flag = cursor.getInt(cursor.getColumnIndex("flag"));
        return info;
    }

    public static List<BodyFatRecord> listTodayByUser(int user_type, int user_id) {
        List<BodyFatRecord> values = new ArrayList<BodyFatRecord>();
        // The window runs from local midnight up to, but not including, midnight plus 86400000 ms,
        // which is 24 hours. A reading at 23:59 today is included and one at 00:00 tomorrow is
        // not. Rows come back in ascending time order.
        final long midnight = DateTimeUtils.getToday().getTime();
        Cursor cursor = getDb().query("weight_info", null,
                "time >= ? and time < ? and flag = 0 and user_type = ? and user_id = ?",
                DbArrayUtils.toStringArray((Object) midnight, midnight + 86400000L,
                        user_type, user_id),
                null, null, "time");
        while (cursor.moveToNext()) {
            values.add(fromCursor(cursor));
        }
        cursor.close();
        return values;
    }

    public static List<BodyFatRecord> listByTimeAndWeight(long time, double weight) {
        List<BodyFatRecord> values = new ArrayList<BodyFatRecord>();
        // Returns only flag 1 rows, which may belong to different users. For each user type and
        // id, resetAndFind can then keep one and delete the rest.
        Cursor cursor = getDb().query("weight_info", null,
                "flag = ? and time = ? and weight = ?",
                DbArrayUtils.toStringArray(1, time, weight),
                null, null, "time desc");
        while (cursor.moveToNext()) {
            values.add(fromCursor(cursor));
        }
        cursor.close();
        return values;
    }

    public static void clearAll() {
        // Deletes every user's rows regardless of flag or upload state.
        getDb().delete("weight_info", null, null);
    }

    private static void saveToAnalysis(long time,int user_type,int user_id){
        // Day and month keys are the start of the day and month that contain time, so every
        // reading in a day shares one DayCount key. New rows start with a count of 0.
        DayCount dayCount = new DayCount(user_id,user_type, DateTimeUtils.startOfDay(time).getTime(),0);
        MonthCount monthCount = new MonthCount(user_id,user_type,DateTimeUtils.monthStartOf(time).getTime(),0);
        MonthCountDao monthCountDao = new MonthCountDao();
        DayCountDao dayCountDao = new DayCountDao();
        // The exists checks make repeated calls for the same day or month insert nothing further.
        if(!dayCountDao.exists(dayCount)){
            dayCountDao.insert(dayCount);
        }
        if(!monthCountDao.exists(monthCount)){
            monthCountDao.insert(monthCount);
        }
    }

    public static void markUploaded(List<BodyFatRecord> records) {
        ContentValues values = new ContentValues();
        values.put("is_upload", 1);
        // Updates each record individually by _id without a transaction. An empty list does
        // nothing.
        for (BodyFatRecord record : records) {
            getDb().update("weight_info", values, "_id = ?",
                    DbArrayUtils.toStringArray(record.getId()));
        }
    }

    /**
     * 保证数据库中没有相同 time weight值的记录，没有则添加，否则无变化
     *
     * @param record 体脂记录
     * @return 是否插入了记录
     */
    public static boolean insertIfAbsent(BodyFatRecord record) {
        boolean hasInsert = true;
        // Only flag 0 rows block the insert, so a flag 1 row with the same time and weight does
        // not.
        Cursor cursor = getDb().rawQuery(
                "select time from weight_info where time = ? and weight = ? and flag = 0",
                DbArrayUtils.toStringArray(record.getTime(), record.getWeight()));
        boolean exists = cursor.moveToNext();
        cursor.close();

        if (!exists) {
            ContentValues values = toContentValues(record);
            // insert returns -1 on failure. In that case the method reports false.
            if (getDb().insert("weight_info", BaseColumns._ID, values) == -1) {
                Logger.printAlways("插入体脂信息失败：",record);
                hasInsert = false;
            }
            // Runs whenever isUpload is 0, including after a failed insert. Records that were
            // already uploaded create no analysis rows.
            if(record.getIsUpload() == 0){
                saveToAnalysis(record.getTime(), record.getUserType(), record.getUserId());
            }
        } else {
            hasInsert = false;
        }

        return hasInsert;
    }

    /**
     * 统计flag字段为1的记录中不同time的个数
     */
    public static int countPendingTimes() {
        // The inner query collapses rows that share a time, and the outer query counts the groups.
        // Flag 1 rows at times 100, 100 and 200 give 2.
        Cursor cursor = getDb().rawQuery("select count(time) from " +
                "(select time from weight_info where flag = 1 group by time)", DbArrayUtils.toStringArray());
        int count = 0;
        if (cursor.moveToNext())
            count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public static int deleteByTimeAndWeight(long time, double weight) {
        // Matches any user and any flag. The method returns the number of rows deleted.
        return getDb().delete("weight_info", "time = ? and weight = ?",
                DbArrayUtils.toStringArray(time, weight));
    }

    private static ContentValues toContentValues(BodyFatRecord record) {
        // The record id is not written, so SQLite assigns _id on insert.
        ContentValues values = new ContentValues();
        values.put("user_id", record.userId);
        values.put("user_type", record.userType);
        values.put("weight", record.weight);
        values.put("fat", record.fat);
        values.put("wet", record.wet);
        values.put("skeleton", record.skeleton);
        values.put("muscle", record.muscle);
        values.put("entrails_fat", record.entrailsFat);
        values.put("calorie", record.calorie);
        values.put("bmi", record.bmi);
        values.put("time", record.time);
        values.put("is_upload", record.isUpload);
        values.put("flag", record.flag);
        return values;
    }

    public static void deleteByUser(int userType, int userId) {
        // Removes all of this user's rows, including both flag values.
        getDb().delete("weight_info", "user_type = ? and user_id = ?",
                DbArrayUtils.toStringArray(userType, userId));
    }

    public static List<BodyFatRecord> listFlagged() {
        List<BodyFatRecord> records = new ArrayList<BodyFatRecord>();
        Cursor cursor = getDb().query("weight_info", null,
                "flag = ?", new String[]{"1"}, null, null, "time desc");
        while (cursor.moveToNext()) {
            records.add(fromCursor(cursor));
        }
        cursor.close();
        return records;
    }
    public static ArrayList<BodyFatRecord> listNotUploaded() {
        ArrayList<BodyFatRecord> records = new ArrayList<BodyFatRecord>();
        // Selects flag 0 rows with is_upload 0 in no particular order. markUploaded later sets
        // their is_upload to 1, which removes them from this list.
        Cursor cursor = getDb().query("weight_info", null,
                "flag = ? and is_upload = ?",
                DbArrayUtils.toStringArray(0, 0),
                null, null, null);
        while(cursor.moveToNext())
            records.add(fromCursor(cursor));
        cursor.close();
        return records;
    }

    public static SQLiteDatabase getDb() {
        return DatabaseHelper.getDatabase();
    }
}
