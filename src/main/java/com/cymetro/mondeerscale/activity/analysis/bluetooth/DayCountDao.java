/*
 * Keeps one row per day in day_count_info, holding per-field averages of the current member's
 * measurements. Rows start with is_count 0, and recountPending recomputes each such row from
 * WeightInfoDao records through computeAverages. computeAverages writes the averages back with
 * update and sets is_count to 1 once the day is over, so finished days are not picked up again.
 * queryChartData reads the rows up to now in time order and pads gaps and the current day with
 * empty DayCount objects that exist only in the returned list. The queries and the empty-day
 * builder take the user id and type from MemberStore.getCurrent(), so results follow whichever
 * member is current.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class DayCountDao {

    private DatabaseHelper dbHelper;
    private WeightInfoDao measureDao;

    public DayCountDao() {
        dbHelper = DatabaseHelper.getInstance();
        measureDao = new WeightInfoDao();
    }

    /**
     * Removes every day row of one member; the arguments arrive as type then id but are bound as
     * id then type, which matches the order of the where clause.
     */
    public int deleteByUser(int userType, int userId) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        return database.delete("day_count_info", "user_id=? and user_type=?",
                new String[]{String.valueOf(userId), String.valueOf(userType)});
    }

    /**
     * Builds an unsaved day for the current member at the given time, with every other numeric
     * argument zero; here it supplies today and the gap days in the chart list.
     */
    public DayCount newEmptyDay(long time) {
        return new DayCount(MemberStore.getCurrent().getUserId(), time
                , 0, 0, 0, 0, 0, 0, 0, 0, 0, MemberStore.getCurrent().getType());
    }

    // 查询出未统计的数据
    public List<DayCount> queryUncounted() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<DayCount> days = new ArrayList<DayCount>();
        if (db.isOpen()) {
            Cursor cursor = db.query("day_count_info", null, "is_count=? and user_id=? and user_type=?", new String[]{
                            "0",
                            MemberStore.getCurrent().getUserId() + "",
                            MemberStore.getCurrent().getType() + ""},
                    null, null, null);
            while (cursor.moveToNext()) {
                DayCount day = readRow(cursor);
                days.add(day);
            }
            cursor.close();
        }
        return days;
    }

    private DayCount readRow(Cursor cursor) {
        DayCount day = new DayCount();
        // Each column is looked up by name, so all twelve columns must exist in day_count_info for
        // the row to be read.
        day.setIsCount(cursor.getInt(cursor.getColumnIndex("is_count")));
        day.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        day.setUserType(cursor.getInt(cursor.getColumnIndex("user_type")));
        day.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        day.setBmi(cursor.getDouble(cursor.getColumnIndex("average_bmi")));
        day.setCalorie(cursor.getDouble(cursor.getColumnIndex("average_calorie")));
        day.setEntrailsFat(cursor.getDouble(cursor.getColumnIndex("average_entrails_fat")));
        day.setFat(cursor.getDouble(cursor.getColumnIndex("average_fat")));
        day.setMuscle(cursor.getDouble(cursor.getColumnIndex("average_muscle")));
        day.setSkeleton(cursor.getDouble(cursor.getColumnIndex("average_skeleton")));
        day.setWeight(cursor.getDouble(cursor.getColumnIndex("average_weight")));
        day.setWet(cursor.getDouble(cursor.getColumnIndex("average_wet")));
        return day;
    }

    /**
     * Writes a full row, including identity and is_count, without looking for an existing row with
     * the same user, time and type; exists performs that check.
     */
    public void insert(DayCount day) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("user_id", day.getUserId());
            values.put("user_type", day.getUserType());
            values.put("time", day.getTime());
            values.put("is_count", day.getIsCount());
            values.put("average_bmi", day.getBmi());
            values.put("average_calorie", day.getCalorie());
            values.put("average_entrails_fat", day.getEntrailsFat());
            values.put("average_fat", day.getFat());
            values.put("average_muscle", day.getMuscle());
            values.put("average_skeleton", day.getSkeleton());
            values.put("average_weight", day.getWeight());
            values.put("average_wet", day.getWet());
            db.insert("day_count_info", "_id", values);
        }
    }

    /**
     * Returns the current member's rows with time up to now, oldest first; queryChartData relies
     * on this order to find gaps between neighbouring rows.
     */
    public List<DayCount> queryHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<DayCount> days = new ArrayList<DayCount>();
        if (db.isOpen()) {
            Cursor cursor = db.query(
                    "day_count_info",
                    null,
                    "user_id=? and user_type=? and time<=?",
                    new String[]{
                            MemberStore.getCurrent().getUserId() + "",
                            MemberStore.getCurrent().getType() + "",
                            System.currentTimeMillis() + ""},
                    null,
                    null,
                    "time asc");
            while (cursor.moveToNext()) {
                DayCount day = readRow(cursor);
                days.add(day);
            }
            cursor.close();
        }
        return days;
    }

    /**
     * Returns true when a row with the same user id, time and user type exists; update matches
     * rows by these same three columns.
     */
    public boolean exists(DayCount day) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("day_count_info", null, "user_id=? and time=? and user_type=?", new String[]{
                            day.getUserId() + "",
                            day.getTime() + "",
                            day.getUserType() + ""},
                    null, null, null);
            if (cursor.moveToNext()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Each uncounted row takes one of two paths. A day whose time is before the start of today is
     * averaged over its full 24 hours and marked counted. Today's row is averaged up to now and
     * left at is_count 0, so the next call recomputes it with later readings.
     */
    public void recountPending() {
        List<DayCount> uncountedDays = queryUncounted();
        for (DayCount day : uncountedDays) {
            long now = System.currentTimeMillis();
            if (DateTimeUtils.getToday().getTime() > day.getTime()) {
                //day已经完结
                computeAverages(day, day.getTime(), day.getTime() + 24 * 3600 * 1000L, true);
            } else {
                computeAverages(day, day.getTime(), now, false);
            }
        }
    }

    /**
     * Adds one empty day for each whole day strictly between the two times. With lastTime on day 1
     * and currentTime on day 4, the gap is 3 days and missed is 2, so days 2 and 3 are added; a
     * gap of one day or less adds nothing.
     */
    private void fillMissingDays(long currentTime, long lastTime, List<DayCount> daysToAdd) {
        long missed = (currentTime - lastTime) / (24 * 3600 * 1000L) - 1;
        for (long i = 1; i <= missed; i++) {
            long time = lastTime + i * (24 * 3600 * 1000L);
            DayCount missDay = newEmptyDay(time);
            daysToAdd.add(missDay);
        }
    }

    /**
     * Rewrites the eight averages and is_count of the row matched by user id, time and user type;
     * this method never changes the key columns themselves.
     */
    public void update(DayCount day) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("average_bmi", day.getBmi());
            values.put("average_calorie", day.getCalorie());
            values.put("average_entrails_fat", day.getEntrailsFat());
            values.put("average_fat", day.getFat());
            values.put("average_muscle", day.getMuscle());
            values.put("average_skeleton", day.getSkeleton());
            values.put("average_weight", day.getWeight());
            values.put("average_wet", day.getWet());
            values.put("is_count", day.getIsCount());
            db.update("day_count_info", values,
                    "user_id=? and time=? and user_type=?", new String[]{
                            day.getUserId() + "",
                            day.getTime() + "",
                            day.getUserType() + ""});
        }
    }

    /**
     * Zero readings are counted per field and left out of that field's divisor. For example,
     * weights 60, 0 and 62 give size 3 and a zero count of 1, so the average is 122 / 2 = 61.
     */
    private void computeAverages(DayCount day, long fromTime, long endTime, boolean isCount) {
        int bmi_count = 0, calorie_count = 0, entrails_fat_count = 0, fat_count = 0, muscle_count = 0,
                skeleton_count = 0, weight_count = 0, wet_count = 0;
        double total_bmi = 0, total_calorie = 0, total_entrails_fat = 0, total_fat = 0, total_muscle = 0,
                total_skeleton = 0, total_weight = 0, total_wet = 0;
        List<MeasureRecord> measures = measureDao.getRecordsBetween(fromTime, endTime);
        int size = measures.size();
        for (MeasureRecord measure : measures) {
            if (measure.getWeight() == 0) weight_count++;
            if (measure.getCalorie() == 0) calorie_count++;
            if (measure.getSkeleton() == 0) skeleton_count++;
            if (measure.getFat() == 0) fat_count++;
            if (measure.getWet() == 0) wet_count++;
            if (measure.getMuscle() == 0) muscle_count++;
            if (measure.getEntrailsFat() == 0) entrails_fat_count++;
            if (measure.getBmi() == 0) bmi_count++;
            total_weight += measure.getWeight();
            total_calorie += measure.getCalorie();
            total_skeleton += measure.getSkeleton();
            total_fat += measure.getFat();
            total_wet += measure.getWet();
            total_muscle += measure.getMuscle();
            total_entrails_fat += measure.getEntrailsFat();
            total_bmi += measure.getBmi();
        }
        day.setBmi(average(total_bmi, size - bmi_count));
        day.setCalorie(average(total_calorie, size - calorie_count));
        day.setEntrailsFat(average(total_entrails_fat, size - entrails_fat_count));
        day.setFat(average(total_fat, size - fat_count));
        day.setMuscle(average(total_muscle, size - muscle_count));
        day.setSkeleton(average(total_skeleton, size - skeleton_count));
        day.setWeight(average(total_weight, size - weight_count));
        day.setWet(average(total_wet, size - wet_count));
        if (isCount) {
            day.setIsCount(1);
        } else {
            day.setIsCount(0);
        }
        // The averages reach the database only through this update, which is keyed by the day's
        // user, time and type, so they are stored only when that row already exists.
        update(day);
    }

    // A field with no non-zero readings averages to 0, as in an empty day.
    static double average(double total, int count) {
        return count == 0 ? 0 : total / count;
    }


    /**
     * Builds the day-by-day chart series; the empty days added to the returned list are not
     * written back to the table.
     */
    public List<DayCount> queryChartData() {
        List<DayCount> history = queryHistory();
        List<DayCount> resultDays = new ArrayList<DayCount>();

        // Today is appended as an empty day when there is no history or the newest row is older
        // than the start of today, so the series reaches today.
        if (history.size() == 0
                || history.get(history.size() - 1).getTime() < DateTimeUtils.getToday().getTime()) {
            //把今天加上去, 没有数据
            DayCount today = newEmptyDay(DateTimeUtils.getToday().getTime());
            history.add(today);
        }

        long lastDayTime = 0;
        for (DayCount day : history) {
            long currentTime = day.getTime();

            // 第一天不需要, 第二天开始补缺
            if (lastDayTime == 0 || (currentTime - lastDayTime) <= 24 * 3600 * 1000L) {
                resultDays.add(day);
                lastDayTime = currentTime;
            } else {
                fillMissingDays(currentTime, lastDayTime, resultDays);
                resultDays.add(day);
                lastDayTime = currentTime;
            }
        }
        return resultDays;
    }
}
