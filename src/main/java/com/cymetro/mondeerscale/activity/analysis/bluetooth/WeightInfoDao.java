/*
 * Reads weight_info rows for the current member and turns them into MeasureRecord objects.
 * getRecordsBetween takes a readable database from the shared DatabaseHelper, runs a filtered
 * time-window query and maps each row through parseRecord.
 */
package com.cymetro.mondeerscale.activity.analysis.bluetooth;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymetro.mondeerscale.sql.DatabaseHelper;
import com.cymetro.mondeerscale.sql.dao.MemberStore;

import java.util.ArrayList;
import java.util.List;

public class WeightInfoDao {
    private DatabaseHelper dbHelper = DatabaseHelper.getInstance();

    /**
     * Columns are looked up by name, so the cursor must contain all ten columns read here. A
     * missing name gives index -1, and the typed getter then fails instead of returning a default.
     */
    public MeasureRecord parseRecord(Cursor cursor) {
        MeasureRecord record = new MeasureRecord();

        record.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        record.setBmi(cursor.getDouble(cursor.getColumnIndex("bmi")));
        record.setCalorie(cursor.getDouble(cursor.getColumnIndex("calorie")));
        record.setEntrailsFat(cursor.getDouble(cursor.getColumnIndex("entrails_fat")));
        record.setFat(cursor.getDouble(cursor.getColumnIndex("fat")));
        record.setMuscle(cursor.getDouble(cursor.getColumnIndex("muscle")));
        record.setSkeleton(cursor.getDouble(cursor.getColumnIndex("skeleton")));
        record.setWeight(cursor.getDouble(cursor.getColumnIndex("weight")));
        record.setWet(cursor.getDouble(cursor.getColumnIndex("wet")));

        return record;
    }

    public List<MeasureRecord> getRecordsBetween(long fromTime, long toTime) {
        List<MeasureRecord> records = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // If the database is not open, the method returns an empty list rather than null, and no
        // cursor is opened.
        if ((db = dbHelper.getReadableDatabase()).isOpen()) {
            // Only claimed (flag 0) rows of the member's own type: an id alone names a user of either
            // type.
            cursor = db.query("weight_info", null, "time>=? and time <? and user_id=? and user_type=? and flag=0",
                    new String[]{String.valueOf(fromTime), String.valueOf(toTime), String.valueOf(MemberStore.getCurrent().getUserId()),
                            String.valueOf(MemberStore.getCurrent().getType())},
                    null, null, null);
            // The time window is half-open. With fromTime 1000 and toTime 2000, a row at 1000 is
            // included and a row at 2000 is not, so back-to-back windows never count a row twice.
            while (cursor.moveToNext()) {
                MeasureRecord record = parseRecord(cursor);
                records.add(record);
            }
            cursor.close();
        }
        return records;
    }
}
