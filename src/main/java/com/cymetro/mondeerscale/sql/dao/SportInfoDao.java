/*
 * Stores sport samples in the sportinfo table, one row per start time per user, using the current
 * user id from App on every call. Reads go through readSport and writes through toValues, so both
 * must follow the columns in createTableSql. Time filters compare the timestamp column as text
 * against formatted dates. loadDay treats a day's step values as a running total: it deletes rows
 * that break that rise, reloads, asks SportSync to resync the day, then turns the totals into
 * per-row increments. mergeSport and upsertSport call findSport first, then either update the row
 * or insert a new one.
 */
package com.cymetro.mondeerscale.sql.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.cymetro.common.task.DateFormats;
import com.cymetro.common.task.SportSync;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.model.DayData;
import com.cymetro.mondeerscale.model.SportRecord;
import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportInfoDao {

    /**
     * Table name used by every query here except findUnuploaded, which writes sportinfo out
     * directly.
     */
    public static String tableName = "sportinfo";
    /**
     * The composite key allows one row per start time per user, so a second insert with the same
     * pair fails; mergeSport and upsertSport avoid this by checking findSport first.
     */
    public static String createTableSql = "create table if not exists " + tableName +
            "( type integer, " +
            "timestamp varchar(50), " +
            "steps integer, " +
            "calories integer, " +
            "distance integer, " +
            "sustainmins integer, " +
            "allseconds double, " +
            "username varchar(50) not null, " +
            "isupload integer, " +
            "spare varchar, " +
            "PRIMARY KEY ( timestamp, username) " +
            ")";

    /**
     * t1 and t2 are seconds, multiplied by 1000 for Date, and only their calendar days are used.
     * Both bounds are bare day strings compared as text, so a longer timestamp on t1's day sorts
     * above the lower bound and is counted, while one on t2's day sorts above the upper bound and
     * is left out.
     */
    public static int sumStepsBetween(long t1, long t2) {
        int total = 0;
        Date d1 = new Date(1000 * t1), d2 = new Date(1000 * t2);
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                "select sum(steps) from " + tableName + " where timestamp>? and timestamp<? and username = ?",
                new String[]{"" + DateFormats.format(d1, "yyyy-MM-dd"),
                        "" + DateFormats.format(d2, "yyyy-MM-dd"), App.getCurrentUserId()});
        // An aggregate query returns exactly one row, so this branch runs even when no rows match.
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    /**
     * Returns the SQLite row id cast to int; SQLiteDatabase.insert gives -1 when the insert fails,
     * such as on a duplicate start time for the same user.
     */
    public static int insertSport(SportRecord record) {
        ContentValues values = toValues(record);
        long rowid = DatabaseHelper.getDatabase().insert(tableName, null, values);
        Log.e("addSport", "存入数据库：rowid = " + rowid);
        return (int) rowid;
    }

    /**
     * The isupload column becomes the record's status, and allseconds, username and spare are not
     * read. getColumnIndex returns -1 for an absent column, so the query must select every column
     * named here.
     */
    private static SportRecord readSport(Cursor cursor) {
        SportRecord record = new SportRecord();
        record.setSportType((byte) cursor.getInt(cursor.getColumnIndex("type")));
        record.setStartTime(cursor.getString(cursor.getColumnIndex("timestamp")));
        record.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
        record.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
        record.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        record.setStatus((byte) cursor.getInt(cursor.getColumnIndex("isupload")));
        record.setSustainMins(cursor.getInt(cursor.getColumnIndex("sustainmins")));
        return record;
    }

    /**
     * Matches the start-time text exactly for the current user and returns null when no row
     * exists; mergeSport and upsertSport use that null to choose insert over update.
     */
    public static SportRecord findSport(String startTime) {
        SportRecord record = null;
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from " + tableName +
                        " where username = ? and timestamp = ?",
                new String[]{App.getCurrentUserId(), startTime});
        if (cursor.moveToNext()) {
            record = readSport(cursor);
        }
        cursor.close();
        return record;
    }

    /**
     * @param year       年
     * @param month      月  1 -- 12
     * @param dayOfMonth 日
     * @Description 加载一天的数据
     */
    public static DayData loadDay(byte year, byte month, byte dayOfMonth) {
        ArrayList<SportRecord> list = new ArrayList<>();
        Calendar calendar = DateFormats.calendarOf(year, month, dayOfMonth);
        loadRecords(calendar, list);

        // Ends as the index of the last row whose steps are lower than the row before it; every
        // row before that index is deleted below.
        int deleteFrom = 0;
        // Collects rows that add nothing: a first row with zero steps, or any row whose steps
        // equal the previous row's.
        ArrayList<SportRecord> deleteZero = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            SportRecord r1 = list.get(i);
            int s1 = r1.getSteps();
            if (i > 0) {
                SportRecord r0 = list.get(i - 1);
                final int s0 = r0.getSteps();
                // A drop means the running total restarted. With steps 500, 800, 30, 90,
                // deleteFrom becomes 2, the 500 and 800 rows are deleted, and the day reloads as
                // 30, 90.
                if (s0 > s1) {
                    deleteFrom = i;
                } else {
                    if (s0 == s1) {
                        deleteZero.add(r1);
                    }
                }
            } else {
                if (s1 == 0) {
                    deleteZero.add(r1);
                }
            }
        }
        // Any deletion changes the stored rows, so the list is rebuilt from the database and the
        // day is passed to SportSync before the totals are converted.
        if (deleteFrom > 0 || deleteZero.size() > 0) {
            if (deleteFrom > 0) {
                deleteFirst(list, deleteFrom);
            }
            if (deleteZero.size() > 0) {
                // Passing the full size deletes every collected row; a row already removed by the
                // first call matches nothing the second time.
                deleteFirst(deleteZero, deleteZero.size());
            }
            list.clear();
            loadRecords(calendar, list);
            SportSync.syncDay(DateTimeUtils.parseDate(DateFormats.format(calendar.getTime(),
                    "yyyy-MM-dd"), "yyyy-MM-dd"), true, false);
        }

        // Runs backwards so each row subtracts the previous row's value while it is still a
        // running total; 100, 250, 400 become 100, 150, 150. The first row keeps its value, and
        // only steps are converted.
        for (int i = list.size() - 1; i > 0; i--) {
            list.get(i).setSteps(list.get(i).getSteps() - list.get(i - 1).getSteps());
        }
        // With no rows, DayData is built from the date alone, so callers always get an object.
        if (list.size() > 0) {
            return new DayData(list);
        } else {
            return new DayData(year, month, dayOfMonth);
        }
    }

    public static DayData loadDayAt(long millis) {
        int[] ymd = DateTimeUtils.ymdOfMillis(millis);
        // The year is passed as an offset from 2000 in a byte, and one is added to the month so it
        // fits loadDay's 1 to 12 range.
        return loadDay((byte) (ymd[0] - 2000), (byte) (ymd[1] + 1), (byte) ymd[2]);
    }

    /**
     * Appends to the given list, and also returns it, the current user's rows whose timestamp text
     * lies strictly between the day string and the next day formatted by formatDefault. Rows come
     * back in timestamp order, which loadDay's running-total logic needs.
     */
    private static ArrayList<SportRecord> loadRecords(Calendar calendar, ArrayList<SportRecord> list) {
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                "select * from " + tableName +
                        " where timestamp>? and timestamp<? and username = ? order by timestamp",
                new String[]{"" + DateFormats.format(calendar.getTime(), "yyyy-MM-dd"),
                        DateFormats.formatDefault(DateFormats.addDays(calendar.getTime(), 1)), App.getCurrentUserId()});
        while (cursor.moveToNext()) {
            SportRecord record = readSport(cursor);
            list.add(record);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    public static List<SportRecord> findUnuploaded(int limit) {
        List<SportRecord> list = new ArrayList<>();
        // A negative limit drops the LIMIT clause and returns every row; "limit 0, n" means offset
        // zero and n rows, so a limit of 0 returns an empty list.
        String limitStr = limit >= 0 ? " limit 0, " + limit : "";
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("select * from sportinfo where isupload = 0 and username = ?" +
                limitStr, new String[]{App.getCurrentUserId()});
        while (cursor.moveToNext()) {
            list.add(readSport(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Deletes the current user's rows whose timestamp text lies strictly between the current
     * moment and the same moment one day later, both formatted by formatDefault.
     */
    public static void deleteToday() {
        String todayStr = DateFormats.formatDefault(new Date(System.currentTimeMillis()));
        long rowid = DatabaseHelper.getDatabase().delete(tableName, " username = ? and timestamp>? and timestamp<?",
                new String[]{App.getCurrentUserId(), todayStr,
                        DateFormats.formatDefault(DateFormats.addDays(new Date(System.currentTimeMillis()), 1))});
    }

    /**
     * Deletes the stored rows for the first length records, matched by start time and current
     * user. The list itself is left as it is, and length must not exceed its size.
     */
    public static void deleteFirst(ArrayList<SportRecord> list, int length) {
        for (int i = 0; i < length; i++) {
            SportRecord record = list.get(i);
            long rowid = DatabaseHelper.getDatabase().delete(tableName, "username = ? and timestamp = ?",
                    new String[]{App.getCurrentUserId(), record.getStartTime()});
        }
    }

    /**
     * Sets isupload to 1 one record at a time; a failure on one record is printed, and the loop
     * goes on with the rest.
     */
    public static void markUploaded(List<SportRecord> records) {
        for (SportRecord record : records) {
            try {
                ContentValues values = new ContentValues();
                values.put("isupload", 1);
                long rowid = DatabaseHelper.getDatabase().update(tableName, values, "timestamp = ? and username = ?",
                        new String[]{record.getStartTime(), App.getCurrentUserId()});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the upload payload; the status is not included, and sustainMins is sent under the key
     * sustain_mins.
     */
    public static JSONArray toJsonArray(List<SportRecord> list) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (SportRecord record : list) {
            JSONObject json = new JSONObject();
            json.put("type", record.getSportType());
            json.put("startTime", record.getStartTime());
            json.put("steps", record.getSteps());
            json.put("calories", record.getCalories());
            json.put("distance", record.getDistance());
            json.put("sustain_mins", record.getSustainMins());
            jsonArray.put(json);
        }
        return jsonArray;
    }

    /**
     * Overwrites every column of the matching row from toValues, including isupload from the
     * record's status.
     */
    public static void updateSport(SportRecord record) {
        ContentValues values = toValues(record);
        long rowId = DatabaseHelper.getDatabase().update(tableName, values, "timestamp=? and username = ?",
                new String[]{record.getStartTime(), App.getCurrentUserId()});
    }

    /**
     * Keeps the larger step count, and when the incoming record has more steps, adds the stored
     * minutes to its own. Stored 300 steps and 5 minutes with incoming 500 and 3 gives 500 and 8;
     * incoming 200 and 3 becomes 300 steps, equal to the stored count, so the minutes stay 3. The
     * record passed in is changed.
     */
    public static void mergeSport(SportRecord record) {
        SportRecord existing = findSport(record.getStartTime());
        if (existing != null) {
            if (existing.getSteps() > record.getSteps()) {
                record.setSteps(existing.getSteps());
            }
            if (existing.getSteps() != record.getSteps()) {
                record.setSustainMins(existing.getSustainMins() + record.getSustainMins());
            }
            updateSport(record);
        } else {
            insertSport(record);
        }
    }

    /**
     * As in mergeSport, steps never go down, but sustainMins is taken from the incoming record as
     * it is.
     */
    public static void upsertSport(SportRecord record) {
        SportRecord existing = findSport(record.getStartTime());
        if (existing != null) {
            if (existing.getSteps() > record.getSteps()) {
                record.setSteps(existing.getSteps());
            }
            updateSport(record);
        } else {
            insertSport(record);
        }
    }

    private static ContentValues toValues(SportRecord record) {
        ContentValues values = new ContentValues();
        values.put("type", record.getSportType());
        values.put("timestamp", record.getStartTime());
        values.put("steps", record.getSteps());
        values.put("calories", record.getCalories());
        values.put("distance", record.getDistance());
        values.put("sustainmins", record.getSustainMins());
        // allseconds is written as 0 on every insert and update.
        values.put("allseconds", 0);
        values.put("isupload", record.getStatus());
        //user
        values.put("username", App.getCurrentUserId());
        return values;
    }
}
