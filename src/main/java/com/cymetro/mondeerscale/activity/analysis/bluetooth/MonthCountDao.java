/*
 * Month counterpart of DayCountDao, working on month_count_info, where one row per month holds
 * per-field averages of the current member's measurements. recountPending recomputes each row
 * still at is_count 0 through computeAverages. computeAverages writes the averages back with
 * update and sets is_count to 1 once the month has ended. queryChartData reads rows up to now in
 * time order and pads gaps and the current month with empty MonthCount objects that exist only in
 * the returned list. Month lengths come from AnalysisUtil.daysInMonth, and averaging reuses
 * DayCountDao.average.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.dao.MemberStore;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MonthCountDao {
    private DatabaseHelper dbHelper;
    private WeightInfoDao measureDao;

    public MonthCountDao() {
        dbHelper = DatabaseHelper.getInstance();
        measureDao = new WeightInfoDao();
    }

    /**
     * Removes every month row of one member; the arguments arrive as type then id but are bound as
     * id then type, which matches the where clause.
     */
    public int deleteByUser(int userType, int userId) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        return database.delete("month_count_info", "user_id=? and user_type=? ",
                new String[]{String.valueOf(userId), String.valueOf(userType)});
    }

    /**
     * Uses the same column mapping as the day reader but builds a MonthCount, looking up each
     * column by name.
     */
    private MonthCount readRow(Cursor cursor) {
        MonthCount day = new MonthCount();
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
     * Returns the current member's rows still at is_count 0, which recountPending then processes
     * one by one.
     */
    public List<MonthCount> queryUncounted() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<MonthCount> days = new ArrayList<MonthCount>();
        if (db.isOpen()) {
            Cursor cursor = db.query("month_count_info", null, "is_count=? and user_id=? and user_type=?", new String[]{
                            "0",
                            MemberStore.getCurrent().getUserId() + "",
                            MemberStore.getCurrent().getType() + ""},
                    null, null, null);
            while (cursor.moveToNext()) {
                MonthCount day = readRow(cursor);
                days.add(day);
            }
            cursor.close();
        }
        return days;
    }

    /**
     * Writes a full row, including identity and is_count, without checking for an existing row;
     * exists checks the same user, time and type key.
     */
    public void insert(MonthCount day) {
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
            db.insert("month_count_info", "_id", values);
        }
    }

    /**
     * Returns the current member's rows with time up to now, oldest first, which queryChartData
     * needs in order to compare neighbouring months.
     */
    public List<MonthCount> queryHistory() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<MonthCount> days = new ArrayList<MonthCount>();
        if (db.isOpen()) {
            Cursor cursor = db.query(
                    "month_count_info",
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
                MonthCount day = readRow(cursor);
                days.add(day);
            }
            cursor.close();
        }
        return days;
    }

    /**
     * Returns true when a row for this user id, time and user type exists, which is the same key
     * that update uses.
     */
    public boolean exists(MonthCount day) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("month_count_info", null, "user_id=? and time=? and user_type=?", new String[]{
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
     * A month whose time is before the start of the current month is averaged over its full length
     * and marked counted; for example, a row at the start of a 30-day month covers 30 × 24 hours.
     * The current month is averaged up to now and left uncounted, so later readings are included
     * on the next call.
     */
    public void recountPending() {
        List<MonthCount> uncountedDays = queryUncounted();
        for (MonthCount day : uncountedDays) {
            long now = System.currentTimeMillis();
            // This is the length of the month that contains the row's time in the default time
            // zone, between 28 and 31 days.
            long monthDays=AnalysisUtil.daysInMonth(day.getTime());
            if (DateTimeUtils.getMonthStart().getTime() > day.getTime()) {
                // 该月已经完结
                computeAverages(day, day.getTime(), day.getTime() + monthDays * 24 * 3600 * 1000L, true);
            } else {
                computeAverages(day, day.getTime(), now, false);
            }
        }
    }



	/**
	 * Adds one empty month for each calendar month strictly between the two times, stepping
	 * forward by the length of the previous month. With lastTime on Jan 1 and currentTime on Apr
	 * 1, monthsBetween gives 3 and missed is 2, so Feb 1 (Jan 1 + 31 days) and Mar 1 (Feb 1 + 28
	 * or 29 days) are added.
	 */
	private void fillMissingMonths(long currentTime, long lastTime, List<MonthCount> monthsToAdd) {
		int missed = AnalysisUtil.monthsBetween(lastTime, currentTime) - 1;
		for (int i = 1; i <= missed; i++) {
			long month = AnalysisUtil.daysInMonth(lastTime);
			long time = lastTime + month * (24 * 3600 * 1000L);
			MonthCount missMonth = new MonthCount(MemberStore.getCurrent().getUserId(), MemberStore.getCurrent().getType(), time, 0);
			monthsToAdd.add(missMonth);
			// Moving lastTime forward makes the next step use the length of the month just added
			// rather than that of the starting month.
			lastTime = time;
		}
	}

    /**
     * Rewrites the eight averages and is_count of the row matched by user id, time and user type;
     * the key columns stay as they are.
     */
    private void update(MonthCount day) {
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
            db.update("month_count_info", values,
                    "user_id=? and time=? and user_type=?", new String[]{
                            day.getUserId() + "",
                            day.getTime() + "",
                            day.getUserType() + ""});
        }
    }

    /**
     * Uses the same averaging as the day counter. Each field's total is divided by its number of
     * non-zero readings, so weights 60, 0 and 62 average 61, and a field with no non-zero readings
     * becomes 0.
     */
    private void computeAverages(MonthCount day, long fromTime, long endTime, boolean isCount) {
        int bmi_count = 0, calorie_count = 0, entrails_fat_count = 0, fat_count = 0, muscle_count = 0,
                skeleton_count = 0, weight_count = 0, wet_count = 0;
        double total_bmi = 0, total_calorie = 0, total_entrails_fat = 0, total_fat = 0, total_muscle = 0,
                total_skeleton = 0, total_weight = 0, total_wet = 0;
		Log.i("month", "start="+fromTime+"  end="+endTime);
        List<MeasureRecord> measures = measureDao.getRecordsBetween(fromTime, endTime);
		Log.i("month", "size="+measures.size());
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
        day.setBmi(DayCountDao.average(total_bmi, size - bmi_count));
        day.setCalorie(DayCountDao.average(total_calorie, size - calorie_count));
        day.setEntrailsFat(DayCountDao.average(total_entrails_fat, size - entrails_fat_count));
        day.setFat(DayCountDao.average(total_fat, size - fat_count));
        day.setMuscle(DayCountDao.average(total_muscle, size - muscle_count));
        day.setSkeleton(DayCountDao.average(total_skeleton, size - skeleton_count));
        day.setWeight(DayCountDao.average(total_weight, size - weight_count));
        day.setWet(DayCountDao.average(total_wet, size - wet_count));
        if (isCount) {
            day.setIsCount(1);
        } else {
            day.setIsCount(0);
        }
        // The averages are saved only through this update, which is keyed by the month's user,
        // time and type, so they persist only when that row already exists.
        update(day);
    }

    /**
     * Builds the month-by-month chart series; the padded months are returned but never written
     * back to the table.
     */
    public List<MonthCount> queryChartData() {
        List<MonthCount> history = queryHistory();
        List<MonthCount> resultDays = new ArrayList<MonthCount>();

        // The current month is appended as an empty month when there is no history or the newest
        // row starts before this month's start, so the series reaches the current month.
        if (history.size() == 0
                || history.get(history.size() - 1).getTime() < DateTimeUtils.getMonthStart().getTime()) {
            // 把本月加上去, 没有数据
            MonthCount today = new MonthCount(MemberStore.getCurrent().getUserId(), MemberStore.getCurrent().getType(),
					DateTimeUtils.getMonthStart().getTime(), 0);
            history.add(today);
        }

        long lastMonthTime = 0;
        for (MonthCount day : history) {
            long currentTime = day.getTime();

            // 第一个月不需要, 第二个月开始补缺
            long monthDays =AnalysisUtil.daysInMonth(lastMonthTime);
			if (lastMonthTime == 0 || currentTime - lastMonthTime <= monthDays * 24 * 3600 * 1000L) {
                resultDays.add(day);
                lastMonthTime = currentTime;
            } else {
                fillMissingMonths(currentTime, lastMonthTime, resultDays);
                resultDays.add(day);
                lastMonthTime = currentTime;
            }
        }
        return resultDays;
    }
}
